/*
 * PaintGestureHandler reads it on each move and when the finger lifts.
 */
package app.doodle;

/**
 * How a touch becomes a stroke: following the finger, or one straight line from where it went
 * down to where it is.
 */
public enum DrawMode {
    HAND_WRITE, STRAIGHT_LINE
}
