/*
 * Lays out three side-by-side zones on one view and keeps the chosen colour as an HSV triple that
 * drawing and touch both use. onSizeChanged sizes the zones, onDraw paints the square for the
 * current hue plus markers at the current saturation, value and hue, and onTouchEvent rewrites hsv
 * from the finger position. Every change from a touch redraws and reports the colour through the
 * listener at once, so a drag sends a stream of colours. setColor changes hsv without redrawing,
 * so refresh must follow it.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Free colour picker of the doodle panel: a saturation/brightness square, a hue strip beside it
 * and a swatch of the picked colour at the end. Dragging in the square or the strip reports the
 * colour through onSizeSelected; tapping the swatch closes the picker (hideColorPicker).
 */
public class ColorPickerView extends View {

    public interface ColorPickerListener {
        /** A colour was picked. */
        void onSizeSelected(int color);

        void hideColorPicker();
    }

    /**
     * Hue stops from top to bottom of the strip; onDraw and onTouchEvent map hue to y as hsv[0] /
     * 360 of the strip height, so the stops and the marker line up.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees, then saturation and value in 0..1; it starts at hue 0 with full saturation
     * and value.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF swatchRect = new RectF();
    private ColorPickerListener listener;
    /**
     * Zone hit by ACTION_DOWN: 1 square, 2 hue strip, 3 swatch, 0 none; it is kept for the whole
     * gesture, so a drag that leaves its zone keeps editing it.
     */
    private int touchArea;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3f);
        markPaint.setColor(Color.WHITE);
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        // Only hsv changes here; nothing is redrawn until refresh is called.
        Color.colorToHSV(color, hsv);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /** Redraws after setColor. */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With w=400 and h=80 the gap is 10, the square spans 0..80, the strip 90..110 and the
        // swatch 120..400.
        float gap = h / 8f;
        float side = h;
        // The square is at most h wide and at most 60% of the width, so on a narrow view it
        // becomes a rectangle.
        squareRect.set(0, 0, Math.min(side, w * 0.6f), h);
        hueRect.set(squareRect.right + gap, 0, squareRect.right + gap + h / 4f, h);
        swatchRect.set(hueRect.right + gap, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (squareRect.isEmpty()) {
            return;
        }
        // The square is tinted with the pure hue at full saturation and value, whatever the
        // current saturation and value are.
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying white-to-hue across by white-to-black down gives white at the top-left, the
        // pure hue at the top-right and black along the bottom.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, paint);
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);
        paint.setColor(getColor());
        canvas.drawRect(swatchRect, paint);
        // The ring sits where saturation is along x and value rises upward, the inverse of the
        // mapping in onTouchEvent.
        float x = squareRect.left + hsv[1] * squareRect.width();
        float y = squareRect.top + (1f - hsv[2]) * squareRect.height();
        canvas.drawCircle(x, y, 8f, markPaint);
        float hy = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawLine(hueRect.left, hy, hueRect.right, hy, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The zone is decided only on ACTION_DOWN; touches that start in a gap get 0 and
            // change nothing.
            touchArea = squareRect.contains(x, y) ? 1 : hueRect.contains(x, y) ? 2 : swatchRect.contains(x, y) ? 3 : 0;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (touchArea == 1) {
                    hsv[1] = clamp((x - squareRect.left) / squareRect.width());
                    // y is inverted so the top of the square is full brightness; a touch above or
                    // below is clamped to the edge.
                    hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
                    pick();
                } else if (touchArea == 2) {
                    // The strip height maps to 0..359.9 degrees, so the bottom edge gives 359.9
                    // rather than 360.
                    hsv[0] = clamp((y - hueRect.top) / hueRect.height()) * 359.9f;
                    pick();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The picker closes only if the finger went down and came up inside the swatch.
                if (touchArea == 3 && swatchRect.contains(x, y) && listener != null) {
                    listener.hideColorPicker();
                }
                return true;
            default:
                // Every event is consumed so the view keeps getting the rest of the gesture.
                return true;
        }
    }

    /**
     * Redraws and reports the new colour on every down and move inside an active zone.
     */
    private void pick() {
        invalidate();
        if (listener != null) {
            listener.onSizeSelected(getColor());
        }
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
