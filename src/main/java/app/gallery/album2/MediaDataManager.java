/*
 * Mirrors MediaStore's photo and video rows into the app's own SQLite image table, through a
 * singleton with one daemon loader thread. Each load request goes through a synchronized start: it
 * either queues the load loop or marks one more pass as pending, so any number of requests during
 * a run collapse into a single extra pass. Each pass queries MediaStore, then updates or inserts
 * rows by file path inside one transaction with the app-owned columns stripped, and deletes rows
 * whose files are gone. It then releases the callbacks that were waiting for the first load and
 * posts the loaded event.
 */
package app.gallery.album2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gallery.util.Config;
import common.FileUtils;
import event.DataChangeEvent;
import event.EventBus;
import imageset.ImageSetManager;
import common.AppContext;
import task.MediaCache;

/**
 * Loads the device's photos and videos from MediaStore into the gallery's image table, keeping
 * the gallery's own columns (favourite, hide, trash, label, subtitle) of rows that stay. Loads run
 * one at a time on a background thread; each finished load posts a DataChangeEvent.
 */
public class MediaDataManager {

    /** Posted type of the DataChangeEvent after a load. */
    public static final int EVENT_MEDIA_LOADED = 0;

    private static final MediaDataManager instance = new MediaDataManager();

    /**
     * The MediaStore columns read for each row; readImage looks each one up by name.
     */
    private static final String[] PROJECTION = {
            "_id", "_data", "_display_name", "_size", "datetaken", "date_modified", "date_added",
            "media_type", "bucket_display_name", "orientation", "width", "height", "duration", "mime_type"
    };

    /**
     * A single thread makes loads, and the callbacks queued with execute, run strictly in order.
     * The thread is a daemon, so it does not keep the process alive on its own.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "media-loader");
        t.setDaemon(true);
        return t;
    });
    private final List<Runnable> readyCallbacks = new ArrayList<>();
    /**
     * loaded turns true after the first finished pass and is never reset. loading and pending are
     * only changed under this object's lock.
     */
    private volatile boolean loaded;
    private volatile boolean loading;
    private volatile boolean pending;

    private MediaDataManager() {
    }

    public static MediaDataManager getInstance() {
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads once; later calls do nothing when the data is already there. */
    public void loadData() {
        // loaded becomes true only after a pass finishes, so a call made during the first load
        // still reaches startLoad and folds into a pending pass.
        if (!loaded) {
            startLoad();
        }
    }

    /**
     * Loads again even when data is already there: the first full load from the welcome screen,
     * a pull-to-refresh, a change reported by MediaStore or made by the app itself (move, copy,
     * delete), or the app coming back to the foreground.
     */
    public void refresh() {
        startLoad();
    }

    /**
     * Loads again and runs the callback on the loader thread once that load has finished: loads
     * run one after another on the one loader thread, so the callback queued behind it waits.
     */
    public void refresh(Runnable callback) {
        startLoad();
        // The callback is queued behind the loop task. If a load was already running, startLoad
        // only set pending, and that extra pass runs inside the same loop task, so the callback
        // still waits for it.
        executor.execute(callback);
    }

    /**
     * Runs the callback on the loader thread after the first load finished (at once when it
     * already has).
     */
    public void runWhenLoaded(Runnable callback) {
        // The check and the add share a lock with the loop's release, so a callback cannot be
        // added after the loop has copied the list and then be missed.
        synchronized (readyCallbacks) {
            if (!loaded) {
                readyCallbacks.add(callback);
                return;
            }
        }
        // Once the data is loaded, the callback runs right here on the caller's thread, not on the
        // loader thread.
        callback.run();
    }

    /**
     * A load asked for while one runs is folded into one more load after it.
     */
    private synchronized void startLoad() {
        // For example, three refreshes during one pass leave pending true only once, which gives
        // exactly one more pass.
        if (loading) {
            pending = true;
            return;
        }
        loading = true;
        executor.execute(this::loadLoop);
    }

    private void loadLoop() {
        while (true) {
            try {
                syncFromMediaStore();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            List<Runnable> callbacks;
            synchronized (readyCallbacks) {
                // loaded is set under the callback lock, so runWhenLoaded either sees it true or
                // gets its callback into this copy.
                loaded = true;
                callbacks = new ArrayList<>(readyCallbacks);
                readyCallbacks.clear();
            }
            // The callbacks run outside the lock, on the loader thread.
            for (Runnable r : callbacks) {
                r.run();
            }
            EventBus.getDefault().post(DataChangeEvent.of(EVENT_MEDIA_LOADED));
            // Stopping is decided under the same lock as startLoad. A request arriving now either
            // sees loading true and sets pending, which this check catches, or sees it false and
            // starts a new task.
            synchronized (this) {
                if (!pending) {
                    loading = false;
                    return;
                }
                pending = false;
            }
        }
    }

    /**
     * Reads every photo and video row of MediaStore, writes them into the image table and drops
     * the rows whose files are gone.
     */
    private void syncFromMediaStore() {
        Context context = AppContext.getInstance().getContext();
        // Without a context the pass does nothing, yet the loop still counts it as a finished
        // load.
        if (context == null) {
            return;
        }
        List<ImageEntity> images = queryMediaStore(context.getContentResolver());
        Set<String> seen = new HashSet<>();
        SQLiteDatabase db = MediaDatabase.getInstance().getWritableDatabase();
        // One transaction covers all the updates, inserts and deletes, so a failure before
        // setTransactionSuccessful rolls the whole pass back.
        db.beginTransaction();
        try {
            for (ImageEntity image : images) {
                // The trash and the private albums keep their files in the hidden folder.
                if (FileUtils.isHiddenFile(image.getPath()) && ImageSetManager.getInstance().contains(image.getPath())) {
                    continue;
                }
                // Paths recorded here are kept out of the deletion step below.
                seen.add(image.getPath());
                ContentValues values = getValues(image);
                // Keep the gallery's own columns: only the MediaStore columns are overwritten.
                values.remove("_id");
                values.remove("collect_time");
                values.remove("exclude_time");
                values.remove("delete_time_new");
                values.remove("label");
                values.remove("subtitle_path");
                values.remove("address");
                values.remove("full_address");
                // The file path is the match key. update returns the number of rows changed, and 0
                // means the path is new, so the row is inserted.
                if (db.update("image", values, "_data = ?", new String[]{image.getPath()}) == 0) {
                    db.insert("image", null, values);
                }
            }
            List<String> gone = new ArrayList<>();
            // Only rows with a delete time of 0 (not in the trash) can be removed.
            Cursor cursor = db.query("image", new String[]{"_data"}, "delete_time_new = 0", null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // With "Include all files" off again, the files of hidden folders go as well.
                    if (!seen.contains(path) && !MediaCache.getInstance().contains(path)
                            && (!new File(path).exists() || (!Config.includeOtherFiles && FileUtils.isHiddenFile(path)))) {
                        gone.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
            // The deletes run after the cursor is closed, not while iterating it.
            for (String path : gone) {
                db.delete("image", "_data = ?", new String[]{path});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<ImageEntity> queryMediaStore(ContentResolver resolver) {
        List<ImageEntity> result = new ArrayList<>();
        // The Files table covers every kind of file, so the media_type filter keeps only images
        // (1) and videos (3), newest modified first.
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            // "Include all files" (all-files access) also lists the photos and videos that the media
            // scanner does not count as media, those of hidden folders: they are known by their type.
            cursor = Config.includeOtherFiles
                    ? resolver.query(uri, PROJECTION, "media_type in (?, ?) OR mime_type LIKE ? OR mime_type LIKE ?",
                            new String[]{"1", "3", "image/%", "video/%"}, "date_modified DESC")
                    : resolver.query(uri, PROJECTION, "media_type in (?, ?)", new String[]{"1", "3"}, "date_modified DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    readImage(cursor, entity);
                    // Rows without a file path are skipped, because the table is keyed by path.
                    if (entity.getPath() != null) {
                        result.add(entity);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so the pass fails before the transaction
            // begins and the table stays untouched.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Fills the entity from the current row of a MediaStore cursor; missing columns are left at
     * their defaults. MediaStore dates are seconds (modified, added) and milliseconds (taken).
     * The bucket id is the hash of the lower-cased parent folder, as in the image table.
     */
    public static void readImage(Cursor cursor, ImageEntity entity) {
        entity.setMediaId(getLong(cursor, "_id"));
        String path = getString(cursor, "_data");
        entity.setPath(path);
        entity.setDisplayName(getString(cursor, "_display_name"));
        entity.setSize(getLong(cursor, "_size"));
        // Seconds are scaled to milliseconds: for example, 1,000 becomes 1,000,000.
        long modified = getLong(cursor, "date_modified") * 1000L;
        entity.setLastModified(modified);
        entity.setDateAdded(getLong(cursor, "date_added") * 1000L);
        long taken = getLong(cursor, "datetaken");
        // A missing or zero datetaken falls back to the modified time.
        entity.setDateTaken(taken > 0 ? taken : modified);
        int mediaType = (int) getLong(cursor, "media_type");
        String mimeType = getString(cursor, "mime_type");
        // A video MIME type counts as video even when media_type says otherwise, which matters for
        // rows found only through the MIME clause.
        boolean video = mediaType == ImageEntity.MEDIA_TYPE_VIDEO || (mimeType != null && mimeType.startsWith("video/"));
        entity.setMediaType(video ? ImageEntity.MEDIA_TYPE_VIDEO : ImageEntity.MEDIA_TYPE_IMAGE);
        entity.setOrientation((int) getLong(cursor, "orientation"));
        entity.setWidth((int) getLong(cursor, "width"));
        entity.setHeight((int) getLong(cursor, "height"));
        entity.setDuration(getLong(cursor, "duration"));
        if (path != null) {
            File parent = new File(path).getParentFile();
            if (parent != null) {
                // Lower-casing gives folders that differ only in case one id: /x/DCIM/a.jpg and
                // /x/dcim/b.jpg share a bucket id.
                entity.setBucketId(parent.getAbsolutePath().toLowerCase().hashCode());
                String bucketName = getString(cursor, "bucket_display_name");
                // Falls back to the folder's own name when MediaStore gives none.
                entity.setBucketName(bucketName != null ? bucketName : parent.getName());
            }
        }
    }

    /**
     * The image-table row of an entity, keyed by the table's column names.
     */
    public static ContentValues getValues(ImageEntity entity) {
        ContentValues values = new ContentValues();
        // The values include _id and the gallery's own columns; syncFromMediaStore strips those
        // before writing.
        values.put("_id", entity.getId());
        values.put("media_id", entity.getMediaId());
        values.put("_data", entity.getPath());
        values.put("_size", entity.getSize());
        values.put("_time", entity.getDateTaken());
        values.put("last_modify", entity.getLastModified());
        values.put("longitude", entity.getLongitude());
        values.put("latitude", entity.getLatitude());
        values.put("address", entity.getLocation());
        values.put("full_address", entity.getFullAddress());
        values.put("media_type", entity.getMediaType());
        values.put("bucket_id", entity.getBucketId());
        values.put("bucket_name", entity.getBucketName());
        values.put("orientation", entity.getOrientation());
        values.put("collect_time", entity.getCollectTime());
        values.put("exclude_time", entity.getExcludeTime());
        values.put("delete_time_new", entity.getDeleteTime());
        values.put("width", entity.getWidth());
        values.put("height", entity.getHeight());
        values.put("duration", entity.getDuration());
        values.put("subtitle_path", entity.getSubtitlePath());
        values.put("label", entity.getLabel());
        return values;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing or NULL column reads as 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column reads as null.
        return index < 0 ? null : cursor.getString(index);
    }
}
