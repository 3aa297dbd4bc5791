/*
 * Keeps a static, show-ordered list of open dialogs with their activity and tag, so code elsewhere
 * can find one by tag or close the latest one, those of one activity, or all of them. Entries are
 * added when a dialog is shown and removed by remove when it is dismissed, or up front by the
 * dismiss methods. Nothing synchronizes the list, so every call has to come from the main thread.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs shown through {@link DialogBuilder} and the tip dialogs, with their activity
 * and tag, so that they can be closed from outside (a timeout, a finished activity).
 * Main thread only.
 */
public final class DialogManager {

    /**
     * Ordered by add calls, so the last entry is the most recently shown dialog.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();

    private DialogManager() {
    }

    private static final class Entry {
        final Activity activity;
        final Dialog dialog;
        final String tag;

        Entry(Activity activity, Dialog dialog, String tag) {
            this.activity = activity;
            this.dialog = dialog;
            this.tag = tag;
        }
    }

    /**
     * Tracks dialog until it is dismissed.
     */
    public static void add(Activity activity, Dialog dialog, String tag) {
        ENTRIES.add(new Entry(activity, dialog, tag));
    }

    /**
     * Forgets dialog; called when it has been dismissed.
     */
    public static void remove(Dialog dialog) {
        // Walks backwards so removing an entry does not shift the ones still to check; every entry
        // for the dialog is removed, not just the first.
        for (int i = ENTRIES.size() - 1; i >= 0; i--) {
            if (ENTRIES.get(i).dialog == dialog) {
                ENTRIES.remove(i);
            }
        }
    }

    /**
     * The showing common dialog with this tag, or null.
     */
    static CommonDialog findByTag(String tag) {
        for (Entry entry : ENTRIES) {
            // The tag must be non-null. Dialogs that are tracked but not showing are passed over.
            if (tag.equals(entry.tag) && entry.dialog instanceof CommonDialog && entry.dialog.isShowing()) {
                return (CommonDialog) entry.dialog;
            }
        }
        return null;
    }

    /**
     * Closes the most recently shown dialog.
     */
    public static void dismiss() {
        if (!ENTRIES.isEmpty()) {
            // The entry is removed before closing, so the remove call from the dialog's dismiss
            // listener finds nothing left to do.
            close(ENTRIES.remove(ENTRIES.size() - 1));
        }
    }

    /**
     * Closes every dialog shown over activity.
     */
    public static void dismiss(Activity activity) {
        // Iterates a copy because entries are removed from ENTRIES inside the loop.
        for (Entry entry : new ArrayList<>(ENTRIES)) {
            if (entry.activity == activity) {
                ENTRIES.remove(entry);
                close(entry);
            }
        }
    }

    /**
     * Closes every tracked dialog.
     */
    public static void dismissAll() {
        List<Entry> entries = new ArrayList<>(ENTRIES);
        // Cleared before closing so remove calls made during dismissal see an empty list.
        ENTRIES.clear();
        for (Entry entry : entries) {
            close(entry);
        }
    }

    private static void close(Entry entry) {
        try {
            if (entry.dialog.isShowing()) {
                entry.dialog.dismiss();
            }
        } catch (RuntimeException ignored) {
            // The window of a finished activity may already be gone.
        }
    }
}
