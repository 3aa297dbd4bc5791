/*
 * Seek bar for the filter panels that can swap the plain track for a gradient track. The base
 * onDraw calls drawTrack and drawProgress. In gradient mode drawTrack paints trackColors spread
 * evenly from end to end, and drawProgress draws nothing, so only the thumb shows the value. The
 * temperature and tint palettes are handed out as copies, meant to be passed to setTrackColors.
 */
package com.prisario.photoeditor.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * The seek bar of the filter panels. In track mode 0 it draws the plain track with the progress
 * segment; in track mode 1 it draws the whole track with a colour gradient (e.g. blue to yellow
 * for temperature) and only the thumb marks the value.
 */
public class FilterSeekBar extends SeekBar {
    public static final int MODE_PLAIN = 0;
    public static final int MODE_GRADIENT = 1;

    private static final int[] TEMPERATURE_COLORS = {0xFF2F7BFF, 0xFFFFFFFF, 0xFFFFC21A};
    private static final int[] TINT_COLORS = {0xFF2FD14A, 0xFFFFFFFF, 0xFFE33BE0};

    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults to the temperature palette, so switching to gradient mode without calling
     * setTrackColors shows that gradient.
     */
    private int[] trackColors = TEMPERATURE_COLORS;
    private int trackMode = MODE_PLAIN;

    public FilterSeekBar(Context context) {
        this(context, null);
    }

    public FilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The gradient of a colour-temperature filter: cool to warm. */
    public int[] getTemperatureColors() {
        // Returns a copy, so a caller changing the array leaves the shared static palette
        // untouched.
        return TEMPERATURE_COLORS.clone();
    }

    /** The gradient of a tint filter: green to magenta. */
    public int[] getTintColors() {
        return TINT_COLORS.clone();
    }

    /** The colours drawn along the track in {@link #MODE_GRADIENT}. */
    public void setTrackColors(int[] colors) {
        if (colors == null || colors.length < 2) {
            throw new IllegalArgumentException("a track gradient needs at least two colours");
        }
        // Copied, so later changes to the caller's array do not reach the drawn gradient; null or
        // fewer than two colours are rejected before anything changes.
        trackColors = colors.clone();
        invalidate();
    }

    /** {@link #MODE_PLAIN} or {@link #MODE_GRADIENT}. */
    public void setTrackMode(int mode) {
        // Any int is accepted; every value other than MODE_GRADIENT draws like MODE_PLAIN.
        if (trackMode != mode) {
            trackMode = mode;
            invalidate();
        }
    }

    public int getTrackMode() {
        return trackMode;
    }

    @Override
    protected void drawTrack(Canvas canvas, float left, float right, float cy) {
        if (trackMode != MODE_GRADIENT) {
            super.drawTrack(canvas, left, right, cy);
            return;
        }
        // A new shader on each draw, because left and right follow the current width and padding;
        // null positions spread the colours evenly, and CLAMP extends the end colours under the
        // round caps that reach past left and right.
        gradientPaint.setShader(new LinearGradient(left, cy, right, cy, trackColors, null, Shader.TileMode.CLAMP));
        gradientPaint.setStrokeWidth(trackHeight);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(left, cy, right, cy, gradientPaint);
    }

    @Override
    protected void drawProgress(Canvas canvas, float from, float to, float cy) {
        // In gradient mode the progress segment is skipped, so nothing covers the gradient.
        if (trackMode != MODE_GRADIENT) {
            super.drawProgress(canvas, from, to, cy);
        }
    }
}
