package filter;

import android.graphics.Color;

/**
 * Blur tool filter: the image is blurred outside a sharp focus region (see the region fields of
 * {@link Filter}), with a soft edge as wide as the region itself. The amount and level start at the
 * tool's reset level of 50.
 */
public abstract class FocusBlurFilter extends Filter {

    protected FocusBlurFilter(float startAmount) {
        amount = startAmount;
        level = 50;
    }

    @Override
    public int[] filterPixels(int[] src, int width, int height) {
        int[] blurred = blur(src, width, height);
        int[] out = new int[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                float d = distance(x / (float) Math.max(1, width - 1), y / (float) Math.max(1, height - 1));
                // 0 inside the region, rising to 1 one more radius further out.
                float t = Math.max(0f, Math.min(1f, (d - radius) / Math.max(radius, 0.01f)));
                int s = src[i], b = blurred[i];
                out[i] = Color.argb(Color.alpha(s),
                        clamp(Color.red(s) + (Color.red(b) - Color.red(s)) * t),
                        clamp(Color.green(s) + (Color.green(b) - Color.green(s)) * t),
                        clamp(Color.blue(s) + (Color.blue(b) - Color.blue(s)) * t));
            }
        }
        return out;
    }

    /** Distance of a point (image units 0..1) from the focus region's centre. */
    protected abstract float distance(float x, float y);

    /** The whole image blurred at the current amount. */
    protected abstract int[] blur(int[] src, int width, int height);

    /** Box blur along one axis with the given radius in pixels, edges repeated. */
    protected static int[] boxBlur(int[] src, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[src.length];
        int n = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int xx = horizontal ? Math.max(0, Math.min(width - 1, x + k)) : x;
                    int yy = horizontal ? y : Math.max(0, Math.min(height - 1, y + k));
                    int c = src[yy * width + xx];
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                }
                out[y * width + x] = Color.argb(Color.alpha(src[y * width + x]), r / n, g / n, b / n);
            }
        }
        return out;
    }
}
