/*
 * Their ordinals, 0 and 1, match the int type codes that Background stores.
 */
package app.mirror;

/**
 * The two kinds of mirror layout: flat splits of the picture, and 3D scenes whose artwork is
 * drawn over the mirrored picture.
 */
public enum BackgroundType {
    TWO_D,
    THREE_D
}
