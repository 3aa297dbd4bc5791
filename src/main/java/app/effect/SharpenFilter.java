/*
 * Sharpen effect: one pass of the shared convolution with a centre-heavy kernel.
 */
package app.effect;

/**
 * Sharpens with a 3x3 kernel: the pixel times 5 minus its four neighbours.
 */
public class SharpenFilter extends EffectFilter {

    /**
     * The weights sum to 1, so flat areas keep their colour and only edges change.
     */
    private static final float[] KERNEL = {0, -1, 0, -1, 5, -1, 0, -1, 0};

    public SharpenFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        return convolve(src, width, height, KERNEL, 0f);
    }
}
