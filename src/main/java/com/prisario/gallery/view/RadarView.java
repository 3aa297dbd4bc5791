/*
 * Draws three concentric rings and a filled circle with a sweep gradient that is rotated by angle
 * on every frame. start posts tick on the animation timer. Each tick advances the angle,
 * invalidates and posts itself again, until running is cleared by stop or by detaching.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar animation shown while the gallery scans for duplicate or large files: rings with a
 * sweeping beam that turns between {@link #start()} and {@link #stop()}.
 */
public class RadarView extends View {

    private static final float DEGREES_PER_FRAME = 4f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Four degrees per frame make one full turn every 90 frames; the modulo keeps angle
            // within 0..360.
            angle = (angle + DEGREES_PER_FRAME) % 360f;
            invalidate();
            // Posting itself again is the loop. The running check at the top makes a tick that
            // still arrives after stop do nothing.
            postOnAnimation(this);
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x802196F3);
    }

    public void start() {
        // A second start would begin a second tick chain and double the turning speed, so it
        // returns early.
        if (running) {
            return;
        }
        running = true;
        postOnAnimation(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient's centre depends on the size, so the shader is rebuilt on every size
        // change; before the first one, beamPaint has no shader.
        beamPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, 0xCC2196F3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the outer ring's stroke inside the view. The rings
        // sit at one, two and three thirds of this radius.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        canvas.save();
        // Rotating the canvas rather than the shader turns the gradient's bright edge around the
        // centre, and save/restore keeps the rotation off any later drawing.
        canvas.rotate(angle, cx, cy);
        canvas.drawCircle(cx, cy, radius, beamPaint);
        canvas.restore();
    }
}
