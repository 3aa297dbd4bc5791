package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.gallery.album2.MediaDataManager;
import app.resources.R;
import app.resources.ViewIds;

/** The single-photo editor opened from the gallery's preview: tools, back and save. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo = GalleryTestSupport.samplePng("DCIM/Camera/EDIT_1.png", 400, 300, Color.rgb(200, 60, 60));
        MediaDataManager.getInstance().refresh();
    }

    /** Opens the photo in the preview, as another app's VIEW intent would, and taps Edit. */
    private PhotoEditorActivity openEditor() throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo));
        PhotoPreviewIntentActivity preview = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, view).setup().get();
        // The storage permissions asked for depend on the target SDK the first screen reads.
        GalleryTestSupport.grantStorage();
        ViewPager2 pager = preview.findViewById(ViewIds.viewPager);
        // The preview first shows the bare file, then the photos of its album once they load.
        GalleryTestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() > 1);
        // The gallery's double-tap guard keeps the last tap time across tests, whose clocks restart.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        preview.findViewById(ViewIds.edit).performClick();
        GalleryTestSupport.idleUntil(() -> false);
        Intent next = shadowOf(preview).getNextStartedActivity();
        java.util.List<String> seen = new java.util.ArrayList<>();
        while (next != null && (next.getComponent() == null || !PhotoEditorActivity.class.getName().equals(next.getComponent().getClassName()))) {
            seen.add(next.toString());
            next = shadowOf(preview).getNextStartedActivity();
        }
        assertNotNull(seen.toString(), next);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, next).setup().get();
        assertEquals(photo.getPath(), editor.getCurrentPath());
        return editor;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        tap(activity.findViewById(id));
    }

    /** Taps the view and lets the main looper run a second on, past the double-tap guard. */
    private static void tap(View view) throws InterruptedException {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Waits for the editor to make another bitmap the picture being edited. */
    private static void awaitNewBitmap(PhotoEditorActivity editor, Bitmap old) throws InterruptedException {
        GalleryTestSupport.idleUntil(() -> editor.getCurrentBitmap() != old);
    }

    @Test
    public void filterStrengthChangesThePixelsOfTheSavedCopyTheGalleryLists() throws Exception {
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        tap(editor, R.id.editor_tool_adjust);
        androidx.recyclerview.widget.RecyclerView filters = editor.findViewById(app.resources.ResourceIds2.filterRecyclerView);
        filters.measure(0, 0);
        filters.layout(0, 0, 2000, 200);
        tap(filters.findViewHolderForAdapterPosition(1).itemView);
        com.prisario.photoeditor.view.seekbar.FilterSeekBar strength =
                GalleryTestSupport.find(root(editor), com.prisario.photoeditor.view.seekbar.FilterSeekBar.class);
        assertNotNull(strength);
        strength.setProgress(100);
        filter.Filter chosen = ((com.prisario.photoeditor.view.GPUImageView) editor.findViewById(app.resources.ResourceIds2.gpuImageView)).getFilter();
        assertTrue(chosen instanceof adjust.ContrastFilter);
        assertEquals(100, ((adjust.AdjustableFilter) chosen).getIntensity());
        tap(editor, app.resources.ResourceIds2.saveButton);
        awaitNewBitmap(editor, before);
        // Contrast 1.5 around mid grey: red 200 becomes 236, green and blue 60 become 26.
        assertEquals(Color.rgb(236, 26, 26), editor.getCurrentBitmap().getPixel(10, 10));

        tap(editor, R.id.editor_save);
        GalleryTestSupport.idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("key_saved_path"));
        assertNotEquals(photo, saved);
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(400, written.getWidth());
        assertEquals(Color.rgb(236, 26, 26), written.getPixel(10, 10));
        assertEquals(Color.rgb(200, 60, 60), BitmapFactory.decodeFile(photo.getPath()).getPixel(10, 10));
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> listed(saved));
        assertTrue(listed(saved));
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static androidx.recyclerview.widget.RecyclerView frameList(PhotoEditorActivity editor) {
        View pager = editor.findViewById(app.resources.ResourceIds2.viewPager);
        androidx.recyclerview.widget.RecyclerView inner = GalleryTestSupport.find(pager, androidx.recyclerview.widget.RecyclerView.class);
        // ViewPager2 holds its pages in its own RecyclerView; the frame list is inside the page.
        return inner == null ? null : GalleryTestSupport.find(inner.getChildCount() > 0 ? inner.getChildAt(0) : inner,
                androidx.recyclerview.widget.RecyclerView.class);
    }

    private static int frameRows(PhotoEditorActivity editor) {
        androidx.recyclerview.widget.RecyclerView list = frameList(editor);
        return list == null || list.getAdapter() == null || list.getChildCount() == 0 ? 0 : list.getAdapter().getItemCount();
    }

    private static boolean listed(File file) {
        for (Object image : app.gallery.album2.MediaDatabase.getInstance().getAllPhotos()) {
            if (file.getPath().equals(((com.prisario.gallery.entity.ImageEntity) image).getPath())) {
                return true;
            }
        }
        return false;
    }
}
