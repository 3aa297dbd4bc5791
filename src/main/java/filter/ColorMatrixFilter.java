package filter;

import android.graphics.Color;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A colour preset: a 4x4 colour matrix (rows r, g, b, a over columns r, g, b, a) mixed over the
 * image by the intensity, as GPUImage's colour matrix filter does.
 */
public class ColorMatrixFilter extends Filter {

    private final float[] matrix;

    public ColorMatrixFilter(String name, float[] matrix) {
        this.matrix = matrix;
        setFilterName(name);
    }

    @Override
    public GPUImageFilter getGlFilter() {
        return new GPUImageColorMatrixFilter(intensity / 100f, matrix);
    }

    @Override
    public int[] filterPixels(int[] src, int width, int height) {
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            float r = Color.red(c), g = Color.green(c), b = Color.blue(c), a = Color.alpha(c);
            out[i] = Color.argb(Color.alpha(c),
                    clamp(matrix[0] * r + matrix[1] * g + matrix[2] * b + matrix[3] * a),
                    clamp(matrix[4] * r + matrix[5] * g + matrix[6] * b + matrix[7] * a),
                    clamp(matrix[8] * r + matrix[9] * g + matrix[10] * b + matrix[11] * a));
        }
        return mix(src, out, intensity / 100f);
    }
}
