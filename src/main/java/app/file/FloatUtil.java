/*
 * Float helpers for tolerant comparison, half-up decimal rounding and variadic min and max.
 */
package app.file;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class FloatUtil {

    public static boolean almostEquals(float a, float b) {
        return almostEquals(a, b, 3);
    }

    public static boolean almostEquals(float value1, float value2, int round) {
        // Both values are rounded to round decimals and compared against 10^-round; with the
        // default 3, 1.0004 and 1.0001 both round to 1.000 and count as equal.
        float tolerance = ((float) (1.0d / Math.pow(10.0d, (double) round)));
        return Math.abs(round(value1, round) - round(value2, round)) < tolerance;
    }

    public static float max(float... values) {
        // Starts at the most negative finite float, so an empty argument list returns
        // -Float.MAX_VALUE.
        float m = -Float.MAX_VALUE;
        for (float value : values) {
            m = Math.max(m, value);
        }
        return m;
    }

    public static float min(float... values) {
        // Starts at Float.MAX_VALUE, which is also the result for an empty argument list.
        float m = Float.MAX_VALUE;
        for (float value : values) {
            m = Math.min(m, value);
        }
        return m;
    }

    public static float round(float value, int round) {
        // The float is widened to double and its exact binary value is rounded; 0.125f at scale 2
        // gives 0.13.
        return new BigDecimal((double) value).setScale(round, RoundingMode.HALF_UP).floatValue();
    }
}
