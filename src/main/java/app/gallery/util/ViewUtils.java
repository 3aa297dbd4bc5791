/*
 * Static helpers for the gallery screens. The two click checks share per-kind timestamps across
 * all callers. The setters skip views that are null or already in the state. bindGroup fills an
 * album view. The drawable helpers read theme attributes through TypedArray and recycle it.
 */
package app.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

import java.io.File;

/**
 * View helpers of the gallery screens: click debouncing, null-safe visibility and alpha, binding
 * an album's name into empty and header views, and theme-based drawables.
 */
public class ViewUtils {

    /** Clicks closer together than this count as one. */
    private static final long FAST_CLICK_MS = 500L;
    /** Gap under which a second tap counts as a double tap. */
    private static final long DOUBLE_CLICK_MS = 800L;
    /** Name of the image cache folder inside the app's cache folder. */
    private static final String IMAGE_CACHE_DIR = "image_cache";

    /**
     * One stamp for the whole process, so an accepted click on one screen also makes a click
     * elsewhere within 500 ms count as fast.
     */
    private static long lastClickTime;
    /**
     * Kept apart from lastClickTime so the double-tap check and the fast-click check do not reset
     * each other.
     */
    private static long lastDoubleClickTime;

    private ViewUtils() {
    }

    /**
     * True when this click came less than 500 ms after the last accepted one, so the caller
     * should ignore it; an accepted click starts a new interval.
     */
    public static synchronized boolean isFastClick() {
        // Example: a click accepted at 1000 ms, a tap at 1300 ms returns true, and the stamp stays
        // at 1000. A tap at 1500 ms is 500, which is not below the limit, so it is accepted and
        // the stamp moves to 1500. Rejected taps never move the stamp.
        long now = SystemClock.elapsedRealtime();
        // Only a tap shortly after the last one counts; a clock that restarted (now before the
        // last tap) does not.
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Like {@link #isFastClick()} with the longer double-tap gap of 800 ms. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Same rule with 800 ms. Accepted at 2000, taps at 2700 are fast and taps at 2800 are
        // accepted.
        if (lastDoubleClickTime != 0 && now >= lastDoubleClickTime && now - lastDoubleClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        lastDoubleClickTime = now;
        return false;
    }

    public static void setAlpha(View view, float alpha) {
        // Only calls the setter when the value differs, which avoids redundant invalidation.
        if (view != null && view.getAlpha() != alpha) {
            view.setAlpha(alpha);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** Shows the album's name in the empty view and keeps the album as the view's tag. */
    public static void setupEmptyView(View emptyView, GroupEntity group) {
        bindGroup(emptyView, group);
    }

    /** Hides the keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            // With nothing focused, the decor view still gives the window token that
            // hideSoftInputFromWindow needs.
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /** A flat progress bar drawable: a faint track and the theme's accent colour as progress. */
    public static Drawable createProgressDrawable(Context context) {
        // The literal colour is used when the theme does not set colorAccent.
        int accent = themeColor(context, android.R.attr.colorAccent, 0xFF02865F);
        // A 2 dp corner radius in pixels: density 3 gives 6 px.
        float radius = 2f * context.getResources().getDisplayMetrics().density;
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(radius);
        // The track is the accent hue at alpha 0x33, about 20% opacity.
        track.setColor(Color.argb(0x33, Color.red(accent), Color.green(accent), Color.blue(accent)));
        GradientDrawable bar = new GradientDrawable();
        bar.setCornerRadius(radius);
        bar.setColor(accent);
        // ClipDrawable shows a part of the bar from the start edge according to its level, from 0
        // to 10000, which ProgressBar sets from the progress.
        ClipDrawable progress = new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, progress});
        // ProgressBar finds its layers by these ids. Without them the clip layer would not follow
        // the progress.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /** The window background of the context's theme, or its background colour. */
    public static Drawable getBackgroundDrawable(Context context) {
        // windowBackground may be a drawable or a colour, and getDrawable returns either as a
        // Drawable or null.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        try {
            Drawable drawable = a.getDrawable(0);
            if (drawable != null) {
                return drawable;
            }
        } finally {
            // Recycled in finally, so this happens on both the early return and the fall-through.
            a.recycle();
        }
        return new ColorDrawable(themeColor(context, android.R.attr.colorBackground, Color.WHITE));
    }

    /** The folder the image loader caches decoded thumbnails in; created when missing. */
    public static File getDiskCache(Context context) {
        // Inside the app's cache folder, which the system may clear when storage runs low.
        File dir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the folder is returned even if creating it
            // failed.
            dir.mkdirs();
        }
        return dir;
    }

    private static void bindGroup(View view, GroupEntity group) {
        if (view == null) {
            return;
        }
        // Set even when group is null, which replaces any earlier tag.
        view.setTag(group);
        // A missing or empty name leaves whatever text the view already shows.
        if (group == null || TextUtils.isEmpty(group.getBucketName())) {
            return;
        }
        TextView title = findTextView(view);
        if (title != null) {
            title.setText(group.getBucketName());
        }
    }

    /**
     * Depth-first: the view itself if it is a TextView, otherwise the first TextView found in
     * child order.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // Returns the fallback when the theme does not define the attribute.
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
