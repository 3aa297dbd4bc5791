/*
 * Turns horizontal drags into a value between -180 and 180 and draws the ruler shifted so the
 * current value sits under the centre line. Touch moves change the value by pixel distance over
 * unitWidth, and setProgress moves it from code, at once or through a short ValueAnimator. Both
 * paths go through update, which stores the value, redraws and tells the listener whether the user
 * caused it. A new touch or setProgress call cancels any running animation first.
 */
package com.prisario.photoeditor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler dial for angles: the scale slides under a fixed centre mark as the finger drags.
 * The value runs from -180 to 180; every 5 units a tick is drawn, every 45 a long one.
 */
public class CursorSeekBar extends View {
    private static final float MIN = -180f;
    private static final float MAX = 180f;

    /** Reports changes of the dial. */
    public interface CursorSeekBarListener {
        void onProgressChanged(CursorSeekBar cursorSeekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CursorSeekBar cursorSeekBar);

        void onStopTrackingTouch(CursorSeekBar cursorSeekBar);
    }

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One unit of value is 3dp of ruler, so the spacing between ticks is 15dp.
     */
    private final float unitWidth;
    private float progress;
    private float lastX;
    /**
     * Single listener; setOnSeekBarChangeListener replaces it, and null silences all callbacks.
     */
    private CursorSeekBarListener listener;
    private ValueAnimator animator;

    public CursorSeekBar(Context context) {
        this(context, null);
    }

    public CursorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        unitWidth = 3 * density;
        tickPaint.setColor(0xB3FFFFFF);
        tickPaint.setStrokeWidth(density);
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeWidth(2 * density);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekBarChangeListener(CursorSeekBarListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /** Moves the dial to a value, sliding there when animate is true; the listener hears fromUser=false. */
    public void setProgress(float value, boolean animate) {
        // Out-of-range requests are clamped first; 200 becomes 180.
        final float target = clamp(value);
        if (animator != null) {
            // Cancelling first stops an older slide from moving the value after this call, even
            // when the new value is set at once.
            animator.cancel();
        }
        if (!animate) {
            update(target, false);
            return;
        }
        // The slide starts from the current progress, so calling again mid-slide continues from
        // where the dial is.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every animation frame is reported with fromUser false.
                update((Float) animation.getAnimatedValue(), false);
            }
        });
        animator.start();
    }

    private static float clamp(float value) {
        return Math.max(MIN, Math.min(MAX, value));
    }

    private void update(float value, boolean fromUser) {
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any slide so the finger and the animator do not both move the
                // value.
                if (animator != null) {
                    animator.cancel();
                }
                lastX = event.getX();
                // Stops a scrolling parent from taking the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // Dragging right pulls the scale right, so the value under the cursor falls.
                float value = clamp(progress - dx / unitWidth);
                // At either end the clamped value stops changing, so no repeat reports are sent.
                if (value != progress) {
                    update(value, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float h = getHeight();
        // Finds the lowest multiple of 5 at or right of the left edge; with width 300, unitWidth 6
        // and progress 0 that is -25, drawn at x=0.
        int first = (int) Math.ceil((progress - centerX / unitWidth) / 5f) * 5;
        // Ticks never go below -180 or above 180, so the ruler shows blank space past its ends.
        for (int v = Math.max((int) MIN, first); v <= MAX; v += 5) {
            float x = centerX + (v - progress) * unitWidth;
            // Drawing stops at the first tick past the right edge.
            if (x > getWidth()) {
                break;
            }
            // Multiples of 45, negatives included, get half-height ticks; the others get
            // quarter-height ticks, all centred vertically.
            float len = v % 45 == 0 ? h * 0.5f : h * 0.25f;
            canvas.drawLine(x, (h - len) / 2f, x, (h + len) / 2f, tickPaint);
        }
        // The fixed centre line covers the middle 70% of the height and is drawn last, over the
        // ticks.
        canvas.drawLine(centerX, h * 0.15f, centerX, h * 0.85f, cursorPaint);
    }
}
