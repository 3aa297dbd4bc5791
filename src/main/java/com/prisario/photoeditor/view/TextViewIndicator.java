/*
 * Draws a short bar under the text while selected and dims the label to half opacity while not
 * selected.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A label that draws a short bar under its text while selected, to mark which part of a list
 * is in view.
 */
public class TextViewIndicator extends AppCompatTextView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextViewIndicator(Context context) {
        this(context, null);
    }

    public TextViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        // The bar is 2dp thick with round ends.
        barPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection is shown twice: full opacity here and the bar in onDraw.
        setAlpha(selected ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The bar takes the current text colour, so it follows state-based text colours.
            barPaint.setColor(getCurrentTextColor());
            // The stroke is centred on y, so raising it by the stroke width keeps the whole bar
            // inside the view.
            float y = getHeight() - barPaint.getStrokeWidth();
            // The bar is a third of the view width, centred.
            float half = getWidth() / 6f;
            canvas.drawLine(getWidth() / 2f - half, y, getWidth() / 2f + half, y, barPaint);
        }
    }
}
