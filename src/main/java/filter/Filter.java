package filter;

import android.graphics.Color;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of every photo-editor filter. It has GPUImage's shape (shaders, onInit, uniform setters)
 * and hands the GL work to a GPUImageFilter, see {@link #getGlFilter()}. Besides the shaders each
 * filter carries its own pixel rule, {@link #filterPixels}, used when the image is rendered into a
 * bitmap without GL.
 * <p>
 * Every filter has one intensity from 0 to 100. A plain filter passes the image through; a
 * filter with its own rule mixes its result over the source by the intensity, and an adjust
 * filter maps the intensity onto its own parameter range.
 */
public class Filter {

    public static final String NO_FILTER_VERTEX_SHADER = GPUImageFilter.NO_FILTER_VERTEX_SHADER;
    public static final String NO_FILTER_FRAGMENT_SHADER = GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;

    /** Percentage 0..100; 100 applies the filter fully. */
    protected int intensity = 100;
    protected int intensityLocation = -1;
    /** Id the lists use to tell filters of one class apart (e.g. the beauty types). */
    protected int filterType;

    /** Region used by the focus filters (blur tool): centre in 0..1 image units and radius. */
    protected float centerX = 0.5f;
    protected float centerY = 0.5f;
    protected float radius = 0.3f;
    /** Effect amount in the filter's own unit (blur radius, motion step), set by the tools. */
    protected float amount;
    /** Slider level the tool keeps per filter, 0..100. */
    protected int level = 50;

    private String name;
    private final GlProgram program;

    public Filter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public Filter(String vertexShader, String fragmentShader) {
        program = new GlProgram(vertexShader, fragmentShader);
    }

    public String getFilterName() {
        return name != null ? name : getClass().getSimpleName();
    }

    public void setFilterName(String name) {
        this.name = name;
    }

    public int getFilterType() {
        return filterType;
    }

    /** The GPUImage filter that draws this filter on a GL surface. */
    public GPUImageFilter getGlFilter() {
        return program;
    }

    // ---- GL side, GPUImage shape ----

    protected void onInit() {
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    protected void onInitialized() {
        applyIntensity();
    }

    public void onOutputSizeChanged(int width, int height) {
        program.storeOutputSize(width, height);
    }

    /** Sends the current intensity to the shader once the program is linked. */
    protected void applyIntensity() {
        if (intensityLocation >= 0) {
            setFloat(intensityLocation, intensity / 100f);
        }
    }

    public int getProgram() {
        return program.getProgram();
    }

    public int getOutputWidth() {
        return program.getOutputWidth();
    }

    public int getOutputHeight() {
        return program.getOutputHeight();
    }

    protected void setFloat(int location, float value) {
        program.setFloatValue(location, value);
    }

    protected void setInteger(int location, int value) {
        program.setIntegerValue(location, value);
    }

    protected void setFloatVec2(int location, float[] value) {
        program.setVec2(location, value);
    }

    protected void setFloatVec4(int location, float[] value) {
        program.setVec4(location, value);
    }

    public void destroy() {
        program.destroy();
    }

    // ---- intensity ----

    public void setIntensity(int intensity) {
        this.intensity = Math.max(0, Math.min(100, intensity));
        // Not applyIntensity: the beauty filters' override of it calls setIntensity again.
        if (intensityLocation >= 0) {
            setFloat(intensityLocation, this.intensity / 100f);
        }
    }

    public int getIntensity() {
        return intensity;
    }

    /** Same 0..100 intensity, under the name the editors' sliders use. */
    public void setProgress(int progress) {
        setIntensity(progress);
    }

    public int getProgress() {
        return getIntensity();
    }

    public void setValue(int value) {
        setIntensity(value);
    }

    public int getValue() {
        return getIntensity();
    }

    public void setStrength(int strength) {
        setIntensity(strength);
    }

    public int getStrength() {
        return getIntensity();
    }

    /** Sets the raw effect amount in the filter's own unit (e.g. blur radius in pixels). */
    public void setIntensity(float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    // ---- focus region ----

    /**
     * Moves the region centre by a drag in view pixels; the output size turns pixels into image
     * units, and the centre stays inside the image.
     */
    public void scroll(float distanceX, float distanceY) {
        float w = getOutputWidth() > 0 ? getOutputWidth() : 1000f;
        float h = getOutputHeight() > 0 ? getOutputHeight() : 1000f;
        centerX = Math.max(0f, Math.min(1f, centerX - distanceX / w));
        centerY = Math.max(0f, Math.min(1f, centerY - distanceY / h));
    }

    /** Grows or shrinks the region by a pinch offset from 1 (0.1 makes it 10% larger). */
    public void setScale(float scaleOffset) {
        radius = Math.max(0.05f, Math.min(1.5f, radius * (1f + scaleOffset)));
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    // ---- CPU pixel rule ----

    /**
     * Returns the filtered ARGB pixels of a width x height image. The plain filter returns an
     * unchanged copy; subclasses apply their own rule.
     */
    public int[] filterPixels(int[] src, int width, int height) {
        return src.clone();
    }

    /** Mixes dst over src by amount 0..1, per channel, keeping src's alpha. */
    protected static int[] mix(int[] src, int[] dst, float amount) {
        if (amount >= 1f) {
            return dst;
        }
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int s = src[i];
            int d = dst[i];
            int r = Math.round(Color.red(s) + (Color.red(d) - Color.red(s)) * amount);
            int g = Math.round(Color.green(s) + (Color.green(d) - Color.green(s)) * amount);
            int b = Math.round(Color.blue(s) + (Color.blue(d) - Color.blue(s)) * amount);
            out[i] = Color.argb(Color.alpha(s), r, g, b);
        }
        return out;
    }

    protected static int clamp(float v) {
        return v < 0f ? 0 : (v > 255f ? 255 : Math.round(v));
    }

    /**
     * The GPUImage program behind a filter: its lifecycle calls come back to the owning filter, so
     * subclasses override onInit and onOutputSizeChanged the GPUImage way.
     */
    private class GlProgram extends GPUImageFilter {

        GlProgram(String vertexShader, String fragmentShader) {
            super(vertexShader, fragmentShader);
        }

        @Override
        public void onInit() {
            super.onInit();
            Filter.this.onInit();
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            Filter.this.onInitialized();
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            Filter.this.onOutputSizeChanged(width, height);
        }

        void storeOutputSize(int width, int height) {
            super.onOutputSizeChanged(width, height);
        }

        void setFloatValue(int location, float value) {
            setFloat(location, value);
        }

        void setIntegerValue(int location, int value) {
            setInteger(location, value);
        }

        void setVec2(int location, float[] value) {
            setFloatVec2(location, value);
        }

        void setVec4(int location, float[] value) {
            setFloatVec4(location, value);
        }
    }
}
