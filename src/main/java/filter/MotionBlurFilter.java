package filter;

import android.content.Context;

/**
 * Motion blur: smears the image sideways outside a circle round the centre. The amount is a
 * fraction of the image width (the tool sets 0.0002..0.0202), which is the smear length.
 */
public class MotionBlurFilter extends FocusBlurFilter {

    public MotionBlurFilter(Context context) {
        super(0.0102f);
        setFilterName("MotionBlur");
    }

    @Override
    protected float distance(float x, float y) {
        float dx = x - centerX, dy = y - centerY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected int[] blur(int[] src, int width, int height) {
        int r = Math.max(1, Math.round(amount * width / 2f));
        return boxBlur(src, width, height, r, true);
    }
}
