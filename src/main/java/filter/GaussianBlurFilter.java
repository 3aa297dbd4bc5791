package filter;

import android.content.Context;

/**
 * Linear focus blur: sharp in a horizontal band round the centre line, blurred above and below.
 * Three box passes approximate a Gaussian; the amount (0..100) sets the pass radius up to 2% of
 * the shorter side.
 */
public class GaussianBlurFilter extends FocusBlurFilter {

    public GaussianBlurFilter(Context context) {
        super(50f);
        setFilterName("GaussianBlur");
    }

    @Override
    protected float distance(float x, float y) {
        return Math.abs(y - centerY);
    }

    @Override
    protected int[] blur(int[] src, int width, int height) {
        int r = Math.max(1, Math.round(amount / 100f * Math.min(width, height) * 0.02f));
        int[] out = src;
        for (int pass = 0; pass < 3; pass++) {
            out = boxBlur(boxBlur(out, width, height, r, true), width, height, r, false);
        }
        return out;
    }
}
