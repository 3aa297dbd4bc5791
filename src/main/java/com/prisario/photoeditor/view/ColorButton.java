/*
 * Draws one swatch of a colour list straight onto the canvas, choosing among four looks by state
 * and two outlines by shape. Every setter stores its value and invalidates, and onDraw rebuilds
 * the picture from those fields alone, so the setters can be called in any order. The style-1 ring
 * is drawn first and shrinks the area every state then paints into.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * One cell of a colour list. State 0 shows "no colour" (a slash), 1 the colour picker (a colour
 * wheel, with the picked colour in its middle once one is set), 2 "transparent" (a checkerboard)
 * and 3 a plain colour. Shape 0 is a rounded square, 1 a circle; button style 1 draws the colour
 * inset inside a white ring.
 */
public class ColorButton extends View {
    public static final int STATE_NONE = 0;
    public static final int STATE_PICKER = 1;
    public static final int STATE_TRANSPARENT = 2;
    public static final int STATE_COLOR = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Pixels per dp, kept so the corner radius, ring width and slash stroke scale with the screen.
     */
    private final float density;
    /**
     * Starts as a plain colour; a state outside 0..3 also falls through to the plain-colour branch
     * of onDraw.
     */
    private int state = STATE_COLOR;
    private int color;
    /**
     * Only consulted in the picker state, where it decides whether the inner dot is drawn.
     */
    private boolean picked;
    private int shape;
    private int buttonStyle;

    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /** Sets the colour; picked marks a colour chosen with the picker (shown inside the wheel). */
    public void setColor(int color, boolean picked) {
        this.color = color;
        this.picked = picked;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    public void setButtonStyle(int buttonStyle) {
        this.buttonStyle = buttonStyle;
        invalidate();
    }

    /**
     * Shape 1 is drawn as an oval; any other value gives a square with 4dp rounded corners.
     */
    private void drawShape(Canvas canvas, RectF r) {
        if (shape == 1) {
            canvas.drawOval(r, paint);
        } else {
            float radius = 4 * density;
            canvas.drawRoundRect(r, radius, radius, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style 1 leaves a 3dp white ring; at density 3 the colour starts 9 px inside the edge.
        float inset = buttonStyle == 1 ? 3 * density : 0;
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Padding can leave no area on a small view; drawing then stops before any shape is made.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // The paint is shared by all states, so the shader and fill style are reset before each
        // draw.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // The white ring is the full-size shape; shrinking rect afterwards makes every state draw
        // inside it.
        if (buttonStyle == 1) {
            paint.setColor(Color.WHITE);
            drawShape(canvas, rect);
            rect.inset(inset, inset);
        }
        switch (state) {
            case STATE_NONE:
                // The slash runs from bottom-left to top-right with a 20% margin; on a 40 px
                // square it goes from (8,32) to (32,8).
                paint.setColor(0xFFEEEEEE);
                drawShape(canvas, rect);
                paint.setColor(0xFFE53935);
                paint.setStrokeWidth(2 * density);
                canvas.drawLine(rect.left + rect.width() * 0.2f, rect.bottom - rect.height() * 0.2f,
                        rect.right - rect.width() * 0.2f, rect.top + rect.height() * 0.2f, paint);
                break;
            case STATE_PICKER:
                paint.setShader(new SweepGradient(rect.centerX(), rect.centerY(),
                        new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
                drawShape(canvas, rect);
                paint.setShader(null);
                // A colour of 0 counts as "nothing picked", so the plain wheel is shown even when
                // picked is true.
                if (picked && color != 0) {
                    RectF inner = new RectF(rect);
                    // Insetting by a quarter on each side leaves an inner shape half the size of
                    // the wheel, centred on it.
                    inner.inset(rect.width() * 0.25f, rect.height() * 0.25f);
                    paint.setColor(color);
                    drawShape(canvas, inner);
                }
                break;
            case STATE_TRANSPARENT:
                paint.setColor(Color.WHITE);
                drawShape(canvas, rect);
                paint.setColor(0xFFBDBDBD);
                // Cells are a quarter of the width on both axes, so they stay square, and clipRect
                // keeps any overflow on a non-square rect inside it.
                float cell = rect.width() / 4f;
                canvas.save();
                canvas.clipRect(rect);
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        // Cells with an even i+j are painted grey and the rest keep the white
                        // fill, which gives the alternating checkerboard.
                        if ((i + j) % 2 == 0) {
                            canvas.drawRect(rect.left + i * cell, rect.top + j * cell, rect.left + (i + 1) * cell, rect.top + (j + 1) * cell, paint);
                        }
                    }
                }
                canvas.restore();
                break;
            default:
                paint.setColor(color);
                drawShape(canvas, rect);
                break;
        }
    }
}
