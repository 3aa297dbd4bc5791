/*
 * Runs the config loader under Robolectric against a local resource server and checks that every
 * load reports exactly twice: first a local copy (bundled, or kept from an earlier download), then
 * the online result. The resource test loads twice to show that a downloaded copy is kept and
 * reused while the server version stays the same. The font test writes a SQLite database into the
 * served folder and checks how its rows become font entries. Files must be served before load() is
 * called, and the results list is shared by every load in a test.
 */
package onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.gallery.GalleryTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.sqlite.SQLiteDatabase;

import app.config.sync.ConfigJson;
import app.config.sync.FontConfigSource;
import app.config.sync.FontLibrary;
import app.config.sync.FontVersionChecker;
import app.config.sync.FontVersionSource;
import app.config.sync.OnlineConfigs;
import app.config.sync.ResourceConfigSource;
import app.config.sync.ResourceVersionChecker;
import app.config.sync.ResourceVersionSource;
import app.download.ServerUrls;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {

    /**
     * The load listener appends to this list; the local report goes at index 0 and the online
     * report at index 1.
     */
    private final List<LoadResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Prepares the local server before any serve() call. The font test also writes straight
        // into the folder this returns.
        GalleryTestSupport.resourceServer();
    }

    /** Loads the resource config as the shop does and waits for the local and the online result. */
    private void load() throws InterruptedException {
        load("resource", new ResourceConfigSource(), new ResourceVersionSource(), new ResourceVersionChecker());
    }

    /**
     * Clearing first makes indices 0 and 1 refer to this load only. The assert after the wait
     * fails if the wait ended with some count other than two.
     */
    private void load(String id, ConfigSource config, ConfigSource version, VersionOperator operator) throws InterruptedException {
        results.clear();
        ConfigManager.getInstance().load(new ConfigRequest.Builder()
                .setConfigId(id)
                .setConfigSource(config)
                .setVersionSource(version)
                .setVersionOperator(operator)
                .setListener(results::add)
                .build());
        GalleryTestSupport.idleUntil(() -> results.size() == 2);
        assertEquals(2, results.size());
    }

    /**
     * The cast only holds for the resource config; font loads carry a FontLibrary instead.
     */
    private static String json(LoadResult result) {
        return ((ConfigJson) result.getData()).getJson();
    }

    @Test
    public void bundledConfigFirstThenANewerServerCopyWhichIsKeptUntilTheVersionChanges() throws Exception {
        // Version 7 on the server, newer than the bundled 1; checked again after 0 ms.
        GalleryTestSupport.serve("config/resource_version_editor_lib.txt", "7&0");
        // The bundled copy contains "emoji" and the served one contains "love_hearts", so each
        // assertion can tell which copy it got.
        GalleryTestSupport.serve("config/resource_editor_lib.json", "{\"stickers\": [{\"group_name\": \"love_hearts\"}]}");

        load();
        assertEquals(LoadResult.FROM_ASSETS, results.get(0).getSource());
        assertTrue(json(results.get(0)).contains("\"emoji\""));
        assertEquals(LoadResult.FROM_ONLINE, results.get(1).getSource());
        assertEquals(LoadResult.STATUS_SUCCESS, results.get(1).getStatus());
        assertTrue(json(results.get(1)).contains("love_hearts"));
        // A successful online load also writes the JSON to this path, which the second load then
        // reads back.
        File cache = new File(OnlineConfigs.LOCAL_RESOURCE_PATH);
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("love_hearts"));

        // Same version, other contents: the kept copy is served and nothing is downloaded again.
        GalleryTestSupport.serve("config/resource_editor_lib.json", "{\"stickers\": [{\"group_name\": \"party_hats\"}]}");
        // Lets the clock pass the earlier check, so the 0 ms interval has surely run out before
        // the next load.
        Thread.sleep(5);
        load();
        // This time the first report comes from the kept copy, not the assets.
        assertEquals(LoadResult.FROM_SDCARD, results.get(0).getSource());
        assertTrue(json(results.get(0)).contains("love_hearts"));
        // The version is still 7, so the online step reports an error. The file still holds
        // "love_hearts", which shows the changed contents were not fetched.
        assertEquals(LoadResult.STATUS_ERROR, results.get(1).getStatus());
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("love_hearts"));
    }

    @Test
    public void fontLibraryIsReadFromTheBundledDatabaseThenFromTheServersNewerOne() throws Exception {
        File db = new File(GalleryTestSupport.resourceServer(), "config/font_lib.db");
        db.getParentFile().mkdirs();
        // Closing the database in the try block finishes the file before the loader downloads it.
        try (SQLiteDatabase out = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            out.execSQL("CREATE TABLE fonts (name TEXT, language TEXT, url TEXT, preview TEXT, sort INTEGER)");
            out.execSQL("INSERT INTO fonts VALUES ('Lobster', 'English', 'font/lobster.zip', 'font/lobster.png', 0)");
        }
        GalleryTestSupport.serve("config/font_lib_version.txt", "3&0");

        load("font", new FontConfigSource(), new FontVersionSource(), new FontVersionChecker());
        assertEquals(LoadResult.FROM_ASSETS, results.get(0).getSource());
        // The bundled font library lists "Roboto Slab" first.
        assertEquals("Roboto Slab", ((FontLibrary) results.get(0).getData()).getFonts().get(0).getName());
        assertEquals(LoadResult.STATUS_SUCCESS, results.get(1).getStatus());
        List<com.prisario.photoeditor.entity.FontEntity> fonts = ((FontLibrary) results.get(1).getData()).getFonts();
        assertEquals(1, fonts.size());
        assertEquals("Lobster", fonts.get(0).getName());
        // The url column is relative and is joined to ServerUrls.baseUrl. The unzip path is
        // ServerUrls.fontUrl followed by the font name.
        assertEquals(ServerUrls.baseUrl + "font/lobster.zip", fonts.get(0).getDownloadPath());
        assertEquals(ServerUrls.fontUrl + "Lobster", fonts.get(0).getUnzipPath());
    }
}
