/*
 * Averages each pixel with its eight neighbours, then averages the result the same way again,
 * which widens and smooths the blur. All nine weights are 1/9 and sum to 1, so flat areas keep
 * their value.
 */
package app.effect;

/**
 * Softens with a 3x3 box blur, run twice.
 */
public class BlurFilter extends EffectFilter {

    private static final float[] KERNEL = {1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f};

    public BlurFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        return convolve(convolve(src, width, height, KERNEL, 0f), width, height, KERNEL, 0f);
    }
}
