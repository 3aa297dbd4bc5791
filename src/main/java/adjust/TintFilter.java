/*
 * Shifts the green-magenta balance from the two-way position, using GPU white balance and a
 * green-only scale on the CPU.
 */
package adjust;

import effects.ShadowFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Tint: above 50 pulls the image towards magenta (less green), below 50 towards green. Its
 * slider shows the green-magenta track.
 */
public class TintFilter extends AdjustableFilter implements SecondaryTrackFilter, SecondaryRangeFilter, ShadowFilter {

    public TintFilter() {
        super(true);
    }

    @Override
    public GPUImageFilter getGlFilter() {
        // The temperature is held at 5000 so only the tint moves, over -100..100.
        return new GPUImageWhiteBalanceFilter(5000f, position() * 100f);
    }

    @Override
    protected void adjust(float[] rgb, float p) {
        // Only green changes: p=1 multiplies it by 0.8 (towards magenta) and p=-1 by 1.2.
        rgb[1] *= 1f - 0.2f * p;
    }
}
