/*
 * Frame layout that hands its width spec to the standard measuring as the height spec too, so with
 * an exact width the cell comes out square and any height set in the layout is ignored.
 */
package com.prisario.photoeditor.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout that is always as tall as it is wide, for material cells whose foreground draws
 * the selection outline over the icon.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width decides; the children are measured against a square of that size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
