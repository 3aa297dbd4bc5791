/*
 * Image view that measures with the width spec in both directions and then forces the measured
 * height to the measured width, so the result is square whatever the image's own aspect ratio.
 */
package com.prisario.photoeditor.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that is always as tall as it is wide, for thumbnail cells in grids.
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width decides; the height follows it.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // Overriding after super keeps the square even when super's measuring did not produce one.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
