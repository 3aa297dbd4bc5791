/*
 * Draws a circular status badge. Its look depends on one of four states and, while loading, on a
 * progress value from 0 to 1. setState and setProgress only store values and invalidate. onDraw
 * lays everything out from the padded view size on each frame, so the badge scales with its view.
 * The waiting state animates itself by requesting another frame from onDraw until the state
 * changes.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small badge drawn over a material cell that shows its download state:
 * 0 not downloaded (a download arrow), 1 waiting (a turning arc), 2 downloading (a ring filled to
 * the progress), 3 downloaded (a check mark).
 */
public class DownloadProgressView extends View {
    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_DONE = 3;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Path path = new Path();

    private int state = STATE_NONE;
    private float progress;
    // Start angle of the waiting arc, advanced on every frame while waiting.
    private float spinAngle;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(0x66000000);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(0x66FFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(Color.WHITE);
    }

    public void setState(int state) {
        // Repeating the current state does nothing, so the stored progress is kept and no redraw
        // is requested.
        if (this.state != state) {
            this.state = state;
            // Moving into loading keeps any progress already set. Every other state resets it to
            // 0.
            if (state != STATE_LOADING) {
                progress = 0;
            }
            invalidate();
        }
    }

    /**
     * @param progress fraction done, 0 to 1; values outside that range (or NaN from a zero
     *                 total) are clamped
     */
    public void setProgress(float progress) {
        // NaN fails both comparisons, so it needs its own check. For example, 1.3 becomes 1 and
        // -0.2 becomes 0.
        if (Float.isNaN(progress) || progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The badge is a circle fitting the smaller padded side. A view with no room inside its
        // padding draws nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);

        // Arcs sit twice the stroke width inside the circle's edge, so the stroke stays within the
        // dark background.
        float inset = strokePaint.getStrokeWidth() * 2;
        arcBounds.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        // All glyph sizes scale from this unit. For a 50px badge the radius is 25 and the unit is
        // 10, so the check mark runs from (cx-10, cy) to about (cx-3.3, cy+7) and on to (cx+10,
        // cy-7).
        float unit = radius / 2.5f;
        switch (state) {
            case STATE_WAITING:
                canvas.drawOval(arcBounds, trackPaint);
                canvas.drawArc(arcBounds, spinAngle, 90, false, strokePaint);
                // Advances 8 degrees per frame, wrapping at 360, so 352 becomes 0.
                spinAngle = (spinAngle + 8) % 360;
                // Requests the next frame. Once the state changes, this branch is no longer drawn
                // and the loop stops.
                postInvalidateOnAnimation();
                break;
            case STATE_LOADING:
                canvas.drawOval(arcBounds, trackPaint);
                // Starts at -90, which is the top, and sweeps clockwise. A progress of 0.25 draws
                // a 90° arc from the top to the right side.
                canvas.drawArc(arcBounds, -90, 360 * progress, false, strokePaint);
                break;
            case STATE_DONE:
                path.reset();
                path.moveTo(cx - unit, cy);
                path.lineTo(cx - unit / 3f, cy + unit * 0.7f);
                path.lineTo(cx + unit, cy - unit * 0.7f);
                canvas.drawPath(path, strokePaint);
                break;
            default:
                // Arrow pointing down onto a base line.
                path.reset();
                path.moveTo(cx, cy - unit);
                path.lineTo(cx, cy + unit * 0.6f);
                path.moveTo(cx - unit * 0.6f, cy);
                path.lineTo(cx, cy + unit * 0.6f);
                path.lineTo(cx + unit * 0.6f, cy);
                path.moveTo(cx - unit, cy + unit);
                path.lineTo(cx + unit, cy + unit);
                canvas.drawPath(path, strokePaint);
                break;
        }
    }
}
