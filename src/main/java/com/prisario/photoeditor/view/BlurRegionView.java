/*
 * Draws nothing until show() is called, and nothing again after hide(). setMode and setBlurRegion
 * only store values and request a redraw. Positions are kept in relative units and turned into
 * pixels in onDraw, so the outline follows the view's current size.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Outline of the area a blur tool keeps sharp, shown while the user drags or pinches. The
 * centre is given as fractions of the view's width and height and the radius as a fraction of its
 * shorter side. Mode 0 draws a circle (radial and motion blur), mode 1 a horizontal band whose
 * half-height is the radius (gaussian blur).
 */
public class BlurRegionView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float radius = 0.3f;
    private boolean shown;

    public BlurRegionView(Context context) {
        this(context, null);
    }

    public BlurRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xCCFFFFFF);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setBlurRegion(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        invalidate();
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown) {
            return;
        }
        float cx = centerX * getWidth();
        float cy = centerY * getHeight();
        // For a 1080×720 view with the defaults, the centre is (540, 360) and r is 0.3 × 720 =
        // 216.
        float r = radius * Math.min(getWidth(), getHeight());
        // Any mode other than 1 falls back to the circle. Mode 1 ignores the horizontal centre and
        // draws full-width lines at cy − r and cy + r, which are 144 and 576 in the example.
        if (mode == 1) {
            canvas.drawLine(0, cy - r, getWidth(), cy - r, paint);
            canvas.drawLine(0, cy + r, getWidth(), cy + r, paint);
        } else {
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
