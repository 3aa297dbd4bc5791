/*
 * Snapshots a path and a paint by copying both, so later edits to the live drawing objects cannot
 * change a stored stroke; draw replays the snapshot.
 */
package doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished doodle line: its path in drawing-layer coordinates and the paint it was drawn
 * with (colour, width, opacity, texture or eraser mode fixed when the line started).
 */
public class DoodleStroke {
    private final Path path;
    private final Paint paint;

    public DoodleStroke(Path path, Paint paint) {
        this.path = new Path(path);
        this.paint = new Paint(paint);
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
