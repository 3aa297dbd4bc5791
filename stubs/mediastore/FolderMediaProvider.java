// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric does not
// have: it answers MediaStore.Files / Images / Video queries from the real image and video files
// under one folder, serves their bytes to openInputStream, and deletes, renames or registers real
// files on delete / update / insert.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each call rebuilds an in-memory table "files" from the folder (recursively), then runs the
 * caller's projection, selection, arguments and sort order on it with SQLite, so any selection
 * the app writes works as it would on a device. Dates follow MediaStore: date_added and
 * date_modified in seconds, datetaken in milliseconds. The bucket is the parent folder. A video's
 * duration is read from the file with MediaMetadataRetriever, a photo's orientation from its EXIF.
 */
public class FolderMediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    /**
     * With a null projection this stub returns only these sixteen columns; the device's MediaStore
     * returns every column of its table.
     */
    private static final String[] COLUMNS = {
            "_id", "_data", "_display_name", "title", "_size", "date_added", "date_modified", "datetaken",
            "media_type", "mime_type", "bucket_id", "bucket_display_name", "width", "height", "orientation", "duration"
    };

    private final File folder;

    public FolderMediaProvider(File folder) {
        this.folder = folder;
    }

    /**
     * Installs a provider for the folder as the "media" authority of Robolectric's content
     * resolver, attached to the application as a device attaches its providers (file access
     * checks the caller against it). Robolectric is on the test class path only, so it is
     * reached by reflection.
     */
    public static FolderMediaProvider register(File folder) {
        FolderMediaProvider provider = new FolderMediaProvider(folder);
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        try {
            provider.attachInfo((Context) Class.forName("org.robolectric.RuntimeEnvironment").getMethod("getApplication").invoke(null), info);
            Class.forName("org.robolectric.shadows.ShadowContentResolver")
                    .getMethod("registerProviderInternal", String.class, ContentProvider.class)
                    .invoke(null, AUTHORITY, provider);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's application or ShadowContentResolver is not available", e);
        }
        return provider;
    }

    public File getFolder() {
        return folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** 1 for images, 3 for videos, 0 for other files (which are left out). */
    static int mediaTypeOf(String name) {
        String mime = mimeTypeOf(name);
        if (mime == null) {
            return 0;
        }
        return mime.startsWith("video/") ? 3 : 1;
    }

    static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        switch (name.substring(dot + 1).toLowerCase(Locale.ROOT)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "heic":
                return "image/heic";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "mov":
                return "video/quicktime";
            case "avi":
                return "video/avi";
            default:
                return null;
        }
    }

    private void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Only image and video files become rows here; on a device, MediaStore.Files also lists
        // audio (media type 2) and other files.
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (mediaTypeOf(f.getName()) != 0) {
                out.add(f);
            }
        }
    }

    /** True for a file in a dot folder or a folder holding .nomedia, below the served folder. */
    private boolean isHidden(File f) {
        for (File dir = f.getParentFile(); dir != null && !dir.equals(folder); dir = dir.getParentFile()) {
            if (dir.getName().startsWith(".") || new File(dir, ".nomedia").exists()) {
                return true;
            }
        }
        return false;
    }

    private static long idOf(File f) {
        // Ids are path hashes, so a renamed or moved file gets a new id. On a device, a MediaStore
        // row keeps its _id when its path is updated.
        return f.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    /** A fresh table holding one row per media file of the folder. */
    private SQLiteDatabase buildTable() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, "
                + "date_added INTEGER, date_modified INTEGER, datetaken INTEGER, media_type INTEGER, mime_type TEXT, "
                + "bucket_id INTEGER, bucket_display_name TEXT, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER)");
        List<File> files = new ArrayList<>();
        collect(folder, files);
        for (File f : files) {
            String name = f.getName();
            ContentValues v = new ContentValues();
            v.put("_id", idOf(f));
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", name);
            int dot = name.lastIndexOf('.');
            v.put("title", dot > 0 ? name.substring(0, dot) : name);
            v.put("_size", f.length());
            // date_added is the file's modification time here; on a device it is the time the row
            // was added.
            v.put("date_added", f.lastModified() / 1000L);
            v.put("date_modified", f.lastModified() / 1000L);
            // datetaken always equals the modification time here, whereas a device's media scanner
            // takes it from EXIF or video metadata when present.
            v.put("datetaken", f.lastModified());
            int type = mediaTypeOf(name);
            // As a media scanner does, a file in a hidden folder (a dot folder or one holding
            // .nomedia) keeps its mime type but is not counted as media.
            v.put("media_type", isHidden(f) ? 0 : type);
            v.put("mime_type", mimeTypeOf(name));
            File parent = f.getParentFile();
            v.put("bucket_id", parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            v.put("bucket_display_name", parent == null ? "" : parent.getName());
            if (type == 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                v.put("width", Math.max(options.outWidth, 0));
                v.put("height", Math.max(options.outHeight, 0));
            } else {
                // Videos get width and height 0 here; on a device, MediaStore fills them from the
                // video.
                v.put("width", 0);
                v.put("height", 0);
            }
            v.put("orientation", type == 1 ? orientationOf(f) : 0);
            v.put("duration", type == 3 ? durationOf(f) : 0);
            db.insert("files", null, v);
        }
        return db;
    }

    /** The rotation in degrees that the photo's EXIF data asks for; 0 without one. */
    private static int orientationOf(File f) {
        try {
            return new ExifInterface(f.getAbsolutePath()).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The video's length in milliseconds as its file gives it; 0 when the file tells none. */
    private static long durationOf(File f) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(f.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * The extra condition of the Uri: images or videos only, and a single row for ".../id".
     */
    private static String uriWhere(Uri uri, List<String> args) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder();
        if (segments.contains("images")) {
            where.append("media_type = 1");
        } else if (segments.contains("video")) {
            where.append("media_type = 3");
        }
        if (!segments.isEmpty()) {
            String last = segments.get(segments.size() - 1);
            if (last.matches("\\d+")) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append("_id = ?");
                args.add(last);
            }
        }
        return where.toString();
    }

    private static String combine(String uriWhere, String selection) {
        if (uriWhere.isEmpty()) {
            return selection;
        }
        return selection == null || selection.trim().isEmpty() ? uriWhere : uriWhere + " AND (" + selection + ")";
    }

    private static String[] combineArgs(List<String> uriArgs, String[] selectionArgs) {
        List<String> all = new ArrayList<>(uriArgs);
        if (selectionArgs != null) {
            for (String a : selectionArgs) {
                all.add(a);
            }
        }
        return all.isEmpty() ? null : all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = buildTable();
        List<String> uriArgs = new ArrayList<>();
        String where = combine(uriWhere(uri, uriArgs), selection);
        return db.query("files", projection == null ? COLUMNS : projection, where, combineArgs(uriArgs, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // A directory type is returned even for a ".../id" uri; on a device, MediaStore answers an
        // item uri with that file's own mime type.
        return segments.contains("video") ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/image";
    }

    /** The bytes of the one file behind a ".../id" uri, as a share target or a picking app reads them. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> paths = matchingPaths(uri, null, null);
        if (paths.size() != 1) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(paths.get(0)), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Registers a file that already exists in the folder; the values must carry its "_data".
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored: a row exists only because its file lies in the folder, and values
        // without an existing file give null. On a device, MediaStore creates a new row from the
        // values.
        String path = values == null ? null : values.getAsString("_data");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return ContentUris.withAppendedId(uri, idOf(new File(path)));
    }

    /** Deletes the matching files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (String path : matchingPaths(uri, selection, selectionArgs)) {
            if (new File(path).delete()) {
                count++;
            }
        }
        return count;
    }

    /** A new "_data" value moves the matching file there; other columns are derived from files. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String newPath = values == null ? null : values.getAsString("_data");
        String newName = values == null ? null : values.getAsString("_display_name");
        int count = 0;
        for (String path : matchingPaths(uri, selection, selectionArgs)) {
            File from = new File(path);
            File to = newPath != null ? new File(newPath) : newName != null ? new File(from.getParentFile(), newName) : null;
            // Columns other than _data and _display_name are dropped, yet each matching row still
            // counts as updated; on a device, MediaStore stores them.
            if (to == null) {
                count++;
                continue;
            }
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            if (from.renameTo(to)) {
                count++;
            }
        }
        return count;
    }

    private List<String> matchingPaths(Uri uri, String selection, String[] selectionArgs) {
        List<String> paths = new ArrayList<>();
        Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        try {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return paths;
    }
}
