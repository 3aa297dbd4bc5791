/*
 * Clips everything its children draw to a rounded rectangle the size of the view, rebuilding the
 * path on every draw; with no radii set, it draws normally.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are clipped to rounded corners; the radii are given as the eight
 * values of Path.addRoundRect (x and y of top-left, top-right, bottom-right, bottom-left).
 */
public class CornerFrameLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float[] cornerRadii;

    public CornerFrameLayout(Context context) {
        super(context);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadii(float[] cornerRadii) {
        // The array reference is kept as given. Path.addRoundRect reads eight values from it on
        // each draw.
        this.cornerRadii = cornerRadii;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadii == null) {
            super.dispatchDraw(canvas);
            return;
        }
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        // Restoring to the saved count removes the clip once the children are drawn, so it never
        // applies to later drawing on this canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
