/*
 * Grey relief effect: convolves with a diagonal kernel, then replaces each pixel with a grey taken
 * from its luminance, keeping the source alpha.
 */
package app.effect;

import android.graphics.Color;

/**
 * Grey relief: a diagonal emboss kernel on top of mid grey.
 */
public class EmbossFilter extends EffectFilter {

    private static final float[] KERNEL = {-2, -1, 0, -1, 1, 1, 0, 1, 2};

    public EmbossFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = convolve(src, width, height, KERNEL, 0f);
        for (int i = 0; i < out.length; i++) {
            // The luminance is halved and lifted by 64, so a result of luminance 128 stays 128.
            int l = clamp(luminance(out[i]) * 0.5f + 64f);
            out[i] = Color.argb(Color.alpha(src[i]), l, l, l);
        }
        return out;
    }
}
