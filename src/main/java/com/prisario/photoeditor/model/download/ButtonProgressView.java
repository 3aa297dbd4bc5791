/*
 * Draws a rounded button that doubles as a download progress bar, driven by setState and
 * setProgress. Both methods update the shared state and progress fields and then invalidate.
 * onDraw reads those fields to choose the background, the width of the filled part and the label.
 * setProgress only moves the button to loading or done; going back to idle takes an explicit
 * setState, which also clears progress.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.resources.R;

/**
 * The download button of a material group: state 0 shows "Download"; from the first progress
 * report it fills from left to right with the percentage as its label (state 1), and at 100 it
 * shows "Downloaded" (state 2).
 */
public class ButtonProgressView extends View {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private int state = STATE_IDLE;
    private float progress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 20 * density;
        trackPaint.setColor(0xFF3D3D3D);
        fillPaint.setColor(0xFF2979FF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (state == STATE_IDLE) {
            // Only the idle state clears progress. Setting loading or done keeps the last value,
            // which still sets the fill width.
            progress = 0;
        }
        invalidate();
    }

    /** Progress in percent; any report switches to the loading state, 100 or more to done. */
    public void setProgress(float percent) {
        // Clamped to 0–100. For example, 120 becomes 100 and switches to done, while 0 still
        // switches to loading.
        progress = Math.max(0f, Math.min(100f, percent));
        state = progress >= 100f ? STATE_DONE : STATE_LOADING;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        boolean idle = state == STATE_IDLE;
        canvas.drawRoundRect(rect, radius, radius, idle ? fillPaint : trackPaint);
        if (!idle) {
            canvas.save();
            // The fill is the whole rounded shape clipped to the progress fraction, so its left
            // corners stay round. At 40 on a 200px-wide button, only the first 80px are filled.
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.restore();
        }
        String label;
        if (state == STATE_IDLE) {
            label = getContext().getString(R.string.sticker_download);
        } else if (state == STATE_DONE) {
            label = getContext().getString(R.string.sticker_downloaded);
        } else {
            // Rounded to a whole number, so 42.6 shows "43%".
            label = Math.round(progress) + "%";
        }
        // ascent is negative, so subtracting the mean of descent and ascent puts the text's
        // vertical middle on the button's centre line.
        float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(label, rect.centerX(), y, textPaint);
    }
}
