/*
 * Adds a number label to the base seek bar. The label is centred over the thumb while the bar is
 * being dragged, or while a host has turned it on with setTracking. The measured height grows to
 * leave room for it.
 */
package com.prisario.photoeditor.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A {@link SeekBar} that shows its value above the thumb while the user drags it, or while a host
 * marks it as tracking (e.g. when the drag comes from another view).
 */
public class CustomSeekBar extends SeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showValue;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(12));
    }

    /** Shows (true) or hides the value label above the thumb. */
    public void setTracking(boolean tracking) {
        if (showValue != tracking) {
            showValue = tracking;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One text height on each side of the vertically centred thumb leaves room for the label
        // above it; e.g. 16dp of thumb plus 24dp of text gives 40dp plus padding.
        int wanted = (int) (thumbRadius * 2 + textPaint.getTextSize() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showValue || isTracking()) {
            float x = positionOf(getProgress());
            // The baseline sits 4dp above the top of the thumb, which the base onDraw centres
            // vertically.
            float y = getHeight() / 2f - thumbRadius - dp(4);
            canvas.drawText(String.valueOf(getProgress()), x, y, textPaint);
        }
    }
}
