/*
 * Draws a frame over the whole view. setFrame picks a drawable once: a transparent rectangle
 * stroked with the frame's colour, or a drawable loaded for the frame. onDraw sizes the stroke and
 * the bounds to the current view size. Every setFrame, including one that clears the frame, posts
 * a FrameChangedEvent.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.FrameBean;

import app.event.FrameChangedEvent;
import app.frame.FrameUtils;
import event.EventDispatcher;

/**
 * The frame drawn over the whole collage: a plain coloured edge for colour frames, otherwise the
 * frame's picture stretched over the view. It sits above the collage in its parent, so a save of
 * the parent includes it. Every change is posted as a {@link FrameChangedEvent}, so frame lists
 * can mark the frame in use.
 */
public class CollageFrameView extends View {
    private FrameBean.Frame frame;
    private Drawable frameDrawable;

    public CollageFrameView(Context context) {
        this(context, null);
    }

    public CollageFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The frame shown, or null. */
    public FrameBean.Frame getFrame() {
        return frame;
    }

    /** Shows the frame; null removes it. */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        if (frame == null) {
            // Clearing both fields makes onDraw return early, so nothing is drawn.
            frameDrawable = null;
        } else if (frame.getColor() != 0) {
            // The fill colour is 0, so the middle stays see-through and only the stroke added in
            // onDraw shows.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(0);
            frameDrawable = drawable;
        } else {
            frameDrawable = FrameUtils.loadFrameDrawable(getContext(), frame);
        }
        invalidate();
        // Posted even when the frame is null or unchanged, so listeners also hear removals.
        EventDispatcher.getInstance().post(new FrameChangedEvent());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also skips drawing when no drawable was obtained for the frame.
        if (frame == null || frameDrawable == null) {
            return;
        }
        // The stroke is set at each draw so it follows the current size: a 1080x1350 view gets
        // 1080 / 16 = 67 px.
        if (frameDrawable instanceof GradientDrawable && frame.getColor() != 0) {
            ((GradientDrawable) frameDrawable).setStroke(Math.min(getWidth(), getHeight()) / 16, frame.getColor());
        }
        frameDrawable.setBounds(0, 0, getWidth(), getHeight());
        frameDrawable.draw(canvas);
    }
}
