/*
 * Creates and migrates the gallery's SQLite database with four tables: images unique by _data,
 * albums unique by album_path, privacy albums unique by name, and per-package usage counts. A
 * fresh install gets every table at the current schema through onCreate. An older database instead
 * runs each onUpgrade step above its stored version, in ascending order. Failing statements are
 * swallowed, so a step can be re-applied to a table that already has its columns.
 */
package app.gallery.album2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.gallery.entity.GroupEntity;

import app.gallery.album.AlbumHelper;

import common.CursorUtils;

import java.util.ArrayList;
import java.util.List;

import app.gallery.util.AppSettings;

public class GalleryDbHelper extends SQLiteOpenHelper {

    /**
     * Column names of the album table as they were when onUpgrade began; null until
     * loadAlbumColumns runs, and columns added later in the same upgrade are not in it.
     */
    private List albumColumns;

    public GalleryDbHelper(Context context) {
        // Raising this version runs onUpgrade with the old number, so each new schema change needs
        // a matching "oldVersion < N" step.
        super(context, "gallery.db", null, 15);
    }

    private void createAlbumTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this on a database that may already have the table.
        // The unique album_path is what makes the "insert or replace" in migrateCollagesAlbum
        // overwrite a row with the same path instead of adding one.
        db.execSQL("CREATE TABLE IF NOT EXISTS album (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  album_path TEXT UNIQUE NOT NULL,  album_name TEXT NOT NULL,  sort INTEGER DEFAULT 9999,  image_sort_type INTEGER DEFAULT 0,  image_sort_desc INTEGER DEFAULT 0,  photo_album_sort INTEGER DEFAULT 9999,  video_album_sort INTEGER DEFAULT 9999,  default_sort INTEGER DEFAULT 9999,  pin_time INTEGER DEFAULT 0,  type INTEGER DEFAULT 1,  cover_path TEXT)");
    }

    private void createAppTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app (  package_name TEXT UNIQUE NOT NULL,  usage_count INTEGER DEFAULT 0,  last_time INTEGER DEFAULT 0)");
    }

    private void createImageTable(SQLiteDatabase db) {
        // _id here is a plain column defaulting to 0, not a key; rows are kept distinct only by
        // _data.
        db.execSQL("CREATE TABLE IF NOT EXISTS image ( _id INTEGER DEFAULT 0, media_id INTEGER DEFAULT 0, _data TEXT UNIQUE NOT NULL, _size INTEGER DEFAULT 0, _time INTEGER NOT NULL, last_modify INTEGER NOT NULL, longitude REAL DEFAULT 0, latitude REAL DEFAULT 0, address_country TEXT, address_admin_area TEXT, address_sub_admin_area TEXT, address_locality TEXT, address_sub_locality TEXT, address_thoroughfare TEXT, address TEXT, full_address TEXT, media_type INTEGER DEFAULT 1, bucket_id  INTEGER DEFAULT 0, bucket_name TEXT, orientation INTEGER DEFAULT 0, collect_time INTEGER DEFAULT 0, exclude_time INTEGER DEFAULT 0, delete_time_new INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, subtitle_path TEXT, subtitle_offset integer default 0, subtitle_position integer default 0, subtitle_position_offset integer default 0, label TEXT)");
    }

    private void createPrivacyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS privacy (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  album_name TEXT UNIQUE NOT NULL,  sort INTEGER DEFAULT 9999)");
    }

    // Errors such as an already existing column are ignored
    private void execSafely(SQLiteDatabase db, String sql) {
        // Any failure is swallowed, not only a duplicate column, so a broken statement leaves the
        // schema unchanged with no exception reaching onUpgrade.
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Reads names from the cursor's metadata without moving it, so an empty table still gives the
     * full list; the table must already exist, which is why onUpgrade calls this after the version
     * 2 step.
     */
    private void loadAlbumColumns(SQLiteDatabase db) {
        this.albumColumns = new ArrayList();
        Cursor query = db.query("album", null, null, null, null, null, null);
        if (query != null) {
            int columnCount = query.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                this.albumColumns.add(query.getColumnName(i));
            }
            query.close();
        }
    }

    /**
     * Runs right after the version 10 step has moved the old 'Collages' row to the pictures path,
     * so the sort values read first are the ones that row carried. It then recreates a Collages
     * album at the collages path with those values, and records in AppSettings whether any image
     * sits in the pictures bucket.
     */
    private void migrateCollagesAlbum(SQLiteDatabase db) {
        boolean hasPicturesImages = false;
        GroupEntity group = new GroupEntity();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT sort, default_sort FROM album WHERE album_path = '" + AlbumHelper.picturesPath + "'", null);
            if (cursor != null) {
                // The unique album_path allows at most one matching row; with none, the
                // GroupEntity keeps whatever sort values it starts with.
                while (cursor.moveToNext()) {
                    group.setSort(cursor.getInt(0));
                    group.setDefaultSort(cursor.getInt(1));
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }
        try {
            // If this insert fails, the error is swallowed and the flag below is still written.
            db.execSQL("insert or replace into album (album_path,album_name, sort, default_sort, type) values (?,?,?,?,1)", new Object[]{AlbumHelper.collagesPath, "Collages", Integer.valueOf(group.getSort()), Integer.valueOf(group.getDefaultSort())});
        } catch (Exception e2) {
        }
        int picturesImageCount = 0;
        try {
            // bucket_id is compared with the String.hashCode of the lowercased pictures path, so
            // paths differing only in case give the same bucket.
            cursor = db.rawQuery("select count(bucket_id) from image where bucket_id = " + AlbumHelper.picturesPath.toLowerCase().hashCode(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    picturesImageCount = cursor.getInt(0);
                }
            }
        } catch (Exception e3) {
        } finally {
            CursorUtils.close(cursor);
        }
        AppSettings instance = AppSettings.getInstance();
        // A failed count query leaves the count at 0, which stores false.
        if (picturesImageCount > 0) {
            hasPicturesImages = true;
        }
        instance.setReplaceCollagePathVersion(hasPicturesImages);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install never passes through onUpgrade, so the create statements here define the
        // whole schema for new databases.
        createImageTable(db);
        createAlbumTable(db);
        createPrivacyTable(db);
        createAppTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int allAlbumSortType = 2;
        // Steps are separate if-blocks, not else-ifs, so every step above the stored version runs
        // in order; for example oldVersion 9 runs the steps for 10 through 15.
        if (oldVersion < 2) {
            createAlbumTable(db);
        }
        loadAlbumColumns(db);
        if (oldVersion < 3) {
            execSafely(db, "alter table image add column delete_time INTEGER DEFAULT 0");
        }
        if (oldVersion < 4) {
            // Album columns are checked against the snapshot first, while image columns rely on
            // execSafely to absorb duplicates.
            if (!this.albumColumns.contains("type")) {
                execSafely(db, "alter table album add column type INTEGER DEFAULT 0");
            }
        }
        if (oldVersion < 5) {
            execSafely(db, "alter table image add column full_address TEXT DEFAULT 'unknow_address'");
        }
        if (oldVersion < 6) {
            execSafely(db, "alter table image add column exclude_time INTEGER DEFAULT 0");
        }
        if (oldVersion < 8) {
            execSafely(db, "alter table image add column address_country TEXT ");
            execSafely(db, "alter table image add column address_admin_area TEXT ");
            execSafely(db, "alter table image add column address_sub_admin_area TEXT ");
            execSafely(db, "alter table image add column address_locality TEXT ");
            execSafely(db, "alter table image add column address_sub_locality TEXT ");
            execSafely(db, "alter table image add column address_thoroughfare TEXT ");
        }
        if (oldVersion < 9) {
            execSafely(db, "alter table image add column delete_time_new INTEGER DEFAULT 0");
            createPrivacyTable(db);
        }
        if (oldVersion < 10) {
            if (!this.albumColumns.contains("default_sort")) {
                execSafely(db, "alter table album add column default_sort TEXT");
                // Maps the old album sort type to the new numbering
                int albumSortType = AppSettings.getInstance().getAlbumSortType();
                // Type 0 leaves the setting untouched; 1 becomes 5, 2 stays 2 through the default
                // above, 3 becomes 7, 4 becomes 3, 5 becomes 6, and any other value is kept. For
                // example a stored 4 writes 3.
                if (albumSortType != 0) {
                    if (albumSortType == 1) {
                        allAlbumSortType = 5;
                    } else if (albumSortType != 2) {
                        if (albumSortType == 3) {
                            allAlbumSortType = 7;
                        } else if (albumSortType == 4) {
                            allAlbumSortType = 3;
                        } else if (albumSortType == 5) {
                            allAlbumSortType = 6;
                        } else {
                            allAlbumSortType = albumSortType;
                        }
                    }
                    AppSettings.getInstance().setAllAlbumSortType(allAlbumSortType);
                }
            }
            if (!this.albumColumns.contains("cover_path")) {
                execSafely(db, "alter table album add column cover_path TEXT");
            }
            execSafely(db, "alter table image add column media_id INTEGER DEFAULT 0");
            // Rewrites albums stored under a bare folder name to the full paths from AlbumHelper;
            // migrateCollagesAlbum below depends on the Collages row having just been moved to the
            // pictures path.
            execSafely(db, "update album set album_path = '" + AlbumHelper.screenshotsPath + "' where album_path = 'Screenshots'");
            execSafely(db, "update album set album_path = '" + AlbumHelper.picturesPath + "' where album_path = 'Collages'");
            execSafely(db, "update album set album_path = '" + AlbumHelper.downloadsPath + "' where album_path = 'Download'");
            migrateCollagesAlbum(db);
        }
        if (oldVersion < 11) {
            // A table made by the version 2 step already has these three columns, so the snapshot
            // checks skip them on that path.
            if (!this.albumColumns.contains("photo_album_sort")) {
                execSafely(db, "alter table album add column photo_album_sort INTEGER DEFAULT 9999");
            }
            if (!this.albumColumns.contains("video_album_sort")) {
                execSafely(db, "alter table album add column video_album_sort INTEGER DEFAULT 9999");
            }
            if (!this.albumColumns.contains("pin_time")) {
                execSafely(db, "alter table album add column pin_time INTEGER DEFAULT 0");
            }
        }
        if (oldVersion < 12) {
            execSafely(db, "alter table image add subtitle_path TEXT");
            execSafely(db, "alter table image add subtitle_offset integer default 0");
            execSafely(db, "alter table image add subtitle_position integer default 0");
            execSafely(db, "alter table image add subtitle_position_offset integer default 0");
        }
        if (oldVersion < 13) {
            createAppTable(db);
        }
        if (oldVersion < 14) {
            // These have no snapshot check, so where the album table came from the version 2 step
            // the duplicate-column error is absorbed by execSafely.
            execSafely(db, "alter table album add column image_sort_type  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column image_sort_desc INTEGER DEFAULT 0");
        }
        if (oldVersion < 15) {
            execSafely(db, "alter table image add label TEXT");
        }
    }
}
