/*
 * Extends the image view so that, after the picture is drawn stretched over the whole view, the
 * selected frame drawable is stretched over the same bounds and painted on top. setFrame loads the
 * drawable once through FrameUtils and keeps it, and onDraw only sizes and draws it.
 */
package com.prisario.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.entity.FrameBean;

import app.frame.FrameUtils;

/**
 * Shows the picture stretched to the view (the editor sizes the view to the picture's aspect)
 * with the chosen frame drawn over its whole area.
 */
public class FrameView extends AppCompatImageView {
    private FrameBean.Frame frame;
    private Drawable frameDrawable;

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY ignores the picture's aspect, so picture and frame share exactly the view's
        // bounds.
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Null removes the frame.
     */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        // Loaded once here rather than on each draw.
        this.frameDrawable = frame == null ? null : FrameUtils.loadFrameDrawable(getContext(), frame);
        invalidate();
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameDrawable != null) {
            // Bounds are set on every draw so a resized view is covered without reloading.
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
    }
}
