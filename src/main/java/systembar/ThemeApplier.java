/*
 * A single, eagerly created instance whose setters each look up the top activity again through
 * AppContext. The calls in one chain can therefore reach different windows if the top activity
 * changes between them. With no top activity, every setter does nothing and still returns this.
 */
package systembar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import common.AppContext;

/**
 * Paints theme colours onto the window of the top activity: its background, status and navigation
 * bars, and the toolbar with its title. Each setter returns this, so a theme is applied in one
 * chain.
 */
public class ThemeApplier {

    private static final ThemeApplier instance = new ThemeApplier();

    private ThemeApplier() {
    }

    public static ThemeApplier getInstance() {
        return instance;
    }

    public ThemeApplier setBackground(Drawable background) {
        Window window = topWindow();
        if (window != null) {
            window.setBackgroundDrawable(background);
        }
        return this;
    }

    public ThemeApplier setStatusBarColor(int color) {
        Window window = topWindow();
        if (window != null) {
            window.setStatusBarColor(color);
        }
        return this;
    }

    public ThemeApplier setNavBarColor(int color) {
        Window window = topWindow();
        if (window != null) {
            window.setNavigationBarColor(color);
        }
        return this;
    }

    /** Colours the background of the window's first toolbar. */
    public ThemeApplier setToolbarColor(int color) {
        // The toolbar is searched for again on each call; nothing is cached.
        Toolbar toolbar = topToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        return this;
    }

    /** Colours the title and subtitle of the window's first toolbar. */
    public ThemeApplier setTextColor(int color) {
        Toolbar toolbar = topToolbar();
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
            toolbar.setSubtitleTextColor(color);
        }
        return this;
    }

    private static Window topWindow() {
        Activity activity = AppContext.getInstance().getTopActivity();
        return activity == null ? null : activity.getWindow();
    }

    private static Toolbar topToolbar() {
        Window window = topWindow();
        return window == null ? null : findToolbar(window.getDecorView());
    }

    private static Toolbar findToolbar(View view) {
        // The search is depth-first in child order, and a view is checked before its children, so
        // a toolbar higher in the tree or earlier among its siblings wins.
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        // A leaf view that is not a toolbar ends its branch here.
        return null;
    }
}
