/*
 * Reuses the pen setup for width and round caps, then switches the paint to the CLEAR transfer
 * mode, which erases whatever the stroke covers regardless of colour.
 */
package brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import doodle.DoodleConfig;

/**
 * The eraser: its strokes clear the doodle layer back to transparent, so the picture under the
 * drawing shows again. Width follows the pen size; colour and opacity don't matter.
 */
public class DoodleBrush extends BrushItem {

    public DoodleBrush(Context context) {
        super(context, STYLE_PEN);
    }

    @Override
    public void setupPaint(Paint paint, DoodleConfig config, float scale) {
        super.setupPaint(paint, config, scale);
        // Forced to 255, so the panel's opacity setting never changes the eraser.
        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void drawPreview(Canvas canvas, int width, int height, DoodleConfig config) {
        // A clearing stroke would only erase the preview canvas, so a grey ring with a radius of a
        // third of the shorter side is drawn instead.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, height / 12f));
        paint.setColor(0xFF9E9E9E);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
    }
}
