/*
 * Draws strokes onto a bitmap layer of picture size, shown through a matrix that combines fitting
 * the picture to the view with the user's pinch zoom. Touches are mapped back through the inverse
 * of that matrix into layer pixels. While a stroke is in progress the layer is rebuilt on each
 * move from strokeStart, a snapshot taken when the stroke began. When the stroke finishes it is
 * handed to DoodleManager. repaintLayer rebuilds the layer from committed, the snapshot saved by
 * applyDrawing, plus a stroke list, which is how undo, redo and loadHistory take effect.
 */
package com.prisario.photoeditor.view.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import brush.BrushItem;
import doodle.DoodleConfig;
import doodle.DoodleManager;
import doodle.DoodleStroke;

/**
 * Doodle canvas over a picture. The picture is fitted into the view; one finger draws with the
 * current brush on a transparent layer of the picture's size, two fingers zoom (within the
 * config's scale limits) and move. Every finished stroke goes to DoodleManager for undo/redo;
 * loadHistory repaints the layer from the strokes it gets back. getResultBitmap merges the layer
 * into a copy of the picture.
 */
public class DrawView extends View {
    /**
     * The picture itself is never drawn into. The layer holds all drawing, and committed and
     * strokeStart are snapshots of that layer.
     */
    private Bitmap bitmap;
    private Bitmap layer;
    private Canvas layerCanvas;
    private Bitmap committed;
    private Bitmap strokeStart;
    private DoodleConfig config = new DoodleConfig();
    private BrushItem brush;

    /**
     * fitMatrix maps picture pixels to the view, and userMatrix adds the pinch zoom in view
     * coordinates. drawMatrix is fit followed by user, and inverse is its inverse, used for
     * touches.
     */
    private final Matrix fitMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Matrix startUserMatrix = new Matrix();
    private float fitScale = 1f;
    private float userScale = 1f;
    private float startUserScale = 1f;

    private Path currentPath;
    private final Paint currentPaint = new Paint();
    private float lastX, lastY;
    private boolean zooming;
    private float startDistance, startMidX, startMidY;
    private final float[] point = new float[2];

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(DoodleConfig config) {
        this.config = config;
    }

    public void setBrush(BrushItem brush) {
        this.brush = brush;
    }

    public BrushItem getBrush() {
        return brush;
    }

    public int getCurrentColor() {
        return config.getColor();
    }

    /** Sets the picture to draw on; the drawing starts empty. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new picture drops the applied drawing and the zoom. The layer is then rebuilt from
        // DoodleManager's current strokes.
        committed = null;
        userMatrix.reset();
        userScale = 1f;
        createLayer();
        updateMatrix();
        invalidate();
    }

    /** False while touches should pass through to the views below. */
    protected boolean isDrawEnabled() {
        return true;
    }

    private void createLayer() {
        // With no picture, the layer is the size of the view, as for DrawBlankView. A view with no
        // size yet gets no layer, and touches are ignored until it has one.
        int w = bitmap != null ? bitmap.getWidth() : getWidth();
        int h = bitmap != null ? bitmap.getHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            layer = null;
            layerCanvas = null;
            return;
        }
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        strokeStart = null;
        // The strokeStart snapshot is dropped because its size may no longer match the new layer.
        repaintLayer(DoodleManager.getInstance().getStrokes());
    }

    private void updateMatrix() {
        fitMatrix.reset();
        fitScale = 1f;
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // For a 1080x1920 view and a 2000x1000 picture, fitScale is min(0.54, 1.92), which is
            // 0.54. The picture is then 1080x540, shifted down by (1920 - 540) / 2, which is 690.
            fitScale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            fitMatrix.setScale(fitScale, fitScale);
            fitMatrix.postTranslate((getWidth() - bitmap.getWidth() * fitScale) / 2f,
                    (getHeight() - bitmap.getHeight() * fitScale) / 2f);
        }
        drawMatrix.set(fitMatrix);
        // userMatrix is applied after the fit, so the zoom's pivot and translation are in view
        // pixels.
        drawMatrix.postConcat(userMatrix);
        drawMatrix.invert(inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a view-sized layer follows the view's size. A picture-sized layer keeps its size
        // when the view is resized.
        if (bitmap == null) {
            createLayer();
        }
        updateMatrix();
    }

    /** Repaints the drawing from the given strokes (null or empty: only what was applied). */
    public void loadHistory(List<DoodleStroke> strokes) {
        repaintLayer(strokes);
        invalidate();
    }

    private void repaintLayer(List<DoodleStroke> strokes) {
        if (layerCanvas == null) {
            return;
        }
        // The order matters: clear the layer, lay down the applied drawing, then replay the
        // strokes on top of it.
        layer.eraseColor(0);
        if (committed != null) {
            layerCanvas.drawBitmap(committed, 0, 0, null);
        }
        if (strokes != null) {
            for (DoodleStroke stroke : strokes) {
                stroke.draw(layerCanvas);
            }
        }
    }

    /**
     * Keeps the drawing as it is now: later undo, redo or loadHistory(null) start from here.
     */
    public void applyDrawing() {
        if (layer != null) {
            // An immutable copy, so later strokes drawn on the layer cannot change the applied
            // state.
            committed = layer.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /** The picture with the drawing on it (for a blank canvas, the drawing alone). */
    public Bitmap getResultBitmap() {
        if (layer == null) {
            return bitmap;
        }
        if (bitmap == null) {
            return layer.copy(Bitmap.Config.ARGB_8888, false);
        }
        // A mutable copy of the picture is needed so the layer can be drawn onto it. The original
        // picture is left as it is.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(layer, 0, 0, null);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(drawMatrix);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
        canvas.restore();
    }

    private void toLayer(float x, float y) {
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets the touch reach the views underneath. This happens when
        // drawing is off, before a layer exists, or before a brush is set.
        if (!isDrawEnabled() || layer == null || brush == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any stroke the first finger began, without saving it, and
                // starts zooming. Zooming needs a picture, so a blank canvas never zooms.
                if (bitmap != null && event.getPointerCount() == 2) {
                    cancelStroke();
                    startZoom(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // After one of two fingers lifts, zooming stays true but only one pointer remains,
                // and currentPath is null, so moves do nothing until ACTION_UP.
                if (zooming && event.getPointerCount() >= 2) {
                    zoom(event);
                } else if (currentPath != null) {
                    moveStroke(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    finishStroke();
                }
                zooming = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelStroke();
                zooming = false;
                return true;
            default:
                return true;
        }
    }

    private void startStroke(float x, float y) {
        toLayer(x, y);
        lastX = point[0];
        lastY = point[1];
        currentPath = new Path();
        currentPath.moveTo(lastX, lastY);
        // A tap leaves a dot.
        currentPath.lineTo(lastX + 0.1f, lastY);
        // The factor is layer pixels per screen pixel. For example, fitScale 0.5 and userScale 2
        // give 1, and fitScale 0.25 with no zoom gives 4.
        brush.setupPaint(currentPaint, config, 1f / (fitScale * userScale));
        // The snapshot bitmap is reused between strokes and only reallocated when the layer size
        // has changed.
        if (strokeStart == null || strokeStart.getWidth() != layer.getWidth() || strokeStart.getHeight() != layer.getHeight()) {
            strokeStart = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        }
        strokeStart.eraseColor(0);
        new Canvas(strokeStart).drawBitmap(layer, 0, 0, null);
        drawCurrentStroke();
    }

    private void moveStroke(float x, float y) {
        toLayer(x, y);
        // Each move curves through the previous point to the midpoint of the last two points,
        // which smooths the line. finishStroke closes the path to the last point.
        float midX = (lastX + point[0]) / 2f;
        float midY = (lastY + point[1]) / 2f;
        currentPath.quadTo(lastX, lastY, midX, midY);
        lastX = point[0];
        lastY = point[1];
        drawCurrentStroke();
    }

    /** The layer as it was when the stroke began, plus the whole stroke so far. */
    private void drawCurrentStroke() {
        // The whole path is redrawn over the start snapshot on every move instead of adding
        // segments, so overlapping parts of one stroke are painted only once.
        layer.eraseColor(0);
        layerCanvas.drawBitmap(strokeStart, 0, 0, null);
        layerCanvas.drawPath(currentPath, currentPaint);
        invalidate();
    }

    private void finishStroke() {
        currentPath.lineTo(lastX, lastY);
        drawCurrentStroke();
        // The stroke is recorded only when the finger lifts. Cancelled strokes and strokes broken
        // off by zooming never reach DoodleManager.
        DoodleManager.getInstance().addStroke(new DoodleStroke(currentPath, currentPaint));
        currentPath = null;
    }

    private void cancelStroke() {
        // The layer goes back to its state from before the stroke. If no stroke is in progress,
        // the layer is left untouched.
        if (currentPath != null && strokeStart != null) {
            layer.eraseColor(0);
            layerCanvas.drawBitmap(strokeStart, 0, 0, null);
            invalidate();
        }
        currentPath = null;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void startZoom(MotionEvent event) {
        zooming = true;
        // The distance is floored at 1 pixel so that zoom never divides by zero when the fingers
        // start together.
        startDistance = Math.max(1f, distance(event));
        startMidX = (event.getX(0) + event.getX(1)) / 2f;
        startMidY = (event.getY(0) + event.getY(1)) / 2f;
        startUserMatrix.set(userMatrix);
        startUserScale = userScale;
    }

    private void zoom(MotionEvent event) {
        // For a start scale of 1 and fingers moving from 200 to 300 pixels apart, the target is
        // 1.5, which is then clamped to the config's limits.
        float target = startUserScale * distance(event) / startDistance;
        target = Math.max(config.getMinScale(), Math.min(config.getMaxScale(), target));
        float factor = target / startUserScale;
        float midX = (event.getX(0) + event.getX(1)) / 2f;
        float midY = (event.getY(0) + event.getY(1)) / 2f;
        // Each step starts again from the matrix saved when the gesture began, so errors do not
        // pile up. It scales around the starting midpoint, then pans by how far the midpoint has
        // moved.
        userMatrix.set(startUserMatrix);
        userMatrix.postScale(factor, factor, startMidX, startMidY);
        userMatrix.postTranslate(midX - startMidX, midY - startMidY);
        userScale = target;
        updateMatrix();
        invalidate();
    }
}
