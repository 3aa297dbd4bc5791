/*
 * Copies the image, then rewrites only the affected rows, reading each pixel from further right
 * and scaling its colour channels.
 */
package glitch;

import android.graphics.Color;

/**
 * Old-screen scan lines: every other pair of rows is darkened, by up to 60%, and slid sideways by
 * up to 2% of the width.
 */
public class ScanlineFilter extends GlitchFilter {

    public ScanlineFilter() {
        setFilterName("Scanline");
    }

    @Override
    protected int[] glitch(int[] src, int width, int height, float p) {
        int[] out = src.clone();
        int slide = Math.round(width * 0.02f * p);
        float dark = 1f - 0.6f * p;
        for (int y = 0; y < height; y++) {
            // Rows 0-1, 4-5, 8-9 and so on keep their copied pixels; rows 2-3, 6-7 and so on are
            // changed.
            if ((y / 2) % 2 == 0) {
                continue;
            }
            int row = y * width;
            for (int x = 0; x < width; x++) {
                // Width 1000 at p 1 gives a slide of 20 and dark 0.4, so x takes the colour of
                // x+20 (the last column at the edge) at 40% brightness, keeping its alpha.
                int c = src[row + Math.min(width - 1, x + slide)];
                out[row + x] = Color.argb(Color.alpha(c), clamp(Color.red(c) * dark), clamp(Color.green(c) * dark), clamp(Color.blue(c) * dark));
            }
        }
        return out;
    }
}
