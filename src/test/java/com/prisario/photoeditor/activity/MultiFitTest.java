package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.resources.R;

@RunWith(RobolectricTestRunner.class)
public class MultiFitTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        ShadowEnvironment.setExternalStorageState("mounted");
        // The loader is process-wide and may hold an earlier test's listing.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> MediaDatabase.getInstance().getAllPhotos().size() >= 3);
    }

    /** A tap in the middle of the bar, as a finger sets it. */
    private static void tapMiddle(View bar) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static MultiFitConfigure configure(MultiFitActivity activity) throws Exception {
        java.lang.reflect.Field field = MultiFitActivity.class.getDeclaredField("configure");
        field.setAccessible(true);
        return (MultiFitConfigure) field.get(activity);
    }

    @Test
    public void scaleBorderAndShadowReachTheConfigureAndSaveWritesASquarePerPhoto() throws Exception {
        ArrayList<ImageEntity> photos = new ArrayList<>();
        for (Object image : MediaDatabase.getInstance().getAllPhotos()) {
            if (photos.size() < 3) {
                photos.add((ImageEntity) image);
            }
        }
        assertEquals(3, photos.size());
        File out = new File(GalleryTestSupport.storage(), "Pictures/MultiFit");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MultiFitActivity.class)
                .putExtra(EditorIntents.EXTRA_PARAMS, new MultiFitParams().setPhotos(photos).setOutputDir(out.getPath()));
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class, intent).setup().get();
        GalleryTestSupport.idleUntil(() -> activity.multiFitView.getPhoto() != null && activity.multiFitView.getPhoto().getPreview() != null);
        View root = activity.getWindow().getDecorView();
        MultiFitConfigure configure = configure(activity);
        float scale = configure.getScale();
        int shadow = configure.getShadowSize();

        GalleryTestSupport.click(root, activity.getString(R.string.multifit_menu_edit));
        GalleryTestSupport.click(root, activity.getString(R.string.menu_scale));
        GalleryTestSupport.idleUntil(() -> false);
        tapMiddle(activity.findViewById(R.id.scale_seek_bar));
        assertNotEquals(scale, configure.getScale(), 0.01f);

        GalleryTestSupport.click(root, activity.getString(R.string.menu_border));
        GalleryTestSupport.idleUntil(() -> false);
        CustomSeekBar border = activity.findViewById(R.id.border_seek_bar);
        tapMiddle(border);
        assertEquals(border.getProgress(), configure.getBorderWidthRatio());
        assertTrue(configure.getBorderWidthRatio() > 0);

        GalleryTestSupport.click(root, activity.getString(R.string.menu_shadow));
        GalleryTestSupport.idleUntil(() -> false);
        tapMiddle(activity.findViewById(R.id.shadow_size_seek_bar));
        assertNotEquals(shadow, configure.getShadowSize());
        activity.onBackPressed();

        GalleryTestSupport.click(root, activity.getString(R.string.multifit_save));
        GalleryTestSupport.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        File[] saved = out.listFiles();
        assertNotNull(saved);
        assertEquals(3, saved.length);
        for (File file : saved) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            assertTrue(bounds.outWidth > 0);
            assertEquals(bounds.outWidth, bounds.outHeight);
        }
    }
}
