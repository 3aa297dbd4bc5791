/*
 * Paints a rounded rectangle filled with a gradient built from a colour array. Type, orientation,
 * radius and colours are stored by setters that invalidate, and onDraw builds a fresh shader for
 * the current bounds on every pass, so a resize needs no extra call.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import gradient.GradientShaders;

/**
 * A colour list cell showing a gradient (linear by default, left to right), with rounded corners.
 */
public class ColorGradientButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int[] colors;
    private float radius;
    private int gradientType;
    /**
     * Starts at 2, which setOrientation describes as left to right.
     */
    private int orientation = 2;

    public ColorGradientButton(Context context) {
        this(context, null);
    }

    public ColorGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radius in dp. */
    public void setRadius(int radiusDp) {
        // The dp value is turned into pixels when set; 8dp at density 2.5 is 20 px.
        radius = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /** 0 linear, 1 radial, 2 sweep. */
    public void setGradientType(int gradientType) {
        this.gradientType = gradientType;
        invalidate();
    }

    /** Direction of a linear gradient in 45 degree steps from top-to-bottom; 2 is left-to-right. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No colours means nothing is drawn, not even the background shape.
        if (colors == null || colors.length == 0) {
            return;
        }
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // A single colour is painted flat instead of being passed to GradientShaders.
        if (colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            // The shader is sized to the padded rect, so the gradient spans the visible shape
            // rather than the whole view.
            paint.setShader(GradientShaders.create(gradientType, orientation, colors, rect));
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
