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
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
    }

    private static void loadGallery() throws InterruptedException {
        MediaDataManager.getInstance().loadData();
        GalleryTestSupport.awaitMediaLoad();
    }

    // ---------------------------------------------------------------- search

    @Test
    public void typingAKeywordListsMatchingAlbumsAndPhotos() throws Exception {
        loadGallery();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = GalleryTestSupport.find(search.findViewById(R.id.toolbar), EditText.class);
        field.setText("Camera");
        RecyclerView results = search.findViewById(R.id.search_result_recycler);
        GalleryTestSupport.idleUntil(() -> results.getAdapter().getItemCount() > 0
                && search.findViewById(R.id.search_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.search_hint_layout).getVisibility());
        layOut(search);
        // The Camera album and its three photos; the screenshots do not match.
        assertTrue(shows(results, "Camera"));
        assertEquals(3, ((app.gallery.adapter.AlbumGroupAdapter) results.getAdapter()).getPhotoCount());
        assertFalse(shows(results, "Screenshots"));
    }

    @Test
    public void submittedKeywordsAreKeptInHistoryAndCleared() throws Exception {
        loadGallery();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = GalleryTestSupport.find(search.findViewById(R.id.toolbar), EditText.class);
        field.setText("Shot");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GalleryTestSupport.idleUntil(() -> false);
        assertEquals("Shot", AlbumHelper.getSearchHistory().get(0));

        // A new visit shows the kept keyword in the hint panel.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GalleryTestSupport.idleUntil(() -> again.findViewById(R.id.history_group).getVisibility() == View.VISIBLE);
        ViewGroup history = again.findViewById(R.id.history_flexbox);
        assertEquals(1, history.getChildCount());
        assertEquals("Shot", ((TextView) history.getChildAt(0).findViewById(R.id.history_text)).getText().toString());

        again.findViewById(R.id.history_clear).performClick();
        GalleryTestSupport.click(dialogView(), again.getString(android.R.string.ok));
        assertTrue(AlbumHelper.getSearchHistory().isEmpty());
        assertEquals(0, history.getChildCount());
    }

    @Test
    public void emptyKeywordShowsTheHintPanel() throws Exception {
        loadGallery();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GalleryTestSupport.idleUntil(() -> search.findViewById(R.id.album_group).getVisibility() == View.VISIBLE);
        EditText field = GalleryTestSupport.find(search.findViewById(R.id.toolbar), EditText.class);
        field.setText("IMG");
        GalleryTestSupport.idleUntil(() -> search.findViewById(R.id.search_result_layout).getVisibility() == View.VISIBLE);
        field.setText("");
        GalleryTestSupport.idleUntil(() -> search.findViewById(R.id.search_hint_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.search_result_layout).getVisibility());
        // The hint panel suggests both albums.
        RecyclerView albums = search.findViewById(R.id.album_recycler);
        assertTrue(albums.getAdapter().getItemCount() > 0);
    }

    // ---------------------------------------------------------------- scan

    // ---------------------------------------------------------------- pick

    // ---------------------------------------------------------------- hidden files

    @Test
    public void hiddenFileScannerListsTheFilesInTheHiddenFolder() throws Exception {
        File hidden = new File(GalleryTestSupport.storage(), ".gallery_private");
        hidden.mkdirs();
        new File(hidden, ".nomedia").createNewFile();
        long time = 1700000000000L;
        copyFile(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_2.png"), new File(hidden, "ijoy_hf_i_png_" + time));
        copyFile(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png"), new File(hidden, "ijoy_hf_i_png_" + (time + 1000)));
        new File(hidden, "notes.txt").createNewFile();

        List images = new HiddenFileScanner(RuntimeEnvironment.getApplication()).listHiddenImages();
        assertEquals(2, images.size());
        for (Object item : images) {
            ImageEntity image = (ImageEntity) item;
            assertTrue(image.isImage());
            assertTrue(image.getOriginalPath().contains("DCIM/Restore/IMG_"));
            assertTrue(image.getOriginalPath().endsWith(".png"));
            assertEquals(new File(image.getPath()).length(), image.getSize());
        }
        List<GroupEntity> albums = new HiddenFileScanner(RuntimeEnvironment.getApplication()).scan();
        assertEquals(1, albums.size());
        assertEquals(2, albums.get(0).getCount());
    }

    // ---------------------------------------------------------------- helpers

    private static File padded(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    private static void copyFile(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static View dialogView() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The newest window that is not an activity's, e.g. a popup menu. */
    private static View popupView() {
        android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        return global.getRootView(names[names.length - 1]);
    }
}
