/*
 * Keeps its own checked flag for Checkable and shows it in two ways: full opacity versus half, and
 * a short bar along the bottom edge in the text colour.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Channel button of the curve editor (RGB, R, G, B): a label that shows a bar in its text colour
 * under it while checked; unchecked it is dimmed.
 */
public class ColorAdjustButton extends AppCompatTextView implements Checkable {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public ColorAdjustButton(Context context) {
        this(context, null);
    }

    public ColorAdjustButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The initial state is read from the standard android:checked attribute in the layout, and
        // is false when created from code.
        checked = attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        setAlpha(checked ? 1f : 0.5f);
    }

    @Override
    public void setChecked(boolean checked) {
        // Alpha and redraw change only on a real change, so setting the same state again does
        // nothing.
        if (this.checked != checked) {
            this.checked = checked;
            setAlpha(checked ? 1f : 0.5f);
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            barPaint.setColor(getCurrentTextColor());
            // The bar is 1/16 of the height but at least 2 pixels, so a 48-pixel view gets a
            // 3-pixel bar. It spans the middle half of the width.
            float h = Math.max(2f, getHeight() / 16f);
            canvas.drawRect(getWidth() / 4f, getHeight() - h, getWidth() * 3f / 4f, getHeight(), barPaint);
        }
    }
}
