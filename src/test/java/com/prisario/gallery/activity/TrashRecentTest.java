/*
 * Robolectric tests that drive the gallery's screens with clicks, popup picks and raw touch
 * events, then check the outcome on disk, in the views and in the ImageSetManager and
 * MediaDatabase singletons. Before each test, setUp installs the sample files, the grants and the
 * storage stats. The tests build MainActivity or a preview screen and follow each launch with
 * startNext. The outcome of refreshing, deleting and restoring shows up later, so every step waits
 * with GalleryTestSupport.idleUntil on a condition. The helpers read back what the screens show
 * (timeline paths, section titles, album counts, titles) so assertions can compare it with the
 * stored data and the files.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.gallery.album.AlbumHelper;
import app.resources.ViewIds;
import imageset.ImageSetManager;

/** The trash screen's photo preview, recent images, and restoring from the private preview. */
@RunWith(RobolectricTestRunner.class)
public class TrashRecentTest {

    @Before
    public void setUp() throws Exception {
        // Installs the sample files before any activity exists, so the first MediaStore load done
        // by MainActivity finds them.
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        // the media permissions that the app asks for on SDK 33 and up, before an activity has run
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.ACCESS_MEDIA_LOCATION);
        // all-files access and free space: deleted photos go to the trash rather than for good
        GalleryTestSupport.grantAllFilesAccess();
        // The shadowed external storage is set to mounted so code that checks the storage state
        // treats the storage root as usable.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers block counts for the storage root path: 200000 total, 100000 free and 100000
        // available, so a free-space check there sees half the space free.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.file.EditorPaths.storageRootPath, 200000, 100000, 100000);
    }

    /**
     * Takes the intent the activity launched last, checks it names the expected class, and builds
     * that class with the same intent so its extras arrive. getNextStartedActivity removes the
     * intent from the queue, so each launch can be followed only once.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, and makes it visible
        // before it is returned.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Resolves each file through AlbumHelper.getImageByUri with its file URI; the list keeps the
     * order of the arguments.
     */
    private static List<ImageEntity> images(File... files) {
        List<ImageEntity> list = new ArrayList<>();
        for (File file : files) {
            list.add(AlbumHelper.getImageByUri(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
        }
        return list;
    }

    /**
     * Clicks confirm on the dialog shown most recently, so it must follow the action that opened
     * that dialog.
     */
    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_button_confirm).performClick();
    }

    /** Shows the main screen's tab (0 photos, 2 albums) and returns its page. */
    private static View tab(MainActivity main, int position) {
        ((com.google.android.material.tabs.TabLayout) main.findViewById(app.resources.R.id.main_tabs)).getTabAt(position).view.performClick();
        // Relies on main_pages holding one child per tab in tab order, so the child index equals
        // the tab position.
        return ((android.view.ViewGroup) main.findViewById(app.resources.R.id.main_pages)).getChildAt(position);
    }

    /** The paths the main screen's photo timeline shows. */
    private static java.util.Set<String> timeline(MainActivity main) {
        // Clicks the photos tab and collects the paths of every image in the first grid's adapter
        // into a set, so order is lost and duplicates count once.
        RecyclerView grid = GalleryTestSupport.find(tab(main, 0), RecyclerView.class);
        java.util.Set<String> paths = new java.util.HashSet<>();
        for (Object image : ((app.gallery.adapter.ImageGroupSelectAdapter) grid.getAdapter()).getAllImages()) {
            paths.add(((ImageEntity) image).getPath());
        }
        return paths;
    }

    /**
     * Pulls the gallery again from MediaStore, as the app does when it comes back, and waits for
     * the timeline to lay out what that load kept.
     */
    private static void reload(MainActivity main) throws InterruptedException {
        // Set only by the refresh callback. The grid is looked up after that, so a layout from
        // before the refresh cannot satisfy the wait.
        java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean();
        app.gallery.album2.MediaDataManager.getInstance().refresh(() -> loaded.set(true));
        GalleryTestSupport.idleUntil(() -> {
            RecyclerView grid = loaded.get() ? GalleryTestSupport.find(tab(main, 0), RecyclerView.class) : null;
            // Done once the grid has no pending layout and shows exactly the paths MediaDatabase
            // holds. For example, after three deletes out of five, both sets hold 2 paths.
            return grid != null && !grid.isLayoutRequested() && timeline(main).equals(gallery());
        });
    }

    /** The paths of the photos the gallery holds. */
    private static java.util.Set<String> gallery() {
        java.util.Set<String> paths = new java.util.HashSet<>();
        for (ImageEntity image : app.gallery.album2.MediaDatabase.getInstance().getPhotos()) {
            paths.add(image.getPath());
        }
        return paths;
    }

    /** The count an album row of the albums tab shows. */
    private static String albumCount(View albums, String name) {
        // findViewsWithText matches views whose text contains the name, ignoring case, and the
        // first match picks the row.
        ArrayList<View> found = new ArrayList<>();
        albums.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            // An empty result lets idleUntil keep polling instead of throwing while the albums
            // list is still loading.
            return "";
        }
        View row = GalleryTestSupport.find(albums, RecyclerView.class).findContainingItemView(found.get(0));
        return ((android.widget.TextView) row.findViewById(app.resources.ResourceIds2.album_count)).getText().toString();
    }

    @Test
    public void deletedPhotosStayInTheTrashUntilRestoredOrDeletedForGood() throws Exception {
        // The grid from setup may not match the data yet, so the test reloads before counting the
        // 5 sample photos.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        reload(main);
        assertEquals(5, timeline(main).size());
        // timeline -> preview -> Delete, three times
        RecyclerView grid = GalleryTestSupport.find(main.findViewById(app.resources.R.id.main_pages), RecyclerView.class);
        grid.getChildAt(1).performClick(); // position 0 is the date header
        com.prisario.gallery.module.preview.PreviewLayout preview = main.previewLayout;
        List<File> deleted = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Reads the path at the current index before each delete. The wait below ends only
            // once that file has left its folder.
            deleted.add(new File(preview.getEntityList().get(preview.getCurrentIndex()).getPath()));
            // In this flow preview_copy_tv is the control that asks to delete.
            GalleryTestSupport.tap(preview, res.R.id.preview_copy_tv);
            confirmLatestDialog();
            GalleryTestSupport.idleUntil(() -> !deleted.get(deleted.size() - 1).exists());
        }
        reload(main);
        // 5 photos minus 3 deleted leaves 2.
        assertEquals(2, timeline(main).size());
        assertFalse(timeline(main).contains(deleted.get(0).getPath()) || timeline(main).contains(deleted.get(1).getPath()));
        // "Include all files" lists hidden folders, but not the trash's own
        app.gallery.util.Config.includeOtherFiles = true;
        reload(main);
        // The flag is reset right after the reload so later reloads use the default. The count
        // staying at 2 shows that trashed files are not listed even with the flag on.
        app.gallery.util.Config.includeOtherFiles = false;
        assertEquals(2, timeline(main).size());
        // the first two were taken 60 days ago; the third went to the trash 40 days ago (30 kept)
        long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000;
        File expired = null;
        // The trashed items now live in ImageSetManager. getOriginalPath holds where each file
        // was, and getPath holds where it sits in the trash.
        for (ImageEntity item : ImageSetManager.getInstance().getImages()) {
            if (item.getOriginalPath().equals(deleted.get(2).getPath())) {
                item.setDeleteTime(now - 40 * day);
                expired = new File(item.getPath());
            } else {
                item.setDateTaken(now - 60 * day);
            }
            // Each changed item is written back, so the trash screen reads the new times.
            ImageSetManager.getInstance().update(item);
        }
        // Effectively final copy, for use inside the lambda below.
        File expiredFile = expired;
        // The expired file is still on disk until the trash screen opens.
        assertTrue(expiredFile.exists());

        // Albums -> Recycle bin drops the expired item for good and lists the other two, 29 days
        // left each; a tap opens one full screen under its own name
        tab(main, 2);
        main.findViewById(app.resources.R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Recycle bin");
        TrashActivity trash = startNext(main, TrashActivity.class);
        RecyclerView list = trash.findViewById(app.resources.R.id.trash_list);
        // Opening the trash deletes the 40-day-old item from disk. The two items deleted moments
        // ago remain, showing 29 days left even though their taken date is 60 days back.
        GalleryTestSupport.idleUntil(() -> list.getChildCount() == 2 && !expiredFile.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        ArrayList<View> daysLeft = new ArrayList<>();
        list.findViewsWithText(daysLeft, "29 days left", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, daysLeft.size());
        list.getChildAt(0).performClick();
        PhotoPreviewTrashActivity trashPreview = startNext(trash, PhotoPreviewTrashActivity.class);
        String shownName = ((android.widget.TextView) trashPreview.findViewById(ViewIds.nameText)).getText().toString();
        // Row order isn't fixed, so the name on the preview decides which of the first two deleted
        // files this is, and `other` is the one left.
        File restored = shownName.equals(deleted.get(0).getName()) ? deleted.get(0) : deleted.get(1);
        File other = restored == deleted.get(0) ? deleted.get(1) : deleted.get(0);
        assertEquals(restored.getName(), shownName);

        // Restore puts it back in the timeline and its album, also after a reload
        GalleryTestSupport.tap(trashPreview.getWindow().getDecorView(), ViewIds.moreButton);
        GalleryTestSupport.clickPopupItem("Restore");
        confirmLatestDialog();
        // The timeline gets back to 3, the 2 kept photos plus the restored one, before the reload
        // confirms it.
        GalleryTestSupport.idleUntil(() -> restored.exists() && timeline(main).size() == 3);
        reload(main);
        assertTrue(timeline(main).contains(restored.getPath()));
        assertEquals(3, timeline(main).size());
        String album = restored.getParentFile().getName();
        View albums = tab(main, 2);
        // Counts every entry on disk in the restored file's folder. The album row must show that
        // number once it updates.
        int inAlbum = restored.getParentFile().list().length;
        GalleryTestSupport.idleUntil(() -> String.valueOf(inAlbum).equals(albumCount(albums, album)));
        assertEquals(album, String.valueOf(inAlbum), albumCount(albums, album));

        // Delete in the trash preview removes the other file for good
        String trashedPath = ImageSetManager.getInstance().getImages().get(0).getPath();
        GalleryTestSupport.tap(trashPreview.getWindow().getDecorView(), ViewIds.moreButton);
        GalleryTestSupport.clickPopupItem("Delete");
        confirmLatestDialog();
        GalleryTestSupport.idleUntil(() -> ImageSetManager.getInstance().getImages().isEmpty());
        assertFalse(new File(trashedPath).exists() || other.exists());
        // With its item gone for good, the trash preview closes itself.
        assertTrue(trashPreview.isFinishing());

        // Recent images lists the files that are there, the restored one among them
        tab(main, 0);
        main.findViewById(app.resources.R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Recent images");
        RecentImageActivity recent = startNext(main, RecentImageActivity.class);
        RecyclerView recentGrid = recent.findViewById(res.Id.recycler_view);
        GalleryTestSupport.idleUntil(() -> recentGrid.getAdapter().getItemCount() > 0);
        List<String> shown = new ArrayList<>();
        for (Object image : ((app.gallery.adapter.ImageGroupSelectAdapter) recentGrid.getAdapter()).getAllImages()) {
            shown.add(((ImageEntity) image).getPath());
            // The message lists the paths collected so far, so a failure shows which path was
            // missing on disk.
            assertTrue(shown.toString(), new File(shown.get(shown.size() - 1)).exists());
        }
        // 5 samples minus 3 deleted plus 1 restored gives 3.
        assertEquals(3, shown.size());
        assertTrue(shown.contains(restored.getPath()));
    }

    private static java.util.Set<String> sectionTitles(RecyclerView grid) {
        java.util.Set<String> titles = new java.util.HashSet<>();
        // Only attached children are read, so section titles scrolled out of view are not counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.TextView title = grid.getChildAt(i).findViewById(res.Id.section_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Holds a finger on one cell until the long press, then slides it sideways onto another. */
    private static void longPressAndSlide(Activity activity, View from, View to) {
        View window = activity.getWindow().getDecorView();
        int[] start = new int[2];
        int[] end = new int[2];
        from.getLocationInWindow(start);
        to.getLocationInWindow(end);
        // y stays at the middle of the first cell, so the slide is horizontal and both cells must
        // sit on the same row.
        float y = start[1] + from.getHeight() / 2f;
        float x1 = start[0] + from.getWidth() / 2f;
        float x2 = end[0] + to.getWidth() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x1, y, 0));
        // One second of looper time is longer than the long-press timeout, so the long press fires
        // before any move.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Four moves in quarter steps. For example, with x1 100 and x2 300 they land at 150, 200,
        // 250 and 300.
        for (int i = 1; i <= 4; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x2, y, 0));
        // Runs whatever the touches posted, so the selection is in place when the helper returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(Activity activity) {
        return ((android.widget.TextView) activity.findViewById(app.resources.ResourceIds2.titleView)).getText().toString();
    }

    @Test
    public void recentImagesShowInDateSectionsAndASelectionIsDeleted() throws Exception {
        // one photo taken days ago, the others today
        new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png").setLastModified(System.currentTimeMillis() - 5L * 24 * 3600 * 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        reload(main);
        main.findViewById(app.resources.R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Recent images");
        RecentImageActivity recent = startNext(main, RecentImageActivity.class);
        RecyclerView grid = recent.findViewById(res.Id.recycler_view);
        // The photo dated five days back and the ones from today need at least two date sections
        // among the attached rows.
        GalleryTestSupport.idleUntil(() -> sectionTitles(grid).size() >= 2);
        assertTrue(sectionTitles(grid).toString(), sectionTitles(grid).size() >= 2);
        // the toolbar's More acts as the Photos page's: its last row opens the settings
        GalleryTestSupport.tap(recent.getWindow().getDecorView(), app.resources.R.id.menu_more);
        GalleryTestSupport.clickPopupItem("Settings");
        // Only the launch of SettingActivity is checked; the recent screen stays the one the test
        // drives.
        startNext(recent, SettingActivity.class);

        // long press selects a photo, sliding on from it adds the next, a tap on another's check
        // adds a third; the title counts them
        List<View> photos = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cells without item_check_area are section headers and are skipped.
            if (grid.getChildAt(i).findViewById(res.Id.item_check_area) != null) {
                photos.add(grid.getChildAt(i));
            }
        }
        longPressAndSlide(recent, photos.get(0), photos.get(1));
        // The title is the batch_selected string formatted with the count: 2 after the long press
        // and slide, 3 after the tap.
        assertEquals(recent.getString(app.resources.Strings.batch_selected, 2), title(recent));
        photos.get(2).findViewById(res.Id.item_check_area).performClick();
        assertEquals(recent.getString(app.resources.Strings.batch_selected, 3), title(recent));
        // the selection's More: Move to album opens the move screen
        GalleryTestSupport.tap(recent.getWindow().getDecorView(), app.resources.ResourceIds2.menuButton);
        GalleryTestSupport.clickPopupItem("Move to album");
        startNext(recent, MoveToAlbumActivity.class);

        // delete the three: they leave the disk (for the trash) and the grid
        List<File> selected = new ArrayList<>();
        // The selected files are captured before deleting, because the selection and grid change
        // afterwards.
        for (Object image : ((app.gallery.adapter.ImageGroupSelectAdapter) grid.getAdapter()).getSelectionHelper().getItems()) {
            selected.add(new File(((ImageEntity) image).getPath()));
        }
        int before = grid.getAdapter().getItemCount();
        // In this selection toolbar copyButton is the control that asks to delete.
        GalleryTestSupport.tap(recent.getWindow().getDecorView(), app.resources.ResourceIds2.copyButton);
        confirmLatestDialog();
        // The item count must drop by exactly the three selected photos.
        GalleryTestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == before - 3);
        for (File file : selected) {
            assertFalse(file.getPath(), file.exists());
        }
        assertEquals(before - 3, grid.getAdapter().getItemCount());
    }

    @Test
    public void restoreInThePrivatePreviewPutsThePhotoBackInItsAlbum() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png");
        List<ImageEntity> hidden = images(photo);
        // Moving the photo into the private album "Trip" takes it out of DCIM/Camera and rewrites
        // the entity's path to its private location, read on the next line.
        assertTrue(ImageSetManager.getInstance().moveToPrivacy(hidden, "Trip"));
        String privatePath = hidden.get(0).getPath();
        assertFalse(photo.exists());

        // The preview reads its list from TempStore under preview_data and opens the entity passed
        // as preview_position.
        app.gallery.util.TempStore.put("preview_data", new ArrayList<>(hidden));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("preview_position", hidden.get(0));
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        GalleryTestSupport.tap(preview.getWindow().getDecorView(), app.resources.ResourceIds2.preview_restore_private);
        // Restoring is done once the "Trip" album is empty. The file is back at its DCIM path and
        // the private copy is gone.
        GalleryTestSupport.idleUntil(() -> ImageSetManager.getInstance().getImagesByBucket("Trip").isEmpty());
        assertTrue(photo.exists());
        assertFalse(new File(privatePath).exists());
        // out of the private album, and not in the trash
        assertTrue(ImageSetManager.getInstance().getImagesByBucket("Trip").isEmpty());
        // An empty image set shows the restore did not route the photo through the trash.
        assertTrue(ImageSetManager.getInstance().getImages().isEmpty());
    }
}
