/*
 * Builds, filters and sorts the gallery's album and image lists, and derives search keys and
 * checks for selection actions. Album lists join MediaDatabase bucket groups with built-in
 * GroupEntity albums. The built-in albums are told apart by numeric id and kept only when
 * loadGroupInfo gives them a count above zero. Filters drop albums by id, and sortAlbums merges
 * stored per-album settings before ordering, with pinned albums held on top. Image lists come from
 * MediaDatabase or ImageSetManager, are sorted by the album's own or the global AppSettings sort
 * type, and may be cut into ImageGroupEntity sections. The storage path fields, groupList, tags
 * and the AppSettings search history are shared static state.
 */
package app.gallery.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.DateFormatter;
import app.gallery.util.MediaUtils;

import app.resources.StringIds;

import locale.LocaleUtils;

import imageset.ImageSetManager;

import common.AppContext;
import common.CollectionUtils;
import common.CursorUtils;
import common.FileUtils;

import pinyin.PinyinHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and static state, so every caller shares the same path fields and
 * lists.
 */
public abstract class AlbumHelper {

    public static List groupList;
    /**
     * These absolute paths are built once, when the class loads, from the external storage root.
     * isDefaultAlbum, isCustomAlbum and sortAlbums compare stored album paths against them, so a
     * path stored in another form (other root, trailing slash) will not match.
     */
    public static String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    public static String screenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
    public static String pictureScreenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
    public static String collagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";
    public static String picturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
    /**
     * Unlike the other paths, downloads comes from the public Downloads directory rather than a
     * fixed suffix under the storage root.
     */
    public static String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * TYPE_ALL takes built-in plus extra albums through getAllAlbums; any other type takes bucket
     * groups plus defaults through getAlbumsByType. Either way, the album with id 6 is then
     * removed.
     */
    public static List getMergedAlbums(Context context, int type) {
        List albums = type == Config.TYPE_ALL ? getAllAlbums(context, type) : getAlbumsByType(context, type);
        CollectionUtils.removeIf(albums, group -> isType6Album((GroupEntity) group));
        return albums;
    }

    /**
     * Resolves a content or file Uri to a file path. It returns null when the query gives no
     * cursor, no row or neither usable column, or when anything throws. The finally block closes
     * the cursor on every early return as well.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;

        try {
            // A file Uri already carries the path, so no resolver query is made.
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            // getColumnIndex gives -1 when the provider has no _data column, which sends the
            // lookup to the name-and-size fallback.
            int idx = cursor.getColumnIndex("_data");
            if (idx != -1) {
                return cursor.getString(idx);
            }

            // No direct path column: look the file up by its display name and size
            int displayNameIndex = cursor.getColumnIndex("_display_name");
            int sizeIdx = cursor.getColumnIndex("_size");
            if (displayNameIndex == -1 || sizeIdx == -1) {
                return null;
            }

            // Name and size together pick the file. When several MediaStore rows share both,
            // getPathByNameAndSize takes the first one.
            return getPathByNameAndSize(context, cursor.getString(displayNameIndex), cursor.getLong(sizeIdx));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Looks up a path in the external MediaStore Files table by exact display name and size. The
     * projection holds only _data, which is why column 0 is the path. Null is returned on no match
     * or on any exception.
     */
    private static String getPathByNameAndSize(Context context, String name, long size) {
        Cursor cursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = new String[]{"_data"};
            String selection = "_display_name=? and _size = ?";
            // Selection arguments are strings, so the byte size is passed in its decimal text
            // form.
            String[] selectionArgs = new String[]{name, String.valueOf(size)};
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Starts from all albums for TYPE_ALL and removes ids 3, 14 and 2. In getDefaultAlbums these
     * are the videos, all photos and favourites albums.
     */
    public static List getPhotoAlbums(Context context) {
        List albums = getAllAlbums(context, Config.TYPE_ALL);
        CollectionUtils.removeIf(albums, group -> isPhotoAlbum((GroupEntity) group));
        return albums;
    }

    public static List getVideoAlbums(Context context) {
        return getVideoAndAllAlbums(context);
    }

    /**
     * Builds from the TYPE_PHOTO built-in and extra albums, drops the id 3 (videos) album, and
     * then orders the result with the TYPE_ALL sort settings rather than the media ones.
     */
    public static List getVideoAndAllAlbums(Context context) {
        List albums = getFixedAlbums(context, Config.TYPE_PHOTO);
        albums.addAll(getExtraAlbums(context, Config.TYPE_PHOTO));
        CollectionUtils.removeIf(albums, group -> isVideoAlbum((GroupEntity) group));
        sortAlbums(albums, Config.TYPE_ALL);
        return albums;
    }

    /**
     * Returns only the database bucket groups, hidden ones included; no built-in album is added.
     * They are sorted with the TYPE_ALL settings.
     */
    public static List getAlbumsIncludingHidden(Context context) {
        List result = MediaDatabase.getInstance().getBucketGroupsWithHide(true);
        sortAlbums(result, Config.TYPE_ALL);
        return result;
    }

    /**
     * getFixedAlbums strips ids 4 and 5 and getExtraAlbums adds them back at the front of the
     * buckets. Collages and downloads therefore appear at most once in the result.
     */
    public static List getAllAlbums(Context context, int type) {
        List result = getFixedAlbums(context, type);
        result.addAll(getExtraAlbums(context, type));
        sortAlbums(result, type);
        return result;
    }

    private static boolean isVideoAlbum(GroupEntity entity) {
        return entity.getId() == 3;
    }

    private static boolean isPhotoAlbum(GroupEntity entity) {
        return entity.getId() == 3 || entity.getId() == 14 || entity.getId() == 2;
    }

    private static boolean isType6Album(GroupEntity entity) {
        return entity.getId() == 6;
    }

    /**
     * Ids 4 and 5 are the collages and downloads albums built in getDefaultAlbums. getFixedAlbums
     * removes exactly these ids.
     */
    public static boolean isFixedAlbum(GroupEntity entity) {
        return entity.getId() == 4 || entity.getId() == 5;
    }

    public static List getFixedAlbums(Context context, int type) {
        List list = getDefaultAlbums(context, type);
        CollectionUtils.removeIf(list, group -> isFixedAlbum((GroupEntity) group));
        return list;
    }

    /**
     * Creates the seven built-in albums with fixed ids and lets loadGroupInfo fill each one's
     * count for the media type. Only albums with a count above zero are added, in the order
     * declared here. For example, with no screenshots, album 7 keeps count 0 and is left out.
     */
    public static List getDefaultAlbums(Context context, int type) {
        List albums = new ArrayList();
        // The third argument is a folder path for folder-backed albums and a plain marker string
        // for the all photos, videos and favourites albums.
        GroupEntity allPhotosAlbum = new GroupEntity(14, context.getString(StringIds.all_photos), "All_photos");
        GroupEntity videosAlbum = new GroupEntity(3, context.getString(StringIds.videos), "Videos");
        GroupEntity cameraAlbum = new GroupEntity(1, context.getString(StringIds.camera), cameraPath);
        GroupEntity screenshotsAlbum = new GroupEntity(7, context.getString(StringIds.screenshots), screenshotsPath);
        GroupEntity favoritesAlbum = new GroupEntity(2, context.getString(StringIds.favorites), "Favorites");
        GroupEntity collageAlbum = new GroupEntity(4, context.getString(StringIds.collages), collagesPath);
        GroupEntity downloadAlbum = new GroupEntity(5, context.getString(StringIds.downloads), downloadsPath);
        MediaDatabase.getInstance().loadGroupInfo(allPhotosAlbum, type);
        MediaDatabase.getInstance().loadGroupInfo(videosAlbum, type);
        MediaDatabase.getInstance().loadGroupInfo(cameraAlbum, type);
        MediaDatabase.getInstance().loadGroupInfo(screenshotsAlbum, type);
        MediaDatabase.getInstance().loadGroupInfo(favoritesAlbum, type);
        MediaDatabase.getInstance().loadGroupInfo(collageAlbum, type);
        MediaDatabase.getInstance().loadGroupInfo(downloadAlbum, type);
        if (allPhotosAlbum.getCount() > 0) {
            albums.add(allPhotosAlbum);
        }

        if (videosAlbum.getCount() > 0) {
            albums.add(videosAlbum);
        }

        if (cameraAlbum.getCount() > 0) {
            albums.add(cameraAlbum);
        }

        if (screenshotsAlbum.getCount() > 0) {
            albums.add(screenshotsAlbum);
        }

        if (favoritesAlbum.getCount() > 0) {
            albums.add(favoritesAlbum);
        }

        if (collageAlbum.getCount() > 0) {
            albums.add(collageAlbum);
        }

        if (downloadAlbum.getCount() > 0) {
            albums.add(downloadAlbum);
        }

        return albums;
    }

    /**
     * Joins bucket groups with the built-in albums, then removes the all photos (14) and videos
     * (3) albums before sorting with the type's settings.
     */
    public static List getAlbumsByType(Context context, int type) {
        List groups = MediaDatabase.getInstance().getBucketGroups(type);
        groups.addAll(getDefaultAlbums(context, type));
        CollectionUtils.removeIf(groups, group -> isAllOrVideoAlbum((GroupEntity) group));
        sortAlbums(groups, type);
        return groups;
    }

    private static boolean isAllOrVideoAlbum(GroupEntity entity) {
        return entity.getId() == 14 || entity.getId() == 3;
    }

    /**
     * Downloads is inserted at index 0 first and collages at index 0 after it. The result
     * therefore starts collages, downloads, then the bucket groups, and skips either album when
     * its count is zero.
     */
    public static List getExtraAlbums(Context context, int type) {
        List groups = MediaDatabase.getInstance().getBucketGroups(type);

        String collages = context.getString(StringIds.collages);

        GroupEntity collageAlbum = new GroupEntity(4, collages, collagesPath);
        String downloadPath = context.getString(StringIds.downloads);

        GroupEntity downloadAlbum = new GroupEntity(5, downloadPath, downloadsPath);
        MediaDatabase.getInstance().loadGroupInfo(collageAlbum, type);
        MediaDatabase.getInstance().loadGroupInfo(downloadAlbum, type);
        if (downloadAlbum.getCount() > 0) {
            groups.add(0, downloadAlbum);
        }

        if (collageAlbum.getCount() > 0) {
            groups.add(0, collageAlbum);
        }

        return groups;
    }

    public static void sortAlbums(List groups, int type) {
        // TYPE_ALL reads the album sort order and direction; every other type reads the media
        // album ones.
        int sortOrder = type == Config.TYPE_ALL ? AppSettings.getInstance().getAlbumSortType() : AppSettings.getInstance().getMediaAlbumSortType();

        boolean descending = type == Config.TYPE_ALL ? AppSettings.getInstance().isAlbumSortDesc() : AppSettings.getInstance().isMediaAlbumSortDesc();

        // This must run before isPin and the sort keys are read, because mergeAlbumSettings copies
        // the pin time, sort keys and album type from the stored albums into this list.
        AlbumHelper.mergeAlbumSettings(groups);

        List pinned = new ArrayList();

        // Pinned albums are pulled out here and only put back after the main sort and any
        // reversal. As a result, they stay on top in pin order whatever the sort direction.
        for (GroupEntity group : (List<GroupEntity>) groups) {
            if (group.isPin()) {
                pinned.add(group);
            }
        }

        if (!pinned.isEmpty()) {
            groups.removeAll(pinned);
            // comparePinTime puts the larger pin time first, so the most recently pinned album
            // leads.
            Collections.sort(pinned, (a, b) -> comparePinTime((GroupEntity) a, (GroupEntity) b));
        }

        if (sortOrder == 0) {
            // Default order: system albums first, then collages/downloads (and optionally the pictures folder)
            List anchorRef = new ArrayList();
            GroupEntity pinned2 = null;

            // System albums (ids 14, 3, 7, 2, 1) get album type 2 and are collected in list order.
            // Every other album gets type 1, and custom ones (4, 5, or the pictures folder when
            // enabled) are collected too. The pictures folder goes just before downloads only when
            // downloads came earlier in the loop. For example, [Camera, Collages, Downloads,
            // Pictures] collects as [Camera, Collages, Pictures, Downloads].
            for (GroupEntity group2 : (List<GroupEntity>) groups) {
                if (AlbumHelper.isSystemAlbum(group2)) {
                    group2.setAlbumType(2);
                    anchorRef.add(group2);
                } else {
                    if (AlbumHelper.isCustomAlbum(group2)) {
                        if (group2.getId() == 5) {
                            pinned2 = group2;
                        }

                        if (pinned2 != null && group2.getAlbumPath().equals(picturesPath)) {
                            int idx = anchorRef.indexOf(pinned2);
                            anchorRef.add(idx, group2);
                        } else {
                            anchorRef.add(group2);
                        }
                    }

                    group2.setAlbumType(1);
                }
            }

            groups.removeAll(anchorRef);
            // Collected albums keep their collected order ahead of all remaining albums, or after
            // them when "Folders first" puts the folder albums at the top.
            groups.addAll(AppSettings.getInstance().isFolderFirst() ? groups.size() : 0, anchorRef);
            // Only the default order is written back through saveAlbums, so the stored order
            // follows the list as just arranged.
            MediaDatabase.getInstance().saveAlbums(groups);
        } else if (sortOrder == 4) {
            // The name sort runs first, and Collections.sort is stable. Albums that tie on the
            // stored key from the second sort therefore stay in bucket name order.
            Collections.sort(groups, (a, b) -> compareBucketName((GroupEntity) a, (GroupEntity) b));
            Comparator cmp;
            // Photo lists use photoAlbumSort, video lists use videoAlbumSort, and TYPE_ALL uses
            // the general sort key.
            if (type == Config.TYPE_PHOTO) {
                cmp = (a, b) -> comparePhotoAlbumSort((GroupEntity) a, (GroupEntity) b);
            } else if (type == Config.TYPE_VIDEO) {
                cmp = (a, b) -> compareVideoAlbumSort((GroupEntity) a, (GroupEntity) b);
            } else {
                cmp = (a, b) -> compareSortKey((GroupEntity) a, (GroupEntity) b);
            }

            Collections.sort(groups, cmp);
        } else if (sortOrder == 6) {
            Collections.shuffle(groups);
        } else {
            // compareAlbumsByType orders by count for 2, date taken for 3, album path for 5, last
            // modify time for 7, and bucket name for any other value.
            Comparator cmp = (a, b) -> compareAlbumsByType(sortOrder, (GroupEntity) a, (GroupEntity) b);

            Collections.sort(groups, cmp);
        }

        // Orders 0 and 4 keep their arranged order and are never reversed. Reversing a shuffle (6)
        // only gives another random order.
        if (descending && sortOrder != 0 && sortOrder != 4) {
            Collections.reverse(groups);
        }

        if (!pinned.isEmpty()) {
            groups.addAll(0, pinned);
        }
    }

    public static int getMaxCount() {
        return 9999;
    }

    /**
     * For each album, copies date taken, sort key, cover and image sort settings from every
     * ImageSetManager group with the same bucket name; when several match, the last one wins. It
     * then sorts by the group sort type: 3 by date taken, 1 by name, 2 by count, 4 by stored key.
     * Any other value leaves the list order as it was.
     */
    private static void applyAlbumSort(List groups) {
        List storedGroups = ImageSetManager.getInstance().getGroups();

        for (GroupEntity group : (List<GroupEntity>) groups) {
            for (GroupEntity match : (List<GroupEntity>) storedGroups) {
                if (match.getBucketName().equals(group.getBucketName())) {
                    group.setDateTaken(match.getDateTaken());
                    group.setSort(match.getSort());
                    group.setCoverPath(match.getCoverPath());
                    group.setImageSortType(match.getImageSortType());
                    group.setImageSortDesc(match.isImageSortDesc());
                }
            }
        }

        int sortOrder = AppSettings.getInstance().getGroupSortType();
        Comparator cmp;
        if (sortOrder == 3) {
            cmp = (a, b) -> Long.compare(((GroupEntity) a).getDateTaken(), ((GroupEntity) b).getDateTaken());

            Collections.sort(groups, cmp);
        } else if (sortOrder == 1) {
            // With the English setting on, names collate in English order; otherwise they follow
            // the current locale.
            Collator collator = Collator.getInstance(AppSettings.getInstance().isUseEnglish() ? Locale.ENGLISH : LocaleUtils.getCurrentLocale());

            Collections.sort(groups, (a, b) -> {
                // When either name is empty, the pair compares as -1 and the collator is not
                // consulted.
                if (!TextUtils.isEmpty(((GroupEntity) a).getBucketName()) && !TextUtils.isEmpty(((GroupEntity) b).getBucketName())) {
                    return collator.compare(((GroupEntity) a).getBucketName(), ((GroupEntity) b).getBucketName());
                } else {
                    return -1;
                }
            });
        } else if (sortOrder == 2) {
            cmp = (a, b) -> ((GroupEntity) a).getCount() - ((GroupEntity) b).getCount();

            Collections.sort(groups, cmp);
        } else if (sortOrder == 4) {
            cmp = (a, b) -> Long.compare(((GroupEntity) a).getSort(), ((GroupEntity) b).getSort());

            Collections.sort(groups, cmp);
        }

        // Order 4 is a stored manual order and is not reversed by the descending setting.
        if (AppSettings.getInstance().isGroupSortDesc() && sortOrder != 4) {
            Collections.reverse(groups);
        }
    }

    /**
     * A null entity counts as a system album. The ids are all photos, videos, screenshots,
     * favourites and camera as built in getDefaultAlbums.
     */
    public static boolean isSystemAlbum(GroupEntity entity) {
        return entity == null || entity.getId() == 14 || entity.getId() == 3 || entity.getId() == 7 || entity.getId() == 2 || entity.getId() == 1;
    }

    public static boolean isCustomAlbum(GroupEntity entity) {
        // && binds tighter than ||, so the pictures-folder setting gates only the path test. Ids 4
        // and 5 count as custom regardless of it, and so does a null entity.
        return entity == null || entity.getId() == 4 || entity.getId() == 5 || AppSettings.getInstance().isPicturesFolderDefault() && entity.getAlbumPath().equals(AlbumHelper.picturesPath);

    }

    public static boolean isDefaultAlbum(GroupEntity entity) {
        // An album counts as default by any of the listed ids or by its path matching a built-in
        // folder, ignoring case. A null entity also counts.
        return (entity == null || entity.getId() == 17 || entity.getId() == 14 || entity.getId() == 3 || entity.getId() == 7 || entity.getId() == 2 || entity.getId() == 4 || entity.getId() == 1 || entity.getId() == 5 || entity.getId() == 8 || entity.getId() == 6 || entity.getId() == 9 || entity.getAlbumPath().equalsIgnoreCase(cameraPath) || entity.getAlbumPath().equalsIgnoreCase(collagesPath) || entity.getAlbumPath().equalsIgnoreCase(downloadsPath) || entity.getAlbumPath().equalsIgnoreCase(screenshotsPath) || entity.getAlbumPath().equalsIgnoreCase(pictureScreenshotsPath));
    }

    /**
     * Resolves the Uri to a path with getPathFromUri, then reads the first MediaStore Files row
     * with that exact _data value whose media_type is 1 or 3, the MediaStore image and video
     * types. It returns null when the path cannot be resolved, no row matches, or the query
     * throws.
     */
    public static ImageEntity getImageByUri(Context context, Uri uri) {
        String path = AlbumHelper.getPathFromUri(context, uri);
        if (path == null) {
            return null;
        } else {
            ImageEntity entity = null;

            try {
                ContentResolver resolver = context.getContentResolver();
                Uri contentUri = MediaStore.Files.getContentUri("external");
                String selection = "_data=? AND media_type in (1, 3)";
                String[] selectionArgs = new String[]{path};
                Cursor cursor = resolver.query(contentUri, null, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        entity = new ImageEntity();
                        MediaDataManager.readImage(cursor, entity);
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return entity;
        }
    }

    /**
     * Sorts the given list in place and cuts it into runs. Image group mode 2 groups by date; any
     * other mode groups by bucket. A null or empty list gives an empty section list.
     */
    public static ArrayList groupImagesBySortMode(List images) {
        int sortMode = AppSettings.getInstance().getImageGroupMode();

        ArrayList sections = new ArrayList();
        if (images == null || images.isEmpty()) {
            return sections;
        }

        ImageGroupEntity section = null;
        if (sortMode == 2) {
            // Newest first matters because sections form from consecutive equal keys. Once sorted,
            // each day or month key forms a single run. For example, two images from one day and
            // one from the day before give two sections.
            Collections.sort(images, (a, b) -> compareByDateDesc((ImageEntity) a, (ImageEntity) b));

            DateFormatter formatter = new DateFormatter(AppContext.getInstance().getContext());
            String keyRef = null;

            for (ImageEntity entry : (List<ImageEntity>) images) {
                // The date view type groups the timeline by day or by month.
                String key = Config.dateViewType == Config.dateViewTypeSecond ? formatter.formatMonth(entry.getTimestamp()) : formatter.formatDate(entry.getTimestamp());
                if (section == null || !key.equals(keyRef)) {
                    section = new ImageGroupEntity();
                    sections.add(section);
                    section.setTitle(key);
                    keyRef = key;
                }

                section.getImages().add(entry);
            }

            return sections;
        } else {
            // The bucket id sort comes first and the camera-first name sort is stable. Two buckets
            // with the same name therefore stay apart, ordered by id, and each gets its own
            // section.
            Collections.sort(images, (a, b) -> compareByIndex((ImageEntity) a, (ImageEntity) b));

            Collator collator = Collator.getInstance(Locale.getDefault());
            Collections.sort(images, (a, b) -> compareByCameraFirst(collator, (ImageEntity) a, (ImageEntity) b));

            int bucketRef = 0;

            for (ImageEntity entry : (List<ImageEntity>) images) {
                int bucketId = entry.getBucketId();
                // A bucket id of 0 never shares a section: with bucketRef at 0, each following
                // image opens a new one.
                if (section == null || bucketRef == 0 || bucketId != bucketRef) {
                    section = new ImageGroupEntity();
                    sections.add(section);
                    section.setTitle(entry.getBucketName());
                    bucketRef = bucketId;
                }

                section.getImages().add(entry);
            }

            return sections;
        }
    }

    /**
     * Concatenates the sections' images in section order; a null list gives an empty one.
     */
    public static List flattenImages(List sections) {
        List images = new ArrayList();
        if (sections == null) {
            return images;
        }

        for (int i = 0; i < sections.size(); ++i) {
            images.addAll(((ImageGroupEntity) sections.get(i)).getImages());
        }

        return images;
    }

    /**
     * An album image sort type above zero takes priority, together with that album's own
     * direction. Otherwise the global type and direction apply. Mode 6 shuffles, and every other
     * mode goes through compareImagesByType.
     */
    public static List getSortedImages(GroupEntity group, int type) {
        List images = MediaDatabase.getInstance().getGroupImages(group, type);
        int imageSortType;
        boolean imageSortDesc;
        // The album's own sort settings win over the global ones
        if (group.getImageSortType() > 0) {
            imageSortType = group.getImageSortType();
            imageSortDesc = group.isImageSortDesc();
        } else {
            imageSortType = AppSettings.getInstance().getImageSortType();
            imageSortDesc = AppSettings.getInstance().isImageSortDesc();
        }

        if (imageSortType == 6) {
            Collections.shuffle(images);
        } else {
            int sortMode = imageSortType;
            Collections.sort(images, (a, b) -> compareImagesByType(sortMode, (ImageEntity) a, (ImageEntity) b));
        }

        // A shuffled list is never reversed, since its order carries no direction.
        if (imageSortDesc && imageSortType != 6) {
            Collections.reverse(images);
        }

        return images;
    }

    /**
     * The sort mode numbers here differ from compareImagesByType. Here 1 means camera-first bucket
     * name, 3 date taken, 4 last modified and 5 date added, and 6 shuffles. A null or empty list
     * returns untouched.
     */
    public static void sortImages(List images, int sortMode, boolean descending) {
        if (images == null || images.isEmpty()) {
            return;
        }

        if (sortMode == 6) {
            Collections.shuffle(images);
        } else if (sortMode == 1) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            Collections.sort(images, (a, b) -> compareByCameraFirst(collator, (ImageEntity) a, (ImageEntity) b));
        } else {
            Comparator<ImageEntity> cmp = (a, b) -> compareImagesByDate(sortMode, a, b);

            Collections.sort(images, cmp);
        }

        if (descending && sortMode != 6) {
            Collections.reverse(images);
        }
    }

    /**
     * True for id 17 or when the bucket id equals one of the MediaDatabase folder hash constants.
     */
    public static boolean isBuiltInBucket(GroupEntity entity) {
        int bucketId = entity.getBucketId();
        return entity.getId() == 17 || bucketId == MediaDatabase.cameraHash || bucketId == MediaDatabase.screenshotHash || bucketId == MediaDatabase.downloadHash || bucketId == MediaDatabase.firstFolderHash || bucketId == MediaDatabase.secondFolderHash;
    }

    /**
     * Builds one album per group name from ImageSetManager images that carry a group name. The
     * images are sorted by name ignoring case, and each run of equal names becomes a GroupEntity
     * whose path is the run's first image and whose count is the run length. For example, names
     * Trip, Trip, Work give two albums with counts 2 and 1.
     */
    public static List buildAlbumsFromImages() {
        ImageSetManager manager = ImageSetManager.getInstance();

        List images = manager.getImages(false);
        List imgList = new ArrayList();
        List albums = new ArrayList();

        for (ImageEntity img : (List<ImageEntity>) images) {
            if (!TextUtils.isEmpty(img.getGroupName())) {
                imgList.add(img);
            }
        }

        Collections.sort(imgList, (a, b) -> compareByBucket((ImageEntity) a, (ImageEntity) b));

        int count = 0;
        GroupEntity current = null;

        for (ImageEntity img : (List<ImageEntity>) imgList) {
            // The run test is case-sensitive while the sort ignores case. Adjacent Trip and trip
            // therefore start separate albums.
            if (current != null && img.getGroupName().equals(current.getBucketName())) {
                ++count;
            } else {
                current = new GroupEntity();
                current.setSort(-1);
                current.setBucketName(img.getGroupName());
                current.setPath(img.getPath());
                current.setAlbumPath(current.getPath());
                albums.add(current);
                count = 1;
            }

            // The count is written on every image, so the last album needs no extra update after
            // the loop.
            current.setCount(count);
        }

        applyAlbumSort(albums);
        return albums;
    }

    public static String generateNewAlbumName(Context context, List groups) {
        // Tries the localized new album name with 1 to 999 appended and returns the first one no
        // album uses exactly. If all 999 are taken, the result is an empty string.
        for (int i = 1; i < 1000; ++i) {
            String name = context.getString(StringIds.new_album) + " " + i;

            if (!containsBucketName(name, groups)) {
                return name;
            }
        }

        return "";
    }

    /**
     * Compares bucket names exactly, case included; the first equal name returns true.
     */
    public static boolean containsBucketName(String name, List groups) {
        for (GroupEntity group : (List<GroupEntity>) groups) {
            if (group.getBucketName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For each album, every stored album with an equal album path is applied in turn, so the last
     * match wins. The cover is replaced only when the stored cover path is non-empty and the file
     * still exists. The sort keys, pin time, album type and image sort settings are copied in
     * every match.
     */
    public static void mergeAlbumSettings(List groups) {
        List prefs = MediaDatabase.getInstance().getAlbums();

        for (GroupEntity group : (List<GroupEntity>) groups) {
            for (GroupEntity pref : (List<GroupEntity>) prefs) {
                if (pref.getAlbumPath().equals(group.getAlbumPath())) {
                    if (!TextUtils.isEmpty(pref.getCoverPath()) && FileUtils.exists(pref.getCoverPath())) {
                        group.setPath(pref.getCoverPath());
                        group.setCoverPath(pref.getCoverPath());
                        group.setOrientation(MediaDatabase.getInstance().getOrientation(pref.getPath()));
                    }

                    group.setSort(pref.getSort());
                    group.setPhotoAlbumSort(pref.getPhotoAlbumSort());
                    group.setVideoAlbumSort(pref.getVideoAlbumSort());
                    group.setDefaultSort(pref.getDefaultSort());
                    group.setPinTime(pref.getPinTime());
                    group.setAlbumType(pref.getAlbumType());
                    group.setImageSortType(pref.getImageSortType());
                    group.setImageSortDesc(pref.isImageSortDesc());
                }
            }
        }
    }

    /**
     * Month keys come first, then address keys, then type keys. Month and address keys are capped
     * at three each, and at most three type keys are possible, so the result holds at most nine.
     * The address step also sorts the caller's list in place by address.
     */
    public static List getSearchKeys(List images) {
        ArrayList keys = new ArrayList();
        addFolderKeys(images, keys);
        addAddressKeys(images, keys);
        addTypeKeys(images, keys);
        return keys;
    }

    /**
     * Each item is followed by a comma, so for example cat and dog are stored as "cat,dog,". An
     * item that contains a comma comes back as several items.
     */
    public static void saveJoinedList(List items) {
        StringBuilder builder = new StringBuilder();

        for (String item : (List<String>) items) {
            builder.append(item).append(",");
        }

        AppSettings.getInstance().setSearchHistory(builder.toString());
    }

    public static List getSavedStrings() {
        List result = new ArrayList();
        String joined = AppSettings.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(joined)) {
            // split drops the trailing empty piece, and the isEmpty test skips empty pieces in
            // between. The result keeps the stored order.
            String[] parts = joined.split(",");

            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    result.add(part);
                }
            }
        }

        return result;
    }

    /**
     * Runs of consecutive images with the same month of date added form one section. The list is
     * not sorted first, so a month split across two runs makes two sections with the same title.
     * The largest sections become keys of type 1.
     */
    private static void addFolderKeys(List images, List keys) {
        List folders = new ArrayList();
        DateFormatter formatter = new DateFormatter(AppContext.getInstance().getContext());
        ImageGroupEntity section = null;
        String keyRef = null;

        for (ImageEntity img : (List<ImageEntity>) images) {
            String key = formatter.formatMonth(img.getDateAdded());
            if (section == null || !key.equals(keyRef)) {
                section = new ImageGroupEntity();
                folders.add(section);
                keyRef = key;
            }

            section.setTitle(key);
            section.getImages().add(img);
        }

        Collections.sort(folders, (a, b) -> compareGroupSize((ImageGroupEntity) a, (ImageGroupEntity) b));

        for (ImageGroupEntity group : (List<ImageGroupEntity>) folders) {
            // The cap is checked against the size of keys, not a local count, so it yields three
            // month keys only because getSearchKeys passes an empty list.
            if (keys.size() >= 3) {
                break;
            }

            SearchKeyEntity key = new SearchKeyEntity(1, group.getTitle());
            key.setKeyword(group.getTitle());
            keys.add(key);
        }
    }

    /**
     * Sorts the list in place by address, ignoring case, then groups consecutive equal addresses
     * with a case-sensitive test. The three largest groups become keys of type 2, and a group
     * titled unknow_address is skipped without using up a place.
     */
    private static void addAddressKeys(List images, List keys) {
        Collections.sort(images, (a, b) -> compareByName((ImageEntity) a, (ImageEntity) b));

        List folders = new ArrayList();
        ImageGroupEntity section = null;
        String keyRef = null;

        for (ImageEntity img : (List<ImageEntity>) images) {
            String key = img.getAddress();
            if (section == null || !key.equals(keyRef)) {
                section = new ImageGroupEntity();
                folders.add(section);
                keyRef = key;
            }

            section.setTitle(key);
            section.getImages().add(img);
        }

        Collections.sort(folders, (a, b) -> compareGroupSizeDesc((ImageGroupEntity) a, (ImageGroupEntity) b));

        int count = 0;

        for (ImageGroupEntity group : (List<ImageGroupEntity>) folders) {
            if (!group.getTitle().equals("unknow_address")) {
                if (count >= 3) {
                    break;
                }

                SearchKeyEntity key = new SearchKeyEntity(2, group.getTitle());
                key.setKeyword(group.getTitle());
                keys.add(key);
                ++count;
            }
        }
    }

    /**
     * Each image can set at most one flag, because of the else-if chain. An image is checked for
     * video only when the visibility flag it would set is already set. Type keys are added only
     * when more than one kind was seen. For example, one video and one picture (isHidden) give
     * count 2, which adds both keys.
     */
    private static void addTypeKeys(List images, List keys) {
        boolean hasHidden = false;
        boolean hasVisible = false;
        boolean hasVideo = false;
        int uniqueCount = 0;

        for (ImageEntity img : (List<ImageEntity>) images) {
            if (!hasHidden && img.isHidden()) {
                ++uniqueCount;
                hasHidden = true;
            } else if (!hasVisible && !img.isHidden()) {
                ++uniqueCount;
                hasVisible = true;
            } else if (!hasVideo && MediaUtils.isVideo(img.getPath())) {
                ++uniqueCount;
                hasVideo = true;
            }

            // Once all three kinds are seen, no later image can change a flag, so the loop stops.
            if (uniqueCount >= 3) {
                break;
            }
        }

        if (uniqueCount > 1 && hasHidden) {
            keys.add(new SearchKeyEntity(4, AppContext.getInstance().getContext().getResources().getString(StringIds.search_hidden)));
        }

        if (uniqueCount > 1 && hasVisible) {
            keys.add(new SearchKeyEntity(3, AppContext.getInstance().getContext().getResources().getString(StringIds.search_visible)));
        }

        if (uniqueCount > 1 && hasVideo) {
            keys.add(new SearchKeyEntity(5, AppContext.getInstance().getContext().getResources().getString(StringIds.search_video)));
        }
    }

    /**
     * Mode 1 compares pinyin sort keys of the paths, 2 date taken, 5 paths ignoring case, and 7
     * last modified time. Any other mode returns -1 for every pair.
     */
    private static int compareImagesByType(int sortMode, ImageEntity a, ImageEntity b) {
        if (sortMode == 1) {
            return PinyinHelper.toSortKey(a.getPath()).compareToIgnoreCase(PinyinHelper.toSortKey(b.getPath()));
        } else if (sortMode == 2) {
            return Long.compare(a.getDateTaken(), b.getDateTaken());
        } else if (sortMode == 5) {
            return a.getPath().compareToIgnoreCase(b.getPath());
        } else {
            return sortMode == 7 ? Long.compare(a.getLastModified(), b.getLastModified()) : -1;
        }
    }

    /**
     * Mode 3 compares date taken, 4 last modified and 5 date added, all ascending. Other modes
     * return -1.
     */
    private static int compareImagesByDate(int sortMode, ImageEntity a, ImageEntity b) {
        if (sortMode == 3) {
            return Long.compare(a.getDateTaken(), b.getDateTaken());
        } else if (sortMode == 4) {
            return Long.compare(a.getLastModified(), b.getLastModified());
        } else if (sortMode == 5) {
            return Long.compare(a.getDateAdded(), b.getDateAdded());
        } else {
            return -1;
        }
    }

    /**
     * True at the first image whose display name is null or empty; an empty list gives false.
     */
    public static boolean hasEmptyDisplayName(List images) {
        for (ImageEntity image : (List<ImageEntity>) images) {
            if (TextUtils.isEmpty(image.getDisplayName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false for a null or empty list, and true only when the list has items and none of
     * them is a picture (isHidden): only videos.
     */
    public static boolean noneHidden(List images) {
        if (images == null || images.isEmpty()) {
            return false;
        }

        for (ImageEntity image : (List<ImageEntity>) images) {
            if (image.isHidden()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true as soon as an item is found that is not a still picture (isHidden, and neither
     * a video nor a GIF by its path).
     */
    public static boolean hasNonHiddenImage(List images) {
        for (ImageEntity image : (List<ImageEntity>) images) {
            if (!(image.isHidden() && !MediaUtils.isVideo(image.getPath()) && !MediaUtils.isGif(image.getPath()))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks only at albums that are not hidden, comparing the argument with their album path
     * exactly.
     */
    public static boolean hasAlbumPath(String name) {
        return containsAlbum(MediaDatabase.getInstance().getBucketGroupsWithHide(false), name);
    }

    public static boolean containsAlbum(List groups, String name) {
        for (GroupEntity group : (List<GroupEntity>) groups) {
            if (group.getAlbumPath().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty list gives true, since no album fails the pin test.
     */
    public static boolean allPinned(List groups) {
        for (GroupEntity group : (List<GroupEntity>) groups) {
            if (!group.isPin()) {
                return false;
            }
        }

        return true;
    }

    private static int compareByName(ImageEntity a, ImageEntity b) {
        return a.getAddress().compareToIgnoreCase(b.getAddress());
    }

    /**
     * Larger groups sort first; equal sizes compare as 0.
     */
    private static int compareGroupSizeDesc(ImageGroupEntity a, ImageGroupEntity b) {
        if (a.getImages().size() > b.getImages().size()) {
            return -1;
        } else {
            return a.getImages().size() == b.getImages().size() ? 0 : 1;
        }
    }

    private static int compareByBucket(ImageEntity a, ImageEntity b) {
        return a.getGroupName().compareToIgnoreCase(b.getGroupName());
    }

    /**
     * Newest timestamp first. The explicit comparisons avoid subtracting the long timestamps, so
     * no difference can overflow into an int.
     */
    private static int compareByDateDesc(ImageEntity a, ImageEntity b) {
        if (b.getTimestamp() > a.getTimestamp()) {
            return 1;
        } else {
            return b.getTimestamp() == a.getTimestamp() ? 0 : -1;
        }
    }

    private static int compareByIndex(ImageEntity a, ImageEntity b) {
        return Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId()));
    }

    /**
     * An exact bucket name of Camera sorts before everything, then empty names, then the rest by
     * collator. For example, Zoo, an empty name and Camera sort as Camera, empty, Zoo.
     */
    private static int compareByCameraFirst(Collator collator, ImageEntity a, ImageEntity b) {
        boolean aCamera = "Camera".equals(a.getBucketName());
        boolean bCamera = "Camera".equals(b.getBucketName());
        if (aCamera || bCamera) {
            return aCamera == bCamera ? 0 : (aCamera ? -1 : 1);
        }
        boolean aEmpty = TextUtils.isEmpty(a.getBucketName());
        boolean bEmpty = TextUtils.isEmpty(b.getBucketName());
        if (aEmpty || bEmpty) {
            return aEmpty == bEmpty ? 0 : (aEmpty ? -1 : 1);
        }
        return collator.compare(a.getBucketName(), b.getBucketName());
    }

    private static int compareGroupSize(ImageGroupEntity a, ImageGroupEntity b) {
        if (a.getImages().size() > b.getImages().size()) {
            return -1;
        } else {
            return a.getImages().size() == b.getImages().size() ? 0 : 1;
        }
    }

    private static int comparePhotoAlbumSort(GroupEntity a, GroupEntity b) {
        return Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort());
    }

    private static int compareVideoAlbumSort(GroupEntity a, GroupEntity b) {
        return Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort());
    }

    private static int compareSortKey(GroupEntity a, GroupEntity b) {
        return Long.compare(a.getSort(), b.getSort());
    }

    /**
     * Counts are subtracted directly, while date and modify times use Long.compare. The fallback
     * for any unlisted order is bucket name ignoring case.
     */
    private static int compareAlbumsByType(int sortOrder, GroupEntity a, GroupEntity b) {
        if (sortOrder == 2) {
            return a.getCount() - b.getCount();
        } else if (sortOrder == 3) {
            return Long.compare(a.getDateTaken(), b.getDateTaken());
        } else if (sortOrder == 5) {
            return a.getAlbumPath().compareToIgnoreCase(b.getAlbumPath());
        } else {
            return sortOrder == 7 ? Long.compare(a.getLastModify(), b.getLastModify()) : a.getBucketName().compareToIgnoreCase(b.getBucketName());
        }
    }

    /**
     * For example, an album pinned at time 200 sorts before one pinned at 100; equal times compare
     * as 0.
     */
    private static int comparePinTime(GroupEntity a, GroupEntity b) {
        if (a.getPinTime() == b.getPinTime()) {
            return 0;
        } else {
            return a.getPinTime() > b.getPinTime() ? -1 : 1;
        }
    }

    /**
     * An empty name in a sorts it before b without looking at b; otherwise names compare ignoring
     * case.
     */
    private static int compareBucketName(GroupEntity a, GroupEntity b) {
        return TextUtils.isEmpty(a.getBucketName()) ? -1 : a.getBucketName().compareToIgnoreCase(b.getBucketName());
    }

    /** Labels (tags) of the gallery's items; set by the album screens after each load. */
    public static List tags = new ArrayList();

    /**
     * The album's items in the album's own sort order (the global one when it has none); a
     * private album lists its items from the image set in the private sort order.
     */
    public static List getImagesInAlbum(GroupEntity album, int type) {
        if (isPrivacyAlbum(album)) {
            List images = ImageSetManager.getInstance().getImagesByBucket(album.getBucketName());
            // The same test picks both the type and the direction. An album's direction applies
            // only when it also has its own type above zero.
            int sortType = album.getImageSortType() > 0 ? album.getImageSortType() : AppSettings.getInstance().getPrivateGridSortType();
            boolean desc = album.getImageSortType() > 0 ? album.isImageSortDesc() : AppSettings.getInstance().isPrivacyGridSortReverse();
            sortImages(images, sortType, desc);
            return images;
        }
        return getSortedImages(album, type);
    }

    /** Photos of one album for the collage picker, in the given sort mode. */
    public static List loadGroupImages(GroupEntity group, int sortMode) {
        List images = MediaDatabase.getInstance().getGroupImages(group, Config.TYPE_PHOTO);
        // The mode comes from the caller, but the direction always comes from the global image
        // sort setting.
        sortImages(images, sortMode, AppSettings.getInstance().isImageSortDesc());
        return images;
    }

    /** The albums of the collage picker: every album that holds photos. */
    public static List loadGroups(Context context) {
        return getAllAlbums(context, Config.TYPE_PHOTO);
    }

    /** Sorts search results like the album screen sorts its albums. */
    public static void sortGroups(List groups) {
        sortAlbums(groups, Config.TYPE_ALL);
    }

    /** The search keys (months, addresses, kinds) that the found items offer. */
    public static List collectSearchKeys(List images) {
        return getSearchKeys(images);
    }

    /** The typed search keywords, newest first. */
    public static List getSearchHistory() {
        return getSavedStrings();
    }

    /**
     * Stores the keywords through saveJoinedList as one comma-joined string, which
     * getSearchHistory splits back in the same order.
     */
    public static void saveSearchHistory(List keywords) {
        saveJoinedList(keywords);
    }

    /** Every image of the sections, in section order. */
    public static List getAllImages(List sections) {
        return flattenImages(sections);
    }

    /** The distinct labels (tags) that the gallery's items carry, in name order. */
    public static List loadTags() {
        // The case-insensitive set keeps one spelling per label, the first one added. For example,
        // Beach and beach give a single entry.
        java.util.TreeSet<String> labels = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (ImageEntity image : MediaDatabase.getInstance().getAllPhotos()) {
            if (!TextUtils.isEmpty(image.getLabel())) {
                labels.add(image.getLabel());
            }
        }
        return new ArrayList(labels);
    }

    /** True when any item carries neither a date taken nor a modified time. */
    public static boolean anyMissingDate(List images) {
        for (ImageEntity image : (List<ImageEntity>) images) {
            if (image.hasNoDate()) {
                return true;
            }
        }
        return false;
    }

    /** True when an album of the list already has the name, ignoring case and outer spaces. */
    public static boolean checkAlbumName(String name, List groups) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        // With a null list, the names are checked against the ImageSetManager groups instead. For
        // example, " Trip " matches an album named trip.
        List list = groups != null ? groups : ImageSetManager.getInstance().getGroups();
        for (GroupEntity group : (List<GroupEntity>) list) {
            if (group.getBucketName().trim().equalsIgnoreCase(trimmed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a new album cannot take the name: a folder or file is at that path, or a
     * gallery album already has that path or name.
     */
    public static boolean isNameTaken(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return false;
        }
        String trimmed = name.trim();
        if (exists(trimmed)) {
            return true;
        }
        // The name-only check applies only to a name that does not start with the file separator.
        // It compares the last name from MediaUtils.getFileName with album names, ignoring case,
        // over all albums including hidden ones.
        String shortName = MediaUtils.getFileName(trimmed);
        for (GroupEntity group : MediaDatabase.getInstance().getBucketGroupsWithHide(true)) {
            if (group.getBucketName().equalsIgnoreCase(shortName) && !trimmed.startsWith(java.io.File.separator)) {
                return true;
            }
        }
        return false;
    }

    /** True when something is at the path, or an album (hidden ones included) has that path. */
    public static boolean exists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The file system check runs first; album paths are then compared ignoring case, hidden
        // albums included.
        if (new java.io.File(path).exists()) {
            return true;
        }
        for (GroupEntity group : MediaDatabase.getInstance().getBucketGroupsWithHide(true)) {
            if (group.getAlbumPath().equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True at the first GIF found; an empty list gives false.
     */
    public static boolean containsGif(List<ImageEntity> images) {
        for (ImageEntity image : images) {
            if (MediaUtils.isGif(image)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True at the first video found; an empty list gives false.
     */
    public static boolean containsVideo(List<ImageEntity> images) {
        for (ImageEntity image : images) {
            if (MediaUtils.isVideo(image)) {
                return true;
            }
        }
        return false;
    }

    /** True when at least one item is given and every one is a favourite. */
    public static boolean isAllFavorite(List<ImageEntity> images) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        for (ImageEntity image : images) {
            if (!image.isFavorite()) {
                return false;
            }
        }
        return true;
    }

    /** A collage takes 1 to 9 still images; videos and GIFs cannot go in. */
    public static boolean isCollageDisabled(List<ImageEntity> images) {
        // The count check comes first. For example, ten items are refused before any media test
        // runs.
        if (images == null || images.isEmpty() || images.size() > 9) {
            return true;
        }
        return containsVideo(images) || containsGif(images);
    }

    /** A wallpaper is one still image. */
    public static boolean isWallpaperDisabled(List<ImageEntity> images) {
        // Testing size != 1 first keeps a null list away from containsVideo.
        return images == null || images.size() != 1 || containsVideo(images) || containsGif(images);
    }

    /** True when no item carries a label yet, so the label action adds one instead of editing. */
    public static boolean shouldToggleOn(List<ImageEntity> images) {
        // An empty list gives true.
        for (ImageEntity image : images) {
            if (!TextUtils.isEmpty(image.getLabel())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a private album: the private album id, an album kept in the hidden folder, or an
     * album with no folder whose name is one of the private albums.
     */
    public static boolean isPrivacyAlbum(GroupEntity group) {
        if (group == null) {
            return false;
        }
        // coverOf builds a path-only ImageEntity, so MediaUtils.isPrivacyImage judges the album by
        // its folder path, or by its cover path when it has no folder.
        if (group.getId() == 17 || MediaUtils.isPrivacyImage(coverOf(group))) {
            return true;
        }
        // Past this point, only an album with id 0 and an empty album path is looked up by name
        // among the ImageSetManager groups.
        if (group.getId() != 0 || !TextUtils.isEmpty(group.getAlbumPath())) {
            return false;
        }
        for (GroupEntity privacy : ImageSetManager.getInstance().getGroups()) {
            if (privacy.getBucketName().equals(group.getBucketName())) {
                return true;
            }
        }
        return false;
    }

    private static ImageEntity coverOf(GroupEntity group) {
        // The album path is used when present; otherwise the group's own path stands in.
        ImageEntity cover = new ImageEntity();
        cover.setPath(TextUtils.isEmpty(group.getAlbumPath()) ? group.getPath() : group.getAlbumPath());
        return cover;
    }

    /** Built-in albums (all photos, videos, favourites, ...) have no folder of their own to lock. */
    public static boolean isSpecialGroup(GroupEntity group) {
        // A null group, or any non-zero id, counts as special.
        return group == null || group.getId() != 0;
    }
}
