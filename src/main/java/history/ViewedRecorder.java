/*
 * Keeps the viewed list as one newline-separated string in a preference store created on first
 * use. Each record reads the string, rebuilds the list with the new path first, and writes it
 * back. All of this is synchronized on the class, so two records in this process never interleave.
 */
package history;

import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.PreferenceStore;

/**
 * Remembers which photos and videos were viewed last: the paths of up to {@link #MAX_COUNT}
 * entries, newest first. Private album entries are not recorded, so they leave no trace outside
 * the lock.
 */
public final class ViewedRecorder {

    private static final int MAX_COUNT = 50;
    private static final String PREFS_NAME = "viewed_history";
    private static final String KEY_PATHS = "paths";
    private static PreferenceStore store;

    private ViewedRecorder() {
    }

    private static synchronized PreferenceStore getStore() {
        if (store == null) {
            store = new PreferenceStore(PREFS_NAME);
        }
        return store;
    }

    /**
     * Moves entity to the front of the viewed list; null or private entities are ignored.
     */
    public static synchronized void record(ImageEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getPath()) || entity.isPrivacy()) {
            return;
        }
        String saved = getStore().getString(KEY_PATHS, "");
        List<String> paths = new ArrayList<>();
        paths.add(entity.getPath());
        if (!TextUtils.isEmpty(saved)) {
            // Saved "b, a" followed by record(a) gives "a, b". The new path stays first, its old
            // copy and any empty entries are skipped, and reading stops once 50 entries are held.
            for (String path : Arrays.asList(saved.split("\n"))) {
                if (paths.size() >= MAX_COUNT) {
                    break;
                }
                if (!path.isEmpty() && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        getStore().putString(KEY_PATHS, TextUtils.join("\n", paths));
    }
}
