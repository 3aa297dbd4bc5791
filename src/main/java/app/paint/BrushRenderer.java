/*
 * Declares no behaviour itself; PaintInfo calls prepare after it has set width, caps and shader,
 * so a renderer gets the last say on a stroke's paint.
 */
package app.paint;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A plug-in of the paint view: prepare adjusts the paint of each stroke (called when the stroke
 * is drawn, also on repaint after undo), render draws extra marks over the picture on screen.
 * copy gives the state to keep with a finished stroke.
 */
public interface BrushRenderer {
    void render(Canvas canvas, PaintCanvas paintCanvas);

    void prepare(PaintInfo paintInfo, Paint paint);

    BrushRenderer copy();
}
