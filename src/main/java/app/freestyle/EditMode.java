/*
 * Two-state switch for how the freestyle canvas treats touches.
 */
package app.freestyle;

/**
 * What touches on the freestyle canvas do: NONE moves, scales and turns whole photos; ADJUST
 * leaves the canvas alone while the selected photo's picture is moved inside its shape.
 */
public enum EditMode {
    NONE,
    ADJUST
}
