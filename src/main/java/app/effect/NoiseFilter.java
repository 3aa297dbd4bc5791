/*
 * Grain effect: adds one random offset per pixel, the same to red, green and blue, so the grain is
 * grey.
 */
package app.effect;

import android.graphics.Color;

import java.util.Random;

/**
 * Film grain: adds a fixed pseudo-random grey noise to every pixel.
 */
public class NoiseFilter extends EffectFilter {

    private static final int AMPLITUDE = 40;

    public NoiseFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = new int[src.length];
        // Seeded by position, so the same image always gets the same grain.
        Random random = new Random(width * 31L + height);
        // Offsets are drawn in pixel order from a seed made only of width and height, so any two
        // images of the same size get the same pattern.
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            // nextInt(81) - 40 gives an offset in -40..40.
            int n = random.nextInt(AMPLITUDE * 2 + 1) - AMPLITUDE;
            out[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n));
        }
        return out;
    }
}
