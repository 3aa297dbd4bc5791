/*
 * Supplies the font library as an SQLite file: bundled asset config/font_lib.db, a download under
 * ServerUrls.baseUrl, and a cache at the app's database path for font_lib.db. parseConfig copies
 * whatever stream it gets to a temp file and opens it read-only. It then reads the fonts table,
 * ordered by sort, into a FontLibrary of FontEntity items.
 */
package app.config.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.photoeditor.entity.FontEntity;

import common.IoUtils;
import common.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.download.ServerUrls;
import onlineconfig.AbstractConfigSource;

public class FontConfigSource extends AbstractConfigSource {
    @Override
    protected String getAssetName() {
        return "config/font_lib.db";
    }

    @Override
    protected String getOnlineUrl() {
        return ServerUrls.baseUrl + getAssetName();
    }

    @Override
    protected String getCachePath() {
        return AppContext.getInstance().getContext().getDatabasePath("font_lib.db").getAbsolutePath();
    }

    @Override
    protected FontLibrary parseConfig(InputStream source) {
        // SQLite opens files only, so the stream (asset, cache or download) is copied out first.
        File copy;
        try {
            // createTempFile gives each parse its own uniquely named file in the cache dir, so two
            // parses never write the same copy. I/O failures surface as IllegalStateException.
            copy = File.createTempFile("font_lib", ".db", AppContext.getInstance().getContext().getCacheDir());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (OutputStream out = new FileOutputStream(copy)) {
            IoUtils.copy(source, out, null, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        FontLibrary library = new FontLibrary();
        // The try-with-resources closes the cursor, then the database, and only after that does
        // the finally delete the copy, whether or not the query failed.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT name, language, url, preview, sort FROM fonts ORDER BY sort", null)) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Each row maps to one FontEntity in this argument order: name, language, then
                // preview and url each prefixed with ServerUrls.baseUrl (preview first), then
                // ServerUrls.fontUrl plus the name, then sort.
                library.getFonts().add(new FontEntity(name, cursor.getString(1), ServerUrls.baseUrl + cursor.getString(3),
                        ServerUrls.baseUrl + cursor.getString(2), ServerUrls.fontUrl + name, cursor.getInt(4)));
            }
        } finally {
            copy.delete();
        }
        return library;
    }
}
