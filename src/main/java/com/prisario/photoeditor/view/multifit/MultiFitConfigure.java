/*
 * Holds every multi-fit setting in one mutable object that the panels write and the preview and
 * save task read. Each background setter first clears the data kept for the other background
 * kinds, so the side getters (image path, gradient, pattern id, picker flag) only answer for the
 * kind currently set. getBgParams and setBgParams copy the background state out and back,
 * including the blur source needed to re-blur later. Besides plain settings, it provides the
 * filter chain and the two matrices that place the background and the photo in an output square.
 */
package com.prisario.photoeditor.view.multifit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.entity.FrameBean;

import app.file.BlurUtils;
import filter.Filter;
import filter.FilterGroup;
import gradient.GradientConfig;
import render.FilterRenderer;

/**
 * Settings of the multi-fit editor shared by its panels, preview and save task: the background
 * (a colour, gradient, pattern, image or blurred image, the same for every photo or each photo's
 * own blurred copy), border, shadow, photo scale, filters and frame.
 * <p>
 * The background object is what gets drawn: an Integer colour, a Drawable (gradient), a Shader
 * (pattern) or a Bitmap (image or blurred image).
 */
public class MultiFitConfigure {
    /** Longest edge blurred backgrounds are made at, as in the save task. */
    public static final int BLUR_SIZE = 560;
    /** Edge of the pattern tiles, in pixels. */
    private static final int PATTERN_SIZE = 64;

    private final Context context;

    /**
     * Starts as the Integer -1, which as an ARGB colour is opaque white.
     */
    private Object bgObject = -1;
    private boolean pickerColor;
    private boolean sameBg = true;
    private String imagePath;
    private String blurImagePath;
    /**
     * Kept only for a shared blurred background, already reduced by fitBlurSize, so that
     * setBlurProgress can blur it again.
     */
    private Bitmap blurSource;
    /**
     * Passed to blur, which multiplies it by 25, so the starting value 4 gives a radius of 100.
     */
    private int blurProgress = 4;
    private GradientConfig gradientColorEntity;
    private int shaderDrawableId = -1;

    private int borderWidthRatio;
    /**
     * Opaque white as an ARGB colour, the same as the starting background.
     */
    private int borderColor = -1;
    private int shadowSize;
    private int shadowOpacity = 50;
    private int shadowColor = 0xFF000000;
    private float scale = 1.0f;

    private Filter filter;
    private int filterSetPosition;
    private FilterGroup adjustFilter;
    private Filter glitchFilter;
    private FrameBean.Frame frame;

    public MultiFitConfigure(Context context) {
        // Used only to load pattern drawables in setShaderBg.
        this.context = context.getApplicationContext();
    }

    /** The drawn background, see the class comment. */
    public Object getBgObject() {
        return bgObject;
    }

    /** True when every photo gets the same background; false for each photo's own blurred copy. */
    public boolean isSameBg() {
        return sameBg;
    }

    /** Each photo is drawn over a blurred copy of itself. */
    public void setNotSameBg() {
        // bgObject is left unchanged but is not drawn while sameBg is false; MultiFitView then
        // draws each photo's own blurred copy instead.
        sameBg = false;
        clearSources();
    }

    /**
     * @param picker true when the colour came from the colour picker rather than the preset list
     */
    public void setColorBg(int color, boolean picker) {
        clearSources();
        sameBg = true;
        bgObject = color;
        pickerColor = picker;
    }

    public boolean isPickerColor() {
        // The instanceof check matters because setBgParams can restore a picker flag together with
        // a background that is not a colour.
        return bgObject instanceof Integer && pickerColor;
    }

    /** A gradient background, drawn as a drawable so it fills any size. */
    public void setGradientBg(GradientConfig config) {
        clearSources();
        sameBg = true;
        gradientColorEntity = config;
        int[] colors = config.getColors();
        if (colors.length < 2) {
            // One colour becomes a plain colour background, and no colours become 0, which is
            // fully transparent. The config is still kept, so getGradientColorEntity returns it
            // for these Integer backgrounds.
            bgObject = colors.length == 1 ? colors[0] : 0;
            return;
        }
        GradientDrawable drawable = new GradientDrawable(orientationOf(config.getOrientation()), colors);
        drawable.setGradientType(config.getGradientType() == 1 ? GradientDrawable.RADIAL_GRADIENT : GradientDrawable.LINEAR_GRADIENT);
        // 8 x 64 = 512 pixels; the radius only matters for the radial type.
        drawable.setGradientRadius(PATTERN_SIZE * 8);
        bgObject = drawable;
    }

    public GradientConfig getGradientColorEntity() {
        // After setColorBg the config is null, so an Integer background only yields a config when
        // it came from a gradient with fewer than two colours.
        return bgObject instanceof Drawable || bgObject instanceof Integer ? gradientColorEntity : null;
    }

    /** A repeated pattern made from the drawable resource. */
    public void setShaderBg(int drawableId) {
        clearSources();
        sameBg = true;
        Bitmap tile;
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // A bitmap drawable's bitmap is tiled as it is. Any other drawable is drawn once into a
        // bitmap at its intrinsic size, using 64 pixels for any edge that reports no size.
        if (drawable instanceof BitmapDrawable) {
            tile = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : PATTERN_SIZE;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : PATTERN_SIZE;
            tile = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(tile));
        }
        shaderDrawableId = drawableId;
        bgObject = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public int getShaderDrawableId() {
        return bgObject instanceof Shader ? shaderDrawableId : -1;
    }

    /** An image background; the path is set separately with {@link #setImagePath(String)}. */
    public void setImageBg(Bitmap bitmap) {
        clearSources();
        sameBg = true;
        bgObject = bitmap;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * A blurred image shared by all photos; the source is kept so the blur can change later.
     */
    public void setBlurBg(Bitmap source) {
        // The path is saved around clearSources, which would otherwise wipe it, so a path set with
        // setBlurImagePath before this call survives.
        String path = blurImagePath;
        clearSources();
        sameBg = true;
        blurImagePath = path;
        // The reduced source is kept, so the fitBlurSize call inside blur returns it unchanged.
        blurSource = fitBlurSize(source);
        bgObject = blur(blurSource, blurProgress);
    }

    public void setBlurImagePath(String blurImagePath) {
        this.blurImagePath = blurImagePath;
    }

    public String getBlurImagePath() {
        return blurImagePath;
    }

    /** Blur strength 0..100; a shared blurred image is blurred again from its source. */
    public void setBlurProgress(int blurProgress) {
        this.blurProgress = blurProgress;
        // For per-photo backgrounds only the value is stored; the photos' own blurred copies are
        // not redone here.
        if (sameBg && blurSource != null) {
            bgObject = blur(blurSource, blurProgress);
        }
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    /** A snapshot of the background, for {@link #setBgParams(BgParams)} to put back. */
    public BgParams getBgParams() {
        Snapshot snapshot = new Snapshot();
        snapshot.setBgObject(bgObject)
                .setPickedColor(pickerColor)
                .setImagePath(imagePath)
                .setImageProgress(blurProgress)
                .setGradient(gradientColorEntity)
                .setPatternId(shaderDrawableId);
        // These three fields are written straight to the Snapshot because BgParams has no setters
        // for them.
        snapshot.sameBg = sameBg;
        snapshot.blurImagePath = blurImagePath;
        snapshot.blurSource = blurSource;
        return snapshot;
    }

    public void setBgParams(BgParams params) {
        if (params == null) {
            return;
        }
        bgObject = params.getBgObject();
        pickerColor = params.isPickedColor();
        imagePath = params.getImagePath();
        blurProgress = params.getImageProgress();
        // Any gradient value that is not a GradientConfig is dropped to null.
        gradientColorEntity = params.getGradient() instanceof GradientConfig ? (GradientConfig) params.getGradient() : null;
        shaderDrawableId = params.getPatternId();
        if (params instanceof Snapshot) {
            Snapshot snapshot = (Snapshot) params;
            sameBg = snapshot.sameBg;
            blurImagePath = snapshot.blurImagePath;
            blurSource = snapshot.blurSource;
        } else {
            // A plain BgParams carries no blur state. The background therefore counts as shared
            // whenever one is set, and a later setBlurProgress will not re-blur it.
            sameBg = bgObject != null;
            blurImagePath = null;
            blurSource = null;
        }
    }

    /** Border width, 0..100 percent of one twentieth of the output edge. */
    public void setBorderWidthRatio(int borderWidthRatio) {
        this.borderWidthRatio = borderWidthRatio;
    }

    public int getBorderWidthRatio() {
        return borderWidthRatio;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /** Shadow blur radius in output pixels; 0 draws no shadow. */
    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    /** Shadow opacity, 0..100. */
    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /** Share of the square the photo fits into, 0.2..1.0. */
    public void setScale(float scale) {
        // Example: 1.5 is stored as 1.0, and 0.1 is stored as 0.2.
        this.scale = Math.max(0.2f, Math.min(1.0f, scale));
    }

    public float getScale() {
        return scale;
    }

    /**
     * @param setPosition the position of the filter's group in the filter list, for the panels
     */
    public void setFilter(Filter filter, int setPosition) {
        this.filter = filter;
        this.filterSetPosition = setPosition;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setAdjustFilter(FilterGroup adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    /**
     * Runs the photo through the filter, the adjustments and the glitch effect, in that order;
     * returns the source itself when none is set.
     */
    public Bitmap applyFilters(Bitmap source) {
        Bitmap result = source;
        // Each non-null filter renders the previous step's output, so the order matters; the
        // adjust group takes part as a Filter.
        Filter[] chain = {filter, adjustFilter, glitchFilter};
        for (Filter f : chain) {
            if (f != null) {
                result = FilterRenderer.render(result, f);
            }
        }
        return result;
    }

    /** Matrix that scales a background bitmap to cover width x height, centred. */
    public Matrix getOutBgMatrix(Bitmap bitmap, int width, int height) {
        // Cover: the larger scale wins. Example: a 400x300 bitmap in 600x600 gives s = max(1.5, 2)
        // = 2, so it becomes 800x600 and is moved by (-100, 0) to stay centred.
        float s = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        matrix.postTranslate((width - bitmap.getWidth() * s) / 2f, (height - bitmap.getHeight() * s) / 2f);
        return matrix;
    }

    /** Matrix that fits the photo into width x height at the configured scale, centred. */
    public Matrix getOutBitmapMatrix(Bitmap bitmap, int width, int height) {
        // Fit: the smaller scale, times the configured share. Example: 400x300 in 600x600 with
        // scale 0.8 gives 1.5 x 0.8 = 1.2, so the photo becomes 480x360 and is moved by (60, 120).
        float s = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()) * scale;
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        matrix.postTranslate((width - bitmap.getWidth() * s) / 2f, (height - bitmap.getHeight() * s) / 2f);
        return matrix;
    }

    /**
     * Blurs a background source the way the save task does: radius 25 pixels per progress step
     * on an image of at most {@link #BLUR_SIZE} pixels.
     */
    public static Bitmap blur(Bitmap source, int progress) {
        // Example: progress 4 blurs with radius 100, and progress 0 passes radius 0 to BlurUtils.
        return BlurUtils.blur(fitBlurSize(source), progress * 25);
    }

    /** The bitmap scaled down so its longest edge is at most {@link #BLUR_SIZE}. */
    public static Bitmap fitBlurSize(Bitmap source) {
        int longest = Math.max(source.getWidth(), source.getHeight());
        if (longest <= BLUR_SIZE) {
            return source;
        }
        // Example: 1120x840 gives s = 0.5 and a 560x420 copy. The max(1, ...) keeps a very thin
        // image at least one pixel wide or tall.
        float s = BLUR_SIZE / (float) longest;
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * s)),
                Math.max(1, Math.round(source.getHeight() * s)), true);
    }

    /**
     * Called first by every background setter, so data that belongs to the previous background
     * kind never outlives it; sameBg is set by the callers.
     */
    private void clearSources() {
        imagePath = null;
        blurImagePath = null;
        blurSource = null;
        gradientColorEntity = null;
        shaderDrawableId = -1;
        pickerColor = false;
    }

    private static GradientDrawable.Orientation orientationOf(int orientation) {
        GradientDrawable.Orientation[] values = GradientDrawable.Orientation.values();
        // floorMod wraps any int into the enum's range, so negative or too-large codes still pick
        // a value. With eight orientations, 9 picks the same as 1, and -1 picks the last.
        return values[Math.floorMod(orientation, values.length)];
    }

    /** A background snapshot that also keeps the blur state BgParams has no field for. */
    private static class Snapshot extends BgParams {
        /**
         * These fields are filled only by getBgParams and read back only by setBgParams.
         */
        private boolean sameBg;
        private String blurImagePath;
        private Bitmap blurSource;
    }
}
