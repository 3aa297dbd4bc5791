/*
 * One shared map from path to row, guarded by the instance lock. update copies rows on the way in
 * and get copies them on the way out, so callers never hold the stored object. move and rename
 * keep a row's values while rewriting its _data column.
 */
package task;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

/**
 * Files the app itself just created, moved or renamed, with their image-table row, kept until
 * MediaStore has scanned them, so a reload in between does not drop their rows.
 */
public class MediaCache {

    private static final MediaCache instance = new MediaCache();

    private final Map<String, ContentValues> entries = new HashMap<>();

    private MediaCache() {
    }

    public static MediaCache getInstance() {
        return instance;
    }

    /** Remembers a new file whose row is written separately. */
    public synchronized void add(String path) {
        // An existing entry is left as it is, so add never wipes a row stored by update.
        if (path != null && !entries.containsKey(path)) {
            entries.put(path, new ContentValues());
        }
    }

    /** Remembers a file together with its row. */
    public synchronized void update(String path, ContentValues values) {
        if (path != null) {
            entries.put(path, values == null ? new ContentValues() : new ContentValues(values));
        }
    }

    public synchronized void remove(String path) {
        entries.remove(path);
    }

    /** The file moved: the old path is forgotten, the new one kept with the same row. */
    public synchronized void move(String fromPath, String toPath) {
        ContentValues values = entries.remove(fromPath);
        if (toPath != null) {
            // A path that was not remembered still gets an entry that holds only _data; a null
            // toPath just forgets the old path.
            ContentValues moved = values == null ? new ContentValues() : values;
            moved.put("_data", toPath);
            entries.put(toPath, moved);
        }
    }

    public void rename(String fromPath, String toPath) {
        // No lock is taken here because move takes it.
        move(fromPath, toPath);
    }

    public synchronized boolean contains(String path) {
        return entries.containsKey(path);
    }

    /** The remembered row of a path, or null. */
    public synchronized ContentValues get(String path) {
        ContentValues values = entries.get(path);
        return values == null ? null : new ContentValues(values);
    }
}
