/*
 * Chooses an Android shader by type, centred on the rectangle; any type other than 1 or 2 falls
 * back to linear. Colours are spread evenly because no positions are passed.
 */
package gradient;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

/**
 * Turns a gradient entry into a shader over a rectangle: gradientType 0 linear, 1 radial,
 * 2 sweep; orientation counts in 45 degree steps from top-to-bottom (0) to left-to-right (2).
 */
public abstract class GradientShaders {

    public static Shader create(int gradientType, int orientation, int[] colors, RectF rect) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        switch (gradientType) {
            case 1:
                // The radius reaches the longer half-side and is at least 1, since RadialGradient
                // rejects a zero radius, which an empty rectangle would give.
                return new RadialGradient(cx, cy, Math.max(1f, Math.max(rect.width(), rect.height()) / 2f), colors, null, Shader.TileMode.CLAMP);
            case 2:
                return new SweepGradient(cx, cy, colors, null);
            default:
                // Orientation 0 gives 90 degrees: dx is 0 and dy is half the height, so the line
                // runs from top centre to bottom centre. Orientation 2 gives 0 degrees, left
                // centre to right centre. Orientation 1 runs diagonally from upper left to lower
                // right.
                double angle = Math.toRadians(90 - orientation * 45);
                float dx = (float) Math.cos(angle) * rect.width() / 2f;
                float dy = (float) Math.sin(angle) * rect.height() / 2f;
                return new LinearGradient(cx - dx, cy - dy, cx + dx, cy + dy, colors, null, Shader.TileMode.CLAMP);
        }
    }
}
