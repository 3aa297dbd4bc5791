/*
 * Builds a fresh paint on every draw, so replaying a stroke with the same photo and brush gives
 * the result it had the first time. The eraser, or any stroke without a brush, paints with a
 * shader of the original photo and so brings the photo back under its path. A brush stroke paints
 * with the brush's shader.
 */
package app.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.doodle.Brush;
import app.doodle.PaintMode;

/**
 * One stroke of the paint view, in photo pixels: its path, width, whether it paints the brush
 * or erases back to the original photo, and the brush and renderer it was made with.
 */
public class PaintInfo {
    /**
     * Callers fill this path through getPath while the stroke is made; width, mode, brush and
     * renderer stay fixed.
     */
    private final Path path = new Path();
    private final float width;
    private final PaintMode mode;
    private final Brush brush;
    private final BrushRenderer renderer;

    public PaintInfo(float width, PaintMode mode, Brush brush, BrushRenderer renderer) {
        this.width = width;
        this.mode = mode;
        this.brush = brush;
        this.renderer = renderer;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public PaintMode getMode() {
        return mode;
    }

    /** Draws the stroke; source is the original photo that the eraser brings back. */
    public void draw(Canvas canvas, Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        if (mode == PaintMode.ERASER || brush == null) {
            // The photo shader works in canvas coordinates, which line up with the photo because
            // the working copy has the photo's size.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setFilterBitmap(true);
        } else {
            paint.setShader(brush.createShader());
            // Blocky brushes turn filtering off so the pattern keeps hard pixel edges.
            paint.setFilterBitmap(!brush.isBlocky());
        }
        if (renderer != null) {
            renderer.prepare(this, paint);
        }
        canvas.drawPath(path, paint);
    }
}
