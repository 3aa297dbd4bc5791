/*
 * Gives the navigation bar height: on API 30 and later, the bottom system-bar inset of the
 * laid-out window, and otherwise the platform's configured dimension.
 */
package app.player;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Size of the system navigation bar, so player controls can sit above it.
 */
public final class BottomBarUtil {
    private BottomBarUtil() {
    }

    /**
     * Height of the navigation bar in pixels: the window's current inset when the window is laid
     * out, else the system's configured height; 0 when there is none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        // getInsets(int) exists only from API 30; insets are also null until the decor view is
        // attached, which falls back as well.
        if (insets != null && Build.VERSION.SDK_INT >= 30) {
            Insets bars = insets.getInsets(WindowInsets.Type.navigationBars());
            // Only the bottom edge counts, so a bar placed at the side gives 0.
            return bars.bottom;
        }
        Resources resources = activity.getResources();
        // Looked up by name in the android package; a missing dimen gives id 0 and a height of 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
