/*
 * Shifts all three channels by one amount taken from the two-way position, on both the GPU and CPU
 * paths.
 */
package adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Brightness: adds up to half the channel range either way (GPUImage brightness -0.5..0.5).
 */
public class BrightnessFilter extends AdjustableFilter {

    public BrightnessFilter() {
        super(true);
    }

    @Override
    public GPUImageFilter getGlFilter() {
        return new GPUImageBrightnessFilter(position() * 0.5f);
    }

    @Override
    protected void adjust(float[] rgb, float p) {
        // This is the GPU offset in 0..255 units: intensity 100 (p=1) adds 127.5 and intensity 0
        // subtracts 127.5, with clamping left to filterPixels.
        float add = p * 0.5f * 255f;
        rgb[0] += add;
        rgb[1] += add;
        rgb[2] += add;
    }
}
