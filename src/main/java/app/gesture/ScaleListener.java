/*
 * A GestureController forwards a pinch here from its ScaleEvent detector as begin, each step and
 * end, but only while this listener is set.
 */
package app.gesture;

import gesture.ScaleEvent;

/**
 * Two-finger pinches seen by a {@link GestureController}; the event gives the factor since the
 * last call.
 */
public interface ScaleListener {
    void onScale(ScaleEvent scaleEvent);

    void onScaleBegin(ScaleEvent scaleEvent);

    void onScaleEnd(ScaleEvent scaleEvent);
}
