/*
 * Each layer keeps a single transform, and everything else is derived from it. draw applies it
 * around the subclass's drawing, the mapped geometry and the hit test push content points through
 * it or its inverse, and the edit methods change it in place. getMatrix returns the live matrix,
 * so a caller that changes it moves the sticker.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A layer drawn on a sticker view: content of a fixed size placed by a matrix, with its own alpha.
 * Subclasses draw the content in their own coordinates (0,0 to width,height).
 */
public abstract class Sticker {
    protected final Matrix matrix = new Matrix();
    private int alpha = 255;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the content in its own coordinates; the caller has already applied the matrix.
     */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        // save and restore stop the matrix from affecting whatever the canvas draws next.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }

    /** Alpha runs 0..255; values outside are clamped. */
    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    /** The content bounds mapped to the view. */
    public RectF getMappedBounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // mapRect returns the axis-aligned box around the mapped rectangle, so a rotated sticker
        // gets a box larger than its content.
        matrix.mapRect(rect);
        return rect;
    }

    /** The four corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    public float[] getMappedCorners() {
        float[] pts = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    public PointF getMappedCenter() {
        float[] pts = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /** The current scale, taken from the length of the mapped x axis. */
    public float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // The mapped unit x vector is (MSCALE_X, MSKEW_Y), and its length ignores rotation: scale
        // 2 rotated by 90 degrees gives (0, 2), so the result is 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** The current rotation in degrees. */
    public float getRotation() {
        float[] v = new float[9];
        matrix.getValues(v);
        // After flip the x column is (-1, 0), so this reports 180 degrees rather than 0.
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    /** Whether a point in view coordinates lies on the content. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A singular matrix, such as one scaled to 0, has no inverse, so every point misses.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[0] <= getWidth() && pt[1] >= 0 && pt[1] <= getHeight();
    }

    /** Mirrors the content left to right around its own vertical axis; the centre stays put. */
    public void flip() {
        // preScale acts in content coordinates before the existing transform, so the mirror
        // follows the current rotation and scale.
        matrix.preScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
    }

    /** Rotates by the given degrees around the content's centre. */
    public void rotate(float degrees) {
        PointF c = getMappedCenter();
        // post operations act in view coordinates, so the pivot must be the mapped centre rather
        // than the content centre.
        matrix.postRotate(degrees, c.x, c.y);
    }

    /** Scales by the given factor around the content's centre. */
    public void scale(float factor) {
        PointF c = getMappedCenter();
        matrix.postScale(factor, factor, c.x, c.y);
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }
}
