/*
 * All six methods give the same result; the five aliases delegate to dp2px.
 */
package util;

import android.content.Context;

/**
 * dp to pixel conversion with the context's display density, rounded to the nearest pixel.
 * A positive dp value never gives 0 pixels.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        int rounded = Math.round(px);
        // Example: 0.3 dp at density 1.5 is 0.45 px, which rounds to 0, so 1 is returned. Zero and
        // negative dp keep their rounded value, so -0.2 dp at density 1 gives 0.
        if (rounded == 0 && dp > 0) {
            return 1;
        }
        return rounded;
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
