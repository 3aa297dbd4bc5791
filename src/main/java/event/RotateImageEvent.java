/*
 * Immutable rotation request holding one value under two public field names.
 */
package event;

/**
 * Asks the preview to rotate the image shown by a number of degrees (clockwise);
 * degree and angle hold the same value.
 */
public class RotateImageEvent {
    public final int degree;
    /**
     * Always equal to degree, because the constructor sets both from one argument.
     */
    public final int angle;

    public RotateImageEvent(int degree) {
        this.degree = degree;
        this.angle = degree;
    }
}
