/*
 * Left-to-right mirror effect that rewrites only the right half of each row.
 */
package app.effect;

/**
 * Mirrors the left half of the image onto the right half.
 */
public class MirrorFilter extends EffectFilter {

    public MirrorFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = src.clone();
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                // With width 5, columns 3 and 4 take columns 1 and 0, and the centre column 2 maps
                // to itself.
                out[y * width + x] = src[y * width + (width - 1 - x)];
            }
        }
        return out;
    }
}
