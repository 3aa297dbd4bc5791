/*
 * Keeps a mutable ARGB_8888 copy of the photo and draws strokes onto it, while the photo itself
 * stays untouched so the eraser can read it. drawStroke adds one stroke, and redraw rebuilds the
 * copy from the photo and a stroke list. release recycles the copy and nulls the canvas, after
 * which both drawing methods do nothing.
 */
package app.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

/**
 * The picture being painted: the original photo, a working copy that holds the strokes, and the
 * stroke width (scale, in photo pixels) for new strokes.
 */
public class PaintCanvas {
    private final Bitmap source;
    private Bitmap result;
    private Canvas canvas;
    private float scale;

    public PaintCanvas(Bitmap source) {
        this.source = source;
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(result);
    }

    public Bitmap getSource() {
        return source;
    }

    public Bitmap getResult() {
        return result;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void drawStroke(PaintInfo info) {
        if (canvas != null) {
            info.draw(canvas, source);
        }
    }

    /** Starts again from the original photo and draws the given strokes. */
    public void redraw(List<PaintInfo> strokes) {
        if (canvas == null) {
            return;
        }
        // Clearing to transparent first keeps old strokes from showing through transparent pixels
        // of the photo.
        result.eraseColor(0);
        canvas.drawBitmap(source, 0, 0, null);
        for (PaintInfo info : strokes) {
            info.draw(canvas, source);
        }
    }

    /** Frees the working copy; the canvas paints nothing afterwards. */
    public void release() {
        if (result != null && !result.isRecycled()) {
            result.recycle();
        }
        canvas = null;
    }
}
