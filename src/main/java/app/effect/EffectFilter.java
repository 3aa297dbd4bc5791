/*
 * Base of the effect chain: each subclass computes its full-strength result in applyEffect, and
 * filterPixels blends that result over the source through mix, weighted by the inherited
 * intensity. convolve and luminance are helpers the subclasses share. All of them work on packed
 * ARGB ints in row-major order, width × height long, and keep each pixel's alpha.
 */
package app.effect;

import android.graphics.Color;

import filter.Filter;

/**
 * An effect of the effect editor's chain. It starts switched off (intensity 0), and its result is
 * mixed over the source by the intensity, so the chain of effects leaves the image unchanged until
 * one is turned up.
 */
public abstract class EffectFilter extends Filter {

    protected EffectFilter() {
        intensity = 0;
    }

    @Override
    public int[] filterPixels(int[] src, int width, int height) {
        // At 0 the effect is not computed at all, and a copy is returned so the caller never
        // shares the source array.
        if (intensity == 0) {
            return src.clone();
        }
        // Intensity is a percentage, so 50 passes 0.5 to mix.
        return mix(src, applyEffect(src, width, height), intensity / 100f);
    }

    /** The effect at full strength. */
    protected abstract int[] applyEffect(int[] src, int width, int height);

    /** 3x3 convolution with edge pixels repeated; bias is added to every channel. */
    protected static int[] convolve(int[] src, int width, int height, float[] kernel, float bias) {
        int[] out = new int[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = bias, g = bias, b = bias;
                int k = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    // Rows outside the image are clamped to the border, so at y = 0 the row above
                    // reads row 0 again; columns are clamped the same way.
                    int yy = Math.max(0, Math.min(height - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = Math.max(0, Math.min(width - 1, x + dx));
                        // k steps through the kernel row by row, matching the dy-outer, dx-inner
                        // loop order.
                        int c = src[yy * width + xx];
                        r += Color.red(c) * kernel[k];
                        g += Color.green(c) * kernel[k];
                        b += Color.blue(c) * kernel[k];
                        k++;
                    }
                }
                // Alpha comes from the centre pixel unchanged; only the colour channels are
                // convolved.
                out[y * width + x] = Color.argb(Color.alpha(src[y * width + x]), clamp(r), clamp(g), clamp(b));
            }
        }
        return out;
    }

    /** Rec. 601 luminance of a colour, 0..255. */
    protected static float luminance(int c) {
        return 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
    }
}
