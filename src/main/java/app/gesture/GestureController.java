/*
 * Sends each touch event to a ScaleEvent detector for pinches, then to its own angle tracking for
 * turns, then to a GestureDetector for drags. It forwards the results to whichever listeners are
 * set. lastAngle carries the two-finger angle from one move to the next and is reset whenever
 * fewer than two fingers are down or one lifts. Listeners can be swapped or cleared at any time,
 * since each callback checks for null.
 */
package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import gesture.ScaleEvent;

/**
 * Turns raw touches into drags (one finger), pinches and turns (two fingers) for the listeners
 * set on it. Feed it every event of the touch area through {@link #onTouchEvent(MotionEvent)}.
 */
public class GestureController {
    private final GestureDetector scrollDetector;
    private final ScaleEvent scaleDetector;
    private ScrollListener scrollListener;
    private ScaleListener scaleListener;
    private RotateListener rotateListener;
    /**
     * NaN means there is no two-finger baseline yet. The first qualifying event only records the
     * angle.
     */
    private float lastAngle = Float.NaN;

    public GestureController(Context context) {
        scrollDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes GestureDetector go on to report onScroll
                // for the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
                // Drags only count with one finger; with two the fingers pinch and turn.
                if (scrollListener != null && move.getPointerCount() == 1) {
                    scrollListener.onScroll(down, move, distanceX, distanceY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleEvent(context, new ScaleEvent.ScaleGestureListener() {
            @Override
            public boolean onScale(ScaleEvent event) {
                if (scaleListener != null) {
                    scaleListener.onScale(event);
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleEvent event) {
                if (scaleListener != null) {
                    scaleListener.onScaleBegin(event);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleEvent event) {
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(event);
                }
            }
        });
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnScaleListener(ScaleListener listener) {
        scaleListener = listener;
    }

    public void setOnRotateListener(RotateListener listener) {
        rotateListener = listener;
    }

    /** Always takes the touch, so the whole gesture keeps coming here. */
    public boolean onTouchEvent(MotionEvent event) {
        // Every detector sees every event. Scale and rotation run before scroll, so the pinch and
        // turn are updated before a drag is reported for the same event.
        scaleDetector.onTouchEvent(event);
        trackRotation(event);
        scrollDetector.onTouchEvent(event);
        return true;
    }

    /** Reports the change of the angle of the line between the first two fingers. */
    private void trackRotation(MotionEvent event) {
        int action = event.getActionMasked();
        // Any pointer lifting ends the baseline, because afterwards indices 0 and 1 may belong to
        // different fingers, which would produce a jump.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastAngle = Float.NaN;
            return;
        }
        // The angle of the line from pointer 0 to pointer 1, in the range -180 to 180. Screen y
        // grows downward, so a rising angle is a clockwise turn on screen.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        // Only move events report. ACTION_POINTER_DOWN just sets the baseline for the new pair.
        if (!Float.isNaN(lastAngle) && action == MotionEvent.ACTION_MOVE && rotateListener != null) {
            float delta = angle - lastAngle;
            // Wraps across the ±180 seam: a move from 170 to -170 is -340 raw, which becomes +20.
            if (delta > 180f) {
                delta -= 360f;
            } else if (delta < -180f) {
                delta += 360f;
            }
            rotateListener.onRotate(delta);
        }
        lastAngle = angle;
    }
}
