package feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.resources.R;
import data.DataSource;

/**
 * User feedback: opens a message to the developers (through the user's own mail or messaging
 * app, with the app and device versions filled in) and keeps the count of unread replies, which
 * the settings screen shows as a badge.
 */
public final class FeedbackManager {

    private static final String PREFS = "feedback";
    private static final String KEY_UNREAD = "unread_count";
    private static final FeedbackManager INSTANCE = new FeedbackManager();

    /** Held weakly, so a closed settings screen is not kept alive. */
    private final List<WeakReference<DataSource.DataListener>> listeners = new ArrayList<>();
    private Context appContext;

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a listener told when the unread count changes; a listener is added once.
     */
    public void addListener(DataSource.DataListener listener) {
        if (listener instanceof Context) {
            appContext = ((Context) listener).getApplicationContext();
        }
        for (WeakReference<DataSource.DataListener> reference : listeners) {
            if (reference.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Replies not read yet.
     */
    public int getUnreadCount() {
        return appContext == null ? 0 : prefs(appContext).getInt(KEY_UNREAD, 0);
    }

    /**
     * Opens the feedback message; opening it counts as reading the replies.
     */
    public void open(Activity activity) {
        appContext = activity.getApplicationContext();
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "?";
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.baseui_feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n---\n" + activity.getPackageName() + " " + version
                + "\nAndroid " + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")");
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.baseui_feedback_chooser)));
        } catch (ActivityNotFoundException ignored) {
            // No app can send text; nothing opens.
        }
        if (getUnreadCount() != 0) {
            prefs(activity).edit().putInt(KEY_UNREAD, 0).apply();
            for (WeakReference<DataSource.DataListener> reference : new ArrayList<>(listeners)) {
                DataSource.DataListener listener = reference.get();
                if (listener == null) {
                    listeners.remove(reference);
                } else {
                    listener.onDataChanged();
                }
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
