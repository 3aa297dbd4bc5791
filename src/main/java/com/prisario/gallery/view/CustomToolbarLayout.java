/*
 * Frame that creates a single Toolbar in code, sized to the theme's action bar height, and exposes
 * it for titles, custom views and menus. setup wires the back arrow to the activity's
 * onBackPressed and tries to register the toolbar as the support action bar. setTitle writes the
 * title both to the toolbar and, when the context is an AppCompatActivity with an action bar, to
 * that bar, so the two stay in step. The remaining title and setup methods only delegate.
 */
package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Top bar of the gallery screens: a toolbar with a back arrow and a title. {@link #setup} makes it
 * the activity's action bar (so options menus show in it); the back arrow acts as the back key.
 */
public class CustomToolbarLayout extends FrameLayout {

    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        // Reads the theme's actionBarSize; when the theme does not define it, 56dp is used, e.g.
        // 56 * 3.0 = 168 px at density 3.
        TypedArray array = context.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.actionBarSize});
        int height = array.getDimensionPixelSize(0, (int) (56 * context.getResources().getDisplayMetrics().density));
        array.recycle();
        // The minimum height and the fixed layout height use the same value, so the bar is exactly
        // one action bar tall.
        toolbar.setMinimumHeight(height);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The bar's content: the toolbar with its title, custom views and menu buttons.
     */
    public View getContentView() {
        return toolbar;
    }

    /**
     * Makes the toolbar the activity's bar with the back arrow and title.
     */
    public void setup(Activity activity, String title) {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        // Set before the AppCompatActivity check, so plain activities, and those whose theme
        // already has an action bar, still get a working back arrow.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compat = (AppCompatActivity) activity;
            try {
                // Throws IllegalStateException when the window already has an action bar from its
                // theme, which the catch below absorbs.
                compat.setSupportActionBar(toolbar);
                // setSupportActionBar installs its own click handling; the arrow stays "back".
                toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
            } catch (IllegalStateException windowHasActionBar) {
                // The window theme already brings an action bar: the toolbar stays standalone.
            }
        }
        // Runs after setSupportActionBar, so the support action bar, when it was just installed,
        // receives the title too.
        setTitle(title);
    }

    /**
     * Same as {@link #setup(Activity, String)} with a string resource.
     */
    public void setup(Activity activity, int titleRes) {
        setup(activity, activity.getString(titleRes));
    }

    /**
     * Sets the shown title.
     */
    public void setTitle(String title) {
        Context context = getContext();
        // The action bar is looked up through this view's context, not the activity passed to
        // setup. A context that is not an AppCompatActivity yields null, and only the toolbar
        // title is set.
        ActionBar actionBar = context instanceof AppCompatActivity ? ((AppCompatActivity) context).getSupportActionBar() : null;
        toolbar.setTitle(title);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /** Same as {@link #setTitle(String)}. */
    public void setTitleText(String title) {
        setTitle(title);
    }

    /**
     * Sets up the bar for activity and shows title.
     */
    public void setTitle(Activity activity, String title) {
        setup(activity, title);
    }

    /**
     * Sets up the bar for activity and shows the title resource.
     */
    public void setTitleRes(Activity activity, int titleRes) {
        setup(activity, titleRes);
    }

    /**
     * Adds a view inside the toolbar (e.g. a centered title or a search field).
     */
    public void addCustomView(View view, ActionBar.LayoutParams params) {
        // The view is added to the toolbar itself, not to this frame, so it is laid out among the
        // title and menu items, with the gravity in params deciding its place.
        toolbar.addView(view, params);
    }
}
