/*
 * Blurs a copy of a bitmap with three rounds of separable box blur on its pixel array; each round
 * is a horizontal pass into a buffer followed by a vertical pass back.
 */
package app.file;

import android.graphics.Bitmap;

/**
 * Software blur for backgrounds: a box blur run three times, which comes close to a Gaussian.
 */
public final class BlurUtils {

    private BlurUtils() {
    }

    /**
     * Returns a blurred copy of source; radius 0 or less returns an unblurred copy. The source
     * bitmap is left unchanged.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius <= 0) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        // The radius is capped at the longer side, which bounds the window; a larger radius would
        // only repeat edge pixels further.
        int r = Math.min(radius, Math.max(w, h));
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            // The vertical pass writes back into pixels, so after the last round pixels holds the
            // result.
            boxBlur(buffer, pixels, w, h, r, false);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One running-sum pass along rows (horizontal) or columns, edge pixels repeated.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Each channel sum is divided by the full window, because clamped reads still count edge
        // pixels; radius 2 gives a window of 5.
        int window = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Seeds the sum for position 0 with pixels -r..r, where negative positions read pixel
            // 0.
            for (int i = -r; i <= r; i++) {
                int c = in[index(line, clamp(i, length), w, horizontal)];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                // Slides the window one step: adds the pixel entering at i+r+1 and drops the one
                // leaving at i-r, both clamped to the line.
                int add = in[index(line, clamp(i + r + 1, length), w, horizontal)];
                int remove = in[index(line, clamp(i - r, length), w, horizontal)];
                sa += (add >>> 24) - (remove >>> 24);
                sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                sb += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Horizontal lines are rows (line * w + i); vertical lines are columns (i * w + line).
        return horizontal ? line * w + i : i * w + line;
    }
}
