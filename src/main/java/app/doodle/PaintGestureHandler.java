/*
 * onTouch receives each MotionEvent from PaintView and keeps the stroke in progress and the last
 * points between events. Screen points are turned into photo points through the view before they
 * reach a path. The zooming flag and pinch baseline live here, while the view's zoomBy and panBy
 * apply the zoom itself.
 */
package app.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.paint.PaintInfo;

/**
 * Turns touches on a paint view into strokes: one finger paints (freehand or a straight line,
 * after the view's draw mode), two fingers zoom and move the picture. A stroke goes into the
 * history when the finger lifts; a second finger cancels the stroke in progress.
 */
public class PaintGestureHandler {
    private final PaintHistory history;
    private final float touchSlop;
    private PaintInfo current;
    private float startX, startY, lastX, lastY;
    private boolean zooming;
    private float lastDistance, lastMidX, lastMidY;

    public PaintGestureHandler(Context context, PaintHistory history) {
        this.history = history;
        // A quarter of the system touch slop lets small moves still add points while dropping tiny
        // jitter.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 4f;
    }

    public boolean onTouch(MotionEvent event) {
        PaintView view = history.getPaintView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                float[] p = view.toBitmapPoint(event.getX(), event.getY());
                current = view.newStroke();
                startX = lastX = p[0];
                startY = lastY = p[1];
                current.getPath().moveTo(startX, startY);
                // A tiny second point makes a tap without movement leave a visible dot instead of
                // an empty path.
                current.getPath().lineTo(startX + 0.1f, startY);
                view.setCurrentStroke(current);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger starts zooming. When the view isn't zoomable, extra fingers
                // are ignored and the first finger's stroke goes on.
                if (view.isZoomable() && event.getPointerCount() == 2) {
                    current = null;
                    view.setCurrentStroke(null);
                    zooming = true;
                    lastDistance = distance(event);
                    lastMidX = (event.getX(0) + event.getX(1)) / 2f;
                    lastMidY = (event.getY(0) + event.getY(1)) / 2f;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    // This guards against dividing by zero when both fingers started at the same
                    // point.
                    if (lastDistance > 0) {
                        view.zoomBy(d / lastDistance, midX, midY);
                    }
                    // Moving the midpoint pans: two fingers moving 20 px right together pan the
                    // picture 20 px right.
                    view.panBy(midX - lastMidX, midY - lastMidY);
                    lastDistance = d;
                    lastMidX = midX;
                    lastMidY = midY;
                } else if (current != null) {
                    float[] q = view.toBitmapPoint(event.getX(), event.getY());
                    // Moves under the slop on both axes are dropped. lastX and lastY stay put, so
                    // small steps add up until one passes the slop.
                    if (Math.abs(q[0] - lastX) < touchSlop && Math.abs(q[1] - lastY) < touchSlop) {
                        return true;
                    }
                    if (view.getDrawMode() == DrawMode.STRAIGHT_LINE) {
                        // A straight line is rebuilt from the down point on every move, so only
                        // the latest end point counts.
                        current.getPath().reset();
                        current.getPath().moveTo(startX, startY);
                        current.getPath().lineTo(q[0], q[1]);
                    } else {
                        // The path curves through the previous point to the midpoint between it
                        // and the new one, which smooths corners: last (10,10) and new (20,10)
                        // curve to (15,10).
                        current.getPath().quadTo(lastX, lastY, (lastX + q[0]) / 2f, (lastY + q[1]) / 2f);
                    }
                    lastX = q[0];
                    lastY = q[1];
                    view.invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    if (view.getDrawMode() == DrawMode.HAND_WRITE) {
                        // Midpoint smoothing always stops halfway short of the last point; this
                        // line closes that gap.
                        current.getPath().lineTo(lastX, lastY);
                    }
                    view.setCurrentStroke(null);
                    // The live preview is cleared and the history takes the stroke, drawing it
                    // into the picture.
                    history.add(current);
                    current = null;
                }
                zooming = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the stroke without adding it to the history.
                current = null;
                view.setCurrentStroke(null);
                zooming = false;
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
