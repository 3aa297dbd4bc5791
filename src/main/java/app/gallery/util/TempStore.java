/*
 * Passes objects between screens through one static map guarded by the class lock: put stores or
 * clears, and fetch reads or takes.
 */
package app.gallery.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands data that is too large or not parcelable (image lists, selectors) from one screen to the
 * next. The caller puts it under a key before starting the activity; the started activity fetches
 * it. Only the process memory holds it, so after process death a fetch returns null.
 */
public final class TempStore {

    /**
     * Lives as long as the process. An entry stays until put with null or fetch with remove set,
     * so a value read without remove keeps its object referenced.
     */
    private static final Map<String, Object> STORE = new HashMap<>();

    private TempStore() {
    }

    /** Keeps value under key, replacing what was there; a null value clears the key. */
    public static synchronized void put(String key, Object value) {
        if (value == null) {
            STORE.remove(key);
        } else {
            STORE.put(key, value);
        }
    }

    /**
     * The value kept under key, or null. With remove set the value is taken out, so a second
     * fetch returns null.
     */
    public static synchronized Object fetch(String key, boolean remove) {
        // With remove false the entry stays, and later fetches return the same object.
        return remove ? STORE.remove(key) : STORE.get(key);
    }
}
