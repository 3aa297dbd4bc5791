/*
 * Configures an activity window's status bar in one of two ways. apply colours the bar from the
 * theme and picks the icon colour through WindowUtil.isLightColor, while makeTransparent clears
 * the bar and lets the content extend beneath it. Both first clear the translucent flag and enable
 * system bar background drawing, which setStatusBarColor needs before it takes effect.
 */
package common;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

/**
 * Status bar setup of the screens: the theme's colour, or transparent with the content drawn
 * under it, and the icon colour that suits it.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Standard setup of a screen: the status bar takes the theme's status bar colour, with dark
     * icons when that colour is light. The content stays below the status bar.
     */
    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The window's current colour is the fallback when the theme does not define
        // statusBarColor.
        int color = themeColor(activity, android.R.attr.statusBarColor, window.getStatusBarColor());
        window.setStatusBarColor(color);
        // The icons follow the resolved colour, so a white bar gets dark icons and a dark bar gets
        // light ones.
        setLightMode(activity, WindowUtil.isLightColor(color));
    }

    /** Clears the status bar colour and lets the content draw under it. */
    public static void makeTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // With false, the decor stops padding for the system bars and the content starts at the
        // top edge; views must then leave room themselves, for example with WindowUtil.applyInset.
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    /** light true draws dark status bar icons (for a light background), false light icons. */
    public static void setLightMode(Activity activity, boolean light) {
        Window window = activity.getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    private static int themeColor(Activity activity, int attr, int fallback) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // A TypedArray must be recycled after use, and the finally block does so even when
            // getColor throws.
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
