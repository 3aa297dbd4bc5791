/*
 * Drives the gallery's file actions as a user would, on the sample gallery with storage granted
 * before each test. A photo is reached in one of three ways: through a VIEW intent into
 * PhotoPreviewIntentActivity, where openPreview waits for the pager's pages; by tapping the main
 * grid in openPreviewFromGrid; or through the trash. Every screen an action starts is taken with
 * startNext, which consumes the next started intent and builds that activity from it. Assertions
 * check the real files under the sample storage, the text the screens show, and Robolectric's
 * records of popups, dialogs, wallpaper and pinned shortcuts.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import java.io.File;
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
import app.resources.IdRes;
import app.resources.ViewIds;
import app.shortcut.ShortcutUtil;

/** Preview from another app, details, copy/move, share, wallpaper, photo and album shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
    }

    /** Opens the photo as another app's VIEW intent would and waits for its album to load. */
    private static PhotoPreviewIntentActivity openFromOutside(File file) throws InterruptedException {
        // A file URI with no MIME type, unlike the typed intent the cold-start test builds.
        return openPreview(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
    }

    private static PhotoPreviewIntentActivity openPreview(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume with this intent, so it
        // begins loading straight away.
        PhotoPreviewIntentActivity activity = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, intent).setup().get();
        ViewPager2 pager = activity.findViewById(ViewIds.viewPager);
        // An adapter with at least one page means the photo's album has loaded; the null check
        // first avoids failing while the pager has no adapter yet.
        GalleryTestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so two calls on the same activity
        // yield the first and then the second screen it started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        // Comparing class names makes a wrong screen fail here, with both names in the message.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static ImageEntity image(File file) {
        // Looks the entity up by file URI, the same form the VIEW intents use.
        return AlbumHelper.getImageByUri(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
    }

    private static List<ImageEntity> listOf(ImageEntity image) {
        List<ImageEntity> list = new ArrayList<>();
        list.add(image);
        return list;
    }

    @Test
    public void viewIntentFromAnotherAppShowsThePhotoAmongItsAlbum() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_2.png");
        // a cold start: the main screen never loaded the gallery
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/png");
        // Resolving through the package manager checks that the manifest routes a PNG VIEW to this
        // screen, not merely that the screen can be started directly.
        assertEquals(PhotoPreviewIntentActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        PhotoPreviewIntentActivity activity = openPreview(view);
        ViewPager2 pager = activity.findViewById(ViewIds.viewPager);
        // every picture of its album (the folder), whatever earlier tests of the class added there
        assertEquals(photo.getParentFile().listFiles().length, pager.getAdapter().getItemCount());
        // The page shown must be the opened file, not just any picture of its album.
        assertEquals(photo.getPath(), PhotoPreviewIntentActivity.currentEntityOf(activity).getPath());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.bottomBar).getVisibility());
    }

    @Test
    public void detailsShowNameSizeResolutionAndPath() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png");
        PhotoPreviewIntentActivity preview = openFromOutside(photo);
        DetailActivity.start(preview, listOf(image(photo)));
        DetailActivity detail = startNext(preview, DetailActivity.class);
        assertEquals("IMG_3.png", ((TextView) detail.findViewById(IdRes.detail_name)).getText().toString());
        String size = ((TextView) detail.findViewById(IdRes.detail_size)).getText().toString();
        // Both sides format the same byte count, and the screen is expected to show it in upper
        // case.
        assertEquals(android.text.format.Formatter.formatFileSize(detail, photo.length()).toUpperCase(), size);
        String resolution = ((TextView) detail.findViewById(IdRes.detail_resolution)).getText().toString();
        // Only requires both numbers to appear, so the check does not depend on the order or
        // separator the screen uses.
        assertTrue(resolution, resolution.contains("30") && resolution.contains("40"));
        assertEquals(photo.getPath(), ((TextView) detail.findViewById(IdRes.detail_path)).getText().toString());
    }

    @Test
    public void copyAndMoveToAnotherAlbumChangeTheFilesOnDisk() throws Exception {
        File storage = GalleryTestSupport.storage();
        File first = new File(storage, "DCIM/Camera/IMG_1.png");
        File second = new File(storage, "DCIM/Camera/IMG_2.png");
        PhotoPreviewIntentActivity preview = openFromOutside(first);

        // With true the source stays in place after the action, as checked below; with false,
        // further down, the source is gone.
        MoveToAlbumActivity.start(preview, listOf(image(first)), true);
        MoveToAlbumActivity copy = startNext(preview, MoveToAlbumActivity.class);
        View copyRoot = copy.getWindow().getDecorView();
        // The album list fills in asynchronously; clicking before Screenshots appears would find
        // nothing.
        GalleryTestSupport.idleUntil(() -> hasText(copyRoot, "Screenshots"));
        GalleryTestSupport.click(copyRoot, "Screenshots");
        File copied = new File(storage, "Pictures/Screenshots/IMG_1.png");
        // Files are checked only once the screen is finishing, so the copy has had its chance to
        // complete.
        GalleryTestSupport.idleUntil(copy::isFinishing);
        assertTrue(copied.exists());
        assertTrue(first.exists());

        MoveToAlbumActivity.start(preview, listOf(image(second)), false);
        MoveToAlbumActivity move = startNext(preview, MoveToAlbumActivity.class);
        View moveRoot = move.getWindow().getDecorView();
        GalleryTestSupport.idleUntil(() -> hasText(moveRoot, "Screenshots"));
        GalleryTestSupport.click(moveRoot, "Screenshots");
        GalleryTestSupport.idleUntil(move::isFinishing);
        assertTrue(new File(storage, "Pictures/Screenshots/IMG_2.png").exists());
        assertFalse(second.exists());
    }

    @Test
    public void shareOpensTheShareSheetWithTheImage() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png");
        PhotoPreviewIntentActivity preview = openFromOutside(photo);
        // Only the image is passed; both null arguments are left unset.
        ShareActivity.start(preview, null, null, image(photo));
        ShareActivity share = startNext(preview, ShareActivity.class);
        // The share screen itself starts the chooser, so the chooser is the next intent recorded
        // on it.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // ACTION_CHOOSER carries the real SEND intent as EXTRA_INTENT; the image travels in that
        // intent's EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share screen does not stay open after handing the image off.
        assertTrue(share.isFinishing());
    }

    /** Taps the preview's More button; the popup lists what the shown file offers. */
    private static View openMoreMenu(PhotoPreviewIntentActivity preview) {
        GalleryTestSupport.tap(preview.findViewById(ViewIds.bottomBar), ViewIds.more);
        // The menu is a PopupWindow; its content view is searched for entries by their text.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void setAsWallpaperHandsTheBitmapToTheWallpaperManager() throws Exception {
        // a video offers no wallpaper entry
        File video = GalleryTestSupport.sampleVideo("Movies/VID_9.mp4", 5_000);
        // The video is written after setUp, so the media data is refreshed before the preview is
        // opened on it.
        MediaDataManager.getInstance().refresh();
        View videoMenu = openMoreMenu(openFromOutside(video));
        // The View image entry proves the menu did open for the video, so the missing wallpaper
        // entry is not just an empty menu.
        assertTrue(hasText(videoMenu, "View image"));
        assertFalse(hasText(videoMenu, "Set wallpaper"));

        PhotoPreviewIntentActivity preview = openFromOutside(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png"));
        openMoreMenu(preview);
        GalleryTestSupport.clickPopupItem("Set wallpaper");
        // Home screen is picked, and the bitmap is then expected under FLAG_SYSTEM.
        GalleryTestSupport.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Home screen");
        SetWallpaperActivity wallpaper = startNext(preview, SetWallpaperActivity.class);
        // Wallpaper and result code are read only once the screen is finishing.
        GalleryTestSupport.idleUntil(wallpaper::isFinishing);
        WallpaperManager manager = WallpaperManager.getInstance(wallpaper);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(Activity.RESULT_OK, shadowOf(wallpaper).getResultCode());
    }

    @Test
    public void albumShortcutIsPinned() throws Exception {
        MainActivity main = GalleryTestSupport.startMain();
        // the albums tab: Select from its menu, tap the album, then the footer's More
        ((com.google.android.material.tabs.TabLayout) main.findViewById(app.resources.R.id.main_tabs)).getTabAt(2).view.performClick();
        View albums = main.findViewById(app.resources.R.id.main_pages);
        // Waits for the album list to load before the menu opens, so Select applies to a filled
        // list.
        GalleryTestSupport.idleUntil(() -> hasText(albums, "Screenshots"));
        main.findViewById(app.resources.R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Select");
        GalleryTestSupport.click(albums, "Screenshots");
        // tap looks for action_more inside the selection footer.
        GalleryTestSupport.tap(main.findViewById(app.resources.R.id.main_select_footer), app.resources.R.id.action_more);
        GalleryTestSupport.clickPopupItem("Add to home screen");
        ShortcutManager manager = main.getSystemService(ShortcutManager.class);
        // Pinning can complete after the click returns, so the test waits for the first pinned
        // shortcut.
        GalleryTestSupport.idleUntil(() -> !manager.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = manager.getPinnedShortcuts().get(0);
        assertEquals("Screenshots", pinned.getShortLabel().toString());
        // The album shortcut's intent must be one the app recognises as its own shortcut intent.
        assertTrue(ShortcutUtil.isShortcutIntent(pinned.getIntent()));
    }

    @Test
    public void photoShortcutIsLabelledWithTheFileAndOpensThePhoto() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png");
        openMoreMenu(openFromOutside(photo));
        GalleryTestSupport.clickPopupItem("Shortcut");
        ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        GalleryTestSupport.idleUntil(() -> !manager.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = manager.getPinnedShortcuts().get(0);
        assertEquals("IMG_3.png", pinned.getShortLabel().toString());
        // the launcher starts the shortcut's intent
        assertEquals(PhotoPreviewIntentActivity.class.getName(), pinned.getIntent().getComponent().getClassName());
        PhotoPreviewIntentActivity opened = openPreview(pinned.getIntent());
        assertEquals(photo.getPath(), PhotoPreviewIntentActivity.currentEntityOf(opened).getPath());
    }

    /** Taps the first photo of the main grid and waits for the full-screen preview. */
    private static PreviewLayout openPreviewFromGrid(MainActivity main) throws InterruptedException {
        RecyclerView grid = GalleryTestSupport.find(main.findViewById(app.resources.R.id.main_pages), RecyclerView.class);
        // More than one child means at least one photo row follows the date header at position 0.
        GalleryTestSupport.idleUntil(() -> grid.getChildCount() > 1);
        // position 0 is the date header
        grid.getChildAt(1).performClick();
        // The preview is a layout inside MainActivity, not a new activity, so the wait is on its
        // visibility.
        GalleryTestSupport.idleUntil(() -> main.previewLayout.getVisibility() == View.VISIBLE);
        return main.previewLayout;
    }

    private static TextView previewTitle(PreviewLayout preview) {
        return preview.findViewById(res.R.id.preview_title_tv);
    }

    @Test
    public void photoOpensFullScreenFromTheGridAndSwipesToTheNext() throws Exception {
        MainActivity main = GalleryTestSupport.startMain();
        PreviewLayout preview = openPreviewFromGrid(main);
        assertEquals(View.VISIBLE, preview.getVisibility());
        ViewPager2 pager = preview.findViewById(res.R.id.preview_viewpager);
        // the pager pages through every photo of the grid
        assertEquals(main.getItemCount(), pager.getAdapter().getItemCount());
        assertTrue(pager.getAdapter().getItemCount() >= 5);
        String first = preview.getEntityList().get(pager.getCurrentItem()).getPath();
        assertEquals(first, ((TextView) preview.findViewById(res.R.id.preview_path_tv)).getText().toString());
        // A programmatic swipe to the next page; the path label changes asynchronously, hence the
        // wait that follows.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        GalleryTestSupport.idleUntil(() -> !first.equals(((TextView) preview.findViewById(res.R.id.preview_path_tv)).getText().toString()));
        String second = preview.getEntityList().get(pager.getCurrentItem()).getPath();
        assertFalse(first.equals(second));
        assertEquals(second, ((TextView) preview.findViewById(res.R.id.preview_path_tv)).getText().toString());
        // Back closes the in-activity preview first: it becomes GONE while MainActivity stays.
        main.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
    }

    /** Opens the preview's overflow menu and picks Rename. */
    private static android.app.Dialog openRenameDialog(MainActivity main, PreviewLayout preview) {
        // The Rename entry is matched by the localised rename string, so the test follows the
        // app's language.
        preview.findViewById(res.R.id.preview_more_tv).performClick();
        GalleryTestSupport.clickPopupItem(main.getString(res.R.string.rename));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private static void typeAndConfirm(android.app.Dialog dialog, String name) throws InterruptedException {
        android.widget.EditText input = dialog.findViewById(ViewIds.dialogEditText);
        input.setText(name);
        dialog.findViewById(ViewIds.dialogConfirm).performClick();
        // Idling runs whatever the confirm click posted, so the dialog's state is settled before
        // the caller looks at it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void renameFromThePreviewRenamesTheFileAndRefusesBadNames() throws Exception {
        MainActivity main = GalleryTestSupport.startMain();
        PreviewLayout preview = openPreviewFromGrid(main);
        // The file shown at the current index, recorded before any rename is tried.
        File before = new File(preview.getEntityList().get(preview.getCurrentIndex()).getPath());
        android.app.Dialog dialog = openRenameDialog(main, preview);

        // A blank name must not close the dialog.
        typeAndConfirm(dialog, "  ");
        assertTrue(dialog.isShowing());
        // a name with a slash is kept out of the field, a leading dot is refused on confirm
        typeAndConfirm(dialog, "bad/name");
        assertTrue(dialog.isShowing());
        typeAndConfirm(dialog, ".hidden");
        assertTrue(dialog.isShowing());
        // None of the refused names touched the file.
        assertTrue(before.exists());

        typeAndConfirm(dialog, "Holiday");
        GalleryTestSupport.idleUntil(() -> !before.exists());
        assertFalse(before.exists());
        // Only the base name was typed, so the original .png extension is expected to be kept.
        File after = new File(before.getParentFile(), "Holiday.png");
        assertTrue(after.exists());
        // The title shows the new name without its extension.
        GalleryTestSupport.idleUntil(() -> "Holiday".equals(previewTitle(preview).getText().toString()));
        assertEquals("Holiday", previewTitle(preview).getText().toString());
    }

    /** Taps the preview's delete button and confirms; the photo goes to the trash. */
    private static void deleteShownPhoto(PreviewLayout preview) throws InterruptedException {
        // a user takes a moment between taps (quick double taps are dropped)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Taps preview_copy_tv, then confirms the dialog that tap opened.
        preview.findViewById(res.R.id.preview_copy_tv).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(ViewIds.dialog_button_confirm).performClick();
    }

    private static TrashActivity openTrash(Activity from) throws InterruptedException {
        // start only records the intent on the caller; startNext consumes it and builds the
        // screen.
        TrashActivity.start(from);
        TrashActivity trash = startNext(from, TrashActivity.class);
        RecyclerView list = trash.findViewById(app.resources.R.id.trash_list);
        // Waits for at least one row, so callers can read the list right away.
        GalleryTestSupport.idleUntil(() -> list.getChildCount() > 0);
        return trash;
    }

    @Test
    public void deletedPhotosGoToTheTrashAndComeBackOrGoForGood() throws Exception {
        // These trash steps also grant all-files access on top of the storage grant from setUp.
        GalleryTestSupport.grantAllFilesAccess();
        // a phone with free space (the trash keeps a copy until it is emptied)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers 200000 blocks at the storage root, 100000 of them free and available, so a
        // free-space check finds room.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.file.EditorPaths.storageRootPath, 200000, 100000, 100000);
        MainActivity main = GalleryTestSupport.startMain();
        PreviewLayout preview = openPreviewFromGrid(main);
        File first = new File(preview.getEntityList().get(preview.getCurrentIndex()).getPath());
        deleteShownPhoto(preview);
        GalleryTestSupport.idleUntil(() -> !first.exists());
        assertFalse(first.exists());
        // Read again after the delete: the current index now points at the photo the preview shows
        // next.
        File second = new File(preview.getEntityList().get(preview.getCurrentIndex()).getPath());
        deleteShownPhoto(preview);
        GalleryTestSupport.idleUntil(() -> !second.exists());
        assertFalse(second.exists());

        // restore the first: long press selects it, Restore asks and puts the file back
        TrashActivity trash = openTrash(main);
        RecyclerView list = trash.findViewById(app.resources.R.id.trash_list);
        // Two rows, one per photo deleted above.
        assertEquals(2, list.getAdapter().getItemCount());
        // A long press starts selection on the first row; which of the two photos it holds is not
        // assumed.
        list.getChildAt(0).performLongClick();
        trash.findViewById(app.resources.R.id.trash_restore).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_button_confirm).performClick();
        GalleryTestSupport.idleUntil(() -> first.exists() || second.exists());
        // Exactly one file is back, whichever photo the first row held.
        assertTrue("one photo is back at its place", first.exists() != second.exists());
        GalleryTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        // delete the other for good
        list.getChildAt(0).performLongClick();
        // The remaining row is selected the same way and deleted for good.
        trash.findViewById(app.resources.R.id.trash_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_button_confirm).performClick();
        GalleryTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        // After the last deletion the image set manager holds no images.
        assertTrue(imageset.ImageSetManager.getInstance().getImages().isEmpty());
        // The photos can never both be back; at most the restored one exists.
        assertFalse(first.exists() && second.exists());
    }

    private static boolean hasText(View root, String text) {
        // findViewsWithText matches any view whose text contains the string, ignoring case, so a
        // longer label containing it also counts.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
