/*
 * Draws the fit editor's canvas in layers (background through BgDrawer, the photo placed by
 * photoRect, the effect colour, then a multiplied texture) both on screen and into bitmaps for
 * saving or colour picking. Background state is a group of fields (bgObject with gradient,
 * shaderType, bgImage and pickedColor) kept in step by clearBackground, which each background
 * setter calls before assigning. The blurred photo background is recognised only by reference
 * equality between bgObject and blurredBackground. Touches either move and zoom the photo through
 * offsetX, offsetY and photoScale, or, while picking, sample a cached snapshot without effects and
 * report the colour on release.
 */
package com.prisario.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.entity.BgDrawer;
import com.prisario.photoeditor.entity.BgParams;

import app.file.BlurUtils;
import app.file.ImageLoader;
import gradient.GradientConfig;

/**
 * The canvas of the fit editor: the photo fitted into a canvas of the chosen ratio over a
 * background. The background is a colour (Integer), a gradient (Drawable), a tiled pattern
 * (Shader), a picture of a background group (Bitmap) or the blurred photo itself (type 2). Over
 * the photo go the effect colour (mode 1) and a tiled texture; the border keeps the photo away
 * from the canvas edge and rounds its corners. While editing, one finger moves the photo and two
 * fingers zoom it; while picking, a touch reads the colour under the finger and reports it to the
 * listener when the finger lifts.
 */
public class FitView extends View {

    /** Background type: the colour, gradient, pattern or picture set through the bg setters. */
    public static final int BACKGROUND_PLAIN = 1;
    /** Background type: the blurred photo loaded through setBackgroundPath/setBackgroundBitmap. */
    public static final int BACKGROUND_PHOTO = 2;

    /** Effect mode: the effect colour is laid over the photo. */
    public static final int MODE_COLOR = 1;
    /** Effect mode: a template is merged into the photo bitmap; no colour is laid over it. */
    public static final int MODE_TEMPLATE = 2;

    /** Longest side of the photo background before blurring; it is stretched over the canvas. */
    private static final int BLUR_SIZE = 240;
    /**
     * Passed to BlurUtils.blur together with the downscaled copy, so the blur works on at most
     * BLUR_SIZE pixels per side whatever the photo's size.
     */
    private static final int BLUR_RADIUS = 8;

    /** Receives the colour picked from the canvas. */
    public interface Listener {
        /**
         * Called from onPickTouch only on ACTION_UP, with the ARGB pixel read from the snapshot; a
         * cancelled gesture reports nothing.
         */
        void onValueChanged(int value);
    }

    /**
     * Draws the photo scaled into photoRect; bitmap filtering smooths that scaling.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Handed to BgDrawer.draw for every kind of background object.
     */
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Its colour and alpha are set afresh on every draw from color and intensity.
     */
    private final Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Outline of the photo rect while editing; the constructor sets its stroke to 2 dp.
     */
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws both picker rings; onDraw switches its colour between white and pickColor within a
     * single draw.
     */
    private final Paint pickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * May be null; onPickTouch checks it before reporting.
     */
    private Listener listener;

    // photo and its placement
    private Bitmap bitmap;
    /**
     * Zoom relative to the fitted size inside the border; a pinch keeps it within 0.2..5, and 1
     * means exactly fitted.
     */
    private float photoScale = 1f;
    /**
     * Shift of the photo's centre from the canvas centre in view pixels; createBitmap scales the
     * canvas, so a saved image keeps the same placement.
     */
    private float offsetX;
    private float offsetY;
    /**
     * True while the outline is shown; a touch down sets it according to whether the finger landed
     * on the photo.
     */
    private boolean editing;

    // background
    private Object bgObject = Color.WHITE;
    /**
     * Only meaningful while bgObject is an Integer, which is why isPickedColor checks both.
     */
    private boolean pickedColor;
    /**
     * Source of a Drawable background; getGradient hides it whenever bgObject is not a Drawable.
     */
    private GradientConfig gradient;
    /**
     * -1 means no pattern.
     */
    private int shaderType = -1;
    /**
     * Set by setBgImage; setBgParams restores it only for a Bitmap background other than the
     * blurred photo.
     */
    private String bgImage;
    /**
     * Latest requested blurred-photo path; the load callback compares against it so an older load
     * finishing late is dropped.
     */
    private String backgroundPath;
    /**
     * Path whose bitmap produced blurredBackground, used to skip a reload of the same path.
     */
    private String loadedPath;
    /**
     * Downscaled blurred copy, reused until another bitmap arrives; it is the background only
     * while bgObject refers to this very object.
     */
    private Bitmap blurredBackground;

    // effect colour
    private int mode = MODE_COLOR;
    /**
     * 0 means no effect colour, and drawPhoto then skips the overlay.
     */
    private int color;
    /**
     * Not read by any drawing; held for the caller next to color.
     */
    private boolean pickerColor;
    private boolean mainListColor;
    /**
     * Clamped to 0..100 by setIntensity; it scales the effect colour's own alpha.
     */
    private int intensity = 50;

    // texture and border
    private int textureId = -1;
    /**
     * Tiled over the whole canvas, background included, not just the photo.
     */
    private Shader textureShader;
    /**
     * Becomes the texture alpha: 50 gives round(255 * 0.5) = 128.
     */
    private int textureStrength = 50;
    /**
     * Clamped to 0..100; photoRect turns it into a margin.
     */
    private int borderSize;
    /**
     * Clamped to 0..100; drawPhoto turns it into a corner radius.
     */
    private int cornerRadius;

    // colour picking
    private boolean pickingColor;
    /**
     * Built lazily on the first read of a pick gesture and dropped when the gesture ends or
     * picking stops, so each gesture samples the current content.
     */
    private Bitmap pickSnapshot;
    /**
     * -1 marks that no pick is in progress; onDraw draws the rings only when pickX >= 0.
     */
    private float pickX = -1;
    private float pickY = -1;
    /**
     * Last colour read, shown by the inner ring and reported when the finger lifts.
     */
    private int pickColor;

    // touch state
    private float lastX;
    private float lastY;
    /**
     * Finger distance at the previous two-finger event; 0 means there is no valid reference, so
     * the next move does not zoom.
     */
    private float lastSpan;
    /**
     * True when the gesture began on the photo or became a pinch; otherwise moves are ignored.
     */
    private boolean draggingPhoto;

    public FitView(Context context) {
        this(context, null);
    }

    public FitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        // Stroke widths are given in dp by multiplying with the display density.
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        pickerPaint.setStyle(Paint.Style.STROKE);
        pickerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // MULTIPLY darkens the content by the texture, so white parts of the texture leave the
        // canvas unchanged.
        texturePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // ---- photo ----

    /**
     * Shows bitmap as the photo. keepPlacement keeps the user's move and zoom (for a new
     * rendering of the same photo); false puts the photo back to fitted and centred.
     */
    public void setBitmap(Bitmap bitmap, boolean keepPlacement) {
        // Only the reference is kept; drawPhoto skips the bitmap if it has been recycled.
        this.bitmap = bitmap;
        // false restores fitted and centred; true keeps the user's move and zoom for a new
        // rendering of the same photo.
        if (!keepPlacement) {
            photoScale = 1f;
            offsetX = 0;
            offsetY = 0;
        }
        invalidate();
    }

    /** Editing shows the photo's outline; it is turned off before the canvas is saved. */
    public void setEditing(boolean editing) {
        // Redraws only on a real change, since onTouchEvent calls this on every touch down.
        if (this.editing != editing) {
            this.editing = editing;
            invalidate();
        }
    }

    // ---- background ----

    /** The drawn background: an Integer colour, a Drawable gradient, a Shader or a Bitmap. */
    public Object getBgObject() {
        return bgObject;
    }

    /** picked marks a colour read from the photo rather than chosen from a list. */
    public void setBgColor(int color, boolean picked) {
        // Resets the gradient, pattern and picture markers so the getters stop reporting the
        // previous background.
        clearBackground();
        // Stored boxed as an Integer, which is how isPickedColor and the other getters recognise a
        // colour background.
        bgObject = color;
        pickedColor = picked;
        invalidate();
    }

    public boolean isPickedColor() {
        return bgObject instanceof Integer && pickedColor;
    }

    /** The gradient the background was made from, or null when it is not a gradient. */
    public GradientConfig getGradient() {
        return bgObject instanceof Drawable ? gradient : null;
    }

    public void setGradient(GradientConfig config) {
        clearBackground();
        gradient = config;
        // The Drawable is built for the view's current size, so calling this before layout passes
        // 0 x 0 to BgDrawer.gradient.
        bgObject = BgDrawer.gradient(config, getWidth(), getHeight());
        invalidate();
    }

    /** Tiles the pattern drawable with the given id (one of FilterFactory.types) over the background. */
    public void setShaderType(int type) {
        Shader shader = BgDrawer.pattern(getResources(), type);
        // An id that yields no shader leaves the whole background unchanged, markers included,
        // because this returns before clearBackground.
        if (shader == null) {
            return;
        }
        clearBackground();
        shaderType = type;
        bgObject = shader;
        invalidate();
    }

    /** The pattern id of a pattern background, or -1. */
    public int getShaderType() {
        return bgObject instanceof Shader ? shaderType : -1;
    }

    /**
     * Marks the picture of a background group the background is about to show; its bitmap
     * arrives through setBgParams (see BackgroundEditCommand).
     */
    public void setBgImage(String path) {
        clearBackground();
        // Only the markers change; bgObject keeps the previous background until setBgParams
        // supplies the bitmap, so getBgImage can name a picture not yet drawn.
        bgImage = path;
    }

    /** The picture of a background group the background shows, or null. */
    public String getBgImage() {
        return bgImage;
    }

    /**
     * Uses the photo at path, blurred, as the background. The path is kept at once; the bitmap
     * is loaded unless it is the one already held.
     */
    public void setBackgroundPath(final String path) {
        // A null path is ignored and the current background stays.
        if (path == null) {
            return;
        }
        // The same path is already blurred, so this switches to it without loading again.
        if (path.equals(loadedPath) && blurredBackground != null) {
            backgroundPath = path;
            setBackgroundType(BACKGROUND_PHOTO);
            return;
        }
        // Recorded before the load starts, so the callback can tell whether it is still the latest
        // request.
        backgroundPath = path;
        // The target asks for at most twice BLUR_SIZE per side (480 x 480); setBackgroundBitmap
        // then shrinks it to BLUR_SIZE.
        ImageLoader.loadBitmap(getContext(), path, new CustomTarget<Bitmap>(BLUR_SIZE * 2, BLUR_SIZE * 2) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A later path wins over a load that finishes late, and a bitmap handed in
                // meanwhile through setBackgroundBitmap is not replaced.
                if (path.equals(backgroundPath) && !path.equals(loadedPath)) {
                    setBackgroundBitmap(resource);
                    setBackgroundType(BACKGROUND_PHOTO);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Takes bitmap as the photo of the background path and makes its blurred copy. */
    public void setBackgroundBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the previous blur is kept.
        if (bitmap == null) {
            return;
        }
        // Taken before blurredBackground is replaced, because after that the reference test can no
        // longer see that the old blur is on screen.
        boolean showing = blurredBackground != null && bgObject == blurredBackground;
        // Ties this bitmap to the latest requested path, so a later setBackgroundPath for that
        // path reuses the blur.
        loadedPath = backgroundPath;
        // Example: a 960 x 480 bitmap gives scale 240 / 960 = 0.25 and a 240 x 120 copy; one
        // already smaller than 240 keeps scale 1. Math.max(1, ...) keeps a very thin image at
        // least one pixel wide.
        float scale = Math.min(1f, (float) BLUR_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        blurredBackground = BlurUtils.blur(small, BLUR_RADIUS);
        // The new blur replaces the background only if the old one was showing; otherwise
        // setBackgroundType decides.
        if (showing) {
            bgObject = blurredBackground;
            invalidate();
        }
    }

    /**
     * BACKGROUND_PHOTO shows the blurred photo (once its bitmap is there); any other type goes
     * back to a plain white background.
     */
    public void setBackgroundType(int type) {
        if (type == BACKGROUND_PHOTO) {
            // Without a blurred bitmap the request is ignored and the current background stays;
            // the load callback in setBackgroundPath calls this again once the bitmap is ready.
            if (blurredBackground == null) {
                return;
            }
            String path = backgroundPath;
            clearBackground();
            backgroundPath = path;
            bgObject = blurredBackground;
        } else {
            // Any type other than BACKGROUND_PHOTO falls back to plain white.
            clearBackground();
            bgObject = Color.WHITE;
        }
        invalidate();
    }

    /** BACKGROUND_PHOTO while the blurred photo is shown, else BACKGROUND_PLAIN. */
    private int getBackgroundType() {
        return blurredBackground != null && bgObject == blurredBackground ? BACKGROUND_PHOTO : BACKGROUND_PLAIN;
    }

    /**
     * Resets only the markers; bgObject, backgroundPath and the blurred bitmap are left to the
     * caller.
     */
    private void clearBackground() {
        pickedColor = false;
        gradient = null;
        shaderType = -1;
        bgImage = null;
    }

    /** A snapshot of the background, for putting it back when a panel is left without confirming. */
    public BgParams getBgParams() {
        // The image path carries the blurred-photo path while that is shown, otherwise bgImage,
        // which is null for colours, gradients and patterns.
        return new BgParams()
                .setBgObject(bgObject)
                .setPickedColor(pickedColor)
                .setImagePath(getBackgroundType() == BACKGROUND_PHOTO ? backgroundPath : bgImage)
                .setGradient(gradient)
                .setPatternId(shaderType);
    }

    public void setBgParams(BgParams params) {
        // A snapshot without a background object is ignored, leaving the current background.
        if (params == null || params.getBgObject() == null) {
            return;
        }
        clearBackground();
        bgObject = params.getBgObject();
        pickedColor = params.isPickedColor();
        // The stored gradient's type is checked, so anything other than a GradientConfig comes
        // back as null.
        gradient = params.getGradient() instanceof GradientConfig ? (GradientConfig) params.getGradient() : null;
        shaderType = params.getPatternId();
        // A restored blurred photo is recognised by identity with blurredBackground and keeps
        // bgImage null; any other Bitmap counts as a background-group picture.
        if (bgObject instanceof Bitmap && bgObject != blurredBackground) {
            bgImage = params.getImagePath();
        }
        invalidate();
    }

    // ---- effect colour ----

    public int getMode() {
        return mode;
    }

    /** MODE_COLOR lays the effect colour over the photo; MODE_TEMPLATE leaves the photo as it is. */
    public void setMode(int mode) {
        // Not validated; any value other than MODE_COLOR skips the colour overlay.
        this.mode = mode;
        invalidate();
    }

    /** The effect colour; 0 is none. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** True when the effect colour was picked from the canvas. */
    public boolean isPickerColor() {
        return pickerColor;
    }

    public void setPickerColor(boolean pickerColor) {
        this.pickerColor = pickerColor;
    }

    /** True when the effect colour came from the photo's own palette list. */
    public boolean isMainListColor() {
        return mainListColor;
    }

    public void setMainListColor(boolean mainListColor) {
        this.mainListColor = mainListColor;
    }

    /** Strength of the effect colour, 0..100. */
    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        // Out-of-range values are clamped, for example 150 becomes 100 and -5 becomes 0.
        this.intensity = Math.max(0, Math.min(100, intensity));
        invalidate();
    }

    // ---- texture and border ----

    /** Tiles the texture drawable with the given id over the canvas; -1 removes it. */
    public void setTexture(int resId) {
        // Unlike setShaderType, an id that yields no shader clears the texture instead of keeping
        // the old one.
        textureShader = resId == -1 ? null : BgDrawer.pattern(getResources(), resId);
        textureId = textureShader == null ? -1 : resId;
        invalidate();
    }

    /** The texture's drawable id, or -1 when there is none. */
    public int getTexture() {
        return textureId;
    }

    /** Strength of the texture, 0..100. */
    public int getTextureStrength() {
        return textureStrength;
    }

    public void setTextureStrength(int strength) {
        textureStrength = Math.max(0, Math.min(100, strength));
        invalidate();
    }

    /** Space between the photo and the canvas edge, 0..100 (100 is a fifth of the shorter side). */
    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int size) {
        borderSize = Math.max(0, Math.min(100, size));
        invalidate();
    }

    /** Rounding of the photo's corners, 0..100 (100 makes the shorter side a half circle). */
    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int radius) {
        cornerRadius = Math.max(0, Math.min(100, radius));
        invalidate();
    }

    // ---- colour picking ----

    /** While picking, a touch reads the colour under the finger instead of moving the photo. */
    public void setPickingColor(boolean picking) {
        pickingColor = picking;
        // Turning picking off drops the snapshot and the marker, so the next picking session
        // renders fresh content.
        if (!picking) {
            pickX = -1;
            pickY = -1;
            pickSnapshot = null;
        }
        invalidate();
    }

    // ---- drawing ----

    /** Where the photo is drawn in a canvas of width x height; empty without a photo. */
    private RectF photoRect(int width, int height) {
        RectF rect = new RectF();
        // Without a photo or before layout, an empty rect is returned, which drawPhoto skips and
        // the outline draws as nothing.
        if (bitmap == null || width <= 0 || height <= 0) {
            return rect;
        }
        // Example: a 1000 x 800 canvas with borderSize 100 gives a margin of 800 * 100 / 500 =
        // 160, leaving a 680 x 480 area.
        float margin = Math.min(width, height) * borderSize / 500f;
        float areaWidth = width - 2 * margin;
        float areaHeight = height - 2 * margin;
        // The smaller ratio makes the whole photo fit the area: a 2000 x 1000 photo in 680 x 480
        // gives min(0.34, 0.48) = 0.34, a 680 x 340 rect at photoScale 1.
        float fit = Math.min(areaWidth / bitmap.getWidth(), areaHeight / bitmap.getHeight()) * photoScale;
        float w = bitmap.getWidth() * fit;
        float h = bitmap.getHeight() * fit;
        // Offsets are not clamped, so the photo can be moved partly or wholly off the canvas.
        float cx = width / 2f + offsetX;
        float cy = height / 2f + offsetY;
        rect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        return rect;
    }

    private void drawPhoto(Canvas canvas, RectF rect, boolean withEffect) {
        if (bitmap == null || bitmap.isRecycled() || rect.isEmpty()) {
            return;
        }
        // save and restore confine the rounded clip to the photo and its overlay.
        canvas.save();
        if (cornerRadius > 0) {
            // Example: a 680 x 340 rect with cornerRadius 100 gives 340 * 100 / 200 = 170, half
            // the shorter side.
            float radius = Math.min(rect.width(), rect.height()) * cornerRadius / 200f;
            Path path = new Path();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
        // A colour of 0, fully transparent, counts as none.
        if (withEffect && mode == MODE_COLOR && color != 0) {
            effectPaint.setColor(color);
            // setAlpha must follow setColor, which would otherwise reset the alpha; an opaque
            // colour at intensity 50 gives round(255 * 0.5) = 128.
            effectPaint.setAlpha(Math.round(Color.alpha(color) * intensity / 100f));
            canvas.drawRect(rect, effectPaint);
        }
        canvas.restore();
    }

    /** Background, photo, effect colour and texture; no editing or picking marks. */
    private void drawContent(Canvas canvas, int width, int height, boolean withEffects) {
        // The background fills the whole canvas first so the photo and texture are layered on top
        // of it.
        BgDrawer.draw(canvas, bgObject, width, height, bgPaint);
        drawPhoto(canvas, photoRect(width, height), withEffects);
        if (withEffects && textureShader != null && textureStrength > 0) {
            texturePaint.setShader(textureShader);
            texturePaint.setAlpha(Math.round(255 * textureStrength / 100f));
            canvas.drawRect(0, 0, width, height, texturePaint);
            // The shader is detached after each use and set again from textureShader on the next
            // draw.
            texturePaint.setShader(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        drawContent(canvas, width, height, true);
        // The outline is hidden while picking so it does not cover the colour rings.
        if (editing && !pickingColor) {
            canvas.drawRect(photoRect(width, height), outlinePaint);
        }
        if (pickingColor && pickX >= 0) {
            // A 24 dp ring in the picked colour sits inside a white ring one stroke width larger,
            // so the colour stays visible on any background.
            float radius = 24 * getResources().getDisplayMetrics().density;
            pickerPaint.setColor(Color.WHITE);
            canvas.drawCircle(pickX, pickY, radius + pickerPaint.getStrokeWidth(), pickerPaint);
            pickerPaint.setColor(pickColor);
            canvas.drawCircle(pickX, pickY, radius, pickerPaint);
        }
    }

    /**
     * Renders the canvas without editing marks into a width x height bitmap, scale being the
     * output size over the view size. Safe to call off the main thread.
     */
    public Bitmap createBitmap(float scale, int width, int height) {
        // Sizes below 1 are raised to 1 because Bitmap.createBitmap rejects zero sizes.
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        // Content is laid out at the view's size and then scaled, so border, offsets and zoom
        // match the screen: scale 2 on a 540 x 720 view fills a 1080 x 1440 bitmap.
        drawContent(canvas, getWidth(), getHeight(), true);
        return result;
    }

    // ---- touch ----

    private int readColor(float x, float y) {
        if (pickSnapshot == null) {
            pickSnapshot = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            // Drawn without effect colour and texture, so a pick returns the background or photo
            // pixel itself.
            drawContent(new Canvas(pickSnapshot), getWidth(), getHeight(), false);
        }
        // Coordinates are clamped because a dragging finger can leave the view's bounds.
        int px = Math.max(0, Math.min(pickSnapshot.getWidth() - 1, (int) x));
        int py = Math.max(0, Math.min(pickSnapshot.getHeight() - 1, (int) y));
        return pickSnapshot.getPixel(px, py);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While picking, every touch goes to the picker and the photo does not move.
        if (pickingColor) {
            return onPickTouch(event);
        }
        if (bitmap == null) {
            // Returning false without a photo gives up the gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only from a touch on the photo; a touch elsewhere also hides the
                // outline.
                draggingPhoto = photoRect(getWidth(), getHeight()).contains(event.getX(), event.getY());
                setEditing(draggingPhoto);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger changes nothing here.
                if (event.getPointerCount() == 2) {
                    draggingPhoto = true;
                    setEditing(true);
                    lastSpan = span(event);
                    lastX = (event.getX(0) + event.getX(1)) / 2f;
                    lastY = (event.getY(0) + event.getY(1)) / 2f;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!draggingPhoto) {
                    return true;
                }
                // With two or more fingers the midpoint of the first two is followed, so panning
                // and zooming happen together.
                float x = event.getPointerCount() >= 2 ? (event.getX(0) + event.getX(1)) / 2f : event.getX();
                float y = event.getPointerCount() >= 2 ? (event.getY(0) + event.getY(1)) / 2f : event.getY();
                offsetX += x - lastX;
                offsetY += y - lastY;
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    // Example: a span growing from 200 to 300 at photoScale 1 gives 1.5; results
                    // are clamped to 0.2..5.
                    if (lastSpan > 0) {
                        photoScale = Math.max(0.2f, Math.min(5f, photoScale * span / lastSpan));
                    }
                    lastSpan = span;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on moving the photo from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Zeroed so a later two-finger move takes a fresh span instead of comparing with
                // the old pair.
                lastSpan = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // editing stays true after the lift, so the outline remains until a touch lands
                // off the photo or setEditing(false) is called.
                draggingPhoto = false;
                return true;
            default:
                return true;
        }
    }

    private boolean onPickTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Every down and move reads from the same snapshot, built once per gesture.
                pickX = event.getX();
                pickY = event.getY();
                pickColor = readColor(pickX, pickY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Read again at the lift point, which may differ from the last move.
                pickColor = readColor(event.getX(), event.getY());
                pickX = -1;
                pickY = -1;
                pickSnapshot = null;
                invalidate();
                if (listener != null) {
                    listener.onValueChanged(pickColor);
                }
                return true;
            // A cancelled pick clears the marker and snapshot without notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                pickX = -1;
                pickY = -1;
                pickSnapshot = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Distance between the first two pointers; only called while at least two are down.
     */
    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
