/*
 * Builds a new pixel array in which each pixel keeps its own green and alpha but borrows red and
 * blue from neighbours in the same row.
 */
package glitch;

import android.graphics.Color;

/**
 * Splits the colour channels: red is taken from the left and blue from the right, up to 4% of the
 * width apart at full strength.
 */
public class RgbShiftFilter extends GlitchFilter {

    public RgbShiftFilter() {
        setFilterName("RgbShift");
    }

    @Override
    protected int[] glitch(int[] src, int width, int height, float p) {
        // Width 1000 at p 0.5 gives a shift of 20, so pixel x takes red from x-20 and blue from
        // x+20. Both are clamped to the row's first and last column, so the edges repeat.
        int shift = Math.round(width * 0.04f * p);
        int[] out = new int[src.length];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int red = src[row + Math.max(0, x - shift)];
                int blue = src[row + Math.min(width - 1, x + shift)];
                int c = src[row + x];
                out[row + x] = Color.argb(Color.alpha(c), Color.red(red), Color.green(c), Color.blue(blue));
            }
        }
        return out;
    }
}
