/*
 * Stretches or flattens every channel around mid grey, with one factor shared by the GPU filter
 * and the per-pixel path.
 */
package adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Contrast: scales each channel around mid grey by 0.5..1.5.
 */
public class ContrastFilter extends AdjustableFilter {

    public ContrastFilter() {
        super(true);
    }

    private float factor() {
        // Intensity 0 gives 0.5, 50 gives 1 (no change) and 100 gives 1.5.
        return 1f + position() * 0.5f;
    }

    @Override
    public GPUImageFilter getGlFilter() {
        return new GPUImageContrastFilter(factor());
    }

    @Override
    protected void adjust(float[] rgb, float p) {
        float k = 1f + p * 0.5f;
        for (int i = 0; i < 3; i++) {
            // The 127.5 pivot keeps mid grey fixed: with k=1.5, 200 becomes 236.25 and 50 becomes
            // 11.25.
            rgb[i] = (rgb[i] - 127.5f) * k + 127.5f;
        }
    }
}
