/*
 * Exercises the stitch and template collage editors, and the editor's mirror background page,
 * under Robolectric. Each test starts from a plain or gallery activity and follows the intents
 * that activity starts next. Photos come from the sample gallery installed in setUp and are chosen
 * with photos and screenshot. pick drives the photo picker activity and hands its result back to
 * the opener. Views get synthetic MotionEvents through touch and stroke, lists are laid out at
 * fixed sizes so their view holders exist, and settle lets posted work run before each check reads
 * state off StitchView, TemplateViewGroup, the photos' filters or the saved files.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.gallery.album2.MediaDataManager;
import app.gallery.util.ImageActions;
import app.gallery.album2.MediaDatabase;
import app.resources.R;

/** The stitch and template editors, opened from the gallery's selection, and the mirror layouts. */
@RunWith(RobolectricTestRunner.class)
public class StitchTemplateTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        ShadowEnvironment.setExternalStorageState("mounted");
        MediaDataManager.getInstance().refresh();
        // Waits until the database holds at least five photos, so that the lookups in photos and
        // screenshot run against a filled gallery.
        GalleryTestSupport.idleUntil(() -> MediaDatabase.getInstance().getAllPhotos().size() >= 5);
    }

    private static List<ImageEntity> photos(int count) {
        List<ImageEntity> photos = new ArrayList<>();
        // Keeps the first count entries, in database order, whose path contains "Camera". It
        // returns fewer when there are not enough, and the loop always scans the whole list.
        for (Object image : MediaDatabase.getInstance().getAllPhotos()) {
            ImageEntity entity = (ImageEntity) image;
            if (photos.size() < count && entity.getPath().contains("Camera")) {
                photos.add(entity);
            }
        }
        return photos;
    }

    /** A tall screenshot, 20 x 40. */
    private static ImageEntity screenshot() {
        for (Object image : MediaDatabase.getInstance().getAllPhotos()) {
            if (((ImageEntity) image).getPath().endsWith("SHOT_1.png")) {
                return (ImageEntity) image;
            }
        }
        // Fails the test at once when the sample gallery has no SHOT_1.png.
        throw new AssertionError("no screenshot");
    }

    /** The activity the opener started last, built and shown. */
    private static <T extends Activity> T next(Activity opener, Class<T> type) {
        // getNextStartedActivity consumes intents in the order they were started, so intents for
        // other classes are skipped and dropped. An empty queue gives null and fails the
        // assertion.
        Intent intent = shadowOf(opener).getNextStartedActivity();
        // The gallery may have started other screens first (its permission checks).
        while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(opener).getNextStartedActivity();
        }
        assertNotNull(intent);
        // setup() takes the built activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks the photo in the picker the opener started and hands the result back to the opener. */
    private static void pick(Activity opener, ImageEntity photo) throws InterruptedException {
        Intent intent = shadowOf(opener).getNextStartedActivity();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_select_grid);
        GalleryTestSupport.idleUntil(() -> grid.getAdapter().getItemCount() > 1);
        // Position 0 of the grid is the camera cell.
        List<?> shown = app.settings.EditorLauncher.getProvider().getImages();
        // The grid position is one more than the photo's index in the provider's list; for the
        // third listed image the position is 3.
        int position = 1;
        while (!((ImageEntity) shown.get(position - 1)).getPath().equals(photo.getPath())) {
            position++;
        }
        tapItem(grid, position);
        assertTrue(picker.isFinishing());
        // Delivers the picker's result intent to the opener as the answer to the original request,
        // then settles.
        shadowOf(opener).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
    }

    /** Lets the main looper run a moment on, past taps and posted work. */
    private static void settle() {
        // 300 ms is the time each tap and touch allows for posted work.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    private static void touch(View view, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap at (x, y) in the view's own
        // coordinates. Each event is recycled once it has been dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private static void layout(RecyclerView list) {
        // Exactly 2000 x 2000, so enough rows are laid out to bind holders at the positions the
        // tests tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
    }

    private static void tapItem(RecyclerView list, int position) throws InterruptedException {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static boolean loaded(StitchView view) {
        // True only when every photo has a bitmap; an empty list also counts as loaded.
        for (StitchPhoto photo : view.getPhotos()) {
            if (photo.getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void stitchReordersEditsPhotosAndSavesOneLongImageTheGalleryLists() throws Exception {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageEntity> chosen = photos(3);
        CollageSelectActivity.openStitch(gallery, chosen);
        CollageSelectActivity select = next(gallery, CollageSelectActivity.class);
        // Next on the selection screen starts StitchActivity with the three photos.
        GalleryTestSupport.tap(select.getWindow().getDecorView(), R.id.next_button);
        StitchActivity stitch = next(select, StitchActivity.class);
        View root = stitch.getWindow().getDecorView();
        StitchView view = stitch.findViewById(R.id.stitch_view);
        // Waits for every bitmap and a laid-out height, because the later touch positions are
        // derived from the height.
        GalleryTestSupport.idleUntil(() -> loaded(view) && view.getHeight() > 0);
        assertEquals(3, view.getPhotos().size());

        // Photos: drag the first photo behind the third, add a screenshot, delete one.
        GalleryTestSupport.tap(root, R.id.stitch_menu_photos);
        RecyclerView strip = stitch.findViewById(R.id.photo_recycler);
        layout(strip);
        StitchPhoto first = view.getPhotos().get(0);
        // Uses the strip's ItemTouchHelper callback directly. Strip position 0 opens the picker,
        // as the tap below shows, so photo index i sits at strip position i + 1. Moving 1 → 2 and
        // then 2 → 3 carries the first photo to index 2.
        ItemTouchHelper.Callback drag = GalleryTestSupport.dragCallback(strip);
        drag.onMove(strip, strip.findViewHolderForAdapterPosition(1), strip.findViewHolderForAdapterPosition(2));
        // Lays the strip out again so that holders match their positions after the first move.
        layout(strip);
        drag.onMove(strip, strip.findViewHolderForAdapterPosition(2), strip.findViewHolderForAdapterPosition(3));
        assertSame(first, view.getPhotos().get(2));
        tapItem(strip, 0);
        pick(stitch, screenshot());
        GalleryTestSupport.idleUntil(() -> view.getPhotos().size() == 4 && loaded(view));
        assertTrue(view.getPhotos().get(3).getPhoto().getPath().endsWith("SHOT_1.png"));
        layout(strip);
        // Deleting at strip position 1 removes the photo now first, leaving three photos with the
        // screenshot last.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_button).performClick();
        assertEquals(3, view.getPhotos().size());
        stitch.onBackPressed();

        // Border: a colour enables the width bar, which widens the cells.
        int height = view.getHeight();
        GalleryTestSupport.tap(root, R.id.stitch_menu_border);
        tapItem(stitch.findViewById(R.id.color_recycler), 2);
        assertNotEquals(Color.TRANSPARENT, view.getBorderColor());
        SeekBar width = stitch.findViewById(R.id.border_seek_bar);
        assertTrue(width.isEnabled());
        GalleryTestSupport.idleUntil(() -> width.getWidth() > 0);
        // A tap at the bar's middle sets its progress, and the view's border ratio must equal that
        // progress.
        touch(width, width.getWidth() / 2f, width.getHeight() / 2f);
        assertTrue(view.getBorderRatio() > 0);
        assertEquals(width.getProgress(), view.getBorderRatio());
        // A wider border makes the stitched view taller.
        GalleryTestSupport.idleUntil(() -> view.getHeight() != height);
        stitch.onBackPressed();

        // Per-photo tools on the screenshot, now the last: flip, rotate, replace and crop.
        touch(view, view.getWidth() / 2f, view.getHeight() - 2);
        StitchPhoto shot = view.getCurrentPhoto();
        assertTrue(shot.getPhoto().getPath().endsWith("SHOT_1.png"));
        Bitmap shown = shot.getBitmap();
        GalleryTestSupport.tap(root, R.id.operation_flip_horizontal);
        // The flip puts a new bitmap object on the photo.
        assertNotSame(shown, shot.getBitmap());
        GalleryTestSupport.tap(root, R.id.operation_rotate);
        // The screenshot is 20 x 40, so after a quarter turn it must be wider than it is tall.
        GalleryTestSupport.idleUntil(() -> shot.getBitmap().getWidth() > shot.getBitmap().getHeight());
        assertTrue(shot.getBitmap().getWidth() > shot.getBitmap().getHeight());
        GalleryTestSupport.tap(root, R.id.operation_crop);
        Intent crop = shadowOf(stitch).getNextStartedActivity();
        // Crop only starts an activity that carries the photo's real path as CROP_PATH. The test
        // does not build that activity.
        assertEquals(shot.getRealPath(), crop.getStringExtra("CROP_PATH"));
        GalleryTestSupport.tap(root, R.id.operation_replace);
        // Replace opens the picker, and picking the second chosen photo changes the selected
        // photo's source path.
        pick(stitch, chosen.get(1));
        assertEquals(chosen.get(1).getPath(), shot.getPhoto().getPath());
        stitch.closeMenu();

        // Filter and glitch for all photos, then for the selected one alone.
        GalleryTestSupport.tap(root, R.id.stitch_menu_filter);
        tapItem(stitch.findViewById(R.id.filter_group_recycler), 1);
        tapItem(stitch.findViewById(R.id.filter_list_recycler), 1);
        assertNotNull(view.getFilter());
        for (StitchPhoto photo : view.getPhotos()) {
            // The chosen filter is set on the view and shared as one instance by every photo.
            assertSame(view.getFilter(), photo.getFilter());
        }
        // Adjust for all photos, then, with a photo tapped, for that photo alone.
        GalleryTestSupport.click(root, stitch.getString(R.string.adjust_title));
        View adjust = ((android.view.ViewGroup) stitch.findViewById(R.id.seek_bar_layout)).getChildAt(1);
        GalleryTestSupport.idleUntil(() -> adjust.getWidth() > 0);
        stroke(adjust);
        assertNotNull(view.getAdjustFilter());
        // Without a new tap, the adjust stroke sets one filter on the view and photo 1 holds the
        // same instance.
        assertSame(view.getAdjustFilter(), view.getPhotos().get(1).getAdjustFilter());
        // A tap at y 2 selects the top photo, and the next stroke gives it an adjust filter of its
        // own.
        touch(view, view.getWidth() / 2f, 2);
        stroke(adjust);
        assertNotNull(view.getPhotos().get(0).getAdjustFilter());
        assertNotSame(view.getAdjustFilter(), view.getPhotos().get(0).getAdjustFilter());
        stitch.closeMenu();
        GalleryTestSupport.tap(root, R.id.stitch_menu_glitch);
        tapItem(stitch.findViewById(R.id.glitch_recycler), 1);
        assertNotNull(view.getGlitchFilter());
        StitchPhoto last = view.getPhotos().get(2);
        touch(view, view.getWidth() / 2f, view.getHeight() - 2);
        assertSame(last, view.getCurrentPhoto());
        tapItem(stitch.findViewById(R.id.glitch_recycler), 2);
        // After the bottom photo is tapped, glitch item 2 goes to that photo only, while photo 0
        // keeps the view's glitch filter.
        assertNotSame(view.getGlitchFilter(), last.getGlitchFilter());
        assertSame(view.getGlitchFilter(), view.getPhotos().get(0).getGlitchFilter());
        stitch.closeMenu();

        // Save: one image as tall as the stitched photos, in the folder the gallery lists.
        GalleryTestSupport.idleUntil(() -> loaded(view));
        GalleryTestSupport.tap(root, R.id.stitch_save);
        GalleryTestSupport.idleUntil(stitch::isFinishing);
        assertTrue(stitch.isFinishing());
        File[] saved = new File(app.gallery.album.AlbumHelper.collagesPath).listFiles();
        // The collages folder holds exactly one file, the stitched image.
        assertEquals(1, saved.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size. Three photos stacked give a height more than
        // twice the width.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertTrue(bounds.outHeight > 2 * bounds.outWidth);
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> MediaDatabase.getInstance().getImageByPath(saved[0].getPath()) != null);
        assertNotNull(MediaDatabase.getInstance().getImageByPath(saved[0].getPath()));
    }

    /** The matrix the template slot draws its photo with, as it shows on screen. */
    private static Matrix drawn(View slot) {
        Matrix[] seen = new Matrix[1];
        // Draws the slot into a throwaway canvas whose drawBitmap(Bitmap, Matrix, Paint) records a
        // copy of the matrix. The last such call wins, and other drawBitmap overloads are not
        // caught, so a slot that draws only through them fails the null check.
        slot.draw(new Canvas(Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                seen[0] = new Matrix(matrix);
            }
        });
        assertNotNull(seen[0]);
        return seen[0];
    }

    private static boolean mirrored(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // Checks the sign of the determinant of the 2 x 2 linear part. Scale x of -1 and scale y
        // of 1 with no skew give -1, which is a mirror, while a plain rotation gives cos² + sin² =
        // 1.
        return v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y] < 0;
    }

    @Test
    public void templateFromTheGallerySelectionEditsTheSelectedPhotoDrawsAndSaves() throws Exception {
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The storage permissions asked for depend on the target SDK the first screen reads.
        GalleryTestSupport.grantStorage();
        ImageActions.showCollageDialog(gallery, photos(3));
        // The Template button in the collage dialog starts TemplateActivity with the three photos.
        GalleryTestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Template");
        TemplateActivity template = next(gallery, TemplateActivity.class);
        View root = template.getWindow().getDecorView();
        TemplateViewGroup group = template.findViewById(R.id.template_view_group);
        GalleryTestSupport.idleUntil(() -> group.getWidth() > 0 && group.getPhotos().stream().allMatch(p -> p.getBitmap() != null));
        assertEquals(3, group.getPhotos().size());

        // A tap selects a photo; the tool strip zooms and moves it.
        View slot = group.getChildAt(0);
        // A tap at the centre of the first slot selects photo 0.
        touch(slot, slot.getWidth() / 2f, slot.getHeight() / 2f);
        TemplatePhoto selected = group.getSelectedPhoto();
        assertSame(group.getPhotos().get(0), selected);
        // Each tool step below is checked as a change in the matrix the slot draws with.
        Matrix before = drawn(slot);
        GalleryTestSupport.click(root, template.getString(R.string.zoom_in));
        Matrix zoomed = drawn(slot);
        assertNotEquals(before, zoomed);
        GalleryTestSupport.click(root, template.getString(R.string.move_left));
        assertNotEquals(zoomed, drawn(slot));

        // Rotate panel: quarter turn, mirror and the free rotation bar.
        GalleryTestSupport.click(root, template.getString(R.string.rotate));
        Matrix straight = drawn(slot);
        GalleryTestSupport.click(root, template.getString(R.string.rotate_90));
        assertNotEquals(straight, drawn(slot));
        GalleryTestSupport.click(root, template.getString(R.string.flip_horizontal));
        // After the quarter turn, the horizontal flip must leave a mirrored matrix.
        assertTrue(mirrored(drawn(slot)));
        View bar = template.findViewById(R.id.rotate_seek_bar);
        stroke(bar);
        // The stroke across the rotate bar must leave an angle away from zero by more than 0.01.
        assertNotEquals(0f, group.getSelectedView().getRotate(), 0.01f);
        template.onBackPressed();

        // Filter and glitch go to the selected photo alone.
        GalleryTestSupport.click(root, template.getString(R.string.filter));
        tapItem(template.findViewById(R.id.filter_group_list), 1);
        tapItem(template.findViewById(R.id.filter_set_list), 1);
        assertNotNull(selected.getFilter());
        // The second photo gets no filter, so the filter went only to the selected photo.
        assertNull(group.getPhotos().get(1).getFilter());
        template.onBackPressed();
        template.onBackPressed();
        GalleryTestSupport.click(root, template.getString(R.string.glitch));
        tapItem(template.findViewById(R.id.glitch_recycler), 1);
        assertNotNull(selected.getGlitchFilter());
        assertNull(group.getPhotos().get(1).getGlitchFilter());
        template.closeMenu();

        // Doodle: a stroke, then the eraser over it; done keeps the drawing.
        GalleryTestSupport.tap(root, R.id.template_menu_draw);
        View canvas = template.findViewById(R.id.draw_blank_view);
        GalleryTestSupport.idleUntil(() -> canvas.getWidth() > 0);
        stroke(canvas);
        View undo = template.findViewById(R.id.undo_button);
        GalleryTestSupport.idleUntil(undo::isEnabled);
        assertTrue(undo.isEnabled());
        GalleryTestSupport.tap(root, R.id.eraser_button);
        // The eraser button shows as selected before the second stroke goes over the first.
        assertTrue(template.findViewById(R.id.eraser_button).isSelected());
        stroke(canvas);
        GalleryTestSupport.tap(root, R.id.done_button);

        // Save: the filled template lands in the storage folder.
        File folder = new File(app.file.SettingsPrefs.getInstance().getStoragePath());
        // The folder may not exist before the first save, in which case the count starts at zero.
        // After saving it must hold exactly one more entry.
        int saved = folder.exists() ? folder.list().length : 0;
        GalleryTestSupport.tap(root, R.id.template_save);
        GalleryTestSupport.idleUntil(template::isFinishing);
        assertTrue(template.isFinishing());
        assertEquals(saved + 1, folder.list().length);
    }

    /** A finger drawn across the middle of the view. */
    private static void stroke(View view) {
        // Down, two moves and up at 0.2, 0.4, 0.6 and 0.8 of the width, 20 ms apart, along the
        // vertical middle. On a 500-pixel view the x values are 100, 200, 300 and 400.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], view.getWidth() * (0.2f + 0.2f * i), y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    @Test
    public void mirrorBackgroundsListTheAssetLayoutsByTypeAndShowThePickedOne() throws Exception {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the editor for the first camera photo, then builds the PhotoEditorActivity it
        // started.
        app.settings.EditorLauncher.openEditor(gallery, 3, new com.prisario.photoeditor.manager.params.EditorParams().setImageEntity(photos(1).get(0)));
        PhotoEditorActivity editor = next(gallery, PhotoEditorActivity.class);
        GalleryTestSupport.idleUntil(() -> editor.getCurrentBitmap() != null);
        View root = editor.getWindow().getDecorView();
        GalleryTestSupport.tap(root, R.id.editor_tool_background);
        settle();
        // The 2D page lists the asset's type-0 layouts; a pick shows the mirror in place of the photo.
        View mirror = editor.findViewById(R.id.mirror_view);
        GalleryTestSupport.click(root, "Top mirror");
        // Picking Top mirror makes mirror_view visible, and the same page also shows the left and
        // right layouts.
        assertEquals(View.VISIBLE, mirror.getVisibility());
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("Left mirror", "Right mirror")));
        // Each page holds its type's layouts after a "none" entry: seven 2D and three 3D.
        android.view.ViewGroup pager = editor.findViewById(R.id.view_pager);
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            counts.add(((RecyclerView) pager.getChildAt(i).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        }
        // Sorting makes the check independent of the order in which the pager holds its pages.
        java.util.Collections.sort(counts);
        assertEquals(java.util.Arrays.asList(4, 8), counts);
        // The 3D tab lists the type-1 layouts.
        GalleryTestSupport.click(root, "3D");
        settle();
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("Tilt left", "Tilt right", "Diamond")));
        GalleryTestSupport.click(root, "Diamond");
        assertEquals(View.VISIBLE, mirror.getVisibility());
    }

    /** The texts shown on screen. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Skips a view and its whole subtree when it is not VISIBLE or not shown, so hidden pages
        // add nothing. A TextView adds its text, and a ViewGroup's children follow in child order.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return texts;
        }
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
