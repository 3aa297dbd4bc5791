/*
 * Static helpers only, with nothing cached between calls; each one reads the resources of the
 * context passed in.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size and orientation queries, read from the context's current resources so they follow
 * rotation and multi-window changes.
 */
public class DeviceUtil {

    /** Smallest width in dp from which a device counts as a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private DeviceUtil() {
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** The screen height when held upright: the longer side. */
    public static int getPortraitHeight(Context context) {
        DisplayMetrics dm = metrics(context);
        // Example: a 1080 x 2340 screen gives 2340 whether held upright or sideways.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** The screen height when held sideways: the shorter side. */
    public static int getLandscapeHeight(Context context) {
        DisplayMetrics dm = metrics(context);
        // The same 1080 x 2340 screen gives 1080 in both orientations.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        // A null configuration, or an undefined or square orientation, counts as not landscape.
        return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True when the shortest side is at least 600 dp, whatever the orientation. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /** True for screens of the large or xlarge size class. */
    public static boolean isLargeScreen(Context context) {
        // Masking keeps only the size class. The size constants rise from small to xlarge, so >=
        // LARGE takes both large and xlarge, and an undefined size fails.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True when the current width is at least 600 dp, as on a tablet or a phone held sideways. */
    public static boolean isWideScreen(Context context) {
        // Unlike isTablet, this follows rotation. A phone 411 dp wide upright and 800 dp wide
        // sideways is wide only when sideways, and never a tablet.
        return context.getResources().getConfiguration().screenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
