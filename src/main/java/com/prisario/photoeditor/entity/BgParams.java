/*
 * A plain holder whose setters return this, so a snapshot can be built in one chained expression.
 * The copy constructor duplicates the settings but keeps the same background and gradient objects,
 * so restoring reuses the existing bitmap or shader.
 */
package com.prisario.photoeditor.entity;

/**
 * A snapshot of an editor view's background, taken when a background panel opens so that
 * leaving the panel without confirming can put the old background back. The background object
 * is what the view draws: an Integer colour, a Shader (gradient or pattern) or a Bitmap image.
 */
public class BgParams {
    private Object bgObject;
    private boolean pickedColor;
    private String imagePath;
    private int imageProgress;
    private Object gradient;
    /**
     * Starts at -1, the "no pattern" value, so a new snapshot carries no pattern.
     */
    private int patternId = -1;

    /**
     * Everything starts empty: no background object, no image path, blur 0 and no gradient.
     */
    public BgParams() {
    }

    /** A copy of another snapshot (the background object itself is shared, not copied). */
    public BgParams(BgParams other) {
        // A field-by-field copy. Later setter calls on either snapshot leave the other unchanged,
        // but both refer to the same bgObject and gradient.
        this.bgObject = other.bgObject;
        this.pickedColor = other.pickedColor;
        this.imagePath = other.imagePath;
        this.imageProgress = other.imageProgress;
        this.gradient = other.gradient;
        this.patternId = other.patternId;
    }

    /** The drawn background: an Integer colour, a Shader or a Bitmap. */
    public Object getBgObject() {
        return bgObject;
    }

    public BgParams setBgObject(Object bgObject) {
        this.bgObject = bgObject;
        return this;
    }

    /** True when the colour came from the colour picker rather than the preset list. */
    public boolean isPickedColor() {
        return pickedColor;
    }

    public BgParams setPickedColor(boolean pickedColor) {
        this.pickedColor = pickedColor;
        return this;
    }

    /** The file of an image background, or null. */
    public String getImagePath() {
        return imagePath;
    }

    public BgParams setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    /** The blur amount applied to an image background. */
    public int getImageProgress() {
        return imageProgress;
    }

    public BgParams setImageProgress(int imageProgress) {
        this.imageProgress = imageProgress;
        return this;
    }

    /** The gradient settings a gradient background was made from, or null. */
    public Object getGradient() {
        return gradient;
    }

    public BgParams setGradient(Object gradient) {
        this.gradient = gradient;
        return this;
    }

    /** The index of a pattern background, or -1. */
    public int getPatternId() {
        return patternId;
    }

    public BgParams setPatternId(int patternId) {
        this.patternId = patternId;
        return this;
    }
}
