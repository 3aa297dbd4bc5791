/*
 * Posterize effect: rounds each colour channel to the nearest of LEVELS evenly spaced values and
 * keeps alpha.
 */
package app.effect;

import android.graphics.Color;

/**
 * Reduces every channel to a few flat levels.
 */
public class PosterizeFilter extends EffectFilter {

    private static final int LEVELS = 5;

    public PosterizeFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = new int[src.length];
        // With 5 levels the step is 63.75, which gives the values 0, 63.75, 127.5, 191.25 and 255.
        float step = 255f / (LEVELS - 1);
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            // For red 100: 100 / 63.75 = 1.57 rounds to 2, giving 127.5 before clamp.
            out[i] = Color.argb(Color.alpha(c),
                    clamp(Math.round(Color.red(c) / step) * step),
                    clamp(Math.round(Color.green(c) / step) * step),
                    clamp(Math.round(Color.blue(c) / step) * step));
        }
        return out;
    }
}
