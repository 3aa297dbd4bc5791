/*
 * Sizes itself to the largest rectangle of the set width-to-height ratio that fits the space it
 * gets, and measures every child to exactly that size. In onDraw it paints one background object
 * through BgDrawer before the children are drawn. The setters for colour, gradient, pattern and
 * photo each clear the fields of the other kinds first, so getters describe only the current kind.
 * getBgParams and setBgParams save and restore all this state as one BgParams.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.photoeditor.entity.BgDrawer;
import com.prisario.photoeditor.entity.BgParams;

import gradient.GradientConfig;

/**
 * Holds the collage view at the chosen aspect ratio, as large as its space allows, and draws the
 * collage background behind it: a colour (Integer), a gradient (Drawable), a tiled pattern
 * (Shader) or a photo (Bitmap, optionally blurred).
 */
public class CollageParentView extends FrameLayout {
    /**
     * Bitmap filtering smooths a photo background when it is scaled to the view.
     */
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float ratio = 1f;

    /**
     * Starts as the Integer -1, so the background counts as a colour until another is set.
     */
    private Object bgObject = -1;
    private boolean colorFromImage;
    private GradientConfig gradient;
    private int shaderId = -1;
    private String bgImagePath;
    private String backgroundPath;
    /**
     * The unblurred photo; each blur is made from it, so blurs never build on each other.
     */
    private Bitmap backgroundSource;
    private int blurLevel;

    public CollageParentView(Context context) {
        this(context, null);
    }

    public CollageParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, a FrameLayout with no background skips onDraw and the background would
        // never be painted.
        setWillNotDraw(false);
    }

    /** Width divided by height of the collage; values of 0 or less mean 1:1. */
    public void setRatio(float ratio) {
        this.ratio = ratio > 0 ? ratio : 1f;
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: ratio 0.75 in 1000x1000 gives width 1000 and height 1333; that is too tall, so
        // height becomes 1000 and width round(1000 * 0.75) = 750.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit, the limit is set to the height the full width needs, so the full
        // width is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxHeight = (int) (maxWidth / ratio);
        }
        int width = maxWidth;
        int height = Math.round(width / ratio);
        if (height > maxHeight) {
            height = maxHeight;
            width = Math.round(height * ratio);
        }
        setMeasuredDimension(width, height);
        // Every child gets exactly the same size, so the collage and the frame over it cover the
        // same rectangle.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are dispatched, so the children are painted over the
        // background.
        BgDrawer.draw(canvas, bgObject, getWidth(), getHeight(), bgPaint);
        super.onDraw(canvas);
    }

    /** The drawn background: an Integer colour, a Drawable gradient, a Shader pattern or a Bitmap. */
    public Object getBgObject() {
        return bgObject;
    }

    /** Same as {@link #getBgObject()}, for the photo background page. */
    public Object getBackgroundContent() {
        return bgObject;
    }

    /** fromImage marks a colour picked from the photos rather than from a list. */
    public void setBgColor(int color, boolean fromImage) {
        // Clearing first drops the gradient, pattern id, paths and photo left by an earlier
        // background.
        clearBackground();
        bgObject = color;
        colorFromImage = fromImage;
        invalidate();
    }

    public boolean isColorFromImage() {
        // The flag counts only while the background is still a colour.
        return bgObject instanceof Integer && colorFromImage;
    }

    public void setBgGradient(GradientConfig config) {
        clearBackground();
        gradient = config;
        // The gradient is built at the view size at the moment of the call.
        bgObject = BgDrawer.gradient(config, getWidth(), getHeight());
        invalidate();
    }

    /** The gradient the background was made from, or null when it is not a gradient. */
    public GradientConfig getBgGradient() {
        return bgObject instanceof Drawable ? gradient : null;
    }

    /** Tiles the pattern drawable with the given resource id over the background. */
    public void setBgShader(int patternResId) {
        Shader shader = BgDrawer.pattern(getResources(), patternResId);
        // When the pattern cannot be made, the current background and all its fields stay as they
        // were.
        if (shader == null) {
            return;
        }
        clearBackground();
        shaderId = patternResId;
        bgObject = shader;
        invalidate();
    }

    /** The pattern's resource id, or -1 when the background is not a pattern. */
    public int getBgShaderId() {
        return bgObject instanceof Shader ? shaderId : -1;
    }

    /** Uses a photo as the background, blurred by the current blur level. */
    public void setBackgroundBitmap(Bitmap bitmap) {
        // clearBackground also wipes backgroundPath, so setBackgroundPath must be called after
        // this, not before.
        clearBackground();
        backgroundSource = bitmap;
        bgObject = BgDrawer.blur(bitmap, blurLevel);
        invalidate();
    }

    /** The gallery photo the background was loaded from, or null. */
    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String path) {
        backgroundPath = path;
    }

    /** The image of a downloaded background group the background shows, or null. */
    public String getBgImagePath() {
        return bgImagePath;
    }

    public void setBgImagePath(String path) {
        bgImagePath = path;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    /** Blurs a photo background by level (0..100, 0 is sharp); other backgrounds only keep the value. */
    public void setBlurLevel(int level) {
        // Only negative values are raised to 0 here; the upper end is not limited.
        blurLevel = Math.max(0, level);
        if (bgObject instanceof Bitmap && backgroundSource != null) {
            // The blur starts again from the kept source, so going from level 40 to 10 gives a
            // photo blurred by 10, not by both.
            bgObject = BgDrawer.blur(backgroundSource, blurLevel);
            invalidate();
        }
    }

    private void clearBackground() {
        colorFromImage = false;
        gradient = null;
        shaderId = -1;
        bgImagePath = null;
        backgroundPath = null;
        backgroundSource = null;
    }

    /** A snapshot of the background, for putting it back when a panel is left without confirming. */
    public BgParams getBgParams() {
        // The snapshot holds one image path: the gallery path when set, otherwise the background
        // group image path.
        return new BgParams()
                .setBgObject(bgObject)
                .setPickedColor(colorFromImage)
                .setImagePath(backgroundPath != null ? backgroundPath : bgImagePath)
                .setImageProgress(blurLevel)
                .setGradient(gradient)
                .setPatternId(shaderId);
    }

    public void setBgParams(BgParams params) {
        if (params == null) {
            return;
        }
        // Read before clearBackground wipes them, to tell whether the same photo is coming back.
        Bitmap source = backgroundSource;
        String oldPath = backgroundPath != null ? backgroundPath : bgImagePath;
        clearBackground();
        bgObject = params.getBgObject();
        colorFromImage = params.isPickedColor();
        // Only a GradientConfig is taken as the gradient; anything else leaves it null.
        gradient = params.getGradient() instanceof GradientConfig ? (GradientConfig) params.getGradient() : null;
        shaderId = params.getPatternId();
        // The level is restored without blurring again, since the saved bitmap is already the one
        // that was shown.
        blurLevel = params.getImageProgress();
        if (bgObject instanceof Bitmap) {
            // Both image lists match by path, so the one path marks the background in whichever
            // list holds it; the unblurred photo is kept when the same photo comes back.
            bgImagePath = params.getImagePath();
            backgroundPath = params.getImagePath();
            boolean samePhoto = oldPath != null && oldPath.equals(params.getImagePath());
            // With a different photo, the saved bitmap, which may already be blurred, becomes the
            // source for later blur changes.
            backgroundSource = samePhoto && source != null ? source : (Bitmap) bgObject;
        }
        invalidate();
    }
}
