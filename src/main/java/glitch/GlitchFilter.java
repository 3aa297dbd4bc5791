/*
 * Base for glitch effects that move pixels across the image. Whole-image filtering hands the
 * pixels, with the filter's current strength, to the subclass's glitch. adjust wraps a single
 * colour as a 1x1 image, runs the same rule, and writes the channels back into rgb.
 */
package glitch;

import android.graphics.Color;

import adjust.AdjustableFilter;

/**
 * A glitch effect whose strength is the one-way intensity (default 50). The effect works on the
 * whole image, so the per-pixel step runs the same rule on a one-pixel image.
 */
public abstract class GlitchFilter extends AdjustableFilter {

    protected GlitchFilter() {
        super(50, false);
    }

    @Override
    public int[] filterPixels(int[] src, int width, int height) {
        return glitch(src, width, height, position());
    }

    @Override
    protected void adjust(float[] rgb, float p) {
        // The float channels go through clamp before packing, because Color.rgb takes an int per
        // channel.
        int[] one = glitch(new int[]{Color.rgb(clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]))}, 1, 1, p);
        rgb[0] = Color.red(one[0]);
        rgb[1] = Color.green(one[0]);
        rgb[2] = Color.blue(one[0]);
    }

    /** The effect at strength p (0..1). */
    protected abstract int[] glitch(int[] src, int width, int height, float p);
}
