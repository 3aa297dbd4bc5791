/*
 * Tints the image with the theme accent colour whenever it is selected or its theme-colour flag is
 * on, and clears the tint otherwise. A single linked view mirrors this view's selected state and
 * visibility; setSelected, setVisibility and setLinkedView each push the current values onto it.
 * The many setters that only forward to setLinkedView, setSelected or setThemeColorEnabled let
 * callers use whichever name they know.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Check mark or radio drawn in the theme's accent color while selected or highlighted. A linked
 * view (the circle or layer behind the mark) follows its selected state and visibility.
 */
public class ColorImageView extends AppCompatImageView {

    private View linkedView;
    private boolean themeColorEnabled;

    public ColorImageView(Context context) {
        super(context);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Links the view that follows this check's state; null unlinks.
     */
    public void setLinkedView(View view) {
        linkedView = view;
        // Pushes the current state at once, so a view linked after selection already matches.
        syncLinkedView();
    }

    /** Same as {@link #setLinkedView(View)}. */
    public void attachView(View view) {
        setLinkedView(view);
    }

    /** Same as {@link #setLinkedView(View)}. */
    public void setBackgroundView(View view) {
        setLinkedView(view);
    }

    /** Same as {@link #setLinkedView(View)}. */
    public void setFrameView(View view) {
        setLinkedView(view);
    }

    /** Same as {@link #setLinkedView(View)}. */
    public void setMaskView(View view) {
        setLinkedView(view);
    }

    /** Same as {@link #setSelected(boolean)}. */
    public void setCheckedState(boolean checked) {
        setSelected(checked);
    }

    /**
     * Draws the mark in the accent color even when not selected (the chosen radio option).
     */
    public void setThemeColorEnabled(boolean enabled) {
        themeColorEnabled = enabled;
        updateTint();
    }

    /** Same as {@link #setThemeColorEnabled(boolean)}. */
    public void setHighlighted(boolean highlighted) {
        setThemeColorEnabled(highlighted);
    }

    /** Same as {@link #setThemeColorEnabled(boolean)}. */
    public void updateState(boolean checked) {
        setThemeColorEnabled(checked);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The tint is recomputed only after super stores the state, because updateTint reads
        // isSelected().
        updateTint();
        syncLinkedView();
    }

    private void updateTint() {
        if (isSelected() || themeColorEnabled) {
            // SRC_IN keeps the drawable's alpha shape and replaces its colours, so the mark keeps
            // its outline but is drawn in the accent colour.
            setColorFilter(accentColor(), PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        syncLinkedView();
    }

    private void syncLinkedView() {
        if (linkedView != null) {
            linkedView.setSelected(isSelected());
            // Visibility is copied as is, so hiding this view with GONE also takes the linked view
            // out of layout.
            linkedView.setVisibility(getVisibility());
        }
    }

    private int accentColor() {
        // Looks the accent up in the current theme on every tint change. The fallback colour is
        // used when the theme does not define the attribute. The array is recycled in finally even
        // if reading fails.
        TypedArray array = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return array.getColor(0, 0xFF02865F);
        } finally {
            array.recycle();
        }
    }
}
