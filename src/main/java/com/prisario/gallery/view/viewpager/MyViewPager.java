/*
 * When scrollable is false, the pager turns off both intercepting and handling of touches, so it
 * neither starts nor continues a page swipe and children still get the touches. setCurrentItem
 * still changes pages.
 */
package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off, e.g. while items are selected.
 * Q, c and t are the short names some screens use for setAdapter, addOnPageChangeListener and
 * getCurrentItem.
 */
public class MyViewPager extends ViewPager {

    private boolean scrollable = true;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The check short-circuits: while not scrollable, the superclass never sees the gesture at
        // all.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
