package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour list cell showing a gradient from left to right, with rounded corners.
 */
public class ColorGradientButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int[] colors;
    private float radius;

    public ColorGradientButton(Context context) {
        this(context, null);
    }

    public ColorGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radius in dp. */
    public void setRadius(int radiusDp) {
        radius = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors == null || colors.length == 0) {
            return;
        }
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            paint.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.top, colors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
