package app.gesture;

/**
 * Two-finger turns seen by a {@link GestureController}.
 */
public interface RotateListener {
    /** The fingers turned by degrees (clockwise positive) since the last call. */
    void onRotate(float degrees);
}
