/*
 * Keeps a crop rectangle in picture pixels and maps it to the screen through a fit-to-view matrix.
 * Its inverse maps touches back to picture pixels. Touch handling decides on ACTION_DOWN whether a
 * gesture moves the rectangle or drags a corner, and every later move is clamped so the rectangle
 * stays inside the picture and at least the minimum size. setImageBitmap is the single reset
 * point: loading, rotating and flipping all pass through it, which resets the rectangle to the
 * whole picture, refits the locked ratio and reports the size. crop() reads the same rectangle to
 * cut the bitmap.
 */
package com.prisario.photoeditor.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted in the view with a crop rectangle over it. The rectangle is kept in
 * picture pixels: drag inside it to move it, drag a corner to resize it (keeping the locked ratio
 * when one is set). Rotate and flip turn the picture itself. crop() cuts the rectangle out and
 * hands it to the crop change listener.
 */
public class CropImageView extends View {
    /**
     * Half the side of the square around each shown corner that counts as a corner hit, in dp. It
     * is converted to pixels with the screen density in hitTest.
     */
    private static final float TOUCH_SLOP_DP = 24f;
    /**
     * Smallest rectangle side in picture pixels. getMinCropWidth and getMinCropHeight lower it for
     * pictures narrower or shorter than this.
     */
    private static final int MIN_CROP_SIZE = 50;

    /** Told when crop() has produced a piece. */
    public interface OnCropChangeListener {
        void onCropChanged(CropImageView view, CropResult result);
    }

    /** Told whenever the rectangle's size in picture pixels changes. */
    public interface OnCropSizeListener {
        void onCropSizeChanged(int width, int height);
    }

    /** The piece cut by crop(). */
    public static class CropResult {
        private final Bitmap bitmap;

        public CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private OnCropChangeListener cropChangeListener;
    private OnCropSizeListener cropSizeListener;
    private boolean lockRatio;
    private float ratioWidth = 1f;
    private float ratioHeight = 1f;
    /** 0 none, 1 move, 2..5 corners: top-left, top-right, bottom-right, bottom-left. */
    private int dragMode;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A semi-transparent black, used to darken the part of the picture outside the rectangle.
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropChangeListener(OnCropChangeListener listener) {
        this.cropChangeListener = listener;
    }

    public void setCropSizeListener(OnCropSizeListener listener) {
        this.cropSizeListener = listener;
    }

    /**
     * Shows bitmap with the rectangle covering all of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // The rectangle starts as the whole picture. With a locked ratio it then shrinks to
            // the largest centred rectangle of that ratio.
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (lockRatio) {
                fitRatio();
            }
        }
        // The matrix must follow the new picture size before the next draw or touch. Until the
        // view has a size it stays the identity.
        updateMatrix();
        notifySize();
        invalidate();
    }

    /**
     * Forgets the locked ratio; the next picture starts uncropped.
     */
    public void reset() {
        // Nothing is redrawn and no size is reported here. The picture stays until the next
        // setImageBitmap.
        lockRatio = false;
        ratioWidth = 1f;
        ratioHeight = 1f;
        cropRect.setEmpty();
    }

    public int getMinCropWidth() {
        // The minimum never exceeds the picture. For a 30-pixel-wide picture, the minimum width is
        // 30 instead of 50.
        return bitmap == null ? MIN_CROP_SIZE : Math.min(MIN_CROP_SIZE, bitmap.getWidth());
    }

    public int getMinCropHeight() {
        return bitmap == null ? MIN_CROP_SIZE : Math.min(MIN_CROP_SIZE, bitmap.getHeight());
    }

    public boolean isFixedAspectRatio() {
        return lockRatio;
    }

    public Pair<Float, Float> getAspectRatio() {
        return new Pair<>(ratioWidth, ratioHeight);
    }

    public void setLockRatio(boolean lock) {
        this.lockRatio = lock;
    }

    /**
     * Locks width:height; the rectangle shrinks around its centre to match when ratio lock is on.
     */
    public void setRatio(float width, float height) {
        // Zero or negative parts are ignored and the previous ratio is kept, so fitRatio never
        // divides by zero.
        if (width <= 0 || height <= 0) {
            return;
        }
        ratioWidth = width;
        ratioHeight = height;
        if (lockRatio && bitmap != null) {
            fitRatio();
            notifySize();
            invalidate();
        }
    }

    /**
     * Sets the rectangle's size in picture pixels, kept centred and inside the picture.
     */
    public void setCropSize(int width, int height) {
        if (bitmap == null) {
            return;
        }
        // Each side is clamped between the minimum and the picture size. For a 400x300 picture, a
        // request of 1000x10 becomes 400x50.
        float w = Math.max(getMinCropWidth(), Math.min(width, bitmap.getWidth()));
        float h = Math.max(getMinCropHeight(), Math.min(height, bitmap.getHeight()));
        // The centre is pulled in just far enough for the new size to fit. With w = 400 on a
        // 400-pixel-wide picture, cx is always 200.
        float cx = Math.max(w / 2, Math.min(bitmap.getWidth() - w / 2, cropRect.centerX()));
        float cy = Math.max(h / 2, Math.min(bitmap.getHeight() - h / 2, cropRect.centerY()));
        cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        notifySize();
        invalidate();
    }

    /**
     * Turns the picture clockwise by degrees (a multiple of 90); the rectangle resets to all of it.
     */
    public void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    public void flipHorizontal() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    public void flipVertical() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transform(matrix);
    }

    private void transform(Matrix matrix) {
        if (bitmap == null) {
            return;
        }
        // The rotated or flipped copy replaces the picture. Because it goes through
        // setImageBitmap, the rectangle is reset to the whole new picture.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * Cuts the rectangle out of the picture and tells the crop change listener.
     */
    public void crop() {
        if (bitmap == null) {
            return;
        }
        // Edges are rounded to whole pixels and limited to the picture. For example, left 10.6 and
        // width 99.7 on a 100-pixel-wide picture give left 11 and width min(89, 100), which is 89.
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height()));
        // An empty rectangle gives a null bitmap, and the listener is still called with it.
        Bitmap result = width > 0 && height > 0 ? Bitmap.createBitmap(bitmap, left, top, width, height) : null;
        if (cropChangeListener != null) {
            cropChangeListener.onCropChanged(this, new CropResult(result));
        }
    }

    /** Largest rectangle of the locked ratio inside the current one, same centre. */
    private void fitRatio() {
        // For a 400x300 rectangle with ratio 1:1, the target is 1. Since 400/300 is more than 1,
        // the width becomes 300, giving 300x300 around the same centre.
        float target = ratioWidth / ratioHeight;
        float w = cropRect.width();
        float h = cropRect.height();
        if (w / h > target) {
            w = h * target;
        } else {
            h = w / target;
        }
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    private void notifySize() {
        if (cropSizeListener != null && bitmap != null) {
            cropSizeListener.onCropSizeChanged(Math.round(cropRect.width()), Math.round(cropRect.height()));
        }
    }

    private void updateMatrix() {
        displayMatrix.reset();
        // With no picture or no view size the matrix stays the identity. onSizeChanged calls this
        // again once the view has a size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales evenly so the whole picture fits, then centres it. The inverse is needed
        // by onTouchEvent to turn screen points into picture pixels.
        displayMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        displayMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, displayMatrix, null);
        // The rectangle and the picture bounds are mapped to screen coordinates on copies, so
        // cropRect itself stays in picture pixels.
        RectF shown = new RectF(cropRect);
        displayMatrix.mapRect(shown);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(image);
        Path dim = new Path();
        // With even-odd fill, only the area inside the picture but outside the rectangle is
        // filled, which darkens what will be cut away.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(image, Path.Direction.CW);
        dim.addRect(shown, Path.Direction.CW);
        canvas.drawPath(dim, dimPaint);
        canvas.drawRect(shown, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The touch is converted to picture pixels for moving and resizing. hitTest is still given
        // screen coordinates, because it maps the rectangle to the screen itself.
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(event.getX(), event.getY());
                lastX = point[0];
                lastY = point[1];
                // Returning false for a touch outside the rectangle leaves the gesture unclaimed,
                // so this view gets no further events for it.
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1) {
                    // The step is clamped so the rectangle never leaves the picture. With left at
                    // 10, a drag of -30 moves it by only -10.
                    float dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, point[0] - lastX));
                    float dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, point[1] - lastY));
                    cropRect.offset(dx, dy);
                } else if (dragMode >= 2) {
                    // Resizing changes the size, so the size listener is told. Moving keeps the
                    // size, so it is not told.
                    moveCorner(point[0], point[1]);
                    notifySize();
                }
                lastX = point[0];
                lastY = point[1];
                invalidate();
                return true;
            // Up, cancel and any other action end the drag. The next gesture starts again with
            // hitTest.
            default:
                dragMode = 0;
                return true;
        }
    }

    /**
     * Corners are checked before the inside, so a touch near a corner resizes rather than moves.
     * The return values follow the order of corners, plus 2.
     */
    private int hitTest(float x, float y) {
        RectF shown = new RectF(cropRect);
        displayMatrix.mapRect(shown);
        float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
        float[][] corners = {{shown.left, shown.top}, {shown.right, shown.top}, {shown.right, shown.bottom}, {shown.left, shown.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) < slop && Math.abs(y - corners[i][1]) < slop) {
                return i + 2;
            }
        }
        return shown.contains(x, y) ? 1 : 0;
    }

    /** Moves the dragged corner to (x, y) in picture pixels, opposite corner fixed. */
    private void moveCorner(float x, float y) {
        // The finger is clamped to the picture before the new size is worked out.
        x = Math.max(0, Math.min(bitmap.getWidth(), x));
        y = Math.max(0, Math.min(bitmap.getHeight(), y));
        // Modes 2 and 5 move the left edge, and modes 2 and 3 move the top edge. The opposite
        // corner stays where it is.
        boolean leftSide = dragMode == 2 || dragMode == 5;
        boolean topSide = dragMode == 2 || dragMode == 3;
        float fixedX = leftSide ? cropRect.right : cropRect.left;
        float fixedY = topSide ? cropRect.bottom : cropRect.top;
        // The size is the distance from the fixed corner to the finger, but never below the
        // minimum. For example, fixed at 300 and finger at 280 gives 20, which is raised to 50.
        float w = Math.max(getMinCropWidth(), Math.abs(fixedX - x));
        float h = Math.max(getMinCropHeight(), Math.abs(fixedY - y));
        if (lockRatio) {
            float target = ratioWidth / ratioHeight;
            // A locked ratio shrinks whichever side is too long. For a 200x100 box at 1:1, the
            // width becomes 100.
            if (w / h > target) {
                w = h * target;
            } else {
                h = w / target;
            }
        }
        float left = leftSide ? fixedX - w : fixedX;
        float top = topSide ? fixedY - h : fixedY;
        // If the new box would stick out of the picture, this step is dropped and the rectangle
        // keeps its previous shape.
        if (left < 0 || top < 0 || left + w > bitmap.getWidth() || top + h > bitmap.getHeight()) {
            return;
        }
        cropRect.set(left, top, left + w, top + h);
    }
}
