/*
 * Blends each pixel between its luminance grey and an exaggerated colour, using a factor from the
 * two-way position.
 */
package adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Saturation: moves each pixel away from or towards its luminance, from grey (0) to twice the
 * colour (2).
 */
public class SaturationFilter extends AdjustableFilter {

    public SaturationFilter() {
        super(true);
    }

    @Override
    public GPUImageFilter getGlFilter() {
        // The position -1..1 becomes a factor of 0..2, and intensity 50 gives 1, no change.
        return new GPUImageSaturationFilter(1f + position());
    }

    @Override
    protected void adjust(float[] rgb, float p) {
        float s = 1f + p;
        // Rec. 709 luminance weights, as GPUImage's saturation shader uses.
        float lum = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
        for (int i = 0; i < 3; i++) {
            // For example, with lum 100 and a channel at 150, s=2 gives 200 and s=0 gives 100,
            // plain grey.
            rgb[i] = lum + (rgb[i] - lum) * s;
        }
    }
}
