/*
 * Lists four curve selections: the combined curve and each of the three single colour channels.
 */
package curve;

/**
 * The curve the curve editor shows and edits: all channels together, or red, green or blue.
 */
public enum CurveChannel {
    RGB, R, G, B
}
