/*
 * Drives the freestyle collage editor end to end under Robolectric, using only touches, clicks and
 * the views' own getters. setUp builds a sample gallery with fixed file times and refreshes the
 * process-wide media listing, and each test then opens the activity on the first listed photos.
 * Every action is followed by a wait, either until the canvas is no longer locked or until a list
 * has its rows, before anything is asserted, because renders and list fills finish after the click
 * returns. Small helpers build multi-pointer events, find where a photo lies through its hit test,
 * tap list rows, drag strength bars and read a bitmap's centre pixel.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;
import com.prisario.photoeditor.view.freestyle.template.Template;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import app.file.FrameTypeNames;
import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.resources.R;
import item.ImageAction;

/**
 * The Robolectric runner supplies the Android framework, so layout, touch dispatch and
 * RecyclerView binding all run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FreestyleTest {

    /**
     * Runs before every test. The gallery has to be installed before file times are set and before
     * the listing is refreshed, because the refresh should see the final files.
     */
    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        // Written within a few milliseconds, the sample photos can tie on their date and swap
        // places in the photo lists; a second apart, they keep the order they were written in.
        String[] written = {"DCIM/Camera/IMG_1.png", "DCIM/Camera/IMG_2.png", "DCIM/Camera/IMG_3.png",
                "Pictures/Screenshots/SHOT_1.png", "Pictures/Screenshots/SHOT_2.png"};
        for (int i = 0; i < written.length; i++) {
            // Older files come first: with 5 entries, i = 0 gets now - 5000 ms and i = 4 gets now
            // - 1000 ms. IMG_1 is therefore the oldest and SHOT_2 the newest, each one second
            // apart.
            new File(GalleryTestSupport.storage(), written[i]).setLastModified(System.currentTimeMillis() - (written.length - i) * 1000L);
        }
        ShadowEnvironment.setExternalStorageState("mounted");
        // The loader is process-wide and may hold an earlier test's listing.
        MediaDataManager.getInstance().refresh();
        // At least three photos are needed because open() takes exactly three and asserts that
        // count.
        GalleryTestSupport.idleUntil(() -> MediaDatabase.getInstance().getAllPhotos().size() >= 3);
    }

    /** The editor as the collage picker opens it, with the first three gallery photos. */
    private static FreestyleActivity open(File outputDir) {
        // Keeps the first three entries in listing order and walks past the rest without adding
        // them. Which photos reach the editor therefore depends on the order the timestamps in
        // setUp produce.
        ArrayList<ImageEntity> photos = new ArrayList<>();
        for (Object image : MediaDatabase.getInstance().getAllPhotos()) {
            if (photos.size() < 3) {
                photos.add((ImageEntity) image);
            }
        }
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FreestyleActivity.class)
                .putExtra(EditorIntents.EXTRA_PARAMS, new FreestyleParams().setPhotos(photos).setOutputDir(outputDir.getPath()));
        // Checked before the activity is built, so a gallery that is too small fails here and not
        // inside the editor.
        assertEquals(3, photos.size());
        // setup() takes the activity through create, start, resume and visible. The controller is
        // then dropped, so the activity goes through no further lifecycle steps.
        ActivityController<FreestyleActivity> controller = Robolectric.buildActivity(FreestyleActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Packs every point into one MotionEvent, with pointer ids 0, 1, … in argument order. Callers
     * that send ACTION_POINTER_DOWN or ACTION_POINTER_UP OR the pointer index into the action
     * themselves. The event goes through dispatchTouchEvent, so it reaches the view's touch
     * listeners and onTouchEvent as a window event would.
     */
    private static void touch(View view, int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The remaining arguments are meta state 0,
        // button state 0, precision 1 on both axes, and device id, edge flags, source and flags
        // all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled right after dispatch, so the view must not keep a reference to it.
        event.recycle();
    }

    /** Where the photo lies, also past the canvas edges: its centre and half extents, sampled every pixel. */
    private static float[] extent(FreeStyleView canvas, ImageAction item) {
        // min starts at the largest float so the first hit replaces it; n counts the pixels inside
        // the photo.
        float sumX = 0, sumY = 0, minX = Float.MAX_VALUE, maxX = -1, minY = Float.MAX_VALUE, maxY = -1;
        int n = 0;
        // Scans a box three times the canvas size in each direction, centred on the canvas, so a
        // photo moved or scaled past an edge is still measured whole. That is 9 × width × height
        // contains() calls.
        for (int y = -canvas.getHeight(); y < 2 * canvas.getHeight(); y++) {
            for (int x = -canvas.getWidth(); x < 2 * canvas.getWidth(); x++) {
                if (item.contains(x, y)) {
                    sumX += x;
                    sumY += y;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                    n++;
                }
            }
        }
        // Guards the divisions below: with no hit pixels, n would be zero.
        assertTrue("the photo shows on the canvas", n > 0);
        // The centre is the mean of all hit pixels, and the half extents come from the bounding
        // box. For example, hits spanning x 100..299 give a half width of (299 - 100) / 2 = 99.5.
        // For a rotated photo, the extents are those of the bounding box of the turned shape.
        return new float[]{sumX / n, sumY / n, (maxX - minX) / 2f, (maxY - minY) / 2f};
    }

    @Test
    public void makeAPictureOpensFreestyleWithThePickedPhotos() throws Exception {
        // The returned intent is the one the picker flow would start. The test checks where it
        // points and then launches it itself.
        Intent next = GalleryTestSupport.makeAPicture("Freestyle", 2);
        assertEquals(FreestyleActivity.class.getName(), next.getComponent().getClassName());
        FreestyleActivity activity = Robolectric.buildActivity(FreestyleActivity.class, next).setup().get();
        FreeStyleView canvas = activity.findViewById(R.id.freestyle_view);
        // Items are only counted once the canvas has a width and is no longer locked.
        GalleryTestSupport.idleUntil(() -> !canvas.isLocked() && canvas.getWidth() > 0);
        assertEquals(2, canvas.getItems().size());
    }

    @Test
    public void editsPhotosAndCanvasAndSavesANewImage() throws Exception {
        // After saving, the test expects exactly one file in this directory, so nothing else may
        // write there during the test.
        File out = new File(GalleryTestSupport.storage(), "Pictures/Collage");
        FreestyleActivity activity = open(out);
        FreeStyleView canvas = activity.findViewById(R.id.freestyle_view);
        FreestyleParentView parent = activity.findViewById(R.id.freestyle_parent);
        GalleryTestSupport.idleUntil(() -> !canvas.isLocked() && canvas.getWidth() > 0);
        assertEquals(3, canvas.getItems().size());
        View root = activity.getWindow().getDecorView();

        // A tap selects the top photo; a drag moves it; two fingers scale it twice and turn it a quarter.
        float[] at = extent(canvas, canvas.getItems().get(0));
        // A down and an up at the same point make a tap on the first item's centre. The test then
        // measures whichever item the canvas reports as selected, not necessarily the first item.
        touch(canvas, MotionEvent.ACTION_DOWN, new float[]{at[0], at[1]});
        touch(canvas, MotionEvent.ACTION_UP, new float[]{at[0], at[1]});
        ImageAction selected = canvas.getSelectedItem();
        assertNotNull(selected);
        float[] before = extent(canvas, selected);
        float cx = before[0], cy = before[1];
        // The drag starts on the selected photo's centre and moves 30 px right and 20 px down. The
        // centre must follow within 2 px.
        touch(canvas, MotionEvent.ACTION_DOWN, new float[]{cx, cy});
        touch(canvas, MotionEvent.ACTION_MOVE, new float[]{cx + 30, cy + 20});
        touch(canvas, MotionEvent.ACTION_UP, new float[]{cx + 30, cy + 20});
        float[] moved = extent(canvas, selected);
        assertEquals(cx + 30, moved[0], 2f);
        assertEquals(cy + 20, moved[1], 2f);
        cx = moved[0];
        cy = moved[1];
        // Fingers start 2d = 20 px apart on a horizontal line and end 4d = 40 px apart on a
        // vertical line through the same centre. That is a span doubled and a quarter turn.
        float d = 10;
        touch(canvas, MotionEvent.ACTION_DOWN, new float[]{cx - d, cy});
        // Pointer index 1 is shifted into the action's index bits, which marks the second finger
        // as the one going down.
        touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{cx - d, cy}, new float[]{cx + d, cy});
        touch(canvas, MotionEvent.ACTION_MOVE, new float[]{cx, cy - 2 * d}, new float[]{cx, cy + 2 * d});
        touch(canvas, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{cx, cy - 2 * d}, new float[]{cx, cy + 2 * d});
        // Only the finger that remains is sent with the final ACTION_UP.
        touch(canvas, MotionEvent.ACTION_UP, new float[]{cx, cy - 2 * d});
        float[] turned = extent(canvas, selected);
        // After a ×2 scale and a 90° turn, width and height swap and double. For example, half
        // extents of (50, 80) become (160, 100), each within 3 px.
        assertEquals(2 * before[3], turned[2], 3f);
        assertEquals(2 * before[2], turned[3], 3f);
        activity.onBackPressed();
        // Back is expected to clear the selection, with the activity still open.
        assertEquals(null, canvas.getSelectedItem());

        // The ratio page makes the canvas 16:9; the template page places the photos anew.
        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_menu_ratio));
        GalleryTestSupport.click(root, activity.getString(R.string.ratio_16_9));
        // The parent view, not the canvas, carries the ratio. It is waited on until width / height
        // is within 0.02 of 16/9 ≈ 1.778.
        GalleryTestSupport.idleUntil(() -> parent.getHeight() > 0
                && Math.abs((float) parent.getWidth() / parent.getHeight() - 16f / 9f) < 0.02f);
        assertEquals(16f / 9f, (float) parent.getWidth() / parent.getHeight(), 0.02f);
        GalleryTestSupport.click(root, activity.getString(R.string.template));
        RecyclerView templates = activity.findViewById(R.id.recycler_template);
        // Row 1 is only tapped once the template list has bound at least two rows.
        GalleryTestSupport.idleUntil(() -> templates.getChildCount() > 1);
        Template first = canvas.getTemplate();
        templates.getChildAt(1).performClick();
        // The template only has to differ from the one in use before the tap.
        assertNotEquals(first, canvas.getTemplate());
        activity.onBackPressed();

        // Background: white and black fills; a gradient picked and cancelled leaves black, confirmed stays.
        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_menu_background));
        activity.findViewById(R.id.f1).performClick();
        assertEquals(Color.WHITE, parent.getBgValue());
        activity.findViewById(R.id.y0).performClick();
        assertEquals(Color.BLACK, parent.getBgValue());
        activity.findViewById(R.id.e1).performClick();
        RecyclerView gradients = activity.findViewById(R.id.r5);
        // The gradient list fills after the click, so its rows are waited for before getChildAt is
        // used. A view that has not been bound yet would come back as null.
        GalleryTestSupport.idleUntil(() -> gradients.getChildCount() > 0);
        gradients.getChildAt(0).performClick();
        // A colour background is reported as an Integer and a gradient as a Drawable, so the type
        // alone shows which one is in effect.
        assertTrue(parent.getBgValue() instanceof Drawable);
        activity.findViewById(R.id.j1).performClick();
        assertEquals(Color.BLACK, parent.getBgValue());
        activity.findViewById(R.id.e1).performClick();
        GalleryTestSupport.idleUntil(() -> gradients.getChildCount() > 0);
        gradients.getChildAt(1).performClick();
        activity.findViewById(R.id.ya).performClick();
        assertTrue(parent.getBgValue() instanceof Drawable);
        activity.onBackPressed();

        // Border: a preset colour and a size dragged on the bar reach every photo.
        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_menu_border));
        RecyclerView colours = activity.findViewById(R.id.color_list);
        GalleryTestSupport.idleUntil(() -> colours.getChildCount() > 3);
        // Taps the fourth bound colour row; zero would mean no border colour was stored.
        colours.getChildAt(3).performClick();
        int colour = canvas.getBorderColor();
        assertNotEquals(0, colour);
        CustomSeekBar size = activity.findViewById(R.id.size_seek_bar);
        // A down and an up at the bar's middle, with no move, must be enough to set a nonzero
        // size.
        touch(size, MotionEvent.ACTION_DOWN, new float[]{size.getWidth() / 2f, size.getHeight() / 2f});
        touch(size, MotionEvent.ACTION_UP, new float[]{size.getWidth() / 2f, size.getHeight() / 2f});
        assertTrue(size.getProgress() > 0);
        // No photo is selected after the earlier back press, and every item must carry the same
        // colour and the bar's progress as its border size.
        for (ImageAction item : canvas.getItems()) {
            assertEquals(colour, item.getStyle().getBorderColor());
            assertEquals(size.getProgress(), item.getStyle().getBorderSize());
        }
        activity.onBackPressed();

        // The frame menu shows a tab for each type of the bundled frame list.
        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_menu_frame));
        // The tab label is taken from the same name lookup the app uses for the frame type, so the
        // search works under any locale.
        String simple = FrameTypeNames.getName(activity, "simple");
        ArrayList<View> tabs = new ArrayList<>();
        // findViewsWithText appends to tabs and the list is never cleared, so matches from earlier
        // retries stay. The wait ends at the first retry that finds any match.
        GalleryTestSupport.idleUntil(() -> {
            root.findViewsWithText(tabs, simple, View.FIND_VIEWS_WITH_TEXT);
            return !tabs.isEmpty();
        });
        assertTrue(tabs.get(0).isShown());
        activity.onBackPressed();

        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_save));
        // Saving finishes the activity, so finishing is the signal that the save has run.
        GalleryTestSupport.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        String[] saved = out.list();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        // The listing is refreshed, and the test waits for it, because the saved file only shows
        // up in the media listing after a new scan.
        MediaDataManager.getInstance().refresh();
        File image = new File(out, saved[0]);
        GalleryTestSupport.idleUntil(() -> paths().contains(image.getPath()));
        assertTrue(paths().contains(image.getPath()));
    }

    /** Taps an entry of a list once it shows, and waits for the render the tap may start. */
    private static void pick(FreestyleActivity activity, int listId, int position) throws InterruptedException {
        // The row has to exist first: childCount must exceed position before getChildAt(position)
        // returns a bound view.
        RecyclerView list = activity.findViewById(listId);
        GalleryTestSupport.idleUntil(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        FreeStyleView canvas = activity.findViewById(R.id.freestyle_view);
        // A tap may start a render that locks the canvas, so the test waits for it to unlock
        // before the next step.
        GalleryTestSupport.idleUntil(() -> !canvas.isLocked());
    }

    /** Drags the first child of a strength row to the given fraction of its track, and waits for the render. */
    private static void drag(View row, float fraction) throws InterruptedException {
        // Assumes the row's first child is the bar. x is measured inside the padded track: width
        // 300 with 20 px padding on each side and fraction 0.5 gives 20 + 0.5 × 260 = 150.
        View bar = ((android.view.ViewGroup) row).getChildAt(0);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Only a down and an up are sent, so the bar must take its value from where the touch
        // lands.
        touch(bar, MotionEvent.ACTION_DOWN, new float[]{x, bar.getHeight() / 2f});
        touch(bar, MotionEvent.ACTION_UP, new float[]{x, bar.getHeight() / 2f});
        FreeStyleView canvas = row.getRootView().findViewById(R.id.freestyle_view);
        GalleryTestSupport.idleUntil(() -> !canvas.isLocked());
    }

    private static int middle(ImageAction item) {
        // Expects a non-null bitmap, which the caller waits for first. One centre pixel is enough
        // to tell whether a filter changed the image.
        android.graphics.Bitmap bitmap = item.getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void filterAndEffectWithStrengthAndDoodlePen() throws Exception {
        FreestyleActivity activity = open(new File(GalleryTestSupport.storage(), "Pictures/Collage"));
        FreeStyleView canvas = activity.findViewById(R.id.freestyle_view);
        // Waits for the first photo's bitmap, because middle() reads it right away.
        GalleryTestSupport.idleUntil(() -> !canvas.isLocked() && canvas.getItems().get(0).getBitmap() != null);
        View root = activity.getWindow().getDecorView();
        ImageAction item = canvas.getItems().get(0);
        // The unfiltered centre pixel, used as the baseline for the filter assertions.
        int plain = middle(item);

        // A filter of the first group on every photo, then its strength halved.
        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_menu_filter));
        pick(activity, R.id.filter_group_list, 1);
        pick(activity, R.id.filter_item_list, 1);
        // A second wait in case the filter render started after pick's own wait ended.
        GalleryTestSupport.idleUntil(() -> !canvas.isLocked());
        int filtered = middle(item);
        assertNotEquals(plain, filtered);
        View strength = activity.findViewById(R.id.filter_seek_layout);
        assertEquals(View.VISIBLE, strength.getVisibility());
        drag(strength, 0.5f);
        GalleryTestSupport.idleUntil(() -> !canvas.isLocked());
        // A drag to half the track must give intensity 50, which ties the bar's fraction to a
        // 0–100 range.
        assertEquals(50, canvas.getFilter().getIntensity());
        assertNotEquals(filtered, middle(item));
        activity.closePanel();

        // An effect with its strength bar.
        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_menu_effect));
        pick(activity, R.id.recycler_filter, 1);
        View effect = activity.findViewById(R.id.layout_seek_bar);
        assertEquals(View.VISIBLE, effect.getVisibility());
        // Dragging to the track's end must show "100" in the row's second child and store progress
        // 100 in the effect filter.
        drag(effect, 1f);
        assertEquals("100", ((android.widget.TextView) ((android.view.ViewGroup) effect).getChildAt(1)).getText().toString());
        // The cast assumes the effect leaves an adjust.AdjustableFilter as the canvas filter.
        assertEquals(100, ((adjust.AdjustableFilter) canvas.getFilter()).getProgress());
        activity.closePanel();

        // Doodle pen: a stroke can be undone; Done keeps it and brings the menu back.
        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_menu_doodle));
        View pen = activity.findViewById(R.id.freestyle_draw_view);
        // A stroke from (10, 10) to (60, 40) in the pen view's own coordinates. Undo only becomes
        // enabled once the stroke is recorded.
        touch(pen, MotionEvent.ACTION_DOWN, new float[]{10, 10});
        touch(pen, MotionEvent.ACTION_MOVE, new float[]{60, 40});
        touch(pen, MotionEvent.ACTION_UP, new float[]{60, 40});
        GalleryTestSupport.idleUntil(() -> activity.findViewById(R.id.undo_button).isEnabled());
        assertTrue(activity.findViewById(R.id.undo_button).isEnabled());
        activity.findViewById(R.id.done_button).performClick();
        // Done must bring back the main bottom bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void backgroundTakesPickedColoursAPatternAndABlurredPhoto() throws Exception {
        FreestyleActivity activity = open(new File(GalleryTestSupport.storage(), "Pictures/Collage"));
        FreestyleParentView parent = activity.findViewById(R.id.freestyle_parent);
        FreeStyleView canvas = activity.findViewById(R.id.freestyle_view);
        GalleryTestSupport.idleUntil(() -> !canvas.isLocked() && canvas.getWidth() > 0);
        View root = activity.getWindow().getDecorView();
        GalleryTestSupport.click(root, activity.getString(R.string.freestyle_menu_background));
        // Matched by literal text, not a string resource, so a change to that label breaks the
        // click.
        GalleryTestSupport.click(root, "Fill");

        // A preset from the colour popup, kept by OK.
        activity.findViewById(R.id.d0).performClick();
        pick(activity, R.id.q2, 2);
        Object preset = parent.getBgValue();
        // The preset must be a colour other than white.
        assertTrue(preset instanceof Integer && (Integer) preset != Color.WHITE);
        activity.findViewById(R.id.ya).performClick();
        // Compared by equality, so confirming must keep the same colour value.
        assertEquals(preset, parent.getBgValue());

        // A hue from the colour bar becomes a custom colour.
        activity.findViewById(R.id.n1).performClick();
        View hue = activity.findViewById(R.id.freestyle_color_hue);
        GalleryTestSupport.idleUntil(() -> hue.getWidth() > 0);
        assertTrue(hue.isShown());
        // The touch presses at a quarter of the hue bar and moves to a third, at mid-height, which
        // yields a colour outside the preset list.
        touch(hue, MotionEvent.ACTION_DOWN, new float[]{hue.getWidth() / 4f, hue.getHeight() / 2f});
        touch(hue, MotionEvent.ACTION_MOVE, new float[]{hue.getWidth() / 3f, hue.getHeight() / 2f});
        touch(hue, MotionEvent.ACTION_UP, new float[]{hue.getWidth() / 3f, hue.getHeight() / 2f});
        assertTrue(parent.isCustomColor());
        assertNotEquals(preset, parent.getBgValue());

        // A pattern, kept by OK.
        activity.findViewById(R.id.h1).performClick();
        pick(activity, R.id.pattern_list, 1);
        activity.findViewById(R.id.confirm_button).performClick();
        assertTrue(parent.getBgValue() instanceof android.graphics.Shader);

        // One of the photos, blurred by its bar.
        GalleryTestSupport.click(root, "Photo");
        pick(activity, R.id.o, 1);
        // The blurred photo is produced later, so the test waits until the stored value is a
        // Bitmap.
        GalleryTestSupport.idleUntil(() -> parent.getBgValue() instanceof android.graphics.Bitmap);
        Object sharp = parent.getBgValue();
        assertTrue(sharp instanceof android.graphics.Bitmap);
        View blur = activity.findViewById(R.id.oe);
        assertTrue(blur.isShown());
        touch(blur, MotionEvent.ACTION_DOWN, new float[]{blur.getWidth() / 2f, blur.getHeight() / 2f});
        touch(blur, MotionEvent.ACTION_UP, new float[]{blur.getWidth() / 2f, blur.getHeight() / 2f});
        // The blurred bitmap is compared by reference, so the blur must store a new Bitmap object
        // rather than change the sharp one in place.
        assertTrue(parent.getBgValue() instanceof android.graphics.Bitmap && parent.getBgValue() != sharp);
    }

    private static java.util.List<String> paths() {
        // Builds a fresh list on each call, so each retry of a wait sees the current listing.
        java.util.List<String> paths = new ArrayList<>();
        for (Object image : MediaDatabase.getInstance().getAllPhotos()) {
            paths.add(((ImageEntity) image).getPath());
        }
        return paths;
    }
}
