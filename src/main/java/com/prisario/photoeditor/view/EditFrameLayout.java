/*
 * Forwards real size changes of the layout to one listener.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells a listener when its size changes, so a child can be refitted.
 */
public class EditFrameLayout extends FrameLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    private OnSizeChangedListener onSizeChangedListener;

    public EditFrameLayout(Context context) {
        super(context);
    }

    public EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only actual changes are reported; the first layout has oldw and oldh of 0, so any
        // non-zero size is reported then.
        if (onSizeChangedListener != null && (w != oldw || h != oldh)) {
            onSizeChangedListener.onSizeChanged(w, h);
        }
    }
}
