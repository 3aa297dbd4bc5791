/*
 * Static startup hooks for the album data. init makes the database reachable and attaches a single
 * MediaStore observer, and preload starts the media load.
 */
package album;

import android.app.Application;
import android.provider.MediaStore;

import app.gallery.album2.MediaChangeObserver;
import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;

/**
 * Application-start hooks of the album data: opens the database and watches MediaStore for
 * changes, then starts the first load in the background.
 */
public class AlbumLoader {

    /**
     * Held statically so repeated init calls register no second observer; init's synchronized
     * guard covers it.
     */
    private static MediaChangeObserver observer;

    private AlbumLoader() {
    }

    /** Opens the database and registers one MediaStore observer for images and videos. */
    public static synchronized void init(Application app) {
        // The result is unused; the call is made so the database instance is reached before the
        // observer is registered.
        MediaDatabase.getInstance();
        if (observer == null) {
            observer = new MediaChangeObserver();
            // true notifies for descendant uris too, so changes to single items reach the
            // observer.
            app.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            app.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
        }
    }

    /** Starts loading the media so the first screen finds it ready. */
    public static void preload(Application app) {
        MediaDataManager.getInstance().loadData();
    }
}
