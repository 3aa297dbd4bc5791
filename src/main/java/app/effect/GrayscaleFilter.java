/*
 * Greyscale effect: sets all three channels to the pixel's luminance and keeps alpha.
 */
package app.effect;

import android.graphics.Color;

/**
 * Black and white by luminance.
 */
public class GrayscaleFilter extends EffectFilter {

    public GrayscaleFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            // The luminance weights sum to 1, so the value already lies in 0..255.
            int l = clamp(luminance(src[i]));
            out[i] = Color.argb(Color.alpha(src[i]), l, l, l);
        }
        return out;
    }
}
