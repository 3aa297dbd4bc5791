/*
 * Geometry for touch gestures: angles, distances, midpoints and scale ratios between points or
 * between the first two pointers of a MotionEvent. Angles are in degrees; the three-point and
 * two-line angle functions fold their result into -180 to 180 and flip its sign.
 */
package app.file;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.google.android.material.math.MathUtils;

public abstract class TouchMath {

    public static float getLineAngle(float x1, float y1, float x2, float y2) {
        // Angle of the vector from the second point to the first, from -180 to 180; (0,0) and
        // (10,10) give atan2(-10, -10) = -135.
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    public static float getAngleBetween(float cx, float cy, float x1, float y1, float x2, float y2) {
        float a1 = (float) Math.atan2(y1 - cy, x1 - cx);
        float a2 = (float) Math.atan2(y2 - cy, x2 - cx);
        // The raw difference can lie in -360..360; % keeps the sign and the two checks fold it
        // into -180..180, so 350 becomes -10.
        float angle = ((float) Math.toDegrees(a1 - a2)) % 360f;
        if (angle < -180.f) {
            angle += 360.0f;
        }
        if (angle > 180.f) {
            angle -= 360.0f;
        }
        // Negated, so the result is the turn from the first point to the second about the centre;
        // with screen y pointing down, (1,0) to (0,1) around the origin gives +90.
        return -angle;
    }

    public static float getAngleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
        float angle1 = (float) Math.atan2(fY - sY, fX - sX);
        float angle2 = (float) Math.atan2(nfY - nsY, nfX - nsX);
        // Returns the new line's angle minus the old one after the same folding; a pointer pair
        // whose line turns from 0° to 30° gives 30.
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) {
            angle += 360.0f;
        }
        if (angle > 180.f) {
            angle -= 360.0f;
        }
        return -angle;
    }

    public static float getTouchRotation(MotionEvent event) {
        // With no event or fewer than two pointers, rotation and span are 0.
        if (event == null || event.getPointerCount() < 2) {
            return 0.0f;
        }
        return getLineAngle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return MathUtils.dist(x1, y1, x2, y2);
    }

    public static float getTouchSpan(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0.0f;
        }
        return getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * event may not be null here; fewer than two pointers set the point to (0,0).
     */
    public static void getTouchMidpoint(MotionEvent event, PointF pointF) {
        if (event.getPointerCount() < 2) {
            pointF.set(0.0f, 0.0f);
        } else {
            pointF.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
        }
    }

    public static float getScaleRatio(float px, float py, float x1, float y1, float x2, float y2) {
        float dx1 = Math.abs(x1 - px);
        float dy1 = Math.abs(y1 - py);
        float d1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float dx2 = Math.abs(x2 - px);
        float dy2 = Math.abs(y2 - py);
        // Ratio of the second point's distance from the pivot to the first's, so 6 over 3 gives 2;
        // a first point on the pivot makes the float division give Infinity, or NaN when both are
        // on it.
        return (float) Math.sqrt(dx2 * dx2 + dy2 * dy2) / d1;
    }

    public static float getScaleRatioOfLines(float fX, float fY, float sX, float sY, float nfX, float nfY,
            float nsX, float nsY) {
        float dx = Math.abs(fX - sX);
        float dy = Math.abs(fY - sY);
        float currentSpan = (float) Math.sqrt(dx * dx + dy * dy);
        float ndx = Math.abs(nfX - nsX);
        float ndy = Math.abs(nfY - nsY);
        // Span of the new pointer pair over the old; lines of length 100 then 150 give 1.5.
        return (float) Math.sqrt(ndx * ndx + ndy * ndy) / currentSpan;
    }
}
