/*
 * Frame effect: blends each pixel towards a frame colour, resolved once from the context, by how
 * close the pixel lies to the nearest image border.
 */
package app.effect;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

/**
 * A dark frame whose edge fades into the picture, 6% of the shorter side wide.
 */
public class FrameFilter extends EffectFilter {

    private final int frameColor;

    public FrameFilter(Context context) {
        super();
        frameColor = ContextCompat.getColor(context, android.R.color.black);
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = new int[src.length];
        // Band width in pixels, at least 1; a 500x300 image gets 300 × 0.06 = 18.
        float frame = Math.max(1f, Math.min(width, height) * 0.06f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = src[y * width + x];
                // Distance in pixels to the nearest of the four borders, which is 0 on the
                // outermost ring.
                float edge = Math.min(Math.min(x, width - 1 - x), Math.min(y, height - 1 - y));
                // Outside the band t is 0 and the pixel is unchanged; inside, t grows to 1 at the
                // border, so with an 18 px band a pixel 9 px in gets t = 0.5.
                float t = edge >= frame ? 0f : 1f - edge / frame;
                out[y * width + x] = Color.argb(Color.alpha(c),
                        clamp(Color.red(c) + (Color.red(frameColor) - Color.red(c)) * t),
                        clamp(Color.green(c) + (Color.green(frameColor) - Color.green(c)) * t),
                        clamp(Color.blue(c) + (Color.blue(frameColor) - Color.blue(c)) * t));
            }
        }
        return out;
    }
}
