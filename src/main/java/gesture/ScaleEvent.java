/*
 * Turns raw multi-touch events into pinch callbacks for one listener. onTouchEvent measures the
 * distance between the first two pointers. A second finger going down records the starting
 * distance. Moves are ignored until the threshold is crossed; then onScaleBegin decides whether
 * the pinch starts, and each later move calls onScale. A finger lifting, a cancel or fewer than
 * two pointers ends the pinch and zeroes all distances.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch detector. A pinch begins once the fingers are at least minSpan apart and the
 * distance between them has changed by more than spanSlop; each move then reports the factor by
 * which the distance changed since the last report.
 */
public class ScaleEvent {

    public interface ScaleGestureListener {
        boolean onScale(ScaleEvent event);

        boolean onScaleBegin(ScaleEvent event);

        void onScaleEnd(ScaleEvent event);
    }

    private final ScaleGestureListener listener;
    private final float density;
    private float minSpan;
    private float spanSlop;
    private float initialSpan;
    private float previousSpan;
    private float currentSpan;
    private boolean inProgress;

    public ScaleEvent(Context context, ScaleGestureListener listener) {
        this.listener = listener;
        this.density = context.getResources().getDisplayMetrics().density;
        // The defaults of 20 dp and 8 dp are turned into pixels with the screen density, the same
        // way the setters do it.
        this.minSpan = 20 * density;
        this.spanSlop = 8 * density;
    }

    /** Smallest finger distance, in dp, that counts as a pinch. */
    public void setMinSpan(int minSpanDp) {
        this.minSpan = minSpanDp * density;
    }

    /** Distance change, in dp, before a pinch begins. */
    public void setSpanSlop(int spanSlopDp) {
        this.spanSlop = spanSlopDp * density;
    }

    public float getScaleFactor() {
        // Factor since the last consumed step: a previous distance of 200 px and a current one of
        // 250 px give 1.25. While no distance is known (0), the result is 1, so there is no
        // division by zero.
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }

    public float getCurrentSpan() {
        return currentSpan;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any finger lifting ends the pinch and zeroes the spans, even when pointers remain. A
        // later two-finger move then compares against a starting distance of 0, so it passes the
        // slop check as soon as the fingers are minSpan apart.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            end();
            return false;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float span = (float) Math.hypot(dx, dy);
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            initialSpan = span;
            previousSpan = span;
            currentSpan = span;
            return true;
        }
        if (action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        if (!inProgress) {
            // At density 2, minSpan is 40 px and the slop 16 px. From a start of 100 px the pinch
            // begins beyond 116 px or under 84 px. The spans are reset to the current distance so
            // the first factor counts from there. If onScaleBegin returns false, the check repeats
            // on the next move.
            if (span >= minSpan && Math.abs(span - initialSpan) > spanSlop) {
                previousSpan = span;
                currentSpan = span;
                inProgress = listener.onScaleBegin(this);
            }
            return true;
        }
        currentSpan = span;
        // The base distance moves only when the listener consumes the step; returning false lets
        // the factor keep growing from the older distance.
        if (listener.onScale(this)) {
            previousSpan = currentSpan;
        }
        return true;
    }

    private void end() {
        if (inProgress) {
            inProgress = false;
            listener.onScaleEnd(this);
        }
        initialSpan = 0;
        previousSpan = 0;
        currentSpan = 0;
    }
}
