/*
 * Turns drawing on and off with a flag the owner sets, instead of always drawing. Without
 * setBitmap, DrawView sizes its layer to the view.
 */
package com.prisario.photoeditor.view.draw;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Doodle layer laid over an editor's canvas (collage, template, freestyle): a transparent
 * drawing the size of the view, with no picture of its own. It takes touches only while its
 * doodle panel is open; otherwise they pass through to the canvas below. applyDrawing keeps the
 * lines when the panel closes with Done.
 */
public class DrawBlankView extends DrawView {
    /**
     * Starts false, so touches pass through to the canvas below until setDrawEnabled(true) is
     * called.
     */
    private boolean drawEnabled;

    public DrawBlankView(Context context) {
        super(context);
    }

    public DrawBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    @Override
    protected boolean isDrawEnabled() {
        return drawEnabled;
    }
}
