/*
 * Rotates every pixel's hue by an angle proportional to the one-way intensity, on both paths.
 */
package adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

/**
 * Hue: turns every colour round the colour wheel by 0..360 degrees (intensity 0 leaves it).
 */
public class HueFilter extends AdjustableFilter {

    public HueFilter() {
        super(false);
    }

    @Override
    public GPUImageFilter getGlFilter() {
        // Intensity 100 gives a full 360° turn, which looks the same as 0.
        return new GPUImageHueFilter(position() * 360f);
    }

    /** Rotates the chroma in YIQ space, as GPUImage's hue shader does. */
    @Override
    protected void adjust(float[] rgb, float p) {
        double angle = Math.toRadians(p * 360f);
        float r = rgb[0], g = rgb[1], b = rgb[2];
        // Y carries brightness and stays fixed; only the I/Q chroma pair is rotated below.
        float y = 0.299f * r + 0.587f * g + 0.114f * b;
        float i = 0.596f * r - 0.274f * g - 0.322f * b;
        float q = 0.211f * r - 0.523f * g + 0.312f * b;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float i2 = i * cos - q * sin;
        float q2 = i * sin + q * cos;
        // Converts back with the inverse YIQ matrix; at angle 0 this returns the input up to
        // rounding.
        rgb[0] = y + 0.956f * i2 + 0.621f * q2;
        rgb[1] = y - 0.272f * i2 - 0.647f * q2;
        rgb[2] = y - 1.106f * i2 + 1.703f * q2;
    }
}
