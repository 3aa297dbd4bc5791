/*
 * Owns a PaintCanvas holding the source photo and the painted result, plus the view matrices.
 * fitMatrix centres the photo, zoomMatrix holds the user's zoom and pan, drawMatrix is their
 * product, and inverse maps touches back to photo pixels. A gesture handler and a PaintHistory
 * built on this view complete the setup; the history calls drawStroke and repaint, and onDraw
 * shows the result, the live stroke and the renderer's overlay.
 */
package app.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import app.paint.BrushRenderer;
import app.paint.PaintCanvas;
import app.paint.PaintInfo;

/**
 * Brush painting over a photo (mosaic, texture pen, eraser back to the original). The photo is
 * fitted into the view and may be zoomed with two fingers; touches go to the gesture handler,
 * finished strokes to the history, which repaints the working copy. applyChanges hands the
 * painted photo to the save callback.
 */
public class PaintView extends View {

    public interface UndoListener {
        void updateUndoRedo(int undoNum, int redoNum);
    }

    /**
     * The zoom is clamped to between 1 and 4 times the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    private final PaintCanvas paintCanvas;
    private final boolean zoomable;
    private final SaveCallback saveCallback;
    private UndoListener undoListener;
    private PaintGestureHandler gestureHandler;
    private PaintHistory history;
    private BrushRenderer renderer;
    private DrawMode drawMode = DrawMode.HAND_WRITE;
    private PaintMode mode = PaintMode.BRUSH;
    private Brush brush;
    /**
     * The stroke under the finger is drawn live in onDraw but is not yet part of the picture.
     */
    private PaintInfo currentStroke;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * fitScale is screen pixels per photo pixel at zoom 1, recomputed in updateMatrix.
     */
    private float fitScale;
    private float zoom = 1f;

    /**
     * @param zoomable whether two fingers may zoom and move the photo
     * @param restored a painting to continue (its working copy and stroke width), or null to start
     *                 from the photo
     */
    public PaintView(Context context, Bitmap bitmap, boolean zoomable, SaveCallback saveCallback, PaintCanvas restored) {
        super(context);
        // A restored canvas is used as it is, and the bitmap argument is then ignored.
        this.paintCanvas = restored != null ? restored : new PaintCanvas(bitmap);
        this.zoomable = zoomable;
        this.saveCallback = saveCallback;
    }

    public void setUndoListener(UndoListener undoListener) {
        this.undoListener = undoListener;
    }

    public void setGestureHandler(PaintGestureHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    void setHistory(PaintHistory history) {
        this.history = history;
    }

    public void setRenderer(BrushRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    public DrawMode getDrawMode() {
        return drawMode;
    }

    public void setMode(PaintMode mode) {
        this.mode = mode;
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
    }

    /** The original photo. */
    public Bitmap getBitmap() {
        return paintCanvas.getSource();
    }

    /** Photo pixels per screen pixel with the photo fitted (zoom 1). */
    public float getScale() {
        Bitmap source = paintCanvas.getSource();
        // Before layout the view has no size, so the screen size is used. For example, a 1080x1920
        // screen and a 4000x3000 photo give fit = min(0.27, 0.64) = 0.27, so the method returns
        // about 3.7.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        float fit = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
        return 1f / fit;
    }

    /** The user's zoom over the fitted photo, 1 and up. */
    public float getZoom() {
        return zoom;
    }

    /** Width of new strokes in photo pixels. */
    public void setStrokeSize(float size) {
        paintCanvas.setScale(size);
    }

    public boolean isZoomable() {
        return zoomable;
    }

    /** Starts a stroke with the current width, mode, brush and renderer. */
    PaintInfo newStroke() {
        // A size of 0 or less means none was set. The default is then 10 screen pixels at fit, for
        // example 37 photo pixels at scale 3.7.
        float width = paintCanvas.getScale() > 0 ? paintCanvas.getScale() : 10f * getScale();
        // The stroke holds the result of renderer.copy(), not the view's renderer object, and
        // takes the mode and brush as they are now.
        return new PaintInfo(width, mode, brush, renderer == null ? null : renderer.copy());
    }

    void setCurrentStroke(PaintInfo stroke) {
        currentStroke = stroke;
        invalidate();
    }

    void drawStroke(PaintInfo info) {
        paintCanvas.drawStroke(info);
        invalidate();
    }

    void repaint(List<PaintInfo> strokes) {
        paintCanvas.redraw(strokes);
        invalidate();
    }

    void onHistoryChanged(int undoNum, int redoNum) {
        if (undoListener != null) {
            undoListener.updateUndoRedo(undoNum, redoNum);
        }
    }

    public void undo() {
        if (history != null) {
            history.undo();
        }
    }

    public void redo() {
        if (history != null) {
            history.redo();
        }
    }

    /** Gives the painted photo to the save callback (after its onPrepare). */
    public void applyChanges() {
        saveCallback.onPrepare(paintCanvas);
        // The result is copied as an immutable ARGB_8888 bitmap, separate from the working picture
        // that the runnable releases.
        Bitmap result = paintCanvas.getResult().copy(Bitmap.Config.ARGB_8888, false);
        // The callback decides when to run the runnable; until then the working picture stays in
        // memory.
        saveCallback.onSave(paintCanvas, result, new Runnable() {
            @Override
            public void run() {
                paintCanvas.release();
            }
        });
    }

    float[] toBitmapPoint(float x, float y) {
        float[] point = {x, y};
        // A view point is mapped to photo pixels through the inverse of drawMatrix. Before the
        // first size change the inverse is still identity, so points pass through unchanged.
        inverse.mapPoints(point);
        return point;
    }

    void zoomBy(float factor, float px, float py) {
        // For example, zoom 3.5 and factor 1.5 give target 4, so only 4 / 3.5 ≈ 1.14 is applied
        // around the pinch point.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float applied = target / zoom;
        zoom = target;
        zoomMatrix.postScale(applied, applied, px, py);
        updateMatrix();
    }

    void panBy(float dx, float dy) {
        // At zoom 1, updateMatrix resets zoomMatrix, so panning the fitted photo has no effect.
        zoomMatrix.postTranslate(dx, dy);
        updateMatrix();
    }

    private void updateMatrix() {
        Bitmap source = paintCanvas.getSource();
        fitMatrix.reset();
        if (getWidth() > 0 && getHeight() > 0) {
            // The fit keeps the whole photo visible and centred. With the numbers above, fitScale
            // is 0.27 and the top offset is (1920 − 810) / 2 = 555.
            fitScale = Math.min(getWidth() / (float) source.getWidth(), getHeight() / (float) source.getHeight());
            fitMatrix.setScale(fitScale, fitScale);
            fitMatrix.postTranslate((getWidth() - source.getWidth() * fitScale) / 2f,
                    (getHeight() - source.getHeight() * fitScale) / 2f);
        }
        if (zoom <= 1f) {
            // Zooming back to 1 drops any leftover pan, so the photo returns to the centre.
            zoomMatrix.reset();
        }
        drawMatrix.set(fitMatrix);
        // The fit is applied first, then the zoom and pan in view pixels, so screen-space pinch
        // points apply exactly as given.
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.invert(inverse);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap result = paintCanvas.getResult();
        // Nothing is drawn while the result is missing or recycled.
        if (result == null || result.isRecycled()) {
            return;
        }
        canvas.save();
        // Everything below is drawn in photo pixels, and the matrix maps it onto the screen.
        canvas.concat(drawMatrix);
        canvas.drawBitmap(result, 0, 0, null);
        if (currentStroke != null) {
            currentStroke.draw(canvas, paintCanvas.getSource());
        }
        if (renderer != null) {
            renderer.render(canvas, paintCanvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a gesture handler, touches are not consumed.
        return gestureHandler != null && gestureHandler.onTouch(event);
    }
}
