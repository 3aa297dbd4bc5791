/*
 * Slider view holding an integer progress in 0..max, or in -max..max in centered mode. positionOf
 * maps a value to an x between the track ends, which are inset by the thumb radius. onDraw paints
 * track, progress segment and thumb in that order. Touches are turned back into values by valueAt
 * and pass through updateProgress, which clamps, redraws and informs the listener only when the
 * value changes. Subclasses change the look by overriding drawTrack and drawProgress, or by
 * drawing after super.onDraw using positionOf, thumbRadius and trackHeight.
 */
package com.prisario.photoeditor.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import listener.SeekBarListener;

/**
 * The editors' seek bar: a track with a round thumb. In centered mode the progress runs from
 * -max to max with 0 in the middle of the track, otherwise from 0 to max.
 */
public class SeekBar extends View {
    private static final int DEFAULT_MAX = 100;

    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Private and never reassigned in this class, so the range is 0..100 or -100..100.
     */
    private int max = DEFAULT_MAX;
    private int progress;
    private boolean centered;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean tracking;
    private SeekBarListener listener;

    /**
     * Set in dp by the constructor; subclasses read both for drawing and measuring.
     */
    protected float trackHeight;
    protected float thumbRadius;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackHeight = dp(3);
        thumbRadius = dp(8);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFFFFFF);
        thumbPaint.setColor(0xFFFFFFFF);
        setClickable(true);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return centered ? -max : 0;
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the progress from code, clamped to the current range; the listener is told with fromUser false. */
    public void setProgress(int value) {
        updateProgress(value, false);
    }

    /** Switches between the centered range (-max..max) and the plain range (0..max); the progress is clamped. */
    public void setCentered(boolean centered) {
        if (this.centered == centered) {
            return;
        }
        this.centered = centered;
        // Re-clamps into the new range; e.g. leaving centered mode with progress -30 moves it to 0
        // and tells the listener with fromUser false.
        updateProgress(progress, false);
        // Redraws even when the progress is unchanged, because the start of the progress segment
        // moves between the left end and the centre.
        invalidate();
    }

    public boolean isCentered() {
        return centered;
    }

    public boolean isTracking() {
        return tracking;
    }

    private void updateProgress(int value, boolean fromUser) {
        // E.g. centered with max 100: 150 becomes 100 and -130 becomes -100; not centered, -5
        // becomes 0.
        int clamped = Math.max(getMin(), Math.min(max, value));
        // An unchanged value causes neither a redraw nor a listener call, so repeated MOVE events
        // on the same step stay silent.
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Dims the view while disabled; onTouchEvent ignores touches then.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the thumb diameter, padding and 8dp of slack; resolveSize lets an exact spec,
        // or a smaller at-most spec, win.
        int wanted = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom() + dp(8));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    /**
     * Both ends are inset by the thumb radius, so at min and max the thumb's edge meets the
     * padding.
     */
    protected float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    protected float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    /** The x position of a progress value on the track. */
    protected float positionOf(int value) {
        int min = getMin();
        // Linear map of min..max onto the track; e.g. centered with max 100, value 0 gives
        // fraction 100 / 200 = 0.5, the middle of the track.
        float fraction = (value - min) / (float) (max - min);
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    private int valueAt(float x) {
        float width = trackRight() - trackLeft();
        // A zero or negative width, from a view narrower than the thumb plus padding, maps every
        // touch to min instead of dividing by zero.
        float fraction = width <= 0 ? 0 : (x - trackLeft()) / width;
        fraction = Math.max(0f, Math.min(1f, fraction));
        int min = getMin();
        // Rounds to the nearest step; e.g. not centered, max 100 and fraction 0.426 give 42.6, so
        // 43.
        return Math.round(min + fraction * (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        drawTrack(canvas, trackLeft(), trackRight(), cy);
        // The segment starts at 0 in centered mode and at the left end otherwise; min and max
        // order its ends, so negative values draw left of the centre.
        float start = positionOf(centered ? 0 : getMin());
        float end = positionOf(progress);
        drawProgress(canvas, Math.min(start, end), Math.max(start, end), cy);
        // The thumb is drawn last so it covers the ends of the track and segment.
        canvas.drawCircle(end, cy, thumbRadius, thumbPaint);
    }

    protected void drawTrack(Canvas canvas, float left, float right, float cy) {
        trackPaint.setStrokeWidth(trackHeight);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(left, cy, right, cy, trackPaint);
    }

    protected void drawProgress(Canvas canvas, float from, float to, float cy) {
        progressPaint.setStrokeWidth(trackHeight);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(from, cy, to, cy, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent views from intercepting the rest of this drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // The value jumps to the touched point at once, not only on movement.
                updateProgress(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before tracking is cleared, so the final
                // onProgressChanged comes before onStopTrackingTouch; CANCEL takes the same path.
                updateProgress(valueAt(event.getX()), true);
                tracking = false;
                // Redraws even without a value change, because subclass drawing such as the value
                // label depends on the tracking flag.
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
