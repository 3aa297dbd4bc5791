/*
 * Watches the touch events passing through the frame. The listener is called once per gesture,
 * when the finger has moved horizontally farther than the system touch slop from where it went
 * down. Every event is then passed on unchanged to super, so the pager still scrolls.
 */
package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame around the preview pager that notices when the user starts sliding between pictures by
 * hand, so a running slideshow can pause. It only watches; the touches still reach the pager.
 */
public class SlideTouchLayout extends FrameLayout {

    /** Told when a finger starts sliding over the preview. */
    public interface OnSlideStartListener {
        void onSlideStart();
    }

    private OnSlideStartListener slideStartListener;
    private final int touchSlop;
    private float downX;
    private boolean slideReported;

    public SlideTouchLayout(Context context) {
        this(context, null);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideStartListener(OnSlideStartListener listener) {
        this.slideStartListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // A new gesture resets the flag, so each drag reports at most once however far it
                // goes.
                slideReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts. With a slop of 16 px, a move from x=100 to
                // x=117 reports, while vertical movement never does.
                if (!slideReported && Math.abs(ev.getX() - downX) > touchSlop) {
                    slideReported = true;
                    if (slideStartListener != null) {
                        slideStartListener.onSlideStart();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
