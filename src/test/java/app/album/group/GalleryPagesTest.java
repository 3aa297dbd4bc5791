/*
 * Robolectric tests that drive the gallery's main screen, and the screens it opens, only through
 * views, menus, dialogs and the intents those screens record. Each test starts from the sample
 * files that setUp installs before every test. Most assertions count adapter items, where a date
 * header is one item, so changing a file's modified time moves the expected counts. Loading is
 * awaited with GalleryTestSupport.idleUntil before each check. Screens opened by an intent are
 * then built with Robolectric from that same intent, so a test can follow a flow across
 * activities. The private helpers at the end find pages, albums and texts for the tests.
 */
package app.album.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.gallery.album2.MediaDataManager;
import app.resources.R;

/**
 * The expected counts assume five photos in the sample set: three under DCIM/Camera and two under
 * Pictures/Screenshots.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPagesTest {

    /**
     * One day in milliseconds, 86,400,000, as a long so products stay in long arithmetic: 40 * DAY
     * is 3,456,000,000, which is past the int maximum of 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Runs before every test, so each test starts from the same files and no test depends on
     * another's changes.
     */
    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
    }

    /**
     * Tabs and pages share indexes: 0 is Photos, 1 Videos, 2 Albums and 3 the private grid.
     * ViewGroup.getChildAt gives null for an index past the last page.
     */
    private static ViewGroup page(MainActivity activity, int tab) {
        ViewGroup pages = activity.findViewById(R.id.main_pages);
        return (ViewGroup) pages.getChildAt(tab);
    }

    @Test
    public void photoTimelineShowsDateSections() throws Exception {
        long now = System.currentTimeMillis();
        // Moving one photo 40 days back gives the timeline two days: today with four photos and
        // the old day with one, so 2 headers + 5 photos = 7.
        new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png").setLastModified(now - 40 * DAY);
        MainActivity activity = GalleryTestSupport.startMain();
        RecyclerView list = GalleryTestSupport.find(page(activity, 0), RecyclerView.class);
        // The adapter may be absent or empty until loading ends, so the count is read only after
        // it has items.
        GalleryTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // two days: two headers and five photos
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void videosPageListsOnlyVideos() throws Exception {
        File video = new File(GalleryTestSupport.storage(), "DCIM/Camera/VID_1.mp4");
        // The stream is closed by try-with-resources before the activity starts, so the gallery
        // sees the whole file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(video)) {
            // the start of an mp4: an "ftyp" box
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        }
        MainActivity activity = GalleryTestSupport.startMain();
        // Tab 1 is the Videos page, and the wait reads that same page's adapter.
        tapTab(activity, 1);
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 1)) > 0);
        // one date header and the one video
        assertEquals(2, itemCount(page(activity, 1)));
    }

    @Test
    public void longPressSelectsAndSelectAllCountsInTitle() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        // This leaves exactly one photo selected, which is the state the title check below
        // expects.
        longPressFirstPhoto(activity);
        ViewGroup header = activity.findViewById(R.id.main_select_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        TextView title = header.findViewById(R.id.select_title);
        assertEquals("1 selected", title.getText().toString());
        // Select all covers the five photos, so the title is expected to go from 1 to 5.
        header.findViewById(R.id.select_all).performClick();
        GalleryTestSupport.idleUntil(() -> "5 selected".equals(title.getText().toString()));
        assertEquals("5 selected", title.getText().toString());
    }

    @Test
    public void onePhotoSelectedOffersSetWallpaper() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        longPressFirstPhoto(activity);
        // The More row of the select footer opens a popup menu, then a dialog that asks where to
        // set the wallpaper.
        GalleryTestSupport.tap(activity.findViewById(R.id.main_select_footer), R.id.action_more);
        GalleryTestSupport.clickPopupItem("Set wallpaper");
        GalleryTestSupport.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Home screen");
        // Robolectric records each intent the activity starts; the first one not yet read is taken
        // here.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.prisario.gallery.activity.SetWallpaperActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void albumsPageOpensAnAlbumWithItsImages() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        tapTab(activity, 2);
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 2)) > 0);
        RecyclerView albums = GalleryTestSupport.find(page(activity, 2), RecyclerView.class);
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        albums.findViewsWithText(shown, "Screenshots", View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the Screenshots album is listed", !shown.isEmpty());
        // findContainingItemView climbs from the matched label to its whole row, so the click
        // lands on the row and not only on the text.
        albums.findContainingItemView(shown.get(0)).performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.prisario.gallery.activity.AlbumImageActivity.class.getName(), opened.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume with the intent the albums
        // page sent.
        android.app.Activity album = Robolectric.buildActivity(com.prisario.gallery.activity.AlbumImageActivity.class, opened).setup().get();
        ViewGroup content = album.findViewById(android.R.id.content);
        GalleryTestSupport.idleUntil(() -> itemCount(content) > 0);
        // a date header and the two screenshots
        assertEquals(3, itemCount(content));
        // A long press selects a screenshot; the header counts it.
        RecyclerView grid = GalleryTestSupport.find(content, RecyclerView.class);
        // Child 0 is the date header, so at least two children are needed before child 1, the
        // first screenshot, can be pressed.
        GalleryTestSupport.idleUntil(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performLongClick();
        // The title view may not exist until select mode starts, so the wait checks for it before
        // reading its text.
        GalleryTestSupport.idleUntil(() -> album.findViewById(R.id.select_title) != null
                && album.getString(R.string.selected_count, 1).equals(((TextView) album.findViewById(R.id.select_title)).getText().toString()));
        TextView title = album.findViewById(R.id.select_title);
        assertEquals(album.getString(R.string.selected_count, 1), title.getText().toString());
    }

    @Test
    public void aLabelGivenFromTheSelectMenuIsSavedAndSaysSo() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        longPressFirstPhoto(activity);
        GalleryTestSupport.tap(activity.findViewById(R.id.main_select_footer), R.id.action_more);
        // The photo has a date, so the menu offers the unflagged entry.
        GalleryTestSupport.clickPopupItem(activity.getString(R.string.rename_unflagged));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        GalleryTestSupport.find(dialog.getWindow().getDecorView(), android.widget.EditText.class).setText("Summer");
        GalleryTestSupport.tap(dialog.getWindow().getDecorView(), R.id.dialog_confirm);
        GalleryTestSupport.idleUntil(() -> "Label saved".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("Label saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Besides the toast, the label must be found among the tags AlbumHelper keeps.
        assertTrue(app.gallery.album.AlbumHelper.loadTags().contains("Summer"));
    }

    @Test
    public void dateViewGroupsTheTimelineByMonth() throws Exception {
        // Both times fall in the same month and on different days, so grouping by day and by month
        // give different header counts.
        long march3 = new java.util.GregorianCalendar(2024, java.util.Calendar.MARCH, 3, 12, 0).getTimeInMillis();
        long march20 = new java.util.GregorianCalendar(2024, java.util.Calendar.MARCH, 20, 12, 0).getTimeInMillis();
        for (String name : new String[]{"DCIM/Camera/IMG_2.png", "DCIM/Camera/IMG_3.png", "Pictures/Screenshots/SHOT_1.png", "Pictures/Screenshots/SHOT_2.png"}) {
            new File(GalleryTestSupport.storage(), name).setLastModified(march20);
        }
        // Four files share the later day and one has the earlier, giving two day headers.
        new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png").setLastModified(march3);
        MainActivity activity = GalleryTestSupport.startMain();
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 0)) == 7);
        // by day: two headers and five photos
        assertEquals(7, itemCount(page(activity, 0)));
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Date view\u2026");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The second item of the dialog is the choice this test expects to group by month.
        dialog.findViewById(R.id.theme_mode_second_item).performClick();
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        // By month the two days merge under one header: 1 + 5 = 6.
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 0)) == 6);
        // by month: one header for March
        assertEquals(6, itemCount(page(activity, 0)));
    }

    @Test
    public void albumColumnsChangeTheAlbumGrid() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        tapTab(activity, 2);
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 2)) > 0);
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Grid columns\u2026");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The two-column choice is applied only when the dialog's OK is pressed.
        dialog.findViewById(R.id.columns_2_layout).performClick();
        dialog.findViewById(R.id.dialog_ok).performClick();
        // The grid is looked up again on each poll, as the page may hold a new RecyclerView after
        // the change.
        GalleryTestSupport.idleUntil(() -> ((androidx.recyclerview.widget.GridLayoutManager) GalleryTestSupport.find(page(activity, 2), RecyclerView.class)
                .getLayoutManager()).getSpanCount() == 2);
        RecyclerView albums = GalleryTestSupport.find(page(activity, 2), RecyclerView.class);
        assertEquals(2, ((androidx.recyclerview.widget.GridLayoutManager) albums.getLayoutManager()).getSpanCount());
    }

    @Test
    public void viewModeSwitchesPhotosToAlbumsAndSortReordersTheAlbums() throws Exception {
        // the camera photos some seconds older than the screenshots, which are written in the same instant
        for (String name : new String[]{"IMG_1.png", "IMG_2.png", "IMG_3.png"}) {
            // All five files stay on today, so the timeline shows one header and five photos: 6
            // items.
            new File(GalleryTestSupport.storage(), "DCIM/Camera/" + name).setLastModified(System.currentTimeMillis() - 5000);
        }
        MainActivity activity = GalleryTestSupport.startMain();
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 0)) == 6);
        // the photos tab as albums, then back to the timeline
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Timeline\u2026");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Albums", ((TextView) dialog.findViewById(R.id.toggle_off_label)).getText().toString());
        // The off side of the toggle is the one labelled Albums, as checked on the line above.
        dialog.findViewById(R.id.toggle_off_item).performClick();
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        // Once the tab shows albums, the Camera album name is on screen.
        GalleryTestSupport.idleUntil(() -> shows(page(activity, 0), "Camera"));
        assertTrue("the photos tab lists albums", shows(page(activity, 0), "Camera"));
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("View mode\u2026");
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The on side of the view-mode toggle brings the timeline back, which has 6 items again.
        dialog.findViewById(R.id.toggle_on_item).performClick();
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 0)) == 6);
        assertEquals("a date header and five photos again", 6, itemCount(page(activity, 0)));

        // the albums page, newest first, then sorted by name
        tapTab(activity, 2);
        // Newest first puts Screenshots before Camera, since the camera files were set five
        // seconds older.
        GalleryTestSupport.idleUntil(() -> albumNames(activity).contains("Screenshots"));
        assertEquals(java.util.Arrays.asList("All photos", "Screenshots", "Camera", "Trash"), albumNames(activity));
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Sort by\u2026");
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) dialog.findViewById(R.id.dialogs_sort_name)).setChecked(true);
        ((android.widget.RadioButton) dialog.findViewById(R.id.dialogs_sort_ascending)).setChecked(true);
        dialog.findViewById(R.id.dialogs_sort_ok).performClick();
        // Sorting by name ascending puts Camera before Screenshots, while All photos stays first
        // and Trash last.
        GalleryTestSupport.idleUntil(() -> albumNames(activity).indexOf("Camera") < albumNames(activity).indexOf("Screenshots"));
        assertEquals(java.util.Arrays.asList("All photos", "Camera", "Screenshots", "Trash"), albumNames(activity));
    }

    /** The album names the albums page lists, in order. */
    private static java.util.List<String> albumNames(MainActivity activity) {
        // The list is empty while the albums page has no RecyclerView yet, so polls can run before
        // it loads.
        java.util.List<String> names = new java.util.ArrayList<>();
        RecyclerView albums = GalleryTestSupport.find(page(activity, 2), RecyclerView.class);
        if (albums != null) {
            // Reads the adapter's groups rather than the drawn rows, so albums scrolled off screen
            // are also listed.
            for (Object group : ((app.gallery.adapter.TrashGroupAdapter) albums.getAdapter()).getGroups()) {
                names.add(((com.prisario.gallery.entity.GroupEntity) group).getBucketName());
            }
        }
        return names;
    }

    @Test
    public void hidingAnAlbumTakesItOffTheAlbumsPageAndUnhidingBringsItBack() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        tapTab(activity, 2);
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 2)) > 0);
        // The first call hides the album and the second one below unhides it, as the helper taps
        // the same check each time.
        toggleHidden(activity, "Screenshots");
        GalleryTestSupport.idleUntil(() -> !shows(page(activity, 2), "Screenshots"));
        assertTrue("the hidden album is gone from the albums page", !shows(page(activity, 2), "Screenshots"));
        // Only the hidden album leaves the page; Camera stays.
        assertTrue(shows(page(activity, 2), "Camera"));
        toggleHidden(activity, "Screenshots");
        GalleryTestSupport.idleUntil(() -> shows(page(activity, 2), "Screenshots"));
        assertTrue("the album is back once unhidden", shows(page(activity, 2), "Screenshots"));
    }

    /** Opens Hidden albums from the albums page's menu and taps the album's check. */
    private static void toggleHidden(MainActivity activity, String album) throws InterruptedException {
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Hidden albums");
        // The Hidden albums menu row is expected to start ExcludeAlbumActivity, which is checked
        // before building it.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.prisario.gallery.activity.ExcludeAlbumActivity.class.getName(), opened.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.prisario.gallery.activity.ExcludeAlbumActivity> hidden =
                Robolectric.buildActivity(com.prisario.gallery.activity.ExcludeAlbumActivity.class, opened).setup();
        ViewGroup content = hidden.get().findViewById(android.R.id.content);
        // The album list loads after setup, so the row is awaited before it is looked up.
        GalleryTestSupport.idleUntil(() -> shows(content, album));
        java.util.ArrayList<View> row = new java.util.ArrayList<>();
        content.findViewsWithText(row, album, View.FIND_VIEWS_WITH_TEXT);
        RecyclerView list = GalleryTestSupport.find(content, RecyclerView.class);
        // The check is found inside the album's own row, reached from its label with
        // findContainingItemView.
        View check = list.findContainingItemView(row.get(0)).findViewById(R.id.album_check);
        check.performClick();
        // The page reloads when this screen leaves, from the hidden state the gallery keeps.
        GalleryTestSupport.idleUntil(() -> keptHidden(album) == check.isSelected());
        // Taking the screen through pause, stop and destroy triggers the page reload that the
        // comment above relies on.
        hidden.pause().stop().destroy();
    }

    /** True when the gallery keeps the album hidden. */
    private static boolean keptHidden(String album) {
        // The query is asked to include hidden groups, so a hidden album can still be found and
        // its flag read.
        for (com.prisario.gallery.entity.GroupEntity group : app.gallery.album2.MediaDatabase.getInstance().getBucketGroupsWithHide(true)) {
            if (album.equals(group.getBucketName())) {
                return group.isHide();
            }
        }
        // An album not found at all counts as not hidden.
        return false;
    }

    private static boolean shows(ViewGroup root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case, so
        // a longer label holding the text also counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void albumGroupIsCreatedFilledRenamedAndRemoved() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        tapTab(activity, 2);
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 2)) > 0);
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("New album");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText name = dialog.findViewById(R.id.dialog_edit_text);
        // An empty name must be refused with a toast and the dialog left open.
        name.setText("");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("Please enter an album name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The full path of an existing folder is refused as a duplicate name, and the dialog stays
        // showing.
        name.setText(new File(GalleryTestSupport.storage(), "DCIM/Camera").getPath());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("An album with this name already exists", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        File trips = new File(GalleryTestSupport.storage(), "Pictures/Trips");
        name.setText(trips.getPath());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // A new path is accepted and opens the picker to fill the album.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.prisario.gallery.activity.AddSelectPictureActivity.class.getName(), opened.getComponent().getClassName());

        // the picker's photo grid shows every photo of the other albums: a header and five photos
        android.app.Activity picker = Robolectric.buildActivity(com.prisario.gallery.activity.AddSelectPictureActivity.class, opened).setup().get();
        ViewGroup content = picker.findViewById(android.R.id.content);
        // One header and the five photos: 6 items.
        GalleryTestSupport.idleUntil(() -> itemCount(content) == 6);
        RecyclerView grid = GalleryTestSupport.find(content, RecyclerView.class);
        // All six rows must be drawn before children 1 and 2, the first two photos, can be
        // checked.
        GalleryTestSupport.idleUntil(() -> grid.getChildCount() == 6);
        assertEquals("every photo is drawn", 6, grid.getChildCount());
        // The check area of a row toggles its selection; two taps leave two selected.
        grid.getChildAt(1).findViewById(R.id.image_check_area).performClick();
        grid.getChildAt(2).findViewById(R.id.image_check_area).performClick();
        assertEquals("2 selected", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        GalleryTestSupport.tap(picker.findViewById(android.R.id.content).getRootView(), R.id.confirm);
        // Choosing Move in the confirm dialog moves the two files into the new folder.
        GalleryTestSupport.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Move");
        GalleryTestSupport.idleUntil(() -> trips.list() != null && trips.list().length == 2);
        assertEquals(2, trips.list().length);

        // the new album is listed; rename it (a blank name is refused), then delete it
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> shows(page(activity, 2), "Trips"));
        selectAlbum(activity, "Trips");
        GalleryTestSupport.tap(activity.findViewById(R.id.main_select_footer), R.id.action_rename);
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        name = dialog.findViewById(R.id.dialog_edit_text);
        // A name made only of spaces is refused like an empty one.
        name.setText("  ");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("Please enter an album name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        name.setText("Holidays");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        GalleryTestSupport.idleUntil(() -> shows(page(activity, 2), "Holidays"));
        assertTrue("the renamed album is listed", shows(page(activity, 2), "Holidays"));
        selectAlbum(activity, "Holidays");
        GalleryTestSupport.tap(activity.findViewById(R.id.main_select_footer), R.id.action_delete);
        // The delete dialog's confirm button removes the album with its files.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        GalleryTestSupport.idleUntil(() -> !shows(page(activity, 2), "Holidays"));
        assertTrue("the removed album is gone", !shows(page(activity, 2), "Holidays"));
        // File.list gives null once the folder is gone, so both a missing and an empty folder
        // count as zero files.
        assertEquals(0, trips.list() == null ? 0 : trips.list().length);
    }

    @Test
    public void setCoverMakesTheChosenPhotoTheAlbumCover() throws Exception {
        // the red photo is the oldest: the last in the picker, not the default cover
        new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png").setLastModified(System.currentTimeMillis() - 40 * DAY);
        MainActivity activity = GalleryTestSupport.startMain();
        android.content.Intent opened = albumAction(activity, "Camera", "More\u2026", "Set cover");
        assertEquals(com.prisario.gallery.activity.SetCoverActivity.class.getName(), opened.getComponent().getClassName());
        android.app.Activity cover = Robolectric.buildActivity(com.prisario.gallery.activity.SetCoverActivity.class, opened).setup().get();
        RecyclerView grid = GalleryTestSupport.find(cover.findViewById(android.R.id.content), RecyclerView.class);
        // two date headers and three photos
        GalleryTestSupport.idleUntil(() -> grid.getChildCount() == 5);
        grid.getChildAt(4).performClick();
        // Picking a photo is expected to finish the cover screen at once.
        assertTrue(cover.isFinishing());
        String red = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png").getPath();
        // the albums page reloads the album, with its cover, from what was kept
        GalleryTestSupport.idleUntil(() -> red.equals(coverOf(activity, "Camera")));
        assertEquals(red, coverOf(activity, "Camera"));
    }

    /** The cover the albums page shows for the album. */
    private static String coverOf(MainActivity activity, String album) {
        // Gives null when the album is not listed.
        RecyclerView albums = GalleryTestSupport.find(page(activity, 2), RecyclerView.class);
        for (Object group : ((app.gallery.adapter.TrashGroupAdapter) albums.getAdapter()).getGroups()) {
            com.prisario.gallery.entity.GroupEntity entity = (com.prisario.gallery.entity.GroupEntity) group;
            if (album.equals(entity.getBucketName())) {
                return entity.getCoverPath();
            }
        }
        return null;
    }

    @Test
    public void albumDetailsShowNameCountAndFolder() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        android.content.Intent opened = albumAction(activity, "Screenshots", "Details");
        assertEquals(com.prisario.gallery.activity.DetailAlbumActivity.class.getName(), opened.getComponent().getClassName());
        android.app.Activity details = Robolectric.buildActivity(com.prisario.gallery.activity.DetailAlbumActivity.class, opened).setup().get();
        assertEquals("Screenshots", ((TextView) details.findViewById(R.id.album_name)).getText().toString());
        // Screenshots holds two files, so the count reads 2.
        assertEquals("2 items", ((TextView) details.findViewById(R.id.album_count)).getText().toString());
        assertEquals(new File(GalleryTestSupport.storage(), "Pictures/Screenshots").getPath(),
                ((TextView) details.findViewById(R.id.album_path)).getText().toString());

        // the header's exit leaves select mode
        GalleryTestSupport.tap(activity.findViewById(R.id.main_select_header), R.id.select_exit);
        GalleryTestSupport.idleUntil(() -> activity.findViewById(R.id.main_select_footer).getVisibility() != android.view.View.VISIBLE);
        assertTrue(activity.findViewById(R.id.main_select_footer).getVisibility() != android.view.View.VISIBLE);
    }

    /**
     * On the albums page: Select from the menu, tap the album, then the footer's More and the
     * given menu rows; returns the screen that opened.
     */
    private static android.content.Intent albumAction(MainActivity activity, String album, String... rows) throws InterruptedException {
        // Menu rows are clicked in the order given, so a submenu row must follow the row that
        // opens it.
        selectAlbum(activity, album);
        GalleryTestSupport.tap(activity.findViewById(R.id.main_select_footer), R.id.action_more);
        for (String row : rows) {
            GalleryTestSupport.clickPopupItem(row);
        }
        // The intent of the screen that the last row opened, read from Robolectric's record of
        // started activities.
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** On the Photos page: a long press on the first photo starts select mode with it. */
    private static void longPressFirstPhoto(MainActivity activity) throws InterruptedException {
        RecyclerView list = GalleryTestSupport.find(page(activity, 0), RecyclerView.class);
        GalleryTestSupport.idleUntil(() -> list.getChildCount() > 1);
        list.getChildAt(1).performLongClick(); // position 0 is the date header
        GalleryTestSupport.idleUntil(() -> activity.findViewById(R.id.main_select_header).getVisibility() == View.VISIBLE);
    }

    /** On the albums page: Select from the menu, then tap the album. */
    private static void selectAlbum(MainActivity activity, String album) throws InterruptedException {
        tapTab(activity, 2);
        GalleryTestSupport.idleUntil(() -> shows(page(activity, 2), album));
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Select");
        // Waits again after select mode starts, so the click lands on the album in the list now
        // shown.
        GalleryTestSupport.idleUntil(() -> shows(page(activity, 2), album));
        GalleryTestSupport.click(page(activity, 2), album);
        // Waits until the header shows one selected, so the footer's actions apply to this album
        // only.
        GalleryTestSupport.idleUntil(() -> activity.getString(R.string.selected_count, 1).equals(
                ((TextView) activity.findViewById(R.id.main_select_header).findViewById(R.id.select_title)).getText().toString()));
    }

    @Test
    public void thePrivateGridShowsItsAlbumsInAlbumColumns() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png");
        // Moving the photo into the private set named Secret must succeed, so the private page has
        // an album.
        assertTrue(imageset.ImageSetManager.getInstance().moveToPrivacy(new java.util.ArrayList<>(java.util.Collections.singletonList(
                app.gallery.album.AlbumHelper.getImageByUri(org.robolectric.RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(photo)))), "Secret"));
        MainActivity activity = GalleryTestSupport.startMain();
        // Called before opening tab 3, so the private grid is shown in the current view mode.
        activity.updateViewAsMode();
        tapTab(activity, 3);
        // the albums header, then the albums
        GalleryTestSupport.idleUntil(() -> itemCount(page(activity, 3)) > 1);
        RecyclerView grid = GalleryTestSupport.find(page(activity, 3), RecyclerView.class);
        androidx.recyclerview.widget.GridLayoutManager layout = (androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager();
        // An album spans the grid's spans divided by the album columns; with 12 spans and 3
        // columns, for example, each album takes 4, so three fit in a row.
        assertEquals(layout.getSpanCount() / app.gallery.util.Config.albumColumns, layout.getSpanSizeLookup().getSpanSize(1));
    }

    @Test
    public void anAlbumDraggedOverAnotherOnThePhotosAlbumGridShowsInItsNewPlace() throws Exception {
        MainActivity activity = GalleryTestSupport.startMain();
        // Photos > More > Timeline > Grid: the tab lists the photo albums
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem(activity.getString(R.string.timeline) + "…");
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GalleryTestSupport.tap(dialog, R.id.toggle_off_item);
        GalleryTestSupport.tap(dialog, R.id.dialog_button_positive);
        // The adapter type and two drawn rows show that the Photos tab lists the two albums.
        GalleryTestSupport.idleUntil(() -> GalleryTestSupport.find(page(activity, 0), RecyclerView.class).getAdapter() instanceof app.gallery.adapter.GroupAdapter
                && GalleryTestSupport.find(page(activity, 0), RecyclerView.class).getChildCount() == 2);
        RecyclerView albums = GalleryTestSupport.find(page(activity, 0), RecyclerView.class);
        // a long press picks the first album up; over the second row the drag helper moves it there
        java.util.List<?> groups = ((app.gallery.adapter.GroupAdapter) albums.getAdapter()).getGroups();
        Object first = groups.get(0);
        // A long press starts the drag, and idling the main looper lets it settle before the move.
        albums.getChildAt(0).performLongClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Calls the drag callback's onMove from row 0 onto row 1, as the drag helper would when
        // the album passes over the second row.
        GalleryTestSupport.dragCallback(albums).onMove(albums, albums.findViewHolderForAdapterPosition(0), albums.findViewHolderForAdapterPosition(1));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first album now sits at index 1 of the same list.
        assertEquals(first, groups.get(1));
        // Each bound row's label must match the group now at its index, so the drawn rows follow
        // the new order.
        for (int i = 0; i < 2; i++) {
            assertEquals(((com.prisario.gallery.entity.GroupEntity) groups.get(i)).getBucketName(),
                    ((TextView) albums.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.album_name)).getText().toString());
        }
    }

    private static int itemCount(ViewGroup page) {
        RecyclerView list = GalleryTestSupport.find(page, RecyclerView.class);
        // Gives 0 while the page has no list or no adapter, so waits can poll before loading ends.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void tapTab(MainActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // Clicks the tab's own view, as a user's tap would.
        tabs.getTabAt(position).view.performClick();
    }
}
