/*
 * Controls an activity window's status bar: full-screen layout, bar colour, icon appearance
 * through the insets controller, and sizing a placeholder view to the status bar inset.
 * isLightColor picks the icon colour here and in StatusBarUtil. After applyFullScreen the content
 * starts at the top edge, and applyInset sizes a view to fill the strip behind the status bar.
 */
package common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Status bar colour and icon appearance, full-screen layout, and the status bar placeholder view
 * that takes the height of the status bar.
 */
public class WindowUtil {

    private WindowUtil() {
    }

    /** Lays the content out under the status and navigation bars, with a clear status bar. */
    public static void applyFullScreen(Activity activity) {
        Window window = activity.getWindow();
        // With false, the content lays out under the system bars and the decor no longer pads for
        // them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Colours the status bar and picks dark icons for a colour that is light. */
    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity, isLightColor(color), color);
    }

    /**
     * Colours the status bar; lightBar true draws dark icons (for a light bar), false light icons.
     */
    public static void setStatusBarColor(Activity activity, boolean lightBar, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        controller(activity).setAppearanceLightStatusBars(lightBar);
    }

    /**
     * Picks the status bar icons for the theme: light icons over a dark theme, dark icons over a
     * light one.
     */
    public static void setLightStatusBar(Activity activity, boolean darkTheme) {
        // The value is inverted because a light status bar appearance means dark icons, which suit
        // a light theme.
        controller(activity).setAppearanceLightStatusBars(!darkTheme);
    }

    /**
     * Gives a status bar placeholder view the height of the status bar, now and whenever the
     * window insets change.
     */
    public static void applyInset(final View statusBar) {
        // The listener returns the insets unchanged, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(statusBar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            setHeight(v, bars.top);
            return insets;
        });
        // getRootWindowInsets is null until the view is attached to a window; until then only the
        // listener sets the height.
        WindowInsetsCompat current = ViewCompat.getRootWindowInsets(statusBar);
        if (current != null) {
            setHeight(statusBar, current.getInsets(WindowInsetsCompat.Type.statusBars()).top);
        }
        // Asks for a new inset pass, so the listener runs even if the insets were dispatched
        // before it was set.
        ViewCompat.requestApplyInsets(statusBar);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // An unchanged height is skipped to avoid a needless layout pass, and a view without
        // layout params is left alone.
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    private static WindowInsetsControllerCompat controller(Activity activity) {
        Window window = activity.getWindow();
        return WindowCompat.getInsetsController(window, window.getDecorView());
    }

    /** True when the colour's perceived brightness is above the middle. */
    static boolean isLightColor(int color) {
        // Mostly transparent colours count as dark, so Color.TRANSPARENT gives false and light
        // icons.
        if (Color.alpha(color) < 0x80) {
            return false;
        }
        // Weighted brightness runs from 0 to 255. White gives 255 (light), mid grey 128 gives 128
        // (dark), and pure green 0xFF00FF00 gives about 149.7 (dark).
        double luma = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luma > 160;
    }
}
