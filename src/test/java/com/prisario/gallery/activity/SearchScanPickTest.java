/*
 * Exercises the gallery's search, clean-up scan, image picking and hidden-folder listing through
 * Robolectric, driving real activities against a sample storage tree and the process-wide media
 * loader. Each test builds activities with Robolectric, changes views or files, then polls with
 * GalleryTestSupport.idleUntil until the asynchronous work shows in the UI or on disk. Media must
 * be loaded, or refreshed after new files are registered, before a screen can list them. Private
 * helpers pad and copy files, force a layout pass, find views by text and reach the newest dialog.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.search.SearchView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDataManager;
import app.resources.R;
import hiddenfile.HiddenFileScanner;

@RunWith(RobolectricTestRunner.class)
public class SearchScanPickTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same sample files and with storage
        // access granted.
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
    }

    private static void loadGallery() throws InterruptedException {
        // Starts the load on the shared MediaDataManager and then blocks until it ends, so later
        // screens see the full listing.
        MediaDataManager.getInstance().loadData();
        GalleryTestSupport.awaitMediaLoad();
    }

    // ---------------------------------------------------------------- search

    @Test
    public void typingAKeywordListsMatchingAlbumsAndPhotos() throws Exception {
        loadGallery();
        // setup() takes the activity through create, start and resume, so its views and search
        // field are live.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = GalleryTestSupport.find(search.findViewById(R.id.toolbar), EditText.class);
        field.setText("Camera");
        RecyclerView results = search.findViewById(R.id.search_result_recycler);
        // The search runs again when a media load that the screen started ends: wait for the rows.
        GalleryTestSupport.idleUntil(() -> {
            layOut(search);
            // Each poll forces a layout first, because adapter rows only become views, reachable
            // by text, after a measure and layout pass.
            return results.getAdapter().getItemCount() > 0 && shows(results, "Camera")
                    && search.findViewById(R.id.search_result_layout).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, search.findViewById(R.id.search_hint_layout).getVisibility());
        // The Camera album and its three photos; the screenshots do not match.
        assertTrue(shows(results, "Camera"));
        // The adapter is cast to AlbumGroupAdapter only to read its photo count; three matches the
        // photos in the Camera album.
        assertEquals(3, ((app.gallery.adapter.AlbumGroupAdapter) results.getAdapter()).getPhotoCount());
        assertFalse(shows(results, "Screenshots"));
    }

    @Test
    public void submittedKeywordsAreKeptInHistoryAndCleared() throws Exception {
        loadGallery();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = GalleryTestSupport.find(search.findViewById(R.id.toolbar), EditText.class);
        field.setText("Shot");
        // The editor action stands in for the search key; the history is read only after this
        // submission, not after setText alone.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GalleryTestSupport.idleUntil(() -> !AlbumHelper.getSearchHistory().isEmpty());
        assertEquals("Shot", AlbumHelper.getSearchHistory().get(0));

        // A new visit shows the kept keyword in the hint panel.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GalleryTestSupport.idleUntil(() -> again.findViewById(R.id.history_group).getVisibility() == View.VISIBLE);
        ViewGroup history = again.findViewById(R.id.history_flexbox);
        assertEquals(1, history.getChildCount());
        assertEquals("Shot", ((TextView) history.getChildAt(0).findViewById(R.id.history_text)).getText().toString());

        again.findViewById(R.id.history_clear).performClick();
        // The clear button asks for confirmation first; history is emptied only once the dialog's
        // OK is clicked.
        GalleryTestSupport.click(dialogView(), again.getString(android.R.string.ok));
        assertTrue(AlbumHelper.getSearchHistory().isEmpty());
        // The same flexbox instance is checked, so the panel must drop its chips in place rather
        // than only on a new visit.
        assertEquals(0, history.getChildCount());
    }

    @Test
    public void emptyKeywordShowsTheHintPanel() throws Exception {
        loadGallery();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Typing waits until the hint panel's album group is visible, so the later switch back to
        // the hint panel starts from a filled state.
        GalleryTestSupport.idleUntil(() -> search.findViewById(R.id.album_group).getVisibility() == View.VISIBLE);
        EditText field = GalleryTestSupport.find(search.findViewById(R.id.toolbar), EditText.class);
        field.setText("IMG");
        GalleryTestSupport.idleUntil(() -> search.findViewById(R.id.search_result_layout).getVisibility() == View.VISIBLE);
        field.setText("");
        // Clearing the text must swap back from results to hints.
        GalleryTestSupport.idleUntil(() -> search.findViewById(R.id.search_hint_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.search_result_layout).getVisibility());
        // The hint panel suggests both albums.
        RecyclerView albums = search.findViewById(R.id.album_recycler);
        assertTrue(albums.getAdapter().getItemCount() > 0);
    }

    // ---------------------------------------------------------------- scan

    @Test
    public void eachScanFindsItsFilesAndTheResultDeletesThem() throws Exception {
        // 11L << 20 is 11 × 1,048,576 = 11,534,336 bytes; the PNG keeps its real header and the
        // rest is zero padding.
        File bigPhoto = padded(GalleryTestSupport.samplePng("DCIM/Big/BIG_1.png", 20, 20, Color.BLACK), 11L << 20);
        // The video file does not exist yet; padding creates it as 101 MiB of zeros.
        File bigVideo = padded(new File(GalleryTestSupport.storage(), "Movies/LONG_1.mp4"), 101L << 20);
        File copy = new File(GalleryTestSupport.storage(), "DCIM/Copies/IMG_1_copy.png");
        copyFile(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png"), copy);
        // Registering the storage root lets the MediaStore provider list the newly written files.
        mediastore.FolderMediaProvider.register(GalleryTestSupport.storage());
        // MediaStore reports the new files, as the media scanner does on a device (the loader is
        // process-wide and may hold an earlier listing).
        MediaDataManager.getInstance().refresh();
        // The refresh is asynchronous, so the test polls the media database until the padded photo
        // appears.
        GalleryTestSupport.idleUntil(() -> app.gallery.album2.MediaDatabase.getInstance().getPhotos().stream()
                .anyMatch(image -> image.getPath().endsWith(bigPhoto.getName())));

        // Scan type: 0 large photos, 1 large videos, 2 duplicates. Of each duplicate group, all but
        // the first (the newest, the copy) start selected, so a delete keeps one of them.
        File original = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png");
        // One name per scan type, indexed by the loop's type value; each scan is expected to
        // select exactly that one file.
        String[][] expected = {{bigPhoto.getName()}, {bigVideo.getName()}, {original.getName()}};
        ScanResultActivity last = null;
        for (int type = 0; type < 3; type++) {
            // The "data_type" extra picks which scan runs, using the values 0 to 2 described
            // above.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("data_type", type);
            ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
            // ScanActivity starts its result screen only once scanning ends, so the test polls for
            // the started intent.
            GalleryTestSupport.idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
            Intent started = shadowOf(scan).getNextStartedActivity();
            assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
            // The scan screen finishes itself after handing off to the result screen.
            assertTrue(scan.isFinishing());

            ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, started).setup().get();
            int selected = expected[type].length;
            // Items are selected asynchronously after the result screen loads, so the count is
            // polled before the names are read.
            GalleryTestSupport.idleUntil(() -> result.getSelectedItems2().size() == selected);
            List<String> names = new ArrayList<>();
            for (Object image : result.getSelectedItems2()) {
                names.add(new File(((ImageEntity) image).getPath()).getName());
            }
            // Sorting makes the comparison independent of the order in which the selection is
            // returned.
            java.util.Collections.sort(names);
            assertEquals(java.util.Arrays.asList(expected[type]), names);
            assertEquals(result.getString(R.string.batch_selected, expected[type].length),
                    ((TextView) result.findViewById(R.id.title_view)).getText().toString());
            // Only the final iteration's screen, the duplicates result, is kept for the delete
            // step.
            last = result;
        }

        // Delete the selected duplicate from the last result, as the user confirms; the result
        // reloads without it.
        ScanResultActivity result = last;
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        // The row count is taken before deleting, so the reload can be checked to drop exactly one
        // row.
        int rows = grid.getAdapter().getItemCount();
        // copy_button opens the confirmation dialog whose OK button performs the delete.
        GalleryTestSupport.tap(result.getWindow().getDecorView(), R.id.copy_button);
        GalleryTestSupport.click(dialogView(), result.getString(android.R.string.ok));
        // Deletion and reload both happen asynchronously; polling waits for the file to disappear
        // and for the grid to shrink.
        GalleryTestSupport.idleUntil(() -> !original.exists() && grid.getAdapter().getItemCount() == rows - 1);
        assertEquals(rows - 1, grid.getAdapter().getItemCount());
        assertFalse(original.exists());
        assertTrue(copy.exists());
        // The large photo survives because only the duplicates result was acted on.
        assertTrue(bigPhoto.exists());
    }

    @Test
    public void cleanUpFromThePhotosPageShowsTheDetailsOfTheResult() throws Exception {
        File bigPhoto = padded(GalleryTestSupport.samplePng("DCIM/Big/BIG_1.png", 20, 20, Color.BLACK), 11L << 20);
        mediastore.FolderMediaProvider.register(GalleryTestSupport.storage());
        // The main screen is built before the refresh, so the Photos page is already showing when
        // the new file is reported.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> app.gallery.album2.MediaDatabase.getInstance().getPhotos().stream()
                .anyMatch(image -> image.getPath().endsWith(bigPhoto.getName())));

        // Photos page More -> Clean up finds the large photo, selected
        main.findViewById(R.id.main_more).performClick();
        // The popup entry is found by its visible label.
        GalleryTestSupport.clickPopupItem("Clean up");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GalleryTestSupport.idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        // The one large photo must be selected before the selection menu can act on it.
        GalleryTestSupport.idleUntil(() -> result.getSelectedItems2().size() == 1);

        // the selection's More: Details shows that photo's details
        result.findViewById(R.id.menu_button).performClick();
        GalleryTestSupport.clickPopupItem("Details");
        // Details is started as a plain activity intent, which the test reads back and launches
        // itself.
        Intent details = shadowOf(result).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        assertTrue(shows(detail.getWindow().getDecorView(), bigPhoto.getName()));
    }

    // ---------------------------------------------------------------- pick

    @Test
    public void getContentPicksAnImageFromAnAlbum() throws Exception {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // resolveActivity goes through the manifest's intent filters, so this checks that the
        // picker is registered for GET_CONTENT on images.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
        assertNotNull(info);
        assertEquals(PickPhotoActivity.class.getName(), info.activityInfo.name);
        Intent pickIntent = new Intent(Intent.ACTION_PICK).setType("image/*");
        assertEquals(PickPhotoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pickIntent, 0).activityInfo.name);

        // setClass makes the intent explicit while keeping its GET_CONTENT action and image type.
        PickPhotoActivity photo = Robolectric.buildActivity(PickPhotoActivity.class, pick.setClass(RuntimeEnvironment.getApplication(), PickPhotoActivity.class)).setup().get();
        GalleryTestSupport.awaitMediaLoad();
        // The album tab is found by its localized label inside the tab strip.
        GalleryTestSupport.click(photo.findViewById(R.id.tab_strip), photo.getString(R.string.album));
        GalleryTestSupport.idleUntil(() -> shows(photo.getWindow().getDecorView(), "Screenshots"));
        // A layout pass is needed before the album row can be found and clicked by its text.
        layOut(photo);
        GalleryTestSupport.click(photo.getWindow().getDecorView(), "Screenshots");
        // The album is opened for a result, so the chosen image flows back to this picker.
        Intent open = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(PickImageActivity.class.getName(), open.getComponent().getClassName());

        PickImageActivity images = Robolectric.buildActivity(PickImageActivity.class, open).setup().get();
        RecyclerView grid = images.findViewById(R.id.recycler_view);
        GalleryTestSupport.idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        // Without this layout the grid has no attached children for the loop to scan.
        layOut(images);
        RecyclerView.ViewHolder first = null;
        // Takes the first laid-out row whose view type differs from position 0's. With exactly two
        // items the first attached row is taken whatever its type.
        for (int i = 0; i < grid.getChildCount() && first == null; i++) {
            RecyclerView.ViewHolder holder = grid.getChildViewHolder(grid.getChildAt(i));
            if (holder.getItemViewType() != grid.getAdapter().getItemViewType(0) || grid.getAdapter().getItemCount() == 2) {
                first = holder;
            }
        }
        first.itemView.performClick();
        // Tapping an image ends the grid screen at once with RESULT_OK and the image's uri.
        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        Uri uri = shadowOf(images).getResultIntent().getData();
        assertNotNull(uri);

        // The picker hands the result on to the app that asked.
        shadowOf(photo).receiveResult(open, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        assertEquals(uri, shadowOf(photo).getResultIntent().getData());
        String path;
        // The "_data" column of the returned uri gives the file path the picker resolved to.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            path = c.getString(0);
        }
        assertTrue(path.contains("Screenshots/SHOT_"));
        // That app reads the photo's bytes through the uri.
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver must give exactly the bytes on disk.
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(path).toPath()), in.readAllBytes()));
        }
    }

    // ---------------------------------------------------------------- hidden files

    @Test
    public void hiddenFileScannerListsTheFilesInTheHiddenFolder() throws Exception {
        File hidden = new File(GalleryTestSupport.storage(), ".gallery_private");
        hidden.mkdirs();
        // The folder holds a .nomedia marker and a text file next to the images, and only the two
        // image files are expected back.
        new File(hidden, ".nomedia").createNewFile();
        // Serves only as the numeric suffix of the first file name; the second file's suffix is
        // 1000 more.
        long time = 1700000000000L;
        copyFile(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_2.png"), new File(hidden, "ijoy_hf_i_png_" + time));
        copyFile(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png"), new File(hidden, "ijoy_hf_i_png_" + (time + 1000)));
        new File(hidden, "notes.txt").createNewFile();

        List images = new HiddenFileScanner(RuntimeEnvironment.getApplication()).listHiddenImages();
        assertEquals(2, images.size());
        for (Object item : images) {
            ImageEntity image = (ImageEntity) item;
            assertTrue(image.isImage());
            // The scanner derives each entry's original path under DCIM/Restore with a .png
            // extension from the stored file alone.
            assertTrue(image.getOriginalPath().contains("DCIM/Restore/IMG_"));
            assertTrue(image.getOriginalPath().endsWith(".png"));
            // The reported size must match the hidden file's length on disk.
            assertEquals(new File(image.getPath()).length(), image.getSize());
        }
        // scan() groups the same files into albums, here a single album holding both images.
        List<GroupEntity> albums = new HiddenFileScanner(RuntimeEnvironment.getApplication()).scan();
        assertEquals(1, albums.size());
        assertEquals(2, albums.get(0).getCount());
    }

    // ---------------------------------------------------------------- helpers

    private static File padded(File file, long length) throws Exception {
        // Parent folders are created first, because RandomAccessFile in "rw" mode creates the file
        // but not its directories.
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength grows the file with zero bytes, or cuts it if it is longer; the file is
            // returned for inline use.
            raf.setLength(length);
        }
        return file;
    }

    private static void copyFile(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            // The loop stops when read returns -1 at end of stream; both streams close even if a
            // copy step throws.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures the whole window at an exact 1080 × 1920 so RecyclerViews bind and attach their
        // visible rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Idling the main looper runs work that the layout pass posted, such as adapter updates.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text case-insensitively as a substring and looks only through
        // visible descendants, so hidden panels do not count.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static View dialogView() {
        // Gives the window of the most recently shown dialog; call it only after the action that
        // opens the dialog.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
