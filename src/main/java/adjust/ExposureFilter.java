/*
 * Scales all channels by a power of two set by the two-way position, matching GPUImage's exposure
 * in stops.
 */
package adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Exposure: multiplies the channels by 2^ev, ev from -1.5 to 1.5 stops.
 */
public class ExposureFilter extends AdjustableFilter {

    public ExposureFilter() {
        super(true);
    }

    @Override
    public GPUImageFilter getGlFilter() {
        return new GPUImageExposureFilter(position() * 1.5f);
    }

    @Override
    protected void adjust(float[] rgb, float p) {
        // At p=1 the factor is 2^1.5 ≈ 2.83, at p=-1 about 0.354, and at p=0 it is 1.
        float k = (float) Math.pow(2.0, p * 1.5f);
        rgb[0] *= k;
        rgb[1] *= k;
        rgb[2] *= k;
    }
}
