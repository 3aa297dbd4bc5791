/*
 * Shows toasts on the main thread from any calling thread and keeps at most one visible,
 * cancelling the previous toast before the next is shown. Every public method ends in
 * showInternal, which records the text and time that the interval variant compares against. When
 * called off the main thread, it posts the display to the main looper. All state is static and
 * shared across the process.
 */
package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread. A new toast replaces the one still showing, and
 * {@link #show(Context, int, int)} drops a repeat of the same text inside the given interval.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside tasks that run on the main thread, so it needs no lock.
     */
    private static Toast current;
    /**
     * lastText and lastTime are read and written under the class lock, because callers may be on
     * any thread.
     */
    private static CharSequence lastText;
    private static long lastTime;

    private ToastUtil() {
    }

    /** Shows the string resource. */
    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getText(resId));
        }
    }

    /** Shows the text; empty text shows nothing. */
    public static void show(Context context, CharSequence text) {
        showInternal(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the string resource unless the same text was shown less than intervalMillis ago, so
     * repeated taps on a disabled action give one toast.
     */
    public static void show(Context context, int resId, int intervalMillis) {
        if (context == null) {
            return;
        }
        CharSequence text = context.getText(resId);
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the interval.
        long now = SystemClock.elapsedRealtime();
        synchronized (ToastUtil.class) {
            // Say the same text shows at 1000 ms with an interval of 1000. A repeat at 1800 ms is
            // dropped, because 800 < 1000, while a repeat at 2100 ms shows. A different text
            // always shows.
            if (TextUtils.equals(text, lastText) && now - lastTime < intervalMillis) {
                return;
            }
        }
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showTextToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        show(context, text);
    }

    /** Shows a warning (for example low storage) long enough to be read. */
    public static void showWarning(Context context, int resId) {
        if (context != null) {
            showInternal(context, context.getText(resId), Toast.LENGTH_LONG);
        }
    }

    private static void showInternal(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context lives as long as the process, so the static toast does not hold
        // on to an activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (ToastUtil.class) {
            // The time is recorded when the request is made, not when the toast actually appears.
            lastText = text;
            lastTime = SystemClock.elapsedRealtime();
        }
        Runnable task = () -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(appContext, text, duration);
            current.show();
        };
        // On the main thread the toast is shown at once instead of being posted, so it keeps its
        // order with the caller's own code.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
