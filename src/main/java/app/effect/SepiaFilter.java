/*
 * Sepia effect: each output channel is a weighted sum of the source red, green and blue.
 */
package app.effect;

import android.graphics.Color;

/**
 * Sepia toning with the usual sepia colour matrix.
 */
public class SepiaFilter extends EffectFilter {

    public SepiaFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            float r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // The weights of the first two rows add up to more than 1, so white gives about 344
            // red and 307 green before clamp.
            out[i] = Color.argb(Color.alpha(c),
                    clamp(0.393f * r + 0.769f * g + 0.189f * b),
                    clamp(0.349f * r + 0.686f * g + 0.168f * b),
                    clamp(0.272f * r + 0.534f * g + 0.131f * b));
        }
        return out;
    }
}
