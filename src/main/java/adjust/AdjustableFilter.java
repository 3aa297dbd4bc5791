/*
 * Runs a single-parameter colour adjustment on the CPU by mapping the 0..100 intensity inherited
 * from Filter to a parameter position. It then passes every pixel of a copy through the subclass's
 * adjust. Subclasses also build their GPU filter from the same position, so both paths read one
 * value and stay neutral together.
 */
package adjust;

import android.graphics.Color;

import filter.Filter;

/**
 * A filter with one adjustable parameter driven by the 0..100 intensity. A two-way filter is
 * neutral at 50 and goes both ways from there; a one-way filter is neutral at 0. The default
 * intensity is the neutral one, so a fresh adjust filter leaves the image unchanged.
 */
public abstract class AdjustableFilter extends Filter {

    /**
     * The intensity that counts as neutral; isDefault compares against it.
     */
    private final int defaultIntensity;
    private final boolean twoWay;

    protected AdjustableFilter(boolean twoWay) {
        this(twoWay ? 50 : 0, twoWay);
    }

    protected AdjustableFilter(int defaultIntensity, boolean twoWay) {
        this.defaultIntensity = defaultIntensity;
        this.twoWay = twoWay;
        // The intensity starts at the default, so isDefault holds until something changes the
        // intensity.
        this.intensity = defaultIntensity;
    }

    public int getDefaultIntensity() {
        return defaultIntensity;
    }

    public int getDefaultProgress() {
        return getDefaultIntensity();
    }

    public int getDefaultValue() {
        return getDefaultIntensity();
    }

    public boolean isTwoWay() {
        return twoWay;
    }

    /** True while the intensity sits on its neutral default. */
    public boolean isDefault() {
        return intensity == defaultIntensity;
    }

    /**
     * The intensity as the parameter's position: -1..1 for a two-way filter (50 gives 0), 0..1
     * for a one-way filter.
     */
    protected float position() {
        // For example, a two-way filter at 75 gives (75-50)/50 = 0.5 and at 0 gives -1, while a
        // one-way filter at 75 gives 0.75. The centre is always 50 or 0 here, whatever
        // defaultIntensity was passed.
        return twoWay ? (intensity - 50) / 50f : intensity / 100f;
    }

    /** Applies {@link #adjust} to every pixel, keeping alpha. */
    @Override
    public int[] filterPixels(int[] src, int width, int height) {
        // The position is computed once per call, since the intensity is the same for every pixel.
        float p = position();
        // Results go to a new array, so src is left as it was.
        int[] out = new int[src.length];
        // One scratch buffer is refilled for every pixel rather than allocated per pixel.
        float[] rgb = new float[3];
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            rgb[0] = Color.red(c);
            rgb[1] = Color.green(c);
            rgb[2] = Color.blue(c);
            adjust(rgb, p);
            // adjust may push channels outside 0..255 (brightness adds up to 127.5), so each goes
            // through the inherited clamp before repacking with the source alpha.
            out[i] = Color.argb(Color.alpha(c), clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]));
        }
        return out;
    }

    /** Changes one pixel's r, g, b (0..255) in place for the parameter position p. */
    protected abstract void adjust(float[] rgb, float p);
}
