package app.gesture;

import android.view.MotionEvent;

/**
 * One-finger drags seen by a {@link GestureController}.
 */
public interface ScrollListener {
    /**
     * distanceX and distanceY are how far the previous point lies from the new one, as
     * GestureDetector reports them.
     */
    void onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY);
}
