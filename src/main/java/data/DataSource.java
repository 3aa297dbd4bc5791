/*
 * Keeps a static list of observers that screens add themselves to; notifyDataChanged calls each
 * one on the caller's thread.
 */
package data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered screens that a data set they show (such as the feedback count) changed.
 */
public class DataSource {

    /**
     * Copy-on-write lets listeners be added or removed, even from inside onDataChanged, while a
     * notification is iterating.
     */
    private static final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public interface DataListener {
        void onDataChanged();
    }

    public static void addListener(DataListener listener) {
        // Duplicates are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    public static void notifyDataChanged() {
        for (DataListener listener : listeners) {
            listener.onDataChanged();
        }
    }
}
