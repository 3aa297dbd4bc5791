/*
 * Configures a Paint for one of four stroke styles and draws a sample stroke with it.
 * getStrokeWidth feeds setupPaint, which resets the paint, applies round stroke defaults and then
 * layers the style's change on top. Subclasses override both methods to change the width, or to
 * add a shader or transfer mode after the base setup. drawPreview reuses setupPaint at scale 1, so
 * the list sample is built the same way as a real stroke.
 */
package brush;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import doodle.DoodleConfig;

/**
 * A doodle pen. The style decides how a stroke looks: plain pen, wide half-transparent marker,
 * dashed line or soft glow. Colour, opacity and width come from the panel's DoodleConfig when
 * a stroke starts.
 */
public class BrushItem {
    public static final int STYLE_PEN = 0;
    public static final int STYLE_MARKER = 1;
    public static final int STYLE_DASH = 2;
    public static final int STYLE_GLOW = 3;

    protected final Context context;
    private final int style;

    public BrushItem(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    /** Stroke width in screen pixels for the panel's settings. */
    public float getStrokeWidth(DoodleConfig config) {
        // Markers are half again as wide as the pen size, so a pen size of 10 gives 15.
        return style == STYLE_MARKER ? config.getPenSize() * 1.5f : config.getPenSize();
    }

    /**
     * Sets up the paint of a new stroke. scale turns screen pixels into drawing-layer pixels, so
     * a line is as wide on screen as the size slider says whatever the zoom.
     */
    public void setupPaint(Paint paint, DoodleConfig config, float scale) {
        // reset clears any shader, path effect, mask filter or transfer mode the paint held
        // before, so nothing from an earlier setup carries over.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float width = getStrokeWidth(config) * scale;
        paint.setStrokeWidth(width);
        paint.setColor(config.getColor());
        int alpha = config.getPaintAlpha();
        switch (style) {
            case STYLE_MARKER:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                // Halving the panel's alpha makes markers see-through; an alpha of 200 becomes
                // 100.
                alpha /= 2;
                break;
            case STYLE_DASH:
                // Dash and gap lengths scale with the width, so at width 4 each dash is 8 pixels,
                // followed by a 6 pixel gap.
                paint.setPathEffect(new DashPathEffect(new float[]{width * 2f, width * 1.5f}, 0));
                break;
            case STYLE_GLOW:
                // The blur radius is half the width but at least 1, so thin strokes still get a
                // positive radius; width 6 gives a radius of 3.
                paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, width / 2f), BlurMaskFilter.Blur.NORMAL));
                break;
            default:
                break;
        }
        // The alpha is set last because setColor above also replaced the alpha channel.
        paint.setAlpha(alpha);
    }

    /** Draws a short wave with this brush, for the brush list. */
    public void drawPreview(Canvas canvas, int width, int height, DoodleConfig config) {
        Paint paint = new Paint();
        setupPaint(paint, config, 1f);
        Path path = new Path();
        // Insetting both ends by the stroke width keeps the round caps inside the canvas.
        float pad = paint.getStrokeWidth();
        path.moveTo(pad, height * 0.65f);
        path.cubicTo(width * 0.35f, height * 0.1f, width * 0.65f, height * 0.9f, width - pad, height * 0.35f);
        canvas.drawPath(path, paint);
    }
}
