/*
 * Negative effect applied per pixel with alpha kept; applying it twice gives back the source.
 */
package app.effect;

import android.graphics.Color;

/**
 * Negative: every channel becomes 255 minus itself.
 */
public class InvertFilter extends EffectFilter {

    public InvertFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            // A red of 30 becomes 225; no clamping is needed, since 255 minus a value in 0..255
            // stays in range.
            out[i] = Color.argb(Color.alpha(c), 255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
        }
        return out;
    }
}
