/*
 * Builds a striped photo in the sample gallery and opens the stitch editor on it and one other
 * photo through the collage selection screen. It then runs the crop and mosaic tool screens on the
 * selected stitch photo. setUp writes the PNG and waits for the media database to index it. The
 * test selects the photo by tapping the top of the stitch view. runTool drives each tool screen
 * the editor started for a result and hands that result back to the editor. The test then waits
 * until the stitch photo's real path switches to the returned file.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.view.stitch.StitchView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.resources.R;

/** The per-photo crop and mosaic screens, opened from the stitch editor's photo tools. */
@RunWith(RobolectricTestRunner.class)
public class PhotoToolScreensTest {
    /**
     * PNG written by setUp into the sample storage's camera folder; the test finds it again in the
     * media database by this path.
     */
    private File stripes;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        // Storage is reported as mounted before anything checks it; the sample gallery also puts
        // IMG_1.png in the same camera folder, and the test uses it as the second stitch photo.
        ShadowEnvironment.setExternalStorageState("mounted");
        // A 60 x 40 photo of one-pixel black and white columns, so a mosaic shows on it.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // Even columns are black and odd columns white, so x = 0 is black, x = 1 white,
                // and so on across all 60 columns.
                bitmap.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        stripes = new File(GalleryTestSupport.storage(), "DCIM/Camera/STRIPES.png");
        try (FileOutputStream out = new FileOutputStream(stripes)) {
            // PNG keeps every stripe pixel exact; the quality argument has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaDataManager.getInstance().refresh();
        // After the rescan this polls until the new file has an entry, because the test reads it
        // back by path and would get null before that.
        GalleryTestSupport.idleUntil(() -> MediaDatabase.getInstance().getImageByPath(stripes.getPath()) != null);
    }

    /** The tool screen the editor started for a result, run until Done closes it; its result goes back. */
    private static Intent runTool(Activity editor, Class<? extends PhotoToolActivity> type, ToolAction action) throws Exception {
        // Takes the editor's latest start-for-result request; the same Intent is passed to
        // receiveResult below so the shadow can match it to that request.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        PhotoToolActivity tool = Robolectric.buildActivity(type, intent).setup().get();
        View done = tool.findViewById(R.id.done_button);
        // The tool's action and the Done tap wait until Done is enabled.
        GalleryTestSupport.idleUntil(done::isEnabled);
        action.run(tool);
        GalleryTestSupport.tap(tool.getWindow().getDecorView(), R.id.done_button);
        GalleryTestSupport.idleUntil(tool::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        Intent result = shadowOf(tool).getResultIntent();
        // Delivers RESULT_OK and the tool's result Intent to the editor, just as the platform
        // would when the tool finishes.
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, result);
        return result;
    }

    /**
     * A callback on the tool activity that may throw, since actions wait with idleUntil, which
     * throws InterruptedException.
     */
    private interface ToolAction {
        void run(Activity tool) throws Exception;
    }

    @Test
    public void cropAndMosaicReplaceTheSelectedStitchPhotoWithTheirResult() throws Exception {
        // A plain Activity launches the stitch flow; the test only reads the intents it starts.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEntity photo = MediaDatabase.getInstance().getImageByPath(stripes.getPath());
        ImageEntity other = MediaDatabase.getInstance().getImageByPath(new File(stripes.getParent(), "IMG_1.png").getPath());
        CollageSelectActivity.openStitch(gallery, Arrays.asList(photo, other));
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        CollageSelectActivity select = Robolectric.buildActivity(CollageSelectActivity.class, opened).setup().get();
        GalleryTestSupport.tap(select.getWindow().getDecorView(), R.id.next_button);
        StitchActivity stitch = Robolectric.buildActivity(StitchActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        View root = stitch.getWindow().getDecorView();
        StitchView view = stitch.findViewById(R.id.stitch_view);
        // Photos load after layout, so the tap waits for a measured view with every bitmap
        // present.
        GalleryTestSupport.idleUntil(() -> view.getHeight() > 0 && view.getPhotos().stream().allMatch(p -> p.getBitmap() != null));
        // A tap 2 px below the top edge at mid-width hits the first photo, which is the stripes
        // photo because it was passed first to openStitch.
        touch(view, view.getWidth() / 2f, 2);
        StitchPhoto shot = view.getCurrentPhoto();
        assertEquals(stripes.getPath(), shot.getRealPath());

        // Crop: the 1:1 ratio squares the 60 x 40 photo; the editor shows the square piece.
        GalleryTestSupport.tap(root, R.id.operation_crop);
        // The ratio button is found by its label, "1:1".
        String cropped = runTool(stitch, CropActivity.class, tool -> GalleryTestSupport.click(tool.getWindow().getDecorView(), "1:1"))
                .getStringExtra("CROP_PATH");
        Bitmap square = BitmapFactory.decodeFile(cropped);
        // The 1:1 crop keeps the shorter side, so 60 x 40 becomes 40 x 40.
        assertEquals(Arrays.asList(40, 40), Arrays.asList(square.getWidth(), square.getHeight()));
        // The editor reloads the photo after the result arrives, so this polls until the shown
        // bitmap is square.
        GalleryTestSupport.idleUntil(() -> shot.getBitmap().getWidth() == shot.getBitmap().getHeight());
        assertEquals(cropped, shot.getRealPath());
        assertEquals(shot.getBitmap().getWidth(), shot.getBitmap().getHeight());

        // Mosaic: a stroke across the picture, then Done; the painted copy is a new file of the
        // same size (the test host's canvas records strokes but leaves the pixels as they were).
        GalleryTestSupport.tap(root, R.id.operation_mosaic);
        String painted = runTool(stitch, MosaicActivity.class, tool -> {
            // The drawing surface is the first child of doodle_container.
            View canvas = ((android.view.ViewGroup) tool.findViewById(R.id.doodle_container)).getChildAt(0);
            GalleryTestSupport.idleUntil(() -> canvas.getWidth() > 0);
            stroke(canvas);
        }).getStringExtra("MOSAIC_PATH");
        assertNotEquals(cropped, painted);
        Bitmap mosaic = BitmapFactory.decodeFile(painted);
        // The mosaic output keeps the cropped size, 40 x 40.
        assertEquals(Arrays.asList(40, 40), Arrays.asList(mosaic.getWidth(), mosaic.getHeight()));
        GalleryTestSupport.idleUntil(() -> painted.equals(shot.getRealPath()));
        assertEquals(painted, shot.getRealPath());
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one point and timestamp, so the view sees a tap with no movement.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the work the tap posted to the main looper before the caller checks the selection.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger drawn across the middle of the view. */
    private static void stroke(View view) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Event i is placed at (0.1 + 0.25 i) of the width: 10%, 35%, 60% and 85%, each 20 ms
            // after the one before.
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], view.getWidth() * (0.1f + 0.25f * i), y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
