/*
 * Drives the photo editor under Robolectric the way a user would. Each test writes a sample
 * gallery and a 400 x 300 red PNG, opens that PNG through the gallery grid and its preview, taps
 * tool buttons, and then checks the bitmap the editor holds, the file it writes and the result it
 * returns. Taps go through tap, which idles the main looper for a second after each click. Finger
 * input goes through stroke and drag, which send synthetic MotionEvents and then idle the looper.
 * A tool's result is read only after its save button swaps in a new bitmap object, which
 * awaitNewBitmap waits for.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.prisario.gallery.GalleryTestSupport;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.gallery.album2.MediaDataManager;
import app.resources.R;

/** The single-photo editor opened from the gallery's preview: tools, back and save. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /**
     * The sample photo, written fresh in setUp for every test: 400 x 300, filled with rgb(200, 60,
     * 60), under DCIM/Camera.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The gallery, the storage grant and the mounted state are set before the file is written,
        // and refresh runs last, so the media list holds EDIT_1.png before any test opens the
        // grid.
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo = GalleryTestSupport.samplePng("DCIM/Camera/EDIT_1.png", 400, 300, Color.rgb(200, 60, 60));
        MediaDataManager.getInstance().refresh();
    }

    @After
    public void tearDown() {
        // Closes the screens a test opened so that they do not carry over into the next test.
        GalleryTestSupport.closeScreens();
    }

    /** Opens the photo from the gallery's photo grid and its preview's Edit button. */
    private PhotoEditorActivity openEditor() throws InterruptedException {
        PhotoEditorActivity editor = GalleryTestSupport.editFromPreview(GalleryTestSupport.previewFromGallery(photo));
        // Every later pixel and size check assumes the editor opened exactly this 400 x 300 red
        // sample.
        assertEquals(photo.getPath(), editor.getCurrentPath());
        return editor;
    }

    private static View root(Activity activity) {
        // The decor view is the root that GalleryTestSupport.click and find search for text
        // buttons such as "1:1" and "Free".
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
        // Compares references, so it waits for the editor to replace the bitmap object, not for
        // its pixels to change.
        GalleryTestSupport.idleUntil(() -> editor.getCurrentBitmap() != old);
    }

    @Test
    public void backWithoutChangesLeavesTheFileUntouched() throws Exception {
        // The bytes and the modified time are taken before anything opens the photo, so the end of
        // the test can show that back wrote nothing.
        byte[] before = java.nio.file.Files.readAllBytes(photo.toPath());
        long modified = photo.lastModified();
        // The preview offers Edit for a photo and the video cut for a video, never both.
        File video = GalleryTestSupport.sampleVideo("DCIM/Camera/CLIP_1.mp4", 3000);
        View videoPreview = GalleryTestSupport.previewFromGallery(video);
        assertEquals(View.VISIBLE, videoPreview.findViewById(res.R.id.preview_edit_video_tv).getVisibility());
        assertEquals(View.GONE, videoPreview.findViewById(res.R.id.preview_edit_image_tv).getVisibility());
        com.prisario.gallery.module.preview.PreviewLayout photoPreview = GalleryTestSupport.previewFromGallery(photo);
        assertEquals(View.GONE, photoPreview.findViewById(res.R.id.preview_edit_video_tv).getVisibility());
        // The photo's date shows under its name.
        long date = photoPreview.getEntityList().get(photoPreview.getCurrentIndex()).getDate();
        assertEquals(app.gallery.util.SizeFormatter.formatDate(date),
                ((android.widget.TextView) photoPreview.findViewById(res.R.id.preview_date_tv)).getText().toString());
        PhotoEditorActivity editor = GalleryTestSupport.editFromPreview(photoPreview);
        assertEquals(400, editor.getCurrentBitmap().getWidth());
        tap(editor, R.id.editor_back);
        assertTrue(editor.isFinishing());
        // Back with no edit must finish with RESULT_CANCELED, not RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(Arrays.equals(before, java.nio.file.Files.readAllBytes(photo.toPath())));
        assertEquals(modified, photo.lastModified());
        // Only one file in DCIM/Camera starts with EDIT, the sample itself, so no edited copy was
        // written beside it.
        assertEquals(1, new File(photo.getParent()).list((d, n) -> n.startsWith("EDIT")).length);
    }

    @Test
    public void cropWithAFixedRatioGivesTheTypedSizeWithinTheLimits() throws Exception {
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        tap(editor, R.id.editor_tool_crop);
        // With the 1:1 ratio chosen, the size dialog makes the height follow the width as it is
        // typed, as the 20 → 20 and 120 → 120 checks show.
        GalleryTestSupport.click(root(editor), "1:1");
        tap(editor, app.resources.ResourceIds.btn_crop_size);
        app.dialog.CropSizeDialog dialog = (app.dialog.CropSizeDialog) editor.getSupportFragmentManager()
                .findFragmentByTag(app.dialog.CropSizeDialog.class.getSimpleName());
        assertNotNull(dialog);
        android.widget.EditText width = dialog.getView().findViewById(app.resources.ResourceIds2.edit_width);
        android.widget.EditText height = dialog.getView().findViewById(app.resources.ResourceIds2.edit_height);
        View confirm = dialog.getView().findViewById(app.resources.ResourceIds2.size_confirm);

        width.setText("20");
        assertEquals("20", height.getText().toString());
        tap(confirm);
        // Width 20 and then width 500 are each refused. Each raises a toast containing 50*400 and
        // leaves the dialog added, while 120 is accepted and closes it.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString().contains("50*400"));
        assertTrue(dialog.isAdded());
        width.setText("500");
        tap(confirm);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString().contains("50*400"));
        assertTrue(dialog.isAdded());
        width.setText("120");
        assertEquals("120", height.getText().toString());
        tap(confirm);
        // The dialog fragment is gone once an accepted size is confirmed.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(app.dialog.CropSizeDialog.class.getSimpleName()));

        tap(editor, app.resources.ResourceIds.btn_save);
        awaitNewBitmap(editor, before);
        // The crop's save swaps in a 120 x 120 bitmap and brings the main tool bar back.
        assertEquals(120, editor.getCurrentBitmap().getWidth());
        assertEquals(120, editor.getCurrentBitmap().getHeight());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_tool_bar).getVisibility());
    }

    @Test
    public void cropRotatesFlipsAndCutsAFreeSize() throws Exception {
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        tap(editor, R.id.editor_tool_crop);
        // A quarter turn stands the picture upright; the mirrors keep its size. (The test host's
        // legacy graphics do not move pixels through a matrix, so only the sizes are checked.)
        tap(editor, app.resources.ResourceIds.crop_rotate);
        tap(editor, app.resources.ResourceIds.crop_flip_vertical);
        tap(editor, app.resources.ResourceIds.crop_flip_horizontal);
        tap(editor, app.resources.ResourceIds.btn_save);
        awaitNewBitmap(editor, before);
        Bitmap turned = editor.getCurrentBitmap();
        // The quarter turn swaps the sides, so 400 x 300 becomes 300 x 400, and the two flips
        // leave that size as it is.
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());

        // A fixed ratio, then Free again: the typed height no longer follows the width.
        tap(editor, R.id.editor_tool_crop);
        GalleryTestSupport.click(root(editor), "1:1");
        GalleryTestSupport.click(root(editor), "Free");
        // The free crop's ratio lock shows whether it is on, and a second tap frees it again.
        View lock = editor.findViewById(app.resources.ResourceIds.crop_lock_ratio);
        // getCurrent returns the drawable for the background's current state, so the lock's on and
        // off states are compared as drawable objects.
        android.graphics.drawable.Drawable unlocked = lock.getBackground().getCurrent();
        tap(lock);
        assertNotEquals(unlocked, lock.getBackground().getCurrent());
        tap(lock);
        assertEquals(unlocked, lock.getBackground().getCurrent());
        tap(editor, app.resources.ResourceIds.btn_crop_size);
        View dialog = editor.getSupportFragmentManager().findFragmentByTag(app.dialog.CropSizeDialog.class.getSimpleName()).getView();
        ((android.widget.EditText) dialog.findViewById(app.resources.ResourceIds2.edit_width)).setText("120");
        ((android.widget.EditText) dialog.findViewById(app.resources.ResourceIds2.edit_height)).setText("250");
        tap(dialog.findViewById(app.resources.ResourceIds2.size_confirm));
        tap(editor, app.resources.ResourceIds.btn_save);
        // Waits against turned, the bitmap from the first crop, because that is now the picture
        // being edited.
        awaitNewBitmap(editor, turned);
        assertEquals(120, editor.getCurrentBitmap().getWidth());
        // With Free, the typed 250 stays as typed, so the result is 120 x 250 and no longer
        // square.
        assertEquals(250, editor.getCurrentBitmap().getHeight());
    }

    /** Rewrites the sample photo with its top-left quarter black, so a blur of its edges shows. */
    private void blackenTopLeftQuarter() throws Exception {
        // Decodes the file and copies it into a mutable ARGB_8888 bitmap, because setPixels needs
        // a mutable bitmap.
        Bitmap quarter = BitmapFactory.decodeFile(photo.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // 200 x 150 is half of each side of the 400 x 300 photo. With a stride of 200 the block
        // covers x 0..199 and y 0..149.
        int[] black = new int[200 * 150];
        Arrays.fill(black, Color.BLACK);
        quarter.setPixels(black, 0, 200, 0, 0, 200, 150);
        // Overwrites the sample in place as PNG, which is lossless, so later checks see exact
        // black and red.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            quarter.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void filterStrengthChangesThePixelsOfTheSavedCopyTheGalleryLists() throws Exception {
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        tap(editor, R.id.editor_tool_adjust);
        androidx.recyclerview.widget.RecyclerView filters = editor.findViewById(app.resources.ResourceIds2.filterRecyclerView);
        // Measures the filter list and lays it out 2000 wide so that a view holder exists for
        // position 1.
        filters.measure(0, 0);
        filters.layout(0, 0, 2000, 200);
        // Position 1 of the filter list is the contrast filter, as the instanceof check below
        // confirms.
        tap(filters.findViewHolderForAdapterPosition(1).itemView);
        com.prisario.photoeditor.view.seekbar.FilterSeekBar strength =
                GalleryTestSupport.find(root(editor), com.prisario.photoeditor.view.seekbar.FilterSeekBar.class);
        assertNotNull(strength);
        // Sets full strength, which getIntensity reads back as 100.
        strength.setProgress(100);
        filter.Filter chosen = ((com.prisario.photoeditor.view.GPUImageView) editor.findViewById(app.resources.ResourceIds2.gpuImageView)).getFilter();
        assertTrue(chosen instanceof adjust.ContrastFilter);
        assertEquals(100, ((adjust.AdjustableFilter) chosen).getIntensity());
        tap(editor, app.resources.ResourceIds2.saveButton);
        awaitNewBitmap(editor, before);
        // Contrast 1.5 around mid grey: red 200 becomes 236, green and blue 60 become 26.
        assertEquals(Color.rgb(236, 26, 26), editor.getCurrentBitmap().getPixel(10, 10));

        tap(editor, R.id.editor_save);
        // editor_save finishes the editor. The written file's path is then read from the result
        // extra key_saved_path.
        GalleryTestSupport.idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("key_saved_path"));
        // The save goes to a new file: the source keeps rgb(200, 60, 60) at (10, 10), while the
        // copy has the contrast pixel at full width.
        assertNotEquals(photo, saved);
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(400, written.getWidth());
        assertEquals(Color.rgb(236, 26, 26), written.getPixel(10, 10));
        assertEquals(Color.rgb(200, 60, 60), BitmapFactory.decodeFile(photo.getPath()).getPixel(10, 10));
        // The new file appears in the gallery's database only after a refresh, so listed is polled
        // until it does.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> listed(saved));
        assertTrue(listed(saved));
    }

    /** Opens the draw tool and returns its drawing view once it has laid out. */
    private static View openDrawTool(PhotoEditorActivity editor) throws InterruptedException {
        tap(editor, R.id.editor_tool_draw);
        View draw = editor.findViewById(app.resources.IdRes.draw_view);
        // Waits for a non-zero height so that the size check and the stroke coordinates in the
        // tests apply to a laid-out view.
        GalleryTestSupport.idleUntil(() -> draw.getHeight() > 0);
        return draw;
    }

    @Test
    public void doodleStrokesUndoRedoPenColourAndWidth() throws Exception {
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        View draw = openDrawTool(editor);
        // The picture has the room above the tools.
        assertTrue(draw.getHeight() > draw.getWidth() / 2);
        // Two strokes give two undo steps, and the undo and redo checks below count on exactly
        // two.
        stroke(draw, 20, 20, 120, 80);
        stroke(draw, 40, 100, 160, 30);
        View undo = editor.findViewById(app.resources.IdRes.undo);
        View redo = editor.findViewById(app.resources.IdRes.redo);
        // After two strokes undo is on and redo is off. Two undos turn undo off and redo on, and
        // one redo leaves both on.
        GalleryTestSupport.idleUntil(() -> undo.isEnabled());
        assertTrue(undo.isEnabled());
        assertTrue(!redo.isEnabled());
        tap(undo);
        tap(undo);
        GalleryTestSupport.idleUntil(() -> !undo.isEnabled());
        assertTrue(!undo.isEnabled());
        assertTrue(redo.isEnabled());
        tap(redo);
        GalleryTestSupport.idleUntil(() -> undo.isEnabled());
        assertTrue(undo.isEnabled());
        assertTrue(redo.isEnabled());
        // Pen colour from the colour row and the widest pen from the size bar.
        com.prisario.photoeditor.view.draw.DrawView pen = (com.prisario.photoeditor.view.draw.DrawView) draw;
        int firstColor = pen.getCurrentColor();
        androidx.recyclerview.widget.RecyclerView colors = editor.findViewById(app.resources.IdRes.color_recycler);
        layOut(colors);
        // Picks colour position 3 in the laid-out row; the only check is that the pen colour
        // differs from its first value.
        tap(colors.findViewHolderForAdapterPosition(3).itemView);
        assertNotEquals(firstColor, pen.getCurrentColor());
        // Drags to the right end of the 1000-pixel-wide size bar, which gives the widest pen,
        // shown as "100".
        drag(editor.findViewById(app.resources.IdRes.size_seek_bar), 1f);
        assertEquals("100", ((android.widget.TextView) editor.findViewById(app.resources.IdRes.progress_text)).getText().toString());
        tap(editor, app.resources.IdRes.save);
        awaitNewBitmap(editor, before);
        // The strokes are merged into a bitmap that keeps the photo's own width of 400.
        assertEquals(400, editor.getCurrentBitmap().getWidth());
        // The strokes landed on the picture.
        assertTrue(!before.sameAs(editor.getCurrentBitmap()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_tool_bar).getVisibility());
    }

    @Test
    public void backFromADrawingAsksBeforeDiscardingIt() throws Exception {
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        View draw = openDrawTool(editor);
        stroke(draw, 20, 20, 120, 80);
        GalleryTestSupport.idleUntil(() -> editor.findViewById(app.resources.IdRes.undo).isEnabled());
        // Back with a stroke on the canvas opens a confirmation dialog fragment tagged
        // ExportOptionDialog instead of closing the tool.
        editor.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("ExportOptionDialog")).getDialog();
        View asked = dialog.getWindow().getDecorView();
        assertTrue(shows(asked, "Discard your changes?"));
        assertTrue(shows(asked, "Cancel"));
        GalleryTestSupport.click(asked, "Discard");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Discard closes the draw tool and removes its view, and the editor still holds the very
        // same bitmap object it had before drawing.
        assertNull(editor.findViewById(app.resources.IdRes.draw_view));
        assertEquals(before, editor.getCurrentBitmap());
    }

    @Test
    public void mosaicHasItsCanvasAndOnlyItsOwnTools() throws Exception {
        PhotoEditorActivity editor = openEditor();
        tap(editor, R.id.editor_tool_mosaic);
        android.view.ViewGroup container = editor.findViewById(app.resources.ResourceIds2.doodle_container);
        // The mosaic canvas is added as the first child of doodle_container. The test waits until
        // it exists and has a height.
        GalleryTestSupport.idleUntil(() -> container.getChildCount() > 0 && container.getChildAt(0).getHeight() > 0);
        View canvas = container.getChildAt(0);
        // The picture has the room above the tools; the draw tool's own tools stay hidden.
        assertTrue(canvas.getHeight() > canvas.getWidth() / 2);
        assertTrue(!editor.findViewById(app.resources.IdRes.undo).isShown());
        // A 120-pixel horizontal stroke through the canvas centre, from 60 left of it to 60 right
        // of it. The mosaic's own undo button must then be enabled.
        stroke(canvas, canvas.getWidth() / 2f - 60, canvas.getHeight() / 2f, canvas.getWidth() / 2f + 60, canvas.getHeight() / 2f);
        assertTrue(editor.findViewById(app.resources.ResourceIds2.doodle_undo).isEnabled());
    }

    private static boolean shows(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Collects the views whose text contains the given string, so one match is enough for
        // true.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        // One down, five moves at evenly spaced fractions, then one up, 10 ms apart. For (20, 20)
        // to (120, 80) the moves pass (40, 32), (60, 44), (80, 56) and (100, 68) and end at (120,
        // 80).
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
        // Idles the looper so that work posted by the touch events runs before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void frameTypeAndFrameAreChosenAndNoneRemovesIt() throws Exception {
        PhotoEditorActivity editor = openEditor();
        tap(editor, R.id.editor_tool_frame);
        GalleryTestSupport.idleUntil(() -> frameList(editor, 0) != null);
        // The Vintage tab shows page 1, where item 1 is frame "5".
        GalleryTestSupport.click(root(editor), "Vintage");
        androidx.recyclerview.widget.RecyclerView vintage = frameList(editor, 1);
        tap(vintage.findViewHolderForAdapterPosition(1).itemView);
        tap(editor, app.resources.ResourceIds2.saveButton);
        assertEquals("5", editor.getCurrentFrame().getFrame());
        android.widget.ImageView preview = editor.findViewById(R.id.editor_preview);
        // With a frame set, the preview shows a bitmap other than the current one. Item 0 of the
        // page clears the frame, and the preview then shows the current bitmap itself.
        assertNotEquals(editor.getCurrentBitmap(), ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap());

        tap(editor, R.id.editor_tool_frame);
        GalleryTestSupport.idleUntil(() -> frameList(editor, 1) != null);
        tap(frameList(editor, 1).findViewHolderForAdapterPosition(0).itemView);
        tap(editor, app.resources.ResourceIds2.saveButton);
        assertNull(editor.getCurrentFrame());
        assertEquals(editor.getCurrentBitmap(), ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap());

        // The frame's art is a solid border with a clear middle, so the saved picture shows the
        // photo inside the border.
        tap(editor, R.id.editor_tool_frame);
        GalleryTestSupport.idleUntil(() -> frameList(editor, 0) != null);
        tap(frameList(editor, 0).findViewHolderForAdapterPosition(1).itemView);
        tap(editor, app.resources.ResourceIds2.saveButton);
        assertEquals("1", editor.getCurrentFrame().getFrame());
        // Loads the frame art and reads its border colour at (0, 0), which must be fully opaque,
        // while its centre must be fully transparent.
        Bitmap art = ((android.graphics.drawable.BitmapDrawable) app.frame.FrameUtils.loadFrameDrawable(editor, editor.getCurrentFrame())).getBitmap();
        int border = art.getPixel(0, 0);
        assertEquals(255, Color.alpha(border));
        assertEquals(0, Color.alpha(art.getPixel(art.getWidth() / 2, art.getHeight() / 2)));
        tap(editor, R.id.editor_save);
        GalleryTestSupport.idleUntil(editor::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("key_saved_path"));
        // In the saved file, (2, 2) lies in the border and (200, 150), the centre of 400 x 300,
        // still shows the photo's red.
        assertEquals(border, saved.getPixel(2, 2));
        assertEquals(Color.rgb(200, 60, 60), saved.getPixel(200, 150));
    }

    /**
     * The laid-out frame grid of one frame-type page, or null before it shows. The pages live in
     * the open frame tool's own fragment manager and go away with it.
     */
    private static androidx.recyclerview.widget.RecyclerView frameList(PhotoEditorActivity editor, int page) {
        androidx.fragment.app.Fragment tool = editor.getSupportFragmentManager().findFragmentById(R.id.editor_fragment_container);
        // A page's fragment is looked up in the open tool's child fragment manager by the tag "f"
        // followed by the page index. A tool that is missing or no longer added gives null.
        androidx.fragment.app.Fragment fragment = tool == null || !tool.isAdded() ? null : tool.getChildFragmentManager().findFragmentByTag("f" + page);
        if (fragment == null || fragment.getView() == null || !fragment.getView().isShown()) {
            return null;
        }
        androidx.recyclerview.widget.RecyclerView list = GalleryTestSupport.find(fragment.getView(), androidx.recyclerview.widget.RecyclerView.class);
        // Lays the list out on every call so that its holders exist. A list with no adapter or
        // fewer than 2 items counts as not ready yet.
        layOut(list);
        return list.getAdapter() == null || list.getAdapter().getItemCount() < 2 ? null : list;
    }

    private static void layOut(View view) {
        // Exactly 1000 x 200, so lists bind holders for their visible rows and a seek bar has the
        // known width that drag's x values rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 200);
    }

    /** Drags the seek bar's thumb from its left end to the given fraction of its width. */
    private static void drag(View bar, float fraction) {
        layOut(bar);
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at x 1, near the left end, then moves and lifts at 1000 * fraction,
        // all at y 100, the middle of the 200-pixel height. A fraction of 0.9 ends at x 900.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 100, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 1000 * fraction, 100, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 1000 * fraction, 100, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void effectAndAdjustTabsReachTheRenderedBitmap() throws Exception {
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        tap(editor, R.id.editor_tool_filter);
        androidx.recyclerview.widget.RecyclerView effects = editor.findViewById(R.id.effect_list_recycler);
        layOut(effects);
        // Effect position 1 is the one the final check shows to even out the channels.
        tap(effects.findViewHolderForAdapterPosition(1).itemView);
        drag(editor.findViewById(R.id.effect_strength_bar), 1f);
        assertEquals("100", ((android.widget.TextView) editor.findViewById(R.id.effect_strength_value)).getText().toString());

        GalleryTestSupport.click(root(editor), "Adjust");
        androidx.recyclerview.widget.RecyclerView options = editor.findViewById(app.resources.ResourceIds2.recycler_view);
        layOut(options);
        // Option 0 opens the curve editor; option 1 is brightness.
        tap(options.findViewHolderForAdapterPosition(1).itemView);
        // The brightness bar is child 1 of seek_bar_layout, dragged to 0.9 of its width.
        drag(((android.view.ViewGroup) editor.findViewById(app.resources.ResourceIds2.seek_bar_layout)).getChildAt(1), 0.9f);
        tap(editor, app.resources.ResourceIds2.saveButton);
        awaitNewBitmap(editor, before);
        int pixel = editor.getCurrentBitmap().getPixel(10, 10);
        // Grayscale evens the channels; the brighter setting lifts them above plain grey 102.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertTrue(Color.red(pixel) > 110);
    }

    @Test
    public void blurAndAutoFixApplyToTheEditBitmap() throws Exception {
        // The black quarter must be written before the editor opens, so that the loaded bitmap
        // already has the hard edge.
        blackenTopLeftQuarter();
        PhotoEditorActivity editor = openEditor();
        Bitmap before = editor.getCurrentBitmap();
        tap(editor, R.id.editor_tool_blur);
        tap(editor, app.resources.ResourceIds.blur_gaussian);
        // Gaussian blur at the full strength of its bar.
        drag(editor.findViewById(app.resources.ResourceIds.blur_seek_bar), 1f);
        tap(editor, app.resources.ResourceIds.btn_save);
        awaitNewBitmap(editor, before);
        Bitmap blurred = editor.getCurrentBitmap();
        // The hard edge of the black quarter is smoothed away from the sharp centre.
        assertNotEquals(before.getPixel(199, 5), blurred.getPixel(199, 5));

        tap(editor, R.id.editor_tool_autofix);
        drag(editor.findViewById(app.resources.ResourceIds2.strengthSeekBar), 1f);
        assertEquals("100", ((android.widget.TextView) editor.findViewById(app.resources.ResourceIds2.strengthValueText)).getText().toString());
        tap(editor, app.resources.ResourceIds2.confirmButton);
        awaitNewBitmap(editor, blurred);
        // Still the photo, opaque throughout and its black quarter black; the full-strength levels
        // stretch takes the brightest value, red 200, to 255 and green and blue 60 to 77.
        Bitmap fixed = editor.getCurrentBitmap();
        int[] pixels = new int[400 * 300];
        fixed.getPixels(pixels, 0, 400, 0, 0, 400, 300);
        // All 120000 pixels of the 400 x 300 result stay fully opaque.
        assertTrue(Arrays.stream(pixels).allMatch(p -> Color.alpha(p) == 255));
        assertEquals(Color.BLACK, fixed.getPixel(5, 5));
        assertEquals(Color.rgb(255, 77, 77), fixed.getPixel(300, 150));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_tool_bar).getVisibility());
    }

    private static boolean listed(File file) {
        // Scans the gallery database's photos for an exact path match. It returns false until the
        // file has been indexed.
        for (Object image : app.gallery.album2.MediaDatabase.getInstance().getAllPhotos()) {
            if (file.getPath().equals(((com.prisario.gallery.entity.ImageEntity) image).getPath())) {
                return true;
            }
        }
        return false;
    }
}
