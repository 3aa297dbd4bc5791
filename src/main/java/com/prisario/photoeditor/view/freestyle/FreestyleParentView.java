package com.prisario.photoeditor.view.freestyle;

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
 * Holds the freestyle canvas at the chosen aspect ratio, as large as its space allows, and paints
 * the background behind it: a colour (Integer), a gradient (Drawable), a tiled pattern (Shader) or
 * a photo (Bitmap, blurred by the image progress). Saving draws this view, so the background, the
 * photos and the frame above them all end up in the picture.
 */
public class FreestyleParentView extends FrameLayout {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float ratio = 1f;

    private Object bgValue = -1;
    private boolean customColor;
    private GradientConfig gradient;
    private int patternId = -1;
    private String bgImagePath;
    private Bitmap bgSource;
    private int bgImageProgress;

    public FreestyleParentView(Context context) {
        this(context, null);
    }

    public FreestyleParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Width divided by height of the canvas; values of 0 or less mean 1:1. */
    public void setRatio(float ratio) {
        this.ratio = ratio > 0 ? ratio : 1f;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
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
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BgDrawer.draw(canvas, bgValue, getWidth(), getHeight(), bgPaint);
        super.onDraw(canvas);
    }

    /** The painted background: an Integer colour, a Drawable gradient, a Shader pattern or a Bitmap. */
    public Object getBgValue() {
        return bgValue;
    }

    /** custom marks a colour from the colour picker rather than a preset. */
    public void setBgColor(int color, boolean custom) {
        clearBackground();
        bgValue = color;
        customColor = custom;
        invalidate();
    }

    public boolean isCustomColor() {
        return bgValue instanceof Integer && customColor;
    }

    public void setBgGradient(GradientConfig config) {
        clearBackground();
        gradient = config;
        bgValue = BgDrawer.gradient(config, getWidth(), getHeight());
        invalidate();
    }

    /** The gradient the background was made from, or null when it is not a gradient. */
    public GradientConfig getBgGradient() {
        return bgValue instanceof Drawable ? gradient : null;
    }

    /** Tiles the pattern drawable with the given resource id over the background. */
    public void setBgPatternId(int patternResId) {
        Shader shader = BgDrawer.pattern(getResources(), patternResId);
        if (shader == null) {
            return;
        }
        clearBackground();
        patternId = patternResId;
        bgValue = shader;
        invalidate();
    }

    /** The pattern's resource id, or -1 when the background is not a pattern. */
    public int getBgPatternId() {
        return bgValue instanceof Shader ? patternId : -1;
    }

    /** Uses a picture as the background, blurred by the current image progress. */
    public void setBgBitmap(Bitmap bitmap) {
        clearBackground();
        bgSource = bitmap;
        bgValue = BgDrawer.blur(bitmap, bgImageProgress);
        invalidate();
    }

    /** The file or downloaded image the background picture came from, or null. */
    public String getBgImagePath() {
        return bgImagePath;
    }

    public void setBgImagePath(String path) {
        bgImagePath = path;
    }

    /** How much a picture background is blurred, 0..100 (0 is sharp). */
    public int getBgImageProgress() {
        return bgImageProgress;
    }

    /** Blurs a picture background again; other backgrounds only keep the value. */
    public void setBgImageProgress(int progress) {
        bgImageProgress = Math.max(0, progress);
        if (bgValue instanceof Bitmap && bgSource != null) {
            bgValue = BgDrawer.blur(bgSource, bgImageProgress);
            invalidate();
        }
    }

    private void clearBackground() {
        customColor = false;
        gradient = null;
        patternId = -1;
        bgImagePath = null;
        bgSource = null;
    }

    /** A snapshot of the background, for putting it back when a picker is left without confirming. */
    public BgParams getBgParams() {
        return new BgParams()
                .setBgObject(bgValue)
                .setPickedColor(customColor)
                .setImagePath(bgImagePath)
                .setImageProgress(bgImageProgress)
                .setGradient(gradient)
                .setPatternId(patternId);
    }

    public void setBgParams(BgParams params) {
        if (params == null) {
            return;
        }
        Bitmap source = bgSource;
        Object oldValue = bgValue;
        String oldPath = bgImagePath;
        clearBackground();
        bgValue = params.getBgObject();
        customColor = params.isPickedColor();
        gradient = params.getGradient() instanceof GradientConfig ? (GradientConfig) params.getGradient() : null;
        patternId = params.getPatternId();
        bgImageProgress = params.getImageProgress();
        if (bgValue instanceof Bitmap) {
            // The unblurred picture is kept when the shown picture, or one from the same path, is set again.
            bgImagePath = params.getImagePath();
            boolean samePicture = bgValue == oldValue
                    || (bgImagePath != null && bgImagePath.equals(oldPath));
            bgSource = samePicture && source != null ? source : (Bitmap) bgValue;
        }
        invalidate();
    }
}
