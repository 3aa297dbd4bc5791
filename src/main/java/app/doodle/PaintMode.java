/*
 * The mode is set on the view and copied into each new stroke by newStroke.
 */
package app.doodle;

/**
 * What a stroke paints: the current brush, or the untouched picture (eraser).
 */
public enum PaintMode {
    BRUSH, ERASER
}
