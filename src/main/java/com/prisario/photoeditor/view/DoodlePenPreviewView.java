/*
 * Draws a white dot whose diameter is the pen size, with a thin dark ring just outside it, at the
 * centre of the view; setPenSize stores the size and redraws.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the pen width while the size slider moves: a filled dot of that diameter in a thin
 * ring, centred in the view.
 */
public class DoodlePenPreviewView extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Default diameter of 10 px until setPenSize is called.
     */
    private int penSize = 10;

    public DoodlePenPreviewView(Context context) {
        this(context, null);
    }

    public DoodlePenPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f);
        ringPaint.setColor(0x88000000);
    }

    /** Diameter of the dot in pixels. */
    public void setPenSize(int penSize) {
        this.penSize = penSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is at least 1 px, so a size of 0 or 1 still shows a dot; a size of 10 gives
        // radius 5.
        float radius = Math.max(1f, penSize / 2f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, dotPaint);
        // The ring sits 1 px outside the dot with a 2 px semi-transparent dark stroke, marking the
        // dot's edge.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius + 1f, ringPaint);
    }
}
