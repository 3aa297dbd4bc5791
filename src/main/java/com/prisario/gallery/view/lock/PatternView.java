/*
 * Turns one-finger touches on a square 3x3 grid of dots into a pattern string and draws it.
 * onTouchEvent resets the selection on finger down, adds dots through hitDot as the finger moves,
 * and on lift hands getPattern to the listener. The selected list, the drawing flag and the error
 * flag are shared state that onDraw reads to paint lines and dots. clear, clearLater and setError
 * let the owner show a result and reset the grid; a new touch always cancels a pending delayed
 * clear.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 dot grid on which a pattern is drawn with one finger. The pattern is read as the dots'
 * numbers in drawing order, "1" to "9" row by row; a dot passed over between two others is
 * taken in too.
 */
public class PatternView extends View {

    /** Told when the finger is lifted after touching at least one dot. */
    public interface OnPatternListener {
        /**
         * Called only on ACTION_UP, and only when at least one dot was selected, so the string is
         * never empty.
         */
        void onPatternDone(String pattern);
    }

    private static final int NORMAL_COLOR = 0xFF9E9E9E;
    private static final int ACTIVE_COLOR = 0xFF2196F3;
    private static final int ERROR_COLOR = 0xFFE53935;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot indexes 0 to 8 in drawing order, row by row; each appears at most once because hitDot
     * skips selected dots and addMiddleDot checks before adding.
     */
    private final List<Integer> selected = new ArrayList<>();
    private OnPatternListener patternListener;
    private float touchX;
    private float touchY;
    /**
     * True from ACTION_DOWN until the finger lifts or the gesture is cancelled; while true, onDraw
     * adds a line from the last dot to the finger.
     */
    private boolean drawing;
    private boolean error;

    /**
     * One shared instance, so removeCallbacks can cancel exactly the clear that clearLater posted.
     */
    private final Runnable clearRunnable = this::clear;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.patternListener = listener;
    }

    /** The drawn dots as digits, e.g. "1235". */
    public String getPattern() {
        StringBuilder builder = new StringBuilder();
        for (int index : selected) {
            // Indexes are 0-based, so selected [0, 1, 2, 4] gives "1235".
            builder.append(index + 1);
        }
        return builder.toString();
    }

    public void clear() {
        // Also cancels a pending clearLater, so a delayed clear cannot fire after a manual one.
        removeCallbacks(clearRunnable);
        selected.clear();
        drawing = false;
        error = false;
        invalidate();
    }

    /** Clears after delay milliseconds, unless a new pattern is started before. */
    public void clearLater(long delay) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delay);
    }

    /** Shows the drawn pattern in the error colour until the next clear or touch. */
    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always square, with the smaller of the two resolved sides, so the dot
        // centres computed from width and height form an even grid.
        int preferred = Math.round(260 * getResources().getDisplayMetrics().density);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while a pattern is being
                // drawn.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Starting a new pattern cancels a delayed clear, which would otherwise wipe the
                // new pattern.
                removeCallbacks(clearRunnable);
                selected.clear();
                error = false;
                drawing = true;
                hitDot(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    hitDot(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A touch that never came near a dot reports nothing.
                if (!selected.isEmpty() && patternListener != null) {
                    patternListener.onPatternDone(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    private void hitDot(float x, float y) {
        // A dot is hit when the finger is within 30% of a cell from its centre; with a width of
        // 300, cells are 100 wide and the hit radius is 30.
        float cell = getWidth() / 3f;
        for (int i = 0; i < 9; i++) {
            if (selected.contains(i)) {
                continue;
            }
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (Math.hypot(dx, dy) < cell * 0.3f) {
                // The middle dot is added before i, so the order stays from, middle, to.
                if (!selected.isEmpty()) {
                    addMiddleDot(selected.get(selected.size() - 1), i);
                }
                selected.add(i);
                return;
            }
        }
    }

    /** Takes in the dot halfway between from and to when the line passes over it. */
    private void addMiddleDot(int from, int to) {
        // A dot lies halfway only when both the row sum and the column sum are even; from 0 to 8
        // gives sums 2 and 2, so middle is 1 * 3 + 1 = 4, while from 0 to 5 has row sum 1 and
        // takes nothing in.
        int rowSum = from / 3 + to / 3;
        int colSum = from % 3 + to % 3;
        if (rowSum % 2 == 0 && colSum % 2 == 0) {
            int middle = rowSum / 2 * 3 + colSum / 2;
            if (middle != from && middle != to && !selected.contains(middle)) {
                selected.add(middle);
            }
        }
    }

    private float centerX(int index) {
        // Column is index % 3; with a width of 300, dot 5 sits at 100 * 2.5 = 250.
        return getWidth() / 3f * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return getHeight() / 3f * (index / 3 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The error colour replaces the active colour on both the lines and the selected dots.
        int activeColor = error ? ERROR_COLOR : ACTIVE_COLOR;
        linePaint.setColor(activeColor);
        // Lines are drawn before the dots so the dots cover the line ends.
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        // Dot radius is 8% of a cell and 1.6 times that when selected; a width of 300 gives 8 and
        // 12.8.
        float radius = getWidth() / 3f * 0.08f;
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            dotPaint.setColor(on ? activeColor : NORMAL_COLOR);
            canvas.drawCircle(centerX(i), centerY(i), on ? radius * 1.6f : radius, dotPaint);
        }
    }
}
