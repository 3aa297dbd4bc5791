/*
 * Warms or cools the image from the two-way position. The CPU path scales red and blue in opposite
 * directions and leaves green alone. The GPU path maps the same position to a white-balance
 * temperature. The marker interfaces select its slider track.
 */
package adjust;

import effects.PaintFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Colour temperature: above 50 warms the image (more red, less blue), below 50 cools it. Its
 * slider shows the warm-cool track.
 */
public class TemperatureFilter extends AdjustableFilter implements PrimaryTrackFilter, PrimaryRangeFilter, PaintFilter {

    public TemperatureFilter() {
        super(true);
    }

    @Override
    public GPUImageFilter getGlFilter() {
        // GPUImage's white balance is neutral at 5000 K; a warmer picture needs a higher value.
        return new GPUImageWhiteBalanceFilter(5000f + position() * 2000f, 0f);
    }

    @Override
    protected void adjust(float[] rgb, float p) {
        // At p=1 red is multiplied by 1.2 and blue by 0.8; at p=-1 it is the reverse.
        rgb[0] *= 1f + 0.2f * p;
        rgb[2] *= 1f - 0.2f * p;
    }
}
