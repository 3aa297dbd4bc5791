package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.FrameBean;

import app.event.FrameChangedEvent;
import app.frame.FrameUtils;
import event.EventDispatcher;

/**
 * The frame drawn over the whole freestyle canvas: a plain coloured edge for colour frames,
 * otherwise the frame's picture stretched over the view. It sits above the photos in the parent
 * view, so saving includes it. Every change is posted as a {@link FrameChangedEvent}, so frame
 * lists can mark the frame in use.
 */
public class FreestyleFrameView extends View {
    private FrameBean.Frame frame;
    private Drawable frameDrawable;
    private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FreestyleFrameView(Context context) {
        this(context, null);
    }

    public FreestyleFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgePaint.setStyle(Paint.Style.STROKE);
    }

    /** The frame shown, or null. */
    public FrameBean.Frame getFrame() {
        return frame;
    }

    /** Shows the frame; null removes it. */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        frameDrawable = frame == null || frame.getColor() != 0 ? null : FrameUtils.loadFrameDrawable(getContext(), frame);
        invalidate();
        EventDispatcher.getInstance().post(new FrameChangedEvent());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) {
            return;
        }
        if (frame.getColor() != 0) {
            float width = Math.min(getWidth(), getHeight()) / 16f;
            edgePaint.setColor(frame.getColor());
            edgePaint.setStrokeWidth(width);
            canvas.drawRect(width / 2f, width / 2f, getWidth() - width / 2f, getHeight() - width / 2f, edgePaint);
        } else if (frameDrawable != null) {
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
    }
}
