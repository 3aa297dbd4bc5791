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
import app.gallery.util.ImageActions;
import app.resources.ViewIds;
import imageset.ImageSetManager;

/** The trash screen's photo preview, recent images, and restoring from the private preview. */
@RunWith(RobolectricTestRunner.class)
public class TrashRecentTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        // the media permissions that the app asks for on SDK 33 and up, before an activity has run
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.ACCESS_MEDIA_LOCATION);
        // all-files access and free space: deleted photos go to the trash rather than for good
        GalleryTestSupport.grantAllFilesAccess();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(app.file.EditorPaths.storageRootPath, 200000, 100000, 100000);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static List<ImageEntity> images(File... files) {
        List<ImageEntity> list = new ArrayList<>();
        for (File file : files) {
            list.add(AlbumHelper.getImageByUri(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
        }
        return list;
    }

    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_button_confirm).performClick();
    }

    @Test
    public void trashPreviewRestoresOnePhotoAndDeletesTheOtherForGood() throws Exception {
        File first = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png");
        File second = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_2.png");
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        // the gallery's delete puts both photos in the trash (other tests of the class may have left some there)
        int kept = ImageSetManager.getInstance().getImages().size();
        ImageActions.showCopyDialog(trash, images(first, second), null);
        confirmLatestDialog();
        GalleryTestSupport.idleUntil(() -> ImageSetManager.getInstance().getImages().size() == kept + 2);
        assertFalse(first.exists() || second.exists());

        // a tap on a trashed photo opens it full screen
        TrashActivity.start(trash);
        TrashActivity shown = startNext(trash, TrashActivity.class);
        RecyclerView list = shown.findViewById(app.resources.R.id.trash_list);
        GalleryTestSupport.idleUntil(() -> list.getChildCount() == kept + 2);
        // the newest deleted come first
        list.getChildAt(0).performClick();
        PhotoPreviewTrashActivity preview = startNext(shown, PhotoPreviewTrashActivity.class);
        String shownName = ((android.widget.TextView) preview.findViewById(ViewIds.nameText)).getText().toString();
        File restored = shownName.equals(first.getName()) ? first : second;
        File deleted = restored == first ? second : first;
        assertTrue(shownName, shownName.equals(first.getName()) || shownName.equals(second.getName()));

        GalleryTestSupport.tap(preview.getWindow().getDecorView(), ViewIds.moreButton);
        GalleryTestSupport.clickPopupItem("Restore");
        confirmLatestDialog();
        GalleryTestSupport.idleUntil(() -> ImageSetManager.getInstance().getImages().size() == kept + 1);
        assertTrue(restored.exists());
        assertEquals(kept + 1, ImageSetManager.getInstance().getImages().size());

        GalleryTestSupport.tap(preview.getWindow().getDecorView(), ViewIds.moreButton);
        GalleryTestSupport.clickPopupItem("Delete");
        String trashedPath = null;
        for (ImageEntity image : ImageSetManager.getInstance().getImages()) {
            trashedPath = deleted.getPath().equals(image.getOriginalPath()) ? image.getPath() : trashedPath;
        }
        assertNotNull(trashedPath);
        confirmLatestDialog();
        GalleryTestSupport.idleUntil(() -> ImageSetManager.getInstance().getImages().size() == kept);
        assertEquals(kept, ImageSetManager.getInstance().getImages().size());
        assertFalse(new File(trashedPath).exists());
        assertFalse(deleted.exists());
        assertTrue(preview.isFinishing());
    }

    private static java.util.Set<String> sectionTitles(RecyclerView grid) {
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.TextView title = grid.getChildAt(i).findViewById(res.Id.section_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static String title(Activity activity) {
        return ((android.widget.TextView) activity.findViewById(app.resources.ResourceIds2.titleView)).getText().toString();
    }

    @Test
    public void recentImagesShowInDateSectionsAndASelectionIsDeleted() throws Exception {
        // one photo taken days ago, the others today
        new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png").setLastModified(System.currentTimeMillis() - 5L * 24 * 3600 * 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.gallery.album2.MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> false);
        main.findViewById(app.resources.R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Recent images");
        RecentImageActivity recent = startNext(main, RecentImageActivity.class);
        RecyclerView grid = recent.findViewById(res.Id.recycler_view);
        GalleryTestSupport.idleUntil(() -> sectionTitles(grid).size() >= 2);
        assertTrue(sectionTitles(grid).toString(), sectionTitles(grid).size() >= 2);

        // long press selects a photo, a tap on another's check adds it; the title counts them
        List<View> photos = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(res.Id.item_check_area) != null) {
                photos.add(grid.getChildAt(i));
            }
        }
        photos.get(0).performLongClick();
        GalleryTestSupport.idleUntil(() -> false);
        assertEquals(recent.getString(app.resources.Strings.batch_selected, 1), title(recent));
        photos.get(1).findViewById(res.Id.item_check_area).performClick();
        assertEquals(recent.getString(app.resources.Strings.batch_selected, 2), title(recent));

        // delete the two: they leave the disk (for the trash) and the grid
        List<File> selected = new ArrayList<>();
        for (Object image : ((app.gallery.adapter.ImageGroupSelectAdapter) grid.getAdapter()).getSelectionHelper().getItems()) {
            selected.add(new File(((ImageEntity) image).getPath()));
        }
        int before = grid.getAdapter().getItemCount();
        GalleryTestSupport.tap(recent.getWindow().getDecorView(), app.resources.ResourceIds2.copyButton);
        confirmLatestDialog();
        GalleryTestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == before - 2);
        for (File file : selected) {
            assertFalse(file.getPath(), file.exists());
        }
        assertEquals(before - 2, grid.getAdapter().getItemCount());
    }

    @Test
    public void restoreInThePrivatePreviewPutsThePhotoBackInItsAlbum() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png");
        List<ImageEntity> hidden = images(photo);
        assertTrue(ImageSetManager.getInstance().moveToPrivacy(hidden, "Trip"));
        String privatePath = hidden.get(0).getPath();
        assertFalse(photo.exists());

        app.gallery.util.TempStore.put("preview_data", new ArrayList<>(hidden));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("preview_position", hidden.get(0));
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        GalleryTestSupport.tap(preview.getWindow().getDecorView(), app.resources.ResourceIds2.preview_restore_private);
        GalleryTestSupport.idleUntil(() -> ImageSetManager.getInstance().getImagesByBucket("Trip").isEmpty());
        assertTrue(photo.exists());
        assertFalse(new File(privatePath).exists());
        // out of the private album, and not in the trash
        assertTrue(ImageSetManager.getInstance().getImagesByBucket("Trip").isEmpty());
        assertTrue(ImageSetManager.getInstance().getImages().isEmpty());
    }
}
