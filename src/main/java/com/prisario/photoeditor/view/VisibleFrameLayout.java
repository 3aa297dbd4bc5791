/*
 * Forwards visibility changes to one optional listener, so content inside the layout can react
 * when it or a hidden parent page changes visibility.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells a listener when its own visibility changes (for example when the page
 * holding it is hidden), so the content can reset itself.
 */
public class VisibleFrameLayout extends FrameLayout {

    /** Hears the new visibility: View.VISIBLE, INVISIBLE or GONE. */
    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    private VisibilityListener visibilityListener;

    public VisibleFrameLayout(Context context) {
        this(context, null);
    }

    public VisibleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A change on this layout itself is always reported; a change on an ancestor is reported
        // only while this layout is itself VISIBLE, and the listener then gets the ancestor's new
        // visibility.
        if (visibilityListener != null && (changedView == this || getVisibility() == VISIBLE)) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }
}
