/*
 * Stores and reads the gallery's per-item and per-album data in a local SQLite database, reached
 * through one lazily created shared instance. Image reads go through queryImages, which always
 * leaves out trashed rows, can narrow by media type and hidden state, appends a caller's
 * condition, and returns rows newest first as entities built by readRow. groupWhere turns a
 * built-in album id or a folder bucket into a condition with bound arguments, and image queries,
 * hide toggles and renames all reuse it. Folder albums are built in memory by grouping image rows
 * on bucket id, then take any display names saved in the album table. Writes match image rows by
 * file path and album rows by album path, updating first and inserting only when nothing matched.
 */
package app.gallery.album2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.gallery.album.AlbumHelper;
import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import common.AppContext;

/**
 * The gallery's own database (gallery.db, schema in {@link GalleryDbHelper}): the image table
 * mirrors MediaStore plus favourite (collect_time), hidden album (exclude_time), trash
 * (delete_time_new), label and subtitle columns; the album table keeps per-album settings.
 * Every value goes into SQL as a bound argument.
 */
public class MediaDatabase {

    /** Fixed album ids used by AlbumHelper. */
    public static final int ID_CAMERA = 1;
    public static final int ID_FAVORITES = 2;
    public static final int ID_VIDEOS = 3;
    public static final int ID_COLLAGES = 4;
    public static final int ID_DOWNLOADS = 5;
    public static final int ID_SCREENSHOTS = 7;
    public static final int ID_ALL_PHOTOS = 14;

    /** Bucket id of items that belong to no folder album (the "all" album). */
    public static final int ALL_BUCKET = 0;

    /** Bucket ids are the hash of the lower-cased folder path, as in the image table. */
    public static final int cameraHash = bucketHash(AlbumHelper.cameraPath);
    public static final int screenshotHash = bucketHash(AlbumHelper.screenshotsPath);
    public static final int downloadHash = bucketHash(AlbumHelper.downloadsPath);
    /** The pictures folder, and the collages folder that took its place; one album for both. */
    public static final int firstFolderHash = bucketHash(AlbumHelper.picturesPath);
    public static final int secondFolderHash = bucketHash(AlbumHelper.collagesPath);
    /**
     * Second screenshots folder; groupWhere folds it into the screenshots album together with
     * screenshotHash.
     */
    private static final int pictureScreenshotHash = bucketHash(AlbumHelper.pictureScreenshotsPath);

    /**
     * readRow reads these columns by position, so their order here is the index order it uses;
     * adding or moving a column means changing both.
     */
    private static final String IMAGE_COLUMNS = "_id, media_id, _data, _size, _time, last_modify, longitude, latitude, "
            + "address, full_address, media_type, bucket_id, bucket_name, orientation, collect_time, exclude_time, "
            + "delete_time_new, width, height, duration, subtitle_path, label";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MediaDatabase instance;

    private final GalleryDbHelper helper;

    private MediaDatabase(Context context) {
        helper = new GalleryDbHelper(context);
    }

    public static MediaDatabase getInstance() {
        // The first check skips the lock once the instance exists; the second check, under the
        // lock, stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (MediaDatabase.class) {
                if (instance == null) {
                    // Takes the context from AppContext rather than from a caller, so getInstance
                    // needs no argument.
                    instance = new MediaDatabase(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Null gives 0, the same value as ALL_BUCKET. Lower-casing first makes paths that differ only
     * in case share one id, so "/DCIM/Camera" and "/dcim/camera" hash alike.
     */
    public static int bucketHash(String folder) {
        return folder == null ? 0 : folder.toLowerCase().hashCode();
    }

    /**
     * Package-private access to the shared helper's writable database, the same one every write
     * method here uses.
     */
    SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    // ---------------------------------------------------------------- image rows

    private static ImageEntity readRow(Cursor c) {
        // Fields are filled by column index, so the cursor must select IMAGE_COLUMNS in that
        // order; a query with other columns or another order would fill the wrong fields.
        ImageEntity e = new ImageEntity();
        e.setId(c.getLong(0));
        e.setMediaId(c.getLong(1));
        e.setPath(c.getString(2));
        e.setSize(c.getLong(3));
        e.setDateTaken(c.getLong(4));
        e.setLastModified(c.getLong(5));
        e.setLongitude(c.getDouble(6));
        e.setLatitude(c.getDouble(7));
        e.setLocation(c.getString(8));
        e.setFullAddress(c.getString(9));
        e.setMediaType(c.getInt(10));
        e.setBucketId(c.getInt(11));
        e.setBucketName(c.getString(12));
        e.setOrientation(c.getInt(13));
        e.setCollectTime(c.getLong(14));
        e.setExcludeTime(c.getLong(15));
        e.setDeleteTime(c.getLong(16));
        e.setWidth(c.getInt(17));
        e.setHeight(c.getInt(18));
        e.setDuration(c.getLong(19));
        e.setSubtitlePath(c.getString(20));
        e.setLabel(c.getString(21));
        return e;
    }

    /**
     * Rows of the image table that are not in the trash, matching the extra condition; hidden
     * albums are left out unless "show hidden" is on or includeHidden is set.
     */
    private ArrayList<ImageEntity> queryImages(String where, List<String> args, int type, boolean includeHidden) {
        // Trashed rows, where delete_time_new is non-zero, are never returned by any reader built
        // on this method.
        StringBuilder sql = new StringBuilder("SELECT ").append(IMAGE_COLUMNS).append(" FROM image WHERE delete_time_new = 0");
        List<String> all = new ArrayList<>();
        // Any other type, such as TYPE_ALL, adds no media filter. The type value is compared
        // directly with media_type, so the photo and video constants are also the stored values.
        if (type == Config.TYPE_PHOTO || type == Config.TYPE_VIDEO) {
            sql.append(" AND media_type = ?");
            all.add(String.valueOf(type));
        }
        // Hidden rows are dropped only when neither the caller nor the global Config.showHidden
        // flag asks for them.
        if (!includeHidden && !Config.showHidden) {
            sql.append(" AND exclude_time = 0");
        }
        if (!TextUtils.isEmpty(where)) {
            // The parentheses stop an OR in the caller's condition from escaping the ANDs before
            // it. Its arguments are added after the media type argument, the same order their
            // placeholders take in the SQL.
            sql.append(" AND (").append(where).append(")");
            if (args != null) {
                all.addAll(args);
            }
        }
        // Newest first. loadGroupInfo and bucketGroups rely on this order when they take the first
        // row as cover and the last as oldest.
        sql.append(" ORDER BY _time DESC");
        ArrayList<ImageEntity> result = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().rawQuery(sql.toString(), all.toArray(new String[0]));
        // finally closes the cursor even if readRow throws partway through.
        try {
            while (c.moveToNext()) {
                result.add(readRow(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Photos and videos. */
    public ArrayList<ImageEntity> getAllPhotos() {
        return queryImages(null, null, Config.TYPE_ALL, false);
    }

    public ArrayList<ImageEntity> getImages(int type) {
        return queryImages(null, null, type, false);
    }

    /** Photos only. */
    public ArrayList<ImageEntity> getPhotos() {
        return queryImages(null, null, Config.TYPE_PHOTO, false);
    }

    /** Photos only, for pickers. */
    public ArrayList<ImageEntity> queryAllImages() {
        return getPhotos();
    }

    public ArrayList<ImageEntity> getVideos() {
        return queryImages(null, null, Config.TYPE_VIDEO, false);
    }

    public ArrayList<ImageEntity> getVideoImages() {
        return getVideos();
    }

    /**
     * The selection of one album: built-in albums by their rule, other albums by bucket.
     */
    private String groupWhere(GroupEntity group, List<String> args) {
        // Ids 1 to 5, 7 and 14 pick a fixed rule, and any other id falls through to the bucket
        // rule. Each branch adds exactly as many arguments as it has placeholders, which callers
        // need to bind them correctly.
        switch (group.getId()) {
            case ID_ALL_PHOTOS:
                // An always-true condition, so the caller can still wrap it in AND (...) like any
                // other selection.
                return "1 = 1";
            case ID_VIDEOS:
                args.add(String.valueOf(Config.TYPE_VIDEO));
                return "media_type = ?";
            case ID_FAVORITES:
                // Needs no argument: favourites are the rows with a non-zero collect_time.
                return "collect_time > 0";
            case ID_CAMERA:
                args.add(String.valueOf(cameraHash));
                return "bucket_id = ?";
            case ID_SCREENSHOTS:
                args.add(String.valueOf(screenshotHash));
                args.add(String.valueOf(pictureScreenshotHash));
                return "bucket_id IN (?, ?)";
            case ID_COLLAGES:
                // One collages album spans both the pictures folder and the collages folder.
                args.add(String.valueOf(firstFolderHash));
                args.add(String.valueOf(secondFolderHash));
                return "bucket_id IN (?, ?)";
            case ID_DOWNLOADS:
                args.add(String.valueOf(downloadHash));
                return "bucket_id = ?";
            default:
                // Prefers the stored bucket id. When that is 0 it hashes the album path the same
                // way the rows were stored, so a group with bucket 0 and path /sdcard/Foo selects
                // bucketHash("/sdcard/Foo").
                int bucket = group.getBucketId() != 0 ? group.getBucketId() : bucketHash(group.getAlbumPath());
                args.add(String.valueOf(bucket));
                return "bucket_id = ?";
        }
    }

    public ArrayList<ImageEntity> getGroupImages(GroupEntity group, int type) {
        List<String> args = new ArrayList<>();
        String where = groupWhere(group, args);
        // Passes includeHidden, so an album's own view lists its items even when they are hidden.
        return queryImages(where, args, type, true);
    }

    public ArrayList<ImageEntity> getGroupImages(GroupEntity group) {
        return getGroupImages(group, Config.TYPE_ALL);
    }

    public ArrayList<ImageEntity> getImagesInGroup(GroupEntity group, int type) {
        return getGroupImages(group, type);
    }

    /** Photos of the album, for picking its cover. */
    public ArrayList<ImageEntity> queryGroupImages(GroupEntity group) {
        return getGroupImages(group, Config.TYPE_PHOTO);
    }

    /**
     * The album's images in its own sort order, or the global one when it has none.
     */
    public ArrayList<ImageEntity> getGroupImagesSorted(GroupEntity group, int type) {
        ArrayList<ImageEntity> images = getGroupImages(group, type);
        // A positive per-album sort type overrides the settings. At 0 or below, both type and
        // direction come from AppSettings, so an album's direction only applies together with its
        // own type.
        int sortType = group.getImageSortType() > 0 ? group.getImageSortType() : AppSettings.getInstance().getImageSortType();
        boolean desc = group.getImageSortType() > 0 ? group.isImageSortDesc() : AppSettings.getInstance().isImageSortDesc();
        AlbumHelper.sortImages(images, sortType, desc);
        return images;
    }

    /** Images of several albums, each item once. */
    public ArrayList<ImageEntity> queryImagesInGroups(List<GroupEntity> groups, int type) {
        // Keyed by path: an item found in two albums, such as camera and favourites, keeps its
        // first position, because put on an existing key in a LinkedHashMap keeps insertion order
        // while replacing the value.
        LinkedHashMap<String, ImageEntity> map = new LinkedHashMap<>();
        for (GroupEntity group : groups) {
            for (ImageEntity e : getGroupImages(group, type)) {
                map.put(e.getPath(), e);
            }
        }
        return new ArrayList<>(map.values());
    }

    public ArrayList<ImageEntity> getImagesInGroups(List<GroupEntity> groups) {
        return queryImagesInGroups(groups, Config.TYPE_ALL);
    }

    /**
     * Images matching every key: text in the file path, label or address, the month, the address,
     * or the kind that AlbumHelper's type keys name (pictures for the hidden key, videos for the
     * visible and video keys).
     */
    public ArrayList<ImageEntity> searchImages(List<SearchKeyEntity> keys) {
        // Conditions are joined with AND, so an item must match every key.
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (SearchKeyEntity key : keys) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            switch (key.getType()) {
                case SearchKeyEntity.TYPE_ADDRESS:
                    where.append("(full_address = ? OR address = ?)");
                    args.add(key.getKeyword());
                    args.add(key.getKeyword());
                    break;
                case SearchKeyEntity.TYPE_VISIBLE:
                    where.append("media_type = ?");
                    args.add(String.valueOf(Config.TYPE_VIDEO));
                    break;
                case SearchKeyEntity.TYPE_HIDDEN:
                    where.append("media_type != ?");
                    args.add(String.valueOf(Config.TYPE_VIDEO));
                    break;
                case SearchKeyEntity.TYPE_VIDEO:
                    where.append("media_type = ?");
                    args.add(String.valueOf(Config.TYPE_VIDEO));
                    break;
                case SearchKeyEntity.TYPE_MONTH:
                    where.append("1 = 1");
                    break;
                default:
                    where.append("(_data LIKE ? OR label LIKE ? OR full_address LIKE ?)");
                    // Substring match on each column. A % or _ inside the keyword still acts as a
                    // LIKE wildcard.
                    String like = "%" + key.getKeyword() + "%";
                    args.add(like);
                    args.add(like);
                    args.add(like);
                    break;
            }
        }
        // An empty key list gives an empty condition, which queryImages skips, so every visible
        // item is returned.
        ArrayList<ImageEntity> images = queryImages(where.toString(), args, Config.TYPE_ALL, false);
        // Month keys are matched on the formatted date, as AlbumHelper builds them.
        for (SearchKeyEntity key : keys) {
            if (key.getType() == SearchKeyEntity.TYPE_MONTH) {
                ArrayList<ImageEntity> filtered = new ArrayList<>();
                // Each item's date is formatted as year-month in the default locale, and contains
                // lets a partial key match too.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                for (ImageEntity e : images) {
                    if (format.format(new Date(e.getDateTaken())).contains(key.getKeyword())) {
                        filtered.add(e);
                    }
                }
                // Each month key narrows the previous result, keeping the every-key-must-match
                // rule.
                images = filtered;
            }
        }
        return images;
    }

    /** Albums whose name contains any typed key, ignoring case. */
    public ArrayList<GroupEntity> getBucketGroupsBySearch(List<SearchKeyEntity> keys) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        // Built on getBucketGroups, so hidden albums are searched only when show hidden is on.
        for (GroupEntity group : getBucketGroups(Config.TYPE_ALL)) {
            for (SearchKeyEntity key : keys) {
                if (group.getBucketName().toLowerCase().contains(key.getKeyword().toLowerCase())) {
                    result.add(group);
                    // break stops at the first matching key, so an album is added once however
                    // many keys it matches.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * One group per label that contains a typed key; the group's count is its number of items.
     */
    public ArrayList<GroupEntity> getLabelGroups(List<SearchKeyEntity> keys) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        Map<String, GroupEntity> byLabel = new LinkedHashMap<>();
        // Only labelled, non-trashed items are scanned; hidden ones follow the show hidden
        // setting.
        for (ImageEntity e : queryImages("label IS NOT NULL AND label != ''", null, Config.TYPE_ALL, false)) {
            for (SearchKeyEntity key : keys) {
                if (e.getLabel().toLowerCase().contains(key.getKeyword().toLowerCase())) {
                    GroupEntity group = byLabel.get(e.getLabel());
                    if (group == null) {
                        // The first item seen with a label sets the group's path. Rows come newest
                        // first, so that is the label's newest item.
                        group = new GroupEntity(0, e.getLabel(), e.getLabel());
                        group.setPath(e.getPath());
                        byLabel.put(e.getLabel(), group);
                        result.add(group);
                    }
                    // The break below keeps each item counted once, even when several keys match
                    // its label.
                    group.setCount(group.getCount() + 1);
                    break;
                }
            }
        }
        return result;
    }

    /** All albums of the album screen. */
    public List getAlbumGroups(Context context) {
        return AlbumHelper.getAllAlbums(context, Config.TYPE_ALL);
    }

    /**
     * The photo categories of the search hints: the built-in albums that hold anything (all
     * photos, videos, camera, screenshots, favorites, collages, downloads).
     */
    public List getPhotoGroups(Context context) {
        return AlbumHelper.getDefaultAlbums(context, Config.TYPE_ALL);
    }

    /** Images of one type in sections (by date or bucket, see the image group mode). */
    public ArrayList getImageGroupsByType(int type) {
        return AlbumHelper.groupImagesBySortMode(getImages(type));
    }

    // ---------------------------------------------------------------- image writes

    public void insertOrUpdateImage(ImageEntity image) {
        // Upsert keyed by file path: update any row with this path, and insert only when none
        // matched.
        ContentValues values = MediaDataManager.getValues(image);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update("image", values, "_data = ?", new String[]{image.getPath()}) == 0) {
            db.insert("image", null, values);
        }
    }

    public void saveImage(ImageEntity image) {
        insertOrUpdateImage(image);
    }

    public int deleteImage(ImageEntity image) {
        // Returns the number of rows removed, 0 when nothing is stored under the path.
        return helper.getWritableDatabase().delete("image", "_data = ?", new String[]{image.getPath()});
    }

    /** Rewrites the row stored under oldPath with the entity (which may carry a new path). */
    public int updateImageByPath(ImageEntity image, String oldPath) {
        ContentValues values = MediaDataManager.getValues(image);
        SQLiteDatabase db = helper.getWritableDatabase();
        // When the path changes, a row already stored under the new path is removed first, so the
        // file ends up with a single row.
        if (!TextUtils.equals(oldPath, image.getPath())) {
            db.delete("image", "_data = ?", new String[]{image.getPath()});
        }
        // Returns 0 when nothing was stored under oldPath, even though the insert below then adds
        // a row.
        int count = db.update("image", values, "_data = ?", new String[]{oldPath});
        if (count == 0) {
            db.insert("image", null, values);
        }
        return count;
    }

    /** Marks or unmarks favourites; returns the number of rows changed. */
    public int updateCollectTime(List<ImageEntity> images, boolean collect) {
        // One timestamp for the whole batch. 0 means not a favourite, which matches the
        // collect_time > 0 rule for the favourites album.
        long time = collect ? System.currentTimeMillis() : 0;
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ImageEntity image : images) {
            ContentValues values = new ContentValues();
            values.put("collect_time", time);
            count += db.update("image", values, "_data = ?", new String[]{image.getPath()});
            // The entity is updated whether or not a row matched its path.
            image.setCollectTime(time);
        }
        return count;
    }

    /** Sets the label of the items; returns the number of rows changed. */
    public int updateLabel(List<ImageEntity> images, String label) {
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ImageEntity image : images) {
            ContentValues values = new ContentValues();
            values.put("label", label);
            count += db.update("image", values, "_data = ?", new String[]{image.getPath()});
            image.setLabel(label);
        }
        return count;
    }

    public int updateRotation(ImageEntity image, int rotation) {
        ContentValues values = new ContentValues();
        values.put("orientation", rotation);
        image.setRotation(rotation);
        return helper.getWritableDatabase().update("image", values, "_data = ?", new String[]{image.getPath()});
    }

    public int updateSubtitle(ImageEntity image) {
        ContentValues values = new ContentValues();
        values.put("subtitle_path", image.getSubtitlePath());
        return helper.getWritableDatabase().update("image", values, "_data = ?", new String[]{image.getPath()});
    }

    /** The stored rotation of the image at path, 0 when unknown. */
    public int getOrientation(String path) {
        // A null path returns 0 straight away, the same result as a path with no row.
        if (path == null) {
            return 0;
        }
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT orientation FROM image WHERE _data = ?", new String[]{path});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- albums

    /**
     * Fills count, photo/video counts, cover, dates and size of an album for the media type.
     */
    public void loadGroupInfo(GroupEntity group, int type) {
        List<String> args = new ArrayList<>();
        String where = groupWhere(group, args);
        // Hidden items are counted only when show hidden is on, whereas getGroupImages always
        // lists them.
        ArrayList<ImageEntity> images = queryImages(where, args, type, false);
        int videos = 0;
        long size = 0;
        for (ImageEntity e : images) {
            if (e.isVideo()) {
                videos++;
            }
            size += e.getSize();
        }
        group.setCount(images.size());
        group.setVideoCount(videos);
        // The photo count is derived as the total minus videos, so anything that is not a video
        // counts as a photo.
        group.setImageCount(images.size() - videos);
        group.setSize(size);
        // With no items only the counts and size are reset to zero; cover, orientation and dates
        // keep their earlier values.
        if (!images.isEmpty()) {
            // Rows are newest first, so the first row gives the cover and end time and the last
            // row gives the start time.
            ImageEntity newest = images.get(0);
            group.setPath(newest.getPath());
            group.setOrientation(newest.getOrientation());
            group.setDateTaken(newest.getDateTaken());
            group.setLastModify(newest.getLastModified());
            group.setEndTime(newest.getDateTaken());
            group.setStartTime(images.get(images.size() - 1).getDateTaken());
            // Only a group with neither an id nor a bucket takes the newest item's bucket; its
            // selection came from hashing its album path.
            if (group.getBucketId() == 0 && group.getId() == 0) {
                group.setBucketId(newest.getBucketId());
            }
        }
    }

    /** Folder albums holding media of the type, hidden ones left out. */
    public ArrayList<GroupEntity> getBucketGroups(int type) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        // Hidden rows are fetched too, so hidden albums still exist as groups, and then they are
        // filtered here by the group's hide flag.
        for (GroupEntity group : bucketGroups(type, true)) {
            if (!group.isHide() || Config.showHidden) {
                result.add(group);
            }
        }
        return result;
    }

    /** Folder albums of all media; with includeHidden the hidden ones are listed too. */
    public ArrayList<GroupEntity> getBucketGroupsWithHide(boolean includeHidden) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        for (GroupEntity group : bucketGroups(Config.TYPE_ALL, true)) {
            if (includeHidden || !group.isHide()) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * One pass groups rows by bucket id in first-seen order. Rows come newest first, so each
     * group's cover, orientation and dates come from its newest item.
     */
    private ArrayList<GroupEntity> bucketGroups(int type, boolean includeHidden) {
        Map<Integer, GroupEntity> buckets = new LinkedHashMap<>();
        for (ImageEntity e : queryImages(null, null, type, includeHidden)) {
            GroupEntity group = buckets.get(e.getBucketId());
            if (group == null) {
                File parent = new File(e.getPath()).getParentFile();
                // The album path is the parent folder of the first item seen; an item with no
                // parent gives an empty path.
                group = new GroupEntity(0, e.getBucketName(), parent == null ? "" : parent.getAbsolutePath());
                group.setBucketId(e.getBucketId());
                group.setPath(e.getPath());
                group.setOrientation(e.getOrientation());
                group.setDateTaken(e.getDateTaken());
                group.setLastModify(e.getLastModified());
                // The hide flag comes from the newest item only, so a folder with mixed hidden
                // states follows that item.
                group.setHide(e.getExcludeTime() > 0);
                buckets.put(e.getBucketId(), group);
            }
            // Counts, photo or video split and size add up across every row of the bucket,
            // including hidden ones, since hidden rows are included in the query.
            group.setCount(group.getCount() + 1);
            if (e.isVideo()) {
                group.setVideoCount(group.getVideoCount() + 1);
            } else {
                group.setImageCount(group.getImageCount() + 1);
            }
            group.setSize(group.getSize() + e.getSize());
        }
        // Saved display names (renamed albums) win over the folder names.
        for (GroupEntity saved : getAlbums()) {
            for (GroupEntity group : buckets.values()) {
                if (group.getAlbumPath().equals(saved.getAlbumPath()) && !TextUtils.isEmpty(saved.getBucketName())) {
                    group.setBucketName(saved.getBucketName());
                }
            }
        }
        return new ArrayList<>(buckets.values());
    }

    /** True when the album's items are hidden. */
    public boolean getHideState(GroupEntity group) {
        List<String> args = new ArrayList<>();
        String where = groupWhere(group, args);
        // Counts hidden rows in the album's selection with no trash filter. A single hidden item
        // is enough to report the album as hidden.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT count(*) FROM image WHERE exclude_time > 0 AND (" + where + ")", args.toArray(new String[0]));
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /** Hides or shows the album's items as the group's hide flag says. */
    public int updateHideState(GroupEntity group) {
        List<String> args = new ArrayList<>();
        String where = groupWhere(group, args);
        ContentValues values = new ContentValues();
        // Hiding stores the current time; showing stores 0, the value queryImages treats as
        // visible.
        values.put("exclude_time", group.isHide() ? System.currentTimeMillis() : 0);
        // Updates every row in the album's selection, trashed ones included. For built-in albums
        // such as favourites, that spans several folders.
        return helper.getWritableDatabase().update("image", values, where, args.toArray(new String[0]));
    }

    /** The saved rows of the album table. */
    public ArrayList<GroupEntity> getAlbums() {
        ArrayList<GroupEntity> result = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT album_path, album_name, sort, image_sort_type, image_sort_desc, "
                + "photo_album_sort, video_album_sort, default_sort, pin_time, type, cover_path FROM album", null);
        try {
            while (c.moveToNext()) {
                GroupEntity g = new GroupEntity();
                g.setAlbumPath(c.getString(0));
                g.setBucketName(c.getString(1));
                g.setSort(c.getInt(2));
                g.setImageSortType(c.getInt(3));
                g.setImageSortDesc(c.getInt(4) != 0);
                g.setPhotoAlbumSort(c.getInt(5));
                g.setVideoAlbumSort(c.getInt(6));
                g.setDefaultSort(c.getInt(7));
                g.setPinTime(c.getLong(8));
                g.setAlbumType(c.getInt(9));
                g.setCoverPath(c.getString(10));
                // The stored cover path also becomes the group's display path.
                g.setPath(c.getString(10));
                result.add(g);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Column names match those read back in getAlbums; the boolean direction is stored as 1 or 0.
     */
    private static ContentValues albumValues(GroupEntity g) {
        ContentValues v = new ContentValues();
        v.put("album_path", g.getAlbumPath());
        v.put("album_name", g.getBucketName());
        v.put("sort", g.getSort());
        v.put("image_sort_type", g.getImageSortType());
        v.put("image_sort_desc", g.isImageSortDesc() ? 1 : 0);
        v.put("photo_album_sort", g.getPhotoAlbumSort());
        v.put("video_album_sort", g.getVideoAlbumSort());
        v.put("default_sort", g.getDefaultSort());
        v.put("pin_time", g.getPinTime());
        v.put("type", g.getAlbumType());
        v.put("cover_path", g.getCoverPath());
        return v;
    }

    private void saveAlbum(SQLiteDatabase db, GroupEntity g) {
        // album_path is the row key, so an album without a path is never stored.
        if (TextUtils.isEmpty(g.getAlbumPath())) {
            return;
        }
        ContentValues v = albumValues(g);
        if (db.update("album", v, "album_path = ?", new String[]{g.getAlbumPath()}) == 0) {
            db.insert("album", null, v);
        }
    }

    /** Saves every album's settings, the list position becoming its default sort. */
    public void saveAlbums(List<GroupEntity> groups) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction, so the whole order is written at once or not at all and the many
        // updates share one commit.
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                GroupEntity g = groups.get(i);
                // The in-memory groups change too, so callers see their new default sort without
                // reloading.
                g.setDefaultSort(i);
                saveAlbum(db, g);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves a manual order: the list position goes into the sort field of the list's type.
     */
    public void saveAlbumSort(List<GroupEntity> groups, int type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                GroupEntity g = groups.get(i);
                // The type chooses the field: the photo list order, the video list order, or the
                // general sort for any other type.
                if (type == Config.TYPE_PHOTO) {
                    g.setPhotoAlbumSort(i);
                } else if (type == Config.TYPE_VIDEO) {
                    g.setVideoAlbumSort(i);
                } else {
                    g.setSort(i);
                }
                saveAlbum(db, g);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void pinAlbums(List<GroupEntity> groups, boolean pin) {
        // No transaction here, unlike the order saves: each album row is written on its own.
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis();
        for (int i = 0; i < groups.size(); i++) {
            GroupEntity g = groups.get(i);
            // Later items get later times, so they keep their order at the top.
            g.setPinTime(pin ? now + i : 0);
            saveAlbum(db, g);
        }
    }

    /** Saves the cover; an empty path goes back to the newest item. */
    public void saveCoverPath(GroupEntity group, String coverPath) {
        group.setCoverPath(coverPath);
        saveAlbum(helper.getWritableDatabase(), group);
    }

    /** Adds the album row when the album has a path and no row yet. */
    public void insertAlbumIfNotEmpty(GroupEntity group) {
        if (TextUtils.isEmpty(group.getAlbumPath())) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Checked first so that an existing row, with its saved name and sort values, is left
        // untouched.
        Cursor c = db.rawQuery("SELECT count(*) FROM album WHERE album_path = ?", new String[]{group.getAlbumPath()});
        try {
            if (c.moveToFirst() && c.getInt(0) > 0) {
                return;
            }
        } finally {
            c.close();
        }
        db.insert("album", null, albumValues(group));
    }

    /** Renames an album (its shown name); returns the number of rows changed. */
    public int renameBucket(GroupEntity group, String newName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Starts at 1 so that renaming a built-in album, which writes only the album row, still
        // reports one change.
        int count = 1;
        // Built-in albums keep their items' folder names; only folder albums rename their rows.
        if (group.getId() == 0) {
            ContentValues imageValues = new ContentValues();
            imageValues.put("bucket_name", newName);
            List<String> args = new ArrayList<>();
            String where = groupWhere(group, args);
            // Rewrites bucket_name on every row in the album's selection, hidden and trashed rows
            // included.
            count = db.update("image", imageValues, where, args.toArray(new String[0]));
        }
        group.setBucketName(newName);
        // The new name also goes into the album table, where bucketGroups reads it back over
        // folder names.
        saveAlbum(db, group);
        return count;
    }

    /** The stored row of the file at path, or null (trashed rows included). */
    public ImageEntity getImageByPath(String path) {
        if (path == null) {
            return null;
        }
        // No delete_time_new filter here, unlike queryImages.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + IMAGE_COLUMNS + " FROM image WHERE _data = ?", new String[]{path});
        try {
            return c.moveToFirst() ? readRow(c) : null;
        } finally {
            c.close();
        }
    }

    /** Media of the type from every folder except the given bucket. */
    public ArrayList<ImageEntity> getImagesExcludingBucket(int bucketId, int type) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(bucketId));
        // queryImages' trash and hidden rules still apply on top of the bucket exclusion.
        return queryImages("bucket_id != ?", args, type, false);
    }

    /** Saves the chosen cover of an album. */
    public void setGroupCover(GroupEntity group, String coverPath) {
        // Sets the display path before saving; saveCoverPath then stores the same value as
        // cover_path.
        group.setPath(coverPath);
        saveCoverPath(group, coverPath);
    }
}
