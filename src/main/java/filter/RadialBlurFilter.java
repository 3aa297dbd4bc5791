package filter;

import android.content.Context;

/**
 * Radial focus blur: sharp inside a circle round the centre, blurred outside. The amount (0..100)
 * sets the blur radius up to 3% of the shorter side.
 */
public class RadialBlurFilter extends FocusBlurFilter {

    public RadialBlurFilter(Context context) {
        super(50f);
        setFilterName("RadialBlur");
    }

    @Override
    protected float distance(float x, float y) {
        float dx = x - centerX, dy = y - centerY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected int[] blur(int[] src, int width, int height) {
        int r = Math.max(1, Math.round(amount / 100f * Math.min(width, height) * 0.03f));
        return boxBlur(boxBlur(src, width, height, r, true), width, height, r, false);
    }
}
