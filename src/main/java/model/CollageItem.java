/*
 * Keeps a cell's rectangle and the user's placement of its photo, and turns them into a drawing
 * matrix. buildMatrix first makes the photo fill the cell, then applies zoom, flips, rotation and
 * offset. draw clips the photo to the rounded cell and adds the border. Offsets are fractions of
 * the cell size, so the placement survives a change of bounds, and setPhoto resets every placement
 * value.
 */
package model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.prisario.photoeditor.entity.CollagePhoto;

/**
 * One cell of the collage with the photo placed in it. The photo first fills the cell (centre
 * crop); the user's zoom, offset, rotation and flips are applied on top of that.
 */
public class CollageItem {
    /**
     * Zoom changes by 10% per press and stays within 0.5 to 5; starting from 1, the 17th zoom-in
     * would reach about 5.05 and is held at 5.
     */
    private static final float ZOOM_STEP = 1.1f;
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 5f;
    /** One move button press shifts the photo by this part of the cell. */
    private static final float MOVE_STEP = 0.05f;

    private CollagePhoto photo;
    private final RectF bounds = new RectF();
    private float zoom = 1f;
    private float offsetX;
    private float offsetY;
    private float rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public CollageItem(CollagePhoto photo) {
        this.photo = photo;
    }

    public CollagePhoto getPhoto() {
        return photo;
    }

    /** Puts another photo in the cell; the placement starts over. */
    public void setPhoto(CollagePhoto photo) {
        this.photo = photo;
        // Without the reset, the new photo would inherit the previous photo's zoom, offset,
        // rotation and flips.
        resetPlacement();
    }

    /** The cell on the view, in pixels. */
    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    public void zoomIn() {
        zoom = Math.min(MAX_ZOOM, zoom * ZOOM_STEP);
    }

    public void zoomOut() {
        zoom = Math.max(MIN_ZOOM, zoom / ZOOM_STEP);
    }

    public void moveLeft() {
        offsetX -= MOVE_STEP;
    }

    public void moveRight() {
        offsetX += MOVE_STEP;
    }

    public void moveUp() {
        offsetY -= MOVE_STEP;
    }

    public void moveDown() {
        offsetY += MOVE_STEP;
    }

    /** Moves the photo by a drag of dx, dy pixels on the view. */
    public void moveBy(float dx, float dy) {
        // Skipped while the cell is empty, which avoids dividing by zero; a 30 px drag in a 300 px
        // wide cell adds 0.1 to offsetX.
        if (bounds.width() > 0 && bounds.height() > 0) {
            offsetX += dx / bounds.width();
            offsetY += dy / bounds.height();
        }
    }

    /** The rotation in degrees, as set by the rotate panel's bar and the 90 degree button. */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void resetRotation() {
        rotation = 0f;
    }

    public void rotate90() {
        // Keeps non-negative angles below 360, so 270 becomes 0; Java's % keeps the sign, so a
        // rotation of -100 from setRotation becomes -10.
        rotation = (rotation + 90f) % 360f;
    }

    public void flipHorizontal() {
        flipHorizontal = !flipHorizontal;
    }

    public void flipVertical() {
        flipVertical = !flipVertical;
    }

    private void resetPlacement() {
        zoom = 1f;
        offsetX = 0f;
        offsetY = 0f;
        rotation = 0f;
        flipHorizontal = false;
        flipVertical = false;
    }

    /**
     * Draws the photo clipped to the cell with rounded corners of the given radius; with
     * borderWidth above 0 a border of that colour is drawn along the cell's edge.
     */
    public void draw(Canvas canvas, Paint paint, float radius, int borderColor, float borderWidth) {
        Bitmap bitmap = photo == null ? null : photo.getBitmap();
        // An empty cell draws nothing, not even the border; a missing or recycled bitmap leaves
        // the cell blank but still draws the border.
        if (bounds.isEmpty()) {
            return;
        }
        Path clip = new Path();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from cutting off the border that is drawn afterwards.
        canvas.save();
        canvas.clipPath(clip);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, buildMatrix(bitmap), paint);
        }
        canvas.restore();
        if (borderWidth > 0 && borderColor != 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            RectF inner = new RectF(bounds);
            // Insetting by half the stroke keeps the whole border inside the cell; a 4 px border
            // is centred 2 px in from the edge.
            inner.inset(borderWidth / 2f, borderWidth / 2f);
            canvas.drawRoundRect(inner, radius, radius, border);
        }
    }

    private Matrix buildMatrix(Bitmap bitmap) {
        float cellW = bounds.width();
        float cellH = bounds.height();
        // The larger of the two scales makes the photo cover the cell: a 1000x500 photo in a
        // 300x300 cell gets max(0.3, 0.6) = 0.6, becomes 600x300, and its sides are cropped.
        float fill = Math.max(cellW / bitmap.getWidth(), cellH / bitmap.getHeight()) * zoom;
        Matrix matrix = new Matrix();
        // Moving the bitmap's centre to the origin first makes the scale, flips and rotation
        // happen about the photo's centre before it is moved to the cell centre plus the offset.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(flipHorizontal ? -fill : fill, flipVertical ? -fill : fill);
        matrix.postRotate(rotation);
        matrix.postTranslate(bounds.centerX() + offsetX * cellW, bounds.centerY() + offsetY * cellH);
        return matrix;
    }
}
