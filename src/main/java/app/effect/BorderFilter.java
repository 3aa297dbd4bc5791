/*
 * Whitens a frame of pixels along all four edges of a copy of the image, keeping each pixel's
 * alpha.
 */
package app.effect;

import android.content.Context;
import android.graphics.Color;

/**
 * A white border round the image, 8 dp thick on the device's density.
 */
public class BorderFilter extends EffectFilter {

    private final float borderDp = 8f;
    private final float density;

    public BorderFilter(Context context) {
        super();
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        // Copied so that pixels inside the frame keep their values and the caller's array is left
        // unchanged.
        int[] out = src.clone();
        // Density turns dp into pixels: 8 dp at density 2.75 rounds to 22 px, and the floor of 1
        // keeps an edge at very low densities. When the border is at least half the width or
        // height, every pixel is whitened; for example, width 10 with border 5 covers x < 5 and x
        // >= 5.
        int border = Math.max(1, Math.round(borderDp * density));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x < border || y < border || x >= width - border || y >= height - border) {
                    out[y * width + x] = Color.argb(Color.alpha(src[y * width + x]), 255, 255, 255);
                }
            }
        }
        return out;
    }
}
