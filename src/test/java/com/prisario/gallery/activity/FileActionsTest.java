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

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.GroupEntity;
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

import app.gallery.album.AlbumHelper;
import app.resources.IdRes;
import app.resources.ViewIds;
import app.shortcut.ShortcutUtil;

/** Preview from another app, details, copy/move, share, wallpaper and album shortcut. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
    }

    /** Opens the photo as another app's VIEW intent would and waits for its album to load. */
    private static PhotoPreviewIntentActivity openFromOutside(File file) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        PhotoPreviewIntentActivity activity = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, intent).setup().get();
        ViewPager2 pager = activity.findViewById(ViewIds.viewPager);
        GalleryTestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static ImageEntity image(File file) {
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
        PhotoPreviewIntentActivity activity = openFromOutside(photo);
        ViewPager2 pager = activity.findViewById(ViewIds.viewPager);
        assertEquals(3, pager.getAdapter().getItemCount());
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
        assertEquals(android.text.format.Formatter.formatFileSize(detail, photo.length()).toUpperCase(), size);
        String resolution = ((TextView) detail.findViewById(IdRes.detail_resolution)).getText().toString();
        assertTrue(resolution, resolution.contains("30") && resolution.contains("40"));
        assertEquals(photo.getPath(), ((TextView) detail.findViewById(IdRes.detail_path)).getText().toString());
    }

    @Test
    public void copyAndMoveToAnotherAlbumChangeTheFilesOnDisk() throws Exception {
        File storage = GalleryTestSupport.storage();
        File first = new File(storage, "DCIM/Camera/IMG_1.png");
        File second = new File(storage, "DCIM/Camera/IMG_2.png");
        PhotoPreviewIntentActivity preview = openFromOutside(first);

        MoveToAlbumActivity.start(preview, listOf(image(first)), true);
        MoveToAlbumActivity copy = startNext(preview, MoveToAlbumActivity.class);
        View copyRoot = copy.getWindow().getDecorView();
        GalleryTestSupport.idleUntil(() -> hasText(copyRoot, "Screenshots"));
        GalleryTestSupport.click(copyRoot, "Screenshots");
        File copied = new File(storage, "Pictures/Screenshots/IMG_1.png");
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
        ShareActivity.start(preview, null, null, image(photo));
        ShareActivity share = startNext(preview, ShareActivity.class);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.isFinishing());
    }

    @Test
    public void setAsWallpaperHandsTheBitmapToTheWallpaperManager() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_3.png");
        PhotoPreviewIntentActivity preview = openFromOutside(photo);
        SetWallpaperActivity.setHomeScreen(preview, image(photo));
        SetWallpaperActivity wallpaper = startNext(preview, SetWallpaperActivity.class);
        GalleryTestSupport.idleUntil(wallpaper::isFinishing);
        WallpaperManager manager = WallpaperManager.getInstance(wallpaper);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(Activity.RESULT_OK, shadowOf(wallpaper).getResultCode());
    }

    @Test
    public void albumShortcutIsPinned() throws Exception {
        File photo = new File(GalleryTestSupport.storage(), "Pictures/Screenshots/SHOT_1.png");
        PhotoPreviewIntentActivity preview = openFromOutside(photo);
        GroupEntity screenshots = null;
        for (Object album : AlbumHelper.getPhotoAlbums(preview)) {
            if ("Screenshots".equals(((GroupEntity) album).getBucketName())) {
                screenshots = (GroupEntity) album;
            }
        }
        assertNotNull(screenshots);
        ShortcutUtil.createShortcut(preview, screenshots);
        ShortcutManager manager = preview.getSystemService(ShortcutManager.class);
        GalleryTestSupport.idleUntil(() -> !manager.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = manager.getPinnedShortcuts().get(0);
        assertEquals("Screenshots", pinned.getShortLabel().toString());
        assertTrue(ShortcutUtil.isShortcutIntent(pinned.getIntent()));
    }

    private static boolean hasText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
