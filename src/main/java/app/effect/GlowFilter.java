/*
 * Glow effect: blurs the image with repeated 3x3 box passes, then combines each pixel with its
 * blurred copy in screen mode, which can only brighten.
 */
package app.effect;

import android.content.Context;
import android.graphics.Color;

/**
 * Soft glow: a blurred copy of the image laid over it in screen mode.
 */
public class GlowFilter extends EffectFilter {

    private static final float[] KERNEL = {1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f};
    private final int passes;

    /**
     * The pass count follows screen density with a floor of 2: density 1 gives 2 passes, density 3
     * gives 6.
     */
    public GlowFilter(Context context) {
        super();
        // Denser screens get a wider glow, so it looks the same size.
        passes = Math.max(2, Math.round(2 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        // Each pass reads the previous pass's result, and src itself is never written.
        int[] blurred = src;
        for (int i = 0; i < passes; i++) {
            blurred = convolve(blurred, width, height, KERNEL, 0f);
        }
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int s = src[i], b = blurred[i];
            out[i] = Color.argb(Color.alpha(s), screen(Color.red(s), Color.red(b)), screen(Color.green(s), Color.green(b)), screen(Color.blue(s), Color.blue(b)));
        }
        return out;
    }

    private static int screen(int a, int b) {
        // Integer screen blend, never below either input: a = b = 128 gives 255 - 127*127/255 =
        // 255 - 63 = 192.
        return 255 - (255 - a) * (255 - b) / 255;
    }
}
