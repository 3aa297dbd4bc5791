/*
 * Keeps two flags that both default to true, so the pager behaves like a plain ViewPager until
 * they are changed. scrollEnabled gates both touch entry points, so when it is false the pager
 * neither takes gestures from its children nor scrolls on its own touches. smoothScrollEnabled
 * decides whether the one-argument setCurrentItem animates.
 */
package com.prisario.photoeditor.view.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, so the editor panels change pages only through
 * their tabs, and whose page changes can be made without the scroll animation.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean scrollEnabled = true;
    private boolean smoothScrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Allows (true) or blocks swiping between pages. */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /** Whether {@link #setCurrentItem(int)} animates the page change. */
    public void setSmoothScrollEnabled(boolean enabled) {
        this.smoothScrollEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this one-argument form reads the flag; callers of the two-argument form pass their
        // own animation choice and bypass smoothScrollEnabled.
        super.setCurrentItem(item, smoothScrollEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without asking super means the pager never claims a gesture as a swipe,
        // so child views keep receiving it.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Skipping the super call stops all dragging, and returning false reports the touch as
        // unhandled to the parent.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
