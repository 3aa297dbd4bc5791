/*
 * Holds four editable tone curves and turns them into a GPU tone-curve filter and into CPU lookup
 * tables. The points arrays are handed out by reference, so the editor changes them in place.
 * filterPixels only sees those edits after updateCurves rebuilds the tables, while getGlFilter
 * reads the points afresh on every call. No intensity is read anywhere here.
 */
package adjust;

import android.graphics.Color;
import android.graphics.PointF;

import filter.Filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * Tone curves for red, green, blue and all channels. Each points array holds the curve's output
 * level (0..1) at {@link #SAMPLES} evenly spaced input levels; the curve editor writes into the
 * arrays and then calls {@link #updateCurves()}. The channel curve is applied first, then the
 * RGB curve.
 */
public class CurveFilter extends Filter {

    /**
     * Points per curve; the tables always have 256 entries whatever this is, filled by
     * interpolating between points.
     */
    public static final int SAMPLES = 128;

    /**
     * Every curve starts as the straight line, so a new filter leaves colours unchanged.
     */
    private final float[] redPoints = identity();
    private final float[] greenPoints = identity();
    private final float[] bluePoints = identity();
    private final float[] rgbPoints = identity();

    /**
     * Output level 0..255 for each input level, rebuilt from the matching points array.
     */
    private final int[] redTable = new int[256];
    private final int[] greenTable = new int[256];
    private final int[] blueTable = new int[256];
    private final int[] rgbTable = new int[256];

    public CurveFilter() {
        // The tables are filled at once so filterPixels works before any edit.
        updateCurves();
    }

    private static float[] identity() {
        float[] points = new float[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            // Point 0 is 0 and point 127 is 1, evenly spaced in between.
            points[i] = i / (float) (SAMPLES - 1);
        }
        return points;
    }

    public float[] getRedPoints() {
        return redPoints;
    }

    public float[] getGreenPoints() {
        return greenPoints;
    }

    public float[] getBluePoints() {
        return bluePoints;
    }

    public float[] getRgbPoints() {
        return rgbPoints;
    }

    /** Rebuilds the 256-level lookup tables from the points arrays. */
    public void updateCurves() {
        buildTable(redPoints, redTable);
        buildTable(greenPoints, greenTable);
        buildTable(bluePoints, blueTable);
        buildTable(rgbPoints, rgbTable);
    }

    private static void buildTable(float[] points, int[] table) {
        for (int level = 0; level < 256; level++) {
            // Maps the level onto the sample index range: level 128 gives 128/255*127 ≈ 63.75, so
            // i=63 and t≈0.75 blend points 63 and 64.
            float pos = level / 255f * (points.length - 1);
            int i = (int) pos;
            // Level 255 lands exactly on the last index, so j is held there instead of reading
            // past the end (t is then 0).
            int j = Math.min(i + 1, points.length - 1);
            float t = pos - i;
            float v = points[i] + (points[j] - points[i]) * t;
            table[level] = clamp(v * 255f);
        }
    }

    @Override
    public GPUImageFilter getGlFilter() {
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        curve.setRedControlPoints(controlPoints(redPoints));
        curve.setGreenControlPoints(controlPoints(greenPoints));
        curve.setBlueControlPoints(controlPoints(bluePoints));
        curve.setRgbCompositeControlPoints(controlPoints(rgbPoints));
        return curve;
    }

    /** Nine control points taken along the sampled curve. */
    private static PointF[] controlPoints(float[] points) {
        PointF[] out = new PointF[9];
        for (int k = 0; k < 9; k++) {
            // Picks indices k/8 of the way along, rounded: k=1 gives round(15.875)=16, and k=0 and
            // k=8 are the curve's two ends.
            int i = Math.round(k / 8f * (points.length - 1));
            out[k] = new PointF(i / (float) (points.length - 1), points[i]);
        }
        return out;
    }

    @Override
    public int[] filterPixels(int[] src, int width, int height) {
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            // Both tables hold 0..255, so the channel table's output can index the RGB table
            // directly.
            int r = rgbTable[redTable[Color.red(c)]];
            int g = rgbTable[greenTable[Color.green(c)]];
            int b = rgbTable[blueTable[Color.blue(c)]];
            out[i] = Color.argb(Color.alpha(c), r, g, b);
        }
        return out;
    }
}
