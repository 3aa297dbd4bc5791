/*
 * Stores and moves the app's hidden and trashed media in a private SQLite database. Reads go
 * through queryItems, which maps rows to ImageEntity with readItem, newest date_taken first;
 * writes build rows with itemValues and replace them by path. Moves into and out of the private
 * area first move the file with moveFile, and only then change the set's rows, the gallery table,
 * MediaStore and the media cache, so a failed file move leaves every record as it was. Album rows
 * hold display settings only; an item's album is its label column.
 */
package imageset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.gallery.album2.MediaDatabase;
import app.gallery.util.MediaUtils;
import common.AppContext;
import storage.PathUtils;
import storage.StorageUtils;
import task.MediaCache;

/**
 * The image set: the files the gallery keeps out of the public gallery. Private items live in the
 * hidden folder (see {@link StorageUtils}) and remember their original path; their private album
 * is their label. Items with a delete time are in the trash. The set keeps one row per file in
 * imageset.db, and one row per private album (its sort key, cover and image sort settings).
 * Every value goes into SQL as a bound argument.
 */
public class ImageSetManager {

    private static final String TABLE_ITEM = "item";
    private static final String TABLE_ALBUM = "privacy_album";

    /**
     * Order of the selected columns; readItem reads them by position, so both must change
     * together.
     */
    private static final String ITEM_COLUMNS = "path, original_path, label, delete_time, encrypt_time, media_type, "
            + "size, date_taken, last_modified, date_added, width, height, orientation, duration, bucket_id, "
            + "bucket_name, collect_time, subtitle_path, address, full_address, longitude, latitude";

    /**
     * Declared volatile so the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile ImageSetManager instance;

    private final SetDbHelper helper;

    private ImageSetManager(Context context) {
        helper = new SetDbHelper(context);
    }

    /**
     * Built lazily from the app context; only callers arriving before the instance exists take the
     * lock.
     */
    public static ImageSetManager getInstance() {
        if (instance == null) {
            synchronized (ImageSetManager.class) {
                if (instance == null) {
                    instance = new ImageSetManager(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Opens imageset.db with the item table (one row per kept file) and the private album table.
     */
    private static class SetDbHelper extends SQLiteOpenHelper {

        SetDbHelper(Context context) {
            super(context, "imageset.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Rows are keyed by the file's current path, so a file has at most one row. A
            // delete_time of 0, the default, means the item is not in the trash.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ITEM + " ( path TEXT PRIMARY KEY, original_path TEXT, "
                    + "label TEXT, delete_time INTEGER DEFAULT 0, encrypt_time INTEGER DEFAULT 0, media_type INTEGER DEFAULT 1, "
                    + "size INTEGER DEFAULT 0, date_taken INTEGER DEFAULT 0, last_modified INTEGER DEFAULT 0, "
                    + "date_added INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, "
                    + "orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, bucket_id INTEGER DEFAULT 0, "
                    + "bucket_name TEXT, collect_time INTEGER DEFAULT 0, subtitle_path TEXT, address TEXT, "
                    + "full_address TEXT, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0)");
            // Albums are keyed by name. The default sort of 9999 places albums without a saved
            // order after ordered ones, and create_time breaks ties.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUM + " ( name TEXT PRIMARY KEY, sort INTEGER DEFAULT 9999, "
                    + "image_sort_type INTEGER DEFAULT 0, image_sort_desc INTEGER DEFAULT 0, cover_path TEXT, "
                    + "create_time INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // CREATE TABLE IF NOT EXISTS leaves existing tables and rows as they are, so an
            // upgrade only adds tables that are missing.
            onCreate(db);
        }
    }

    // ---------------------------------------------------------------- rows

    private static ImageEntity readItem(Cursor c) {
        // Indexes 0 to 21 follow ITEM_COLUMNS; the address column fills location.
        ImageEntity e = new ImageEntity();
        e.setPath(c.getString(0));
        e.setOriginalPath(c.getString(1));
        e.setLabel(c.getString(2));
        e.setDeleteTime(c.getLong(3));
        e.setEncryptTime(c.getLong(4));
        e.setMediaType(c.getInt(5));
        e.setSize(c.getLong(6));
        e.setDateTaken(c.getLong(7));
        e.setLastModified(c.getLong(8));
        e.setDateAdded(c.getLong(9));
        e.setWidth(c.getInt(10));
        e.setHeight(c.getInt(11));
        e.setOrientation(c.getInt(12));
        e.setDuration(c.getLong(13));
        e.setBucketId(c.getInt(14));
        e.setBucketName(c.getString(15));
        e.setCollectTime(c.getLong(16));
        e.setSubtitlePath(c.getString(17));
        e.setLocation(c.getString(18));
        e.setFullAddress(c.getString(19));
        e.setLongitude(c.getDouble(20));
        e.setLatitude(c.getDouble(21));
        return e;
    }

    /**
     * Inverse of readItem, keyed by column name. Every column is written, so a replace sets the
     * whole row from the entity.
     */
    private static ContentValues itemValues(ImageEntity e) {
        ContentValues v = new ContentValues();
        v.put("path", e.getPath());
        v.put("original_path", e.getOriginalPath());
        v.put("label", e.getLabel());
        v.put("delete_time", e.getDeleteTime());
        v.put("encrypt_time", e.getEncryptTime());
        v.put("media_type", e.getMediaType());
        v.put("size", e.getSize());
        v.put("date_taken", e.getDateTaken());
        v.put("last_modified", e.getLastModified());
        v.put("date_added", e.getDateAdded());
        v.put("width", e.getWidth());
        v.put("height", e.getHeight());
        v.put("orientation", e.getOrientation());
        v.put("duration", e.getDuration());
        v.put("bucket_id", e.getBucketId());
        v.put("bucket_name", e.getBucketName());
        v.put("collect_time", e.getCollectTime());
        v.put("subtitle_path", e.getSubtitlePath());
        v.put("address", e.getLocation());
        v.put("full_address", e.getFullAddress());
        v.put("longitude", e.getLongitude());
        v.put("latitude", e.getLatitude());
        return v;
    }

    /**
     * where only ever holds fixed fragments from this class, and values arrive in args as bound
     * parameters. Every result lists the newest date_taken first.
     */
    private ArrayList<ImageEntity> queryItems(String where, String[] args) {
        ArrayList<ImageEntity> result = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + ITEM_COLUMNS + " FROM " + TABLE_ITEM
                + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + " ORDER BY date_taken DESC", args);
        try {
            while (c.moveToNext()) {
                result.add(readItem(c));
            }
        } finally {
            // Closed in finally, so an exception while reading a row does not leak the cursor.
            c.close();
        }
        return result;
    }

    /**
     * A null path gives null without querying; path is the key, so at most one row matches.
     */
    private ImageEntity findItem(String path) {
        if (path == null) {
            return null;
        }
        List<ImageEntity> rows = queryItems("path = ?", new String[]{path});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** True when the file at path is kept by the set. */
    public boolean contains(String path) {
        return findItem(path) != null;
    }

    // ---------------------------------------------------------------- reads

    /** The items in the trash, newest first. */
    public List<ImageEntity> getImages() {
        // A non-zero delete_time marks trash, so this returns trashed items only.
        return queryItems("delete_time > 0", null);
    }

    /**
     * The private items (trash left out); with includeGallery the public gallery's photos and
     * videos follow them, for screens that pick what goes into a private album.
     */
    public List<ImageEntity> getImages(boolean includeGallery) {
        // Private rows come first, newest first; the gallery's photos are appended after them, not
        // merged by date.
        List<ImageEntity> images = queryItems("delete_time = 0", null);
        if (includeGallery) {
            images.addAll(MediaDatabase.getInstance().getAllPhotos());
        }
        return images;
    }

    /** Every private item, trash left out. */
    public List<ImageEntity> getAllImages() {
        return getImages(false);
    }

    /**
     * Like {@link #getImages(boolean)}, after dropping the rows whose files are gone from disk.
     */
    public List<ImageEntity> loadImages(boolean includeGallery) {
        // Uses the writable database because rows of missing files are deleted before the list is
        // read again.
        SQLiteDatabase db = helper.getWritableDatabase();
        // Every row is checked, trash included, so a trashed item whose file is gone is forgotten
        // too.
        for (ImageEntity e : queryItems(null, null)) {
            if (!new File(e.getPath()).exists()) {
                db.delete(TABLE_ITEM, "path = ?", new String[]{e.getPath()});
            }
        }
        return getImages(includeGallery);
    }

    /** The private items of the album with that name. */
    public List<ImageEntity> getImagesByBucket(String albumName) {
        // A null name matches items whose label is the empty string. A SQL NULL label equals
        // nothing, so such items never match any name.
        return queryItems("delete_time = 0 AND label = ?", new String[]{albumName == null ? "" : albumName});
    }

    public List<ImageEntity> getImagesInBucket(String albumName) {
        return getImagesByBucket(albumName);
    }

    /** The private items of every album in the list, each album once. */
    public List<ImageEntity> getImagesOf(List<GroupEntity> groups) {
        List<ImageEntity> result = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (GroupEntity group : groups) {
            // Albums are matched by bucket name, so two groups with the same name add their items
            // only once.
            if (!names.contains(group.getBucketName())) {
                names.add(group.getBucketName());
                result.addAll(getImagesByBucket(group.getBucketName()));
            }
        }
        return result;
    }

    public List<ImageEntity> getImagesOfGroups(List<GroupEntity> groups) {
        return getImagesOf(groups);
    }

    /**
     * The private albums: every stored album and every label the items carry, with count, cover
     * (the chosen one, else the newest item), sort key, creation date and image sort settings.
     */
    public List<GroupEntity> getGroups() {
        // The LinkedHashMap keeps stored albums in sort and creation order, then appends unstored
        // labels in the order they first appear.
        Map<String, GroupEntity> byName = new LinkedHashMap<>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT name, sort, image_sort_type, image_sort_desc, cover_path, create_time FROM "
                + TABLE_ALBUM + " ORDER BY sort, create_time", null);
        try {
            while (c.moveToNext()) {
                GroupEntity g = new GroupEntity();
                g.setBucketName(c.getString(0));
                g.setSort(c.getInt(1));
                g.setImageSortType(c.getInt(2));
                g.setImageSortDesc(c.getInt(3) != 0);
                g.setCoverPath(c.getString(4));
                g.setDateTaken(c.getLong(5));
                byName.put(g.getBucketName(), g);
            }
        } finally {
            c.close();
        }
        // Items come newest first, so a label first seen here takes its newest item's date. The
        // first item counted for any album becomes its default cover.
        for (ImageEntity e : getImages(false)) {
            String label = e.getLabel();
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            GroupEntity g = byName.get(label);
            if (g == null) {
                g = new GroupEntity();
                g.setBucketName(label);
                g.setDateTaken(e.getDateTaken());
                byName.put(label, g);
            }
            if (g.getCount() == 0) {
                g.setPath(e.getPath());
            }
            g.setCount(g.getCount() + 1);
            if (e.isVideo()) {
                g.setVideoCount(g.getVideoCount() + 1);
            } else {
                g.setImageCount(g.getImageCount() + 1);
            }
            // The size sums the file sizes of every item in the album, and photos and videos are
            // counted separately above.
            g.setSize(g.getSize() + e.getSize());
        }
        // A chosen cover overrides the newest-item default. Stored albums with no items keep a
        // count of 0 and get a path only when a cover is saved.
        for (GroupEntity g : byName.values()) {
            if (!TextUtils.isEmpty(g.getCoverPath())) {
                g.setPath(g.getCoverPath());
            }
        }
        return new ArrayList<>(byName.values());
    }

    // ---------------------------------------------------------------- item writes

    /** Stores the item under its (new) path, replacing any row of that path. */
    public void update(ImageEntity image) {
        if (image == null || TextUtils.isEmpty(image.getPath())) {
            return;
        }
        // CONFLICT_REPLACE deletes any row with the same path and inserts this one. The old row is
        // overwritten in full, not merged.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_ITEM, null, itemValues(image), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateEntity(ImageEntity image) {
        update(image);
    }

    public void updateImage(ImageEntity image) {
        update(image);
    }

    /** Items a file task has just moved into the set are stored. */
    public void moveImages(List<ImageEntity> items) {
        // update calls getWritableDatabase again, which returns this same open database, so all
        // inserts commit together or none do.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ImageEntity image : items) {
                update(image);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Forgets the row of the file at path; the file itself is left alone. */
    public int remove(String path) {
        if (path == null) {
            return 0;
        }
        // Returns the number of rows deleted, which is 0 or 1 because path is the key.
        return helper.getWritableDatabase().delete(TABLE_ITEM, "path = ?", new String[]{path});
    }

    public int removeFromSet(ImageEntity image) {
        return image == null ? 0 : remove(image.getPath());
    }

    /**
     * The value goes into the entity's rotation and the row's orientation column. The result is
     * the number of rows changed, 0 when the item has no row.
     */
    public int updateRotation(ImageEntity image, int rotation) {
        image.setRotation(rotation);
        ContentValues v = new ContentValues();
        v.put("orientation", rotation);
        return helper.getWritableDatabase().update(TABLE_ITEM, v, "path = ?", new String[]{image.getPath()});
    }

    /**
     * Puts the items into the trash (trashed) or takes them out of it; the files stay where
     * they are.
     */
    public int updatePrivacy(List<ImageEntity> images, boolean trashed) {
        // Trashing stores the current wall-clock time in milliseconds, and 0 takes items out. The
        // entity is updated even when it has no row; the count tells how many rows changed.
        long time = trashed ? System.currentTimeMillis() : 0;
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ImageEntity image : images) {
            ContentValues v = new ContentValues();
            v.put("delete_time", time);
            image.setDeleteTime(time);
            count += db.update(TABLE_ITEM, v, "path = ?", new String[]{image.getPath()});
        }
        return count;
    }

    /**
     * Moves the items into the private album albumName ("" for no album). Items already in the
     * set only change album; public items move into the hidden folder, leave the gallery and
     * MediaStore, and keep their original path. True when at least one item got there.
     */
    public boolean moveToPrivacy(List<ImageEntity> images, String albumName) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        String label = albumName == null ? "" : albumName;
        Context context = AppContext.getInstance().getContext();
        boolean moved = false;
        for (ImageEntity image : images) {
            // An item the set already keeps is found by its current path and is only relabelled;
            // its file does not move.
            ImageEntity stored = findItem(image.getPath());
            if (stored != null) {
                stored.setLabel(label);
                update(stored);
                image.setLabel(label);
                moved = true;
                continue;
            }
            String originalPath = image.getPath();
            // The hidden target path comes from StorageUtils, given the original path and the
            // media kind.
            String target = StorageUtils.getPrivacyPath(context, originalPath, image.isImage() ? 1 : 3);
            // When the move fails, the item is skipped and its gallery, MediaStore and cache
            // records stay untouched.
            if (!moveFile(originalPath, target)) {
                continue;
            }
            // Only once the file is in the hidden folder is it dropped from the gallery table,
            // MediaStore and the media cache.
            MediaDatabase.getInstance().deleteImage(image);
            forgetInMediaStore(context, originalPath);
            MediaCache.getInstance().remove(originalPath);
            // originalPath is kept so restorePrivacy can put the file back. encryptTime marks when
            // the file was hidden, and a deleteTime of 0 keeps it out of the trash.
            image.setOriginalPath(originalPath);
            image.setPath(target);
            image.setLabel(label);
            image.setEncryptTime(System.currentTimeMillis());
            image.setDeleteTime(0);
            // Inserted under the hidden path, which becomes the row's key.
            update(image);
            moved = true;
        }
        return moved;
    }

    public boolean moveToPrivacyAlbum(List<ImageEntity> images, String albumName) {
        return moveToPrivacy(images, albumName);
    }

    /**
     * Moves private items into another private album (a rename moves every item); true when
     * every item was updated.
     */
    public boolean moveToAlbum(List<ImageEntity> images, String albumName) {
        // The name is trimmed, so " Trips " and "Trips" are the same album. An empty list returns
        // true. An item without a row makes the result false, while the other items are still
        // moved.
        String label = albumName == null ? "" : albumName.trim();
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean all = true;
        for (ImageEntity image : images) {
            ContentValues v = new ContentValues();
            v.put("label", label);
            if (db.update(TABLE_ITEM, v, "path = ?", new String[]{image.getPath()}) > 0) {
                image.setLabel(label);
            } else {
                all = false;
            }
        }
        return all;
    }

    /**
     * Moves private items back into the public gallery: to targetDir when given, else next to
     * their original path. Their rows go to the gallery's image table. True when at least one
     * item was restored.
     */
    public boolean restorePrivacy(List<ImageEntity> images, String targetDir) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        boolean restored = false;
        for (ImageEntity image : images) {
            String hiddenPath = image.getPath();
            // Without targetDir, StorageUtils chooses the place from the hidden and original
            // paths. With targetDir, the file goes into that folder, named after its original
            // path, or after its hidden path when no original is stored.
            String target = TextUtils.isEmpty(targetDir)
                    ? StorageUtils.getExportPath(hiddenPath, image.getOriginalPath())
                    : PathUtils.getMovedPath(TextUtils.isEmpty(image.getOriginalPath()) ? hiddenPath : image.getOriginalPath(), targetDir);
            if (!moveFile(hiddenPath, target)) {
                continue;
            }
            // The set's row is removed only after the file has moved, keyed by the hidden path the
            // row still uses.
            remove(hiddenPath);
            image.setPath(target);
            image.setOriginalPath(null);
            image.setLabel(null);
            image.setEncryptTime(0);
            image.setDeleteTime(0);
            // The bucket fields are recomputed from the new parent folder, so the gallery lists
            // the file under the folder it is now in.
            File parent = new File(target).getParentFile();
            if (parent != null) {
                image.setBucketId(MediaDatabase.bucketHash(parent.getAbsolutePath()));
                image.setBucketName(parent.getName());
            }
            // The file is then re-entered into the gallery table, the media cache and a media
            // scan.
            MediaDatabase.getInstance().insertOrUpdateImage(image);
            MediaCache.getInstance().add(target);
            MediaUtils.scanFile(target);
            restored = true;
        }
        return restored;
    }

    /**
     * Takes into the set what a scan of the hidden folders found: files (ImageEntity) that have
     * no row yet, and albums (GroupEntity). Returns how many were new.
     */
    public int processItems(List items) {
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (Object item : items) {
            if (item instanceof ImageEntity) {
                ImageEntity image = (ImageEntity) item;
                // A file is taken only when it exists and has no row yet, so rescanning the same
                // folder never adds it twice.
                if (!TextUtils.isEmpty(image.getPath()) && new File(image.getPath()).exists() && findItem(image.getPath()) == null) {
                    update(image);
                    count++;
                }
            } else if (item instanceof GroupEntity) {
                // An album counts only when its row is newly inserted.
                if (addPrivacyAlbum(((GroupEntity) item).getBucketName())) {
                    count++;
                }
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- albums

    /** Registers a private album; false when the name is empty or already stored. */
    public boolean addPrivacyAlbum(String name) {
        // Names made only of spaces are refused, and the stored name is trimmed.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("name", name.trim());
        v.put("create_time", System.currentTimeMillis());
        // With CONFLICT_IGNORE, insert returns -1 when the name already exists, which becomes
        // false.
        return helper.getWritableDatabase().insertWithOnConflict(TABLE_ALBUM, null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Forgets the stored row of a private album (its sort and cover settings); its items keep
     * their album.
     */
    public int deleteAlbum(String name) {
        if (name == null) {
            return 0;
        }
        // Trimmed like addPrivacyAlbum, so a name with spaces finds its stored row.
        return helper.getWritableDatabase().delete(TABLE_ALBUM, "name = ?", new String[]{name.trim()});
    }

    /** Saves the album's sort key, cover and image sort settings. */
    public void updateGroup(GroupEntity group) {
        if (TextUtils.isEmpty(group.getBucketName())) {
            return;
        }
        // Makes sure the row exists first, because update changes nothing when no row matches.
        addPrivacyAlbum(group.getBucketName());
        ContentValues v = new ContentValues();
        v.put("sort", group.getSort());
        v.put("image_sort_type", group.getImageSortType());
        v.put("image_sort_desc", group.isImageSortDesc() ? 1 : 0);
        v.put("cover_path", group.getCoverPath());
        helper.getWritableDatabase().update(TABLE_ALBUM, v, "name = ?", new String[]{group.getBucketName().trim()});
    }

    /** Renames the stored album row; the items were moved by {@link #moveToAlbum}. */
    public void updateGroupName(GroupEntity group, String newName) {
        String name = newName == null ? "" : newName.trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Any row already stored under the new name is removed first, so the rename cannot clash
        // on the primary key; that row's saved settings go with it.
        db.delete(TABLE_ALBUM, "name = ?", new String[]{name});
        ContentValues v = new ContentValues();
        v.put("name", name);
        // When the old name had no stored row, a fresh row with default settings is created under
        // the new name.
        if (db.update(TABLE_ALBUM, v, "name = ?", new String[]{group.getBucketName()}) == 0) {
            addPrivacyAlbum(name);
        }
        group.setBucketName(name);
    }

    /** A manual order: each album's list position becomes its sort key. */
    public void saveGroupOrder(List<GroupEntity> groups) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                GroupEntity g = groups.get(i);
                // A list of C, A, B stores sort keys 0, 1 and 2, which getGroups orders before any
                // album still at the default of 9999.
                g.setSort(i);
                // Missing rows are created first so that each update finds its album.
                addPrivacyAlbum(g.getBucketName());
                ContentValues v = new ContentValues();
                v.put("sort", i);
                db.update(TABLE_ALBUM, v, "name = ?", new String[]{g.getBucketName()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- files

    /**
     * Moves a file (rename, or copy and delete across volumes); false when the source is missing
     * or the copy fails.
     */
    private static boolean moveFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File source = new File(from);
        File target = new File(to);
        // Only a regular file is moved; a missing path or a directory gives false.
        if (!source.isFile()) {
            return false;
        }
        File parent = target.getParentFile();
        // Creates the target folder and gives false when it cannot be created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // A rename is one step; when it fails, for example across volumes, the copy below moves
        // the file instead.
        if (source.renameTo(target)) {
            return true;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A partial copy is deleted so no half-written file stays at the target.
            target.delete();
            return false;
        }
        // The copy keeps the source's modification time. The result is whether the source could
        // then be deleted.
        target.setLastModified(source.lastModified());
        return source.delete();
    }

    /** Drops the MediaStore row of a file that left the public gallery. */
    private static void forgetInMediaStore(Context context, String path) {
        if (context == null) {
            return;
        }
        try {
            // Finds the MediaStore row by the file path held in the _data column.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data = ?", new String[]{path});
        } catch (RuntimeException e) {
            // No media provider or no row: the next scan forgets the file.
        }
    }
}
