/*
 * Vertical flip effect that copies whole rows in reverse order.
 */
package app.effect;

/**
 * Turns the image upside down.
 */
public class FlipFilter extends EffectFilter {

    public FlipFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = new int[src.length];
        for (int y = 0; y < height; y++) {
            // Output row y takes source row height-1-y; with height 3, row 0 gets row 2.
            System.arraycopy(src, (height - 1 - y) * width, out, y * width, width);
        }
        return out;
    }
}
