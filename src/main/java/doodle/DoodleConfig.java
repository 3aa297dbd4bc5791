/*
 * A mutable settings object whose setters return this so calls can chain. Opacity and size
 * progress are clamped to 0..100. The derived values (paint alpha, pen size and material size) are
 * recomputed from the current fields on every call, so a changed range takes effect at once.
 */
package doodle;

/**
 * Pen settings shared by a doodle panel and its draw view: colour (preset or custom), opacity
 * 0..100, one size progress 0..100 that maps into the pen range and into the wider material
 * (ColorBrush) range, and the zoom limits of the draw view. Setters chain.
 */
public class DoodleConfig {
    private float maxScale = 4f;
    private float minScale = 1f;
    private int color = 0xFFFF0000;
    private boolean customColor;
    private int opacity = 100;
    private int minPenSize = 4;
    private int maxPenSize = 60;
    private int minMaterialSize = 60;
    private int maxMaterialSize = 120;
    /**
     * With the default ranges, progress 20 gives a pen size of 4 + round(56 * 0.2) = 15 and a
     * material size of 60 + round(60 * 0.2) = 72.
     */
    private int sizeProgress = 20;

    /** Largest zoom of the draw view, relative to the fitted picture. */
    public DoodleConfig setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    /** Smallest zoom of the draw view, relative to the fitted picture. */
    public DoodleConfig setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * @param custom true for a colour from the colour picker, false for a preset colour
     */
    public DoodleConfig setColor(int color, boolean custom) {
        this.color = color;
        this.customColor = custom;
        return this;
    }

    public int getColor() {
        return color;
    }

    public boolean isCustomColor() {
        return customColor;
    }

    /** Opacity in percent, 0..100. */
    public DoodleConfig setOpacity(int opacity) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
        this.opacity = Math.max(0, Math.min(100, opacity));
        return this;
    }

    public int getOpacity() {
        return opacity;
    }

    /** The opacity as a paint alpha, 0..255. */
    public int getPaintAlpha() {
        // Example: opacity 50 gives round(127.5) = 128, 100 gives 255 and 0 gives 0.
        return Math.round(opacity * 255f / 100f);
    }

    /**
     * The min and max setters are not checked against each other or clamped.
     */
    public DoodleConfig setMinPenSize(int minPenSize) {
        this.minPenSize = minPenSize;
        return this;
    }

    public DoodleConfig setMaxPenSize(int maxPenSize) {
        this.maxPenSize = maxPenSize;
        return this;
    }

    public DoodleConfig setMinMaterialSize(int minMaterialSize) {
        this.minMaterialSize = minMaterialSize;
        return this;
    }

    public DoodleConfig setMaxMaterialSize(int maxMaterialSize) {
        this.maxMaterialSize = maxMaterialSize;
        return this;
    }

    /** Size slider position, 0..100. */
    public DoodleConfig setSizeProgress(int sizeProgress) {
        this.sizeProgress = Math.max(0, Math.min(100, sizeProgress));
        return this;
    }

    public int getSizeProgress() {
        return sizeProgress;
    }

    /** Pen stroke width in screen pixels for the current size progress. */
    public int getPenSize() {
        // Linear map: with the default range, progress 50 gives 4 + round(56 * 0.5) = 32.
        return minPenSize + Math.round((maxPenSize - minPenSize) * sizeProgress / 100f);
    }

    /** Material (ColorBrush) stroke width in screen pixels for the current size progress. */
    public int getMaterialSize() {
        // The same progress maps onto the material range, so progress 50 gives 60 + 30 = 90; one
        // slider drives both widths.
        return minMaterialSize + Math.round((maxMaterialSize - minMaterialSize) * sizeProgress / 100f);
    }
}
