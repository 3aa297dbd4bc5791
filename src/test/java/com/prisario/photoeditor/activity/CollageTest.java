/*
 * Robolectric tests that drive the collage flow through real activities and views, with no device.
 * The flow runs from a gallery selection, through the collage picker, into the collage editor and
 * its layout, background, photo, sticker and text tools, and ends with a save that the gallery
 * then lists. Each test first runs setUp, which installs the sample gallery, spaces the photos'
 * dates apart and reloads the shared MediaDataManager singleton. openPicker and openCollage chain
 * the activities together: each activity is built from the intent its predecessor asked to start.
 * Robolectric records those intents but does not launch them. The touch helpers idle the main
 * looper after every gesture, so posted UI work has finished before the next assertion.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.CollageSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.gallery.album2.MediaDataManager;
import app.resources.R;

/**
 * Robolectric supplies the Android framework, so activities, dialogs and touch events run on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    /**
     * The order matters here. The sample photos must exist and storage must be granted before the
     * media reload, or the reload finds nothing to list.
     */
    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        // Written within a few milliseconds, the sample photos can tie on their date and swap
        // places in the photo lists; a second apart, they keep the order they were written in.
        String[] written = {"DCIM/Camera/IMG_1.png", "DCIM/Camera/IMG_2.png", "DCIM/Camera/IMG_3.png",
                "Pictures/Screenshots/SHOT_1.png", "Pictures/Screenshots/SHOT_2.png"};
        // Each file's time is set relative to now. For five files, IMG_1 gets now minus 5000 ms
        // and SHOT_2 gets now minus 1000 ms, so the last file written is the newest.
        for (int i = 0; i < written.length; i++) {
            // The factor (written.length - i) shrinks as i grows: i = 0 gives 5 s, i = 4 gives 1
            // s. The 1000L keeps the arithmetic in long.
            new java.io.File(GalleryTestSupport.storage(), written[i]).setLastModified(System.currentTimeMillis() - (written.length - i) * 1000L);
        }
        // The reload runs after the dates change, so the lists are ordered by the new times.
        // awaitMediaLoad then blocks until that reload is visible.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.awaitMediaLoad();
    }

    /** Opens the picker in collage mode, as the gallery's collage entry does. */
    private static CollageSelectActivity openPicker() throws InterruptedException {
        // The entry hands the picker its selection, here none (an earlier test's may still be kept).
        app.gallery.util.TempStore.put("selected_images_data", null);
        // The intent is built on the application context because no activity is starting the
        // picker here.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CollageSelectActivity.class).putExtra("type", 1);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // attached.
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class, intent).setup().get();
        RecyclerView grid = grid(picker);
        // Both counts are checked because an adapter can report five items before any child views
        // are laid out to click. Five is the number of sample photos written in setUp.
        GalleryTestSupport.idleUntil(() -> grid.getAdapter().getItemCount() >= 5 && grid.getChildCount() >= 5);
        return picker;
    }

    private static RecyclerView grid(CollageSelectActivity picker) {
        // The grid is located by type under view_pager rather than by an id of its own.
        return GalleryTestSupport.find(picker.findViewById(R.id.view_pager), RecyclerView.class);
    }

    /** Picks two photos and opens the collage editor with them. */
    private static CollageActivity openCollage() throws InterruptedException {
        // The new picker starts from an empty selection, so exactly the two cells clicked below
        // are picked.
        CollageSelectActivity picker = openPicker();
        // Children 0 and 1 are the first two photos in the order that setUp made deterministic.
        grid(picker).getChildAt(0).performClick();
        grid(picker).getChildAt(1).performClick();
        GalleryTestSupport.click(picker.getWindow().getDecorView(), "Next");
        // The picker's request to start the editor is read back as an intent. The class check
        // below confirms that Next led to CollageActivity.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        // The editor is built from the picker's intent, so it receives the same extras the picker
        // sent.
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, next).setup().get();
        // The check is != VISIBLE, so the wait ends whether the indicator becomes GONE or
        // INVISIBLE.
        GalleryTestSupport.idleUntil(() -> collage.findViewById(R.id.collage_loading).getVisibility() != View.VISIBLE);
        return collage;
    }

    @Test
    public void picksPhotosUpToTheLimitAndOpensTheCollage() throws Exception {
        CollageSelectActivity picker = openPicker();
        TextView count = picker.findViewById(R.id.selected_count);
        // The counter shows picks out of the limit of 18.
        assertEquals("0 of 18 selected", count.getText().toString());
        // Next looks disabled until a photo is picked, and again once the picks are cleared.
        TextView next = picker.findViewById(R.id.next_button);
        // The button's fill is recorded before any pick; this is the disabled look that later
        // states are compared against.
        int idle = fill(next);
        // A photo may be picked more than once; the 19th pick is refused with a message.
        for (int i = 0; i < 19; i++) {
            // i % 5 cycles through the five cells as 0,1,2,3,4,0,1,… so cells are picked again.
            // The first 18 clicks are accepted and the 19th hits the limit.
            grid(picker).getChildAt(i % 5).performClick();
            // Idling after each click lets the counter, strip and toast update before the next
            // click.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("18 of 18 selected", count.getText().toString());
        assertEquals("You can pick up to 18 photos", ShadowToast.getTextOfLatestToast());
        RecyclerView strip = picker.findViewById(R.id.selected_image_list);
        // The strip holds one entry per pick, duplicates included, so 18 clicks on 5 cells give 18
        // entries.
        assertEquals(18, strip.getAdapter().getItemCount());
        // With picks present, Next's fill differs from the one recorded at the start.
        assertNotEquals(idle, fill(next));

        GalleryTestSupport.click(picker.getWindow().getDecorView(), "Clear");
        assertEquals("0 of 18 selected", count.getText().toString());
        // After Clear, the fill returns to exactly the value recorded with no picks.
        assertEquals(idle, fill(next));

        // openCollage opens a fresh picker whose selection is emptied again, so the 18 picks made
        // above do not carry over.
        CollageActivity collage = openCollage();
        assertEquals(2, collage.getSelectedImages().size());
        // The editor is still open after receiving two photos, rather than closing at once.
        assertTrue(!collage.isFinishing());
    }

    /** The colour that a button's background shape is filled with. */
    private static int fill(View button) {
        // This requires the background to be a GradientDrawable with a single fill colour.
        // getColor() returns a ColorStateList, and its default colour is the fill for the normal
        // state.
        return ((android.graphics.drawable.GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void photosSelectedInTheGalleryOpenTheCollageStitchAndTemplateEditors() throws Exception {
        // The gallery's main screen is the entry point, instead of the picker's own intent.
        com.prisario.gallery.activity.MainActivity main = Robolectric.buildActivity(com.prisario.gallery.activity.MainActivity.class).setup().get();
        GalleryTestSupport.grantStorage();
        RecyclerView grid = GalleryTestSupport.find(main.findViewById(R.id.main_pages), RecyclerView.class);
        // More than two children means the date header plus at least two photo cells are laid out.
        GalleryTestSupport.idleUntil(() -> grid.getChildCount() > 2);
        // position 0 is the date header
        grid.getChildAt(1).performLongClick();
        // Tapping the check area of position 2 adds a second photo, giving two in all.
        grid.getChildAt(2).findViewById(res.Id.item_check_area).performClick();
        // Idle so the selection footer reflects both picks before the menu is opened.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // No photo is clicked in this picker. The two gallery picks reach it through the selection
        // handed over by the entry, which is why Next yields a two-photo collage.
        CollageSelectActivity picker = Robolectric.buildActivity(CollageSelectActivity.class, makeAPicture(main, "Collage")).setup().get();
        GalleryTestSupport.click(picker.getWindow().getDecorView(), "Next");
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        assertEquals(2, collage.getSelectedImages().size());

        // The same gallery selection goes through the picker again. This time Next must open
        // StitchActivity instead.
        picker = Robolectric.buildActivity(CollageSelectActivity.class, makeAPicture(main, "Stitch")).setup().get();
        GalleryTestSupport.click(picker.getWindow().getDecorView(), "Next");
        assertEquals(StitchActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // Template opens its editor straight from the dialog, with no picker in between.
        assertEquals(TemplateActivity.class.getName(), makeAPicture(main, "Template").getComponent().getClassName());
    }

    /** The selection footer's More, Collage, then the choice in the dialog; returns what opens. */
    private static Intent makeAPicture(com.prisario.gallery.activity.MainActivity main, String choice) {
        // The steps must run in this order: the More button opens the popup, Collage in the popup
        // opens the dialog, and the choice is clicked in whichever dialog was shown last.
        GalleryTestSupport.tap(main.findViewById(R.id.main_select_footer), R.id.action_more);
        GalleryTestSupport.clickPopupItem("Collage");
        GalleryTestSupport.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
        // Robolectric removes the intent from the queue when it is read, so each call returns the
        // activity started by this choice only.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Drags a slider of the editor to the given fraction of its track, as a finger would. */
    private static void drag(View bar, float fraction) {
        // x is the left padding plus the fraction of the track between the paddings. For example,
        // width 300, paddings 20 and 20, fraction 0.5 gives 20 + 0.5 × 260 = 150. Fraction 0 is
        // the track's left end and 1 is its right end.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart and with no move, is a press on the track at
        // that point. y is the vertical middle of the bar.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Idling runs whatever the bar's listeners posted, so the value has been applied when the
        // helper returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void layoutPanelChangesTemplateRatioSpacingCornerAndBorder() throws Exception {
        CollageActivity collage = openCollage();
        View root = collage.getWindow().getDecorView();
        com.prisario.photoeditor.view.collage.CollageView view = collage.findViewById(R.id.collage_view);
        View parent = collage.findViewById(R.id.collage_parent);
        // The Layout panel holds the ratio buttons, among them Free and 4:3.
        GalleryTestSupport.click(root, "Layout");

        // A custom ratio outside 0.5..2.0 is refused with a hint; 1.5:1 is taken.
        GalleryTestSupport.click(root, "Free");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View box = dialog.getWindow().getDecorView();
        ((TextView) box.findViewById(R.id.edit_width)).setText("3");
        ((TextView) box.findViewById(R.id.edit_height)).setText("1");
        // 3:1 is a ratio of 3.0, above the 2.0 limit. OK therefore leaves the dialog open and
        // shows the hint.
        GalleryTestSupport.click(box, "OK");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, box.findViewById(R.id.ratio_hint).getVisibility());
        ((TextView) box.findViewById(R.id.edit_width)).setText("1.5");
        GalleryTestSupport.click(box, "OK");
        assertTrue(!dialog.isShowing());
        // The new ratio reaches the parent only after a layout pass, so the test waits until
        // width/height is within 0.02 of 1.5. For example, 600×400 gives 1.5.
        GalleryTestSupport.idleUntil(() -> parent.getHeight() > 0
                && Math.abs(parent.getWidth() / (float) parent.getHeight() - 1.5f) < 0.02f);
        assertEquals(1.5f, parent.getWidth() / (float) parent.getHeight(), 0.02f);

        // Another template for the two photos.
        GalleryTestSupport.click(root, "Template");
        RecyclerView templates = collage.findViewById(R.id.template_list);
        GalleryTestSupport.idleUntil(() -> templates.getChildCount() > 1);
        // The current template is kept by reference; the check after the click compares identity,
        // not contents.
        Object first = view.getTemplate();
        templates.getChildAt(1).performClick();
        assertTrue(view.getTemplate() != first);

        // Padding, spacing and corner sliders.
        GalleryTestSupport.click(root, "Border");
        drag(collage.findViewById(R.id.collage_padding_bar), 0.5f);
        drag(collage.findViewById(R.id.collage_space_bar), 0f);
        drag(collage.findViewById(R.id.collage_corner_bar), 1f);
        // The three drags at 0.5, 0 and 1 read back as 50, 0 and 100, so each bar maps its track
        // onto 0 to 100.
        assertEquals(50, view.getPadding());
        assertEquals(0, view.getSpace());
        assertEquals(100, view.getRadius());

        // A border colour from the list, then its width.
        GalleryTestSupport.click(root, "Spacing");
        RecyclerView colours = collage.findViewById(R.id.spacing_color_recycler);
        GalleryTestSupport.idleUntil(() -> colours.getChildCount() > 2);
        // Child 2 is used because the wait above only guarantees more than two children.
        colours.getChildAt(2).performClick();
        // A non-zero value shows that a colour from the list was applied as the border colour.
        assertTrue(view.getBorderColor() != 0);
        // The width bar is on the Spacing panel opened above, next to the colour list.
        drag(collage.findViewById(R.id.spacing_seek_bar), 0.4f);
        assertTrue(view.getBorderWidth() > 0);
    }

    /** Taps an entry of a list in an open background panel. */
    private static void pick(CollageActivity collage, int listId, int position) throws InterruptedException {
        RecyclerView list = collage.findViewById(listId);
        // The wait needs position + 1 children, so position must be smaller than the number of
        // entries the list can lay out.
        GalleryTestSupport.idleUntil(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        // Idling lets the click's effect on the collage land before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundTakesAColourGradientOrPatternAndCancelRestores() throws Exception {
        CollageActivity collage = openCollage();
        // The background object is an Object. Across this test it holds an Integer colour, a
        // Drawable gradient, a Shader pattern or a Bitmap photo.
        com.prisario.photoeditor.view.collage.CollageParentView parent = collage.findViewById(R.id.collage_parent);
        GalleryTestSupport.click(collage.getWindow().getDecorView(), "Background");

        collage.findViewById(R.id.ll_black_item).performClick();
        // Color.BLACK is boxed to an Integer and compared with equals.
        assertEquals(android.graphics.Color.BLACK, parent.getBgObject());

        // A colour from the list, kept by OK.
        collage.findViewById(R.id.ll_color_bg_item).performClick();
        pick(collage, R.id.color_list, 3);
        Object colour = parent.getBgObject();
        // The pick must be a colour and not the black that was set just before.
        assertTrue(colour instanceof Integer && (Integer) colour != android.graphics.Color.BLACK);
        collage.findViewById(R.id.confirm_tv).performClick();
        // OK keeps the previewed value unchanged.
        assertEquals(colour, parent.getBgObject());

        // A gradient shows while picking; Cancel brings the colour back.
        collage.findViewById(R.id.ll_drawable_bg_item).performClick();
        pick(collage, R.id.gradient_list, 1);
        // The gradient is applied as a preview before OK or Cancel is chosen.
        assertTrue(parent.getBgObject() instanceof android.graphics.drawable.Drawable);
        collage.findViewById(R.id.cancel_tv).performClick();
        // Cancel restores the colour confirmed earlier, not black.
        assertEquals(colour, parent.getBgObject());

        // A pattern, kept by OK.
        collage.findViewById(R.id.ll_shader_bg_item).performClick();
        pick(collage, R.id.pattern_list, 1);
        collage.findViewById(R.id.confirm_tv).performClick();
        // A pattern is stored as a Shader.
        assertTrue(parent.getBgObject() instanceof android.graphics.Shader);

        // One of the collage's photos, blurred by the bar that comes up with it.
        GalleryTestSupport.click(collage.getWindow().getDecorView(), "Photo");
        // Entry 1 of the background list is one of the collage's own photos. Its bitmap arrives
        // later, hence the wait.
        pick(collage, R.id.background_recycler, 1);
        GalleryTestSupport.idleUntil(() -> parent.getBgObject() instanceof android.graphics.Bitmap);
        // The sharp bitmap is kept by reference to check below that blurring replaces it.
        Object sharp = parent.getBgObject();
        assertTrue(sharp instanceof android.graphics.Bitmap);
        View blur = collage.findViewById(R.id.background_seek_bar);
        // The blur bar is visible only once a photo background is chosen.
        assertEquals(View.VISIBLE, blur.getVisibility());
        drag(blur, 0.5f);
        assertTrue(parent.getBlurLevel() > 0);
        // A blurred background is a new Bitmap object, not the sharp one.
        assertTrue(parent.getBgObject() instanceof android.graphics.Bitmap && parent.getBgObject() != sharp);
    }

    /** Taps the collage at the given point, as a finger would. */
    private static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // Coordinates are in the view's own space, and the down/up pair 50 ms apart makes a single
        // tap.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the collage draws, as the canvas records it. */
    private static String drawn(View view) {
        // The bitmap is sized to the view, so the view must already be laid out with a non-zero
        // size.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // visualize returns Robolectric's text record of the draw calls. Comparing two of these
        // strings compares what was drawn, not the pixels.
        return org.robolectric.shadows.ShadowCanvas.visualize(canvas);
    }

    @Test
    public void photoToolsSwapRotateAndFlipTheTappedPhoto() throws Exception {
        CollageActivity collage = openCollage();
        View root = collage.getWindow().getDecorView();
        com.prisario.photoeditor.view.collage.CollageView view = collage.findViewById(R.id.collage_view);
        // The quarter point and the three-quarter point are meant to fall on different photos of
        // the two-photo layout. For example, an 800×600 view gives (200,150) and (600,450).
        float x1 = view.getWidth() / 4f, y1 = view.getHeight() / 4f;
        float x2 = view.getWidth() * 3 / 4f, y2 = view.getHeight() * 3 / 4f;
        // The photo at index 0 is kept by reference to work out where the tapped photo started.
        Object first = view.getPhotos().get(0);

        // Swap: tap a photo, Swap, then the other photo.
        tap(view, x1, y1);
        // The first tap selects a photo and does not open a tool.
        assertNotNull(view.getSelectedPhoto());
        Object tapped = view.getSelectedPhoto();
        GalleryTestSupport.click(root, "Swap");
        tap(view, x2, y2);
        // The tapped photo started at index 0 if it is the first photo, otherwise at index 1. The
        // swap must have moved it away from that index.
        assertTrue(view.getPhotos().indexOf(tapped) != (tapped == first ? 0 : 1));

        // Rotate and flip the photo under the first point: how it is drawn changes each time.
        view.clearSelection();
        tap(view, x1, y1);
        GalleryTestSupport.click(root, "Rotate");
        // The baseline is recorded after Rotate, so the flips below are compared against the
        // rotated drawing.
        String before = drawn(view);
        GalleryTestSupport.click(root, "Flip horizontal");
        String flipped = drawn(view);
        assertTrue(!before.equals(flipped));
        GalleryTestSupport.click(root, "Flip horizontal");
        // Two horizontal flips cancel out and give the same draw calls as before.
        assertEquals(before, drawn(view));
        GalleryTestSupport.click(root, "Rotate 90°");
        assertTrue(!before.equals(drawn(view)));
    }

    /** The colour at the middle of a photo as the collage draws it, once its render is done. */
    private static int middle(com.prisario.photoeditor.entity.CollagePhoto photo) throws InterruptedException {
        // The photo's bitmap can still be loading, so the test waits for it before reading a
        // pixel.
        GalleryTestSupport.idleUntil(() -> photo.getBitmap() != null);
        android.graphics.Bitmap bitmap = photo.getBitmap();
        // The centre pixel is used; for example, a 200×100 bitmap gives (100, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void photoToolsReplaceFilterGlitchAndDoodle() throws Exception {
        CollageActivity collage = openCollage();
        View root = collage.getWindow().getDecorView();
        com.prisario.photoeditor.view.collage.CollageView view = collage.findViewById(R.id.collage_view);
        float x = view.getWidth() / 4f, y = view.getHeight() / 4f;

        // Replace: the tapped photo gives way to the one picked in the photo panel.
        tap(view, x, y);
        com.prisario.photoeditor.entity.CollagePhoto old = view.getSelectedPhoto();
        // The index is kept so the replacement can be found at the same slot.
        int index = view.getPhotos().indexOf(old);
        GalleryTestSupport.click(root, "Replace");
        RecyclerView photos = collage.findViewById(R.id.photo_recycler);
        // More than three children are needed before child 3 can be clicked.
        GalleryTestSupport.idleUntil(() -> photos.getChildCount() > 3);
        photos.getChildAt(3).performClick();
        // The replacement loads in the background, and the busy flag shows when it has finished.
        GalleryTestSupport.idleUntil(() -> !view.isBusy());
        assertTrue(view.getPhotos().get(index) != old);
        // The new photo is the one the filter steps below operate on.
        com.prisario.photoeditor.entity.CollagePhoto photo = view.getPhotos().get(index);
        collage.onBackPressed();

        // Filter on the tapped photo: a filter of the first group, then its strength halved.
        view.clearSelection();
        tap(view, x, y);
        // The unfiltered centre colour is the baseline for the filter's effect.
        int plain = middle(photo);
        GalleryTestSupport.click(root, "Filter");
        pick(collage, R.id.filter_group_list, 1);
        pick(collage, R.id.filter_list, 1);
        // The filter renders in the background: wait for its pixels, not just for the busy flag.
        GalleryTestSupport.idleUntil(() -> !view.isBusy() && photo.getBitmap() != null && photo.getBitmap()
                .getPixel(photo.getBitmap().getWidth() / 2, photo.getBitmap().getHeight() / 2) != plain);
        int filtered = middle(photo);
        assertTrue(filtered != plain);
        View strength = collage.findViewById(R.id.filter_seek_bar_layout);
        assertEquals(View.VISIBLE, strength.getVisibility());
        // Child 0 of the strength layout is the bar. Dragging it to 0.5 gives intensity 50.
        drag(((android.view.ViewGroup) strength).getChildAt(0), 0.5f);
        // Changing the strength triggers a new render, so the test waits for the centre pixel to
        // differ from the full-strength one.
        GalleryTestSupport.idleUntil(() -> !view.isBusy() && photo.getBitmap()
                .getPixel(photo.getBitmap().getWidth() / 2, photo.getBitmap().getHeight() / 2) != filtered);
        assertEquals(50, photo.getFilter().getIntensity());
        assertTrue(middle(photo) != filtered);
        collage.onBackPressed();
        collage.onBackPressed();

        // Glitch on the whole collage, with its strength bar.
        view.clearSelection();
        GalleryTestSupport.click(root, "Glitch");
        // Glitch is tested with no photo selected, so it applies to the whole collage.
        pick(collage, R.id.glitch_list, 1);
        View glitch = collage.findViewById(R.id.glitch_seek_bar_layout);
        assertEquals(View.VISIBLE, glitch.getVisibility());
        drag(((android.view.ViewGroup) glitch).getChildAt(0), 1f);
        // Child 1 of the glitch layout is the label, which shows 100 at the end of the track.
        assertEquals("100", ((TextView) ((android.view.ViewGroup) glitch).getChildAt(1)).getText().toString());
        GalleryTestSupport.idleUntil(() -> !view.isBusy());
        assertTrue(view.getGlitchFilter() != null);
        collage.onBackPressed();

        // Doodle: a stroke can be undone; Done keeps it and brings the menu back.
        GalleryTestSupport.click(root, "Doodle");
        View pen = collage.findViewById(R.id.collage_draw_view);
        long now = android.os.SystemClock.uptimeMillis();
        // Down at (10,10), a move to (60,40), then an up make one stroke on the drawing view.
        pen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View bar = collage.findViewById(R.id.doodle_top_bar);
        // The undo button is enabled only once a stroke exists.
        assertTrue(bar.isShown() && bar.findViewById(R.id.btn_undo).isEnabled());
        bar.findViewById(R.id.btn_done).performClick();
        assertTrue(!bar.isShown());
        assertEquals(View.VISIBLE, collage.findViewById(R.id.collage_menu).getVisibility());
        // Once Done has been pressed, the drawing view no longer consumes a down event, so it
        // returns false.
        assertTrue(!pen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void stickerFromThePackAndTextStayOnTheCollage() throws Exception {
        CollageActivity collage = openCollage();
        com.prisario.photoeditor.view.collage.CollageView view = collage.findViewById(R.id.collage_view);
        com.prisario.photoeditor.view.sticker.StickerView layer = collage.findViewById(R.id.collage_sticker_view);
        GalleryTestSupport.click(collage.getWindow().getDecorView(), "Sticker");
        // The built-in sticker list does not exist until the pack opens, so the test waits for the
        // view itself first.
        GalleryTestSupport.idleUntil(() -> collage.findViewById(app.resources.ResourceIds2.defaultStickerList) != null);
        RecyclerView builtIn = collage.findViewById(app.resources.ResourceIds2.defaultStickerList);
        // Item and child counts are both checked, so child 1 exists before it is clicked.
        GalleryTestSupport.idleUntil(() -> builtIn.getAdapter().getItemCount() > 1 && builtIn.getChildCount() > 1);
        builtIn.getChildAt(1).performClick();
        // The sticker is added asynchronously, so the test waits for the layer's count.
        GalleryTestSupport.idleUntil(() -> layer.getStickerCount() == 1);
        assertEquals(1, layer.getStickerCount());
        assertNotNull(layer.getCurrentSticker());

        // Back closes the pack; the sticker stays and a tap reaches the photo under it again.
        collage.onBackPressed();
        // Back starts the panel's slide-out. The test waits until it is gone and the menu is back.
        GalleryTestSupport.idleUntil(() -> slidOut(collage));
        assertEquals(View.VISIBLE, collage.findViewById(R.id.collage_menu).getVisibility());
        assertEquals(1, layer.getStickerCount());
        // The tap goes to the collage's parent at the first photo's point; a selected photo shows
        // the sticker layer let the tap through.
        tap(collage.findViewById(R.id.collage_parent), view.getWidth() / 4f, view.getHeight() / 4f);
        assertNotNull(view.getSelectedPhoto());

        // A typed text goes on the layer with the text panel; Done keeps it and closes the panel.
        collage.onBackPressed();
        GalleryTestSupport.click(collage.getWindow().getDecorView(), "Text");
        // Text asks for its string in a dialog, which is the latest one shown.
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(app.resources.ResourceIds2.dialog_edit_text)).setText("Hello");
        input.findViewById(app.resources.ResourceIds2.dialog_confirm).performClick();
        // The text panel slides in all the way before its Done is tapped.
        View panel = collage.findViewById(R.id.panel_container);
        // The margin reaching 0 marks the panel as fully slid in. Tapping Done earlier could act
        // on a panel still moving.
        GalleryTestSupport.idleUntil(() -> layer.getCurrentTextSticker() != null
                && ((android.view.ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin == 0);
        assertEquals("Hello", layer.getCurrentTextSticker().getText());
        // tool_action_button is the panel's Done.
        collage.findViewById(app.resources.ViewIds.tool_action_button).performClick();
        GalleryTestSupport.idleUntil(() -> slidOut(collage));
        // Two stickers: the one from the pack plus the text.
        assertEquals(2, layer.getStickerCount());
        assertEquals(View.VISIBLE, collage.findViewById(R.id.collage_menu).getVisibility());
    }

    /** True once the sliding sticker or text panel is out of sight and the menu is back. */
    private static boolean slidOut(CollageActivity collage) {
        return collage.findViewById(R.id.panel_container).getVisibility() == View.GONE
                && collage.findViewById(R.id.collage_menu).getVisibility() == View.VISIBLE;
    }

    @Test
    public void selectedStickerToolsCropBlendFilterTurnAndDelete() throws Exception {
        CollageActivity collage = openCollage();
        View root = collage.getWindow().getDecorView();
        com.prisario.photoeditor.view.sticker.StickerView layer = collage.findViewById(R.id.collage_sticker_view);
        GalleryTestSupport.click(root, "Sticker");
        GalleryTestSupport.idleUntil(() -> collage.findViewById(app.resources.ResourceIds2.defaultStickerList) != null);
        RecyclerView builtIn = collage.findViewById(app.resources.ResourceIds2.defaultStickerList);
        GalleryTestSupport.idleUntil(() -> builtIn.getChildCount() > 1);
        builtIn.getChildAt(1).performClick();
        GalleryTestSupport.idleUntil(() -> layer.getStickerCount() == 1);
        // The same StickerItem is checked through crop, blend, filter and turn.
        com.prisario.photoeditor.view.sticker.StickerItem sticker = layer.getCurrentSticker();
        View tools = collage.findViewById(R.id.sticker_menu);
        // The sticker tools appear while a sticker is selected.
        assertTrue(tools.isShown());

        // Crop: the cropper gets the sticker's picture, and its result becomes the sticker.
        GalleryTestSupport.click(tools, "Crop");
        Intent crop = shadowOf(collage).getNextStartedActivity();
        // The cropper receives the sticker's source path in EXTRA_PATH.
        assertEquals(sticker.getPath(), crop.getStringExtra(CropActivity.EXTRA_PATH));
        java.io.File cut = new java.io.File(collage.getCacheDir(), "cut.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cut)) {
            // A 40×20 PNG written to the cache stands in for the cropper's output. Its width of 40
            // identifies it below.
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers RESULT_OK with the PNG's path back to the editor, as if the
        // cropper had returned.
        shadowOf(collage).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra(CropActivity.EXTRA_PATH, cut.getPath()));
        // A width of 40 shows the sticker now uses the returned picture.
        GalleryTestSupport.idleUntil(() -> sticker.getBitmap().getWidth() == 40);

        // Blend: the second tab mixes the sticker with the collage; back returns to the tools.
        GalleryTestSupport.click(tools, "Blend");
        // Blend's options sit on the second tab's layout, where Background and Multiply are
        // clicked.
        View blend = collage.findViewById(R.id.tab_panel_layout_2);
        GalleryTestSupport.click(blend, "Background");
        GalleryTestSupport.click(blend, "Multiply");
        assertEquals(android.graphics.PorterDuff.Mode.MULTIPLY, sticker.getBlendMode());
        collage.onBackPressed();
        // Back leaves Blend and shows the sticker tools again.
        assertTrue(!blend.isShown() && tools.isShown());

        // Filter: a filter from the list is rendered onto the sticker.
        GalleryTestSupport.click(tools, "Filter");
        RecyclerView filters = collage.findViewById(R.id.filter_recycler);
        GalleryTestSupport.idleUntil(() -> filters.getChildCount() > 1);
        filters.getChildAt(1).performClick();
        // The filter renders asynchronously, so the test waits until it is recorded on the
        // sticker.
        GalleryTestSupport.idleUntil(() -> sticker.getFilter() != null);
        collage.onBackPressed();

        // Edit: turning changes where the sticker lies; Delete takes it off and the tools go.
        GalleryTestSupport.click(tools, "Edit");
        // clone() keeps a snapshot, so the comparison still holds if the same array is updated in
        // place.
        float[] before = sticker.getMappedCorners().clone();
        GalleryTestSupport.click(root, "Turn left");
        assertTrue(!java.util.Arrays.equals(before, sticker.getMappedCorners()));
        GalleryTestSupport.click(root, "Delete");
        assertEquals(0, layer.getStickerCount());
        // With no sticker left, the tools hide and the bottom bar is shown.
        assertTrue(!tools.isShown() && collage.findViewById(R.id.bottom_bar).isShown());
    }

    @Test
    public void savesANewPictureAtTheChosenRatioThatTheGalleryLists() throws Exception {
        // External storage is reported as mounted before the editor opens, so saving has a place
        // to write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState("mounted");
        CollageActivity collage = openCollage();
        View root = collage.getWindow().getDecorView();
        GalleryTestSupport.click(root, "Layout");
        GalleryTestSupport.click(root, "4:3");
        View parent = collage.findViewById(R.id.collage_parent);
        // The test waits until the parent is laid out at 4:3 (for example, 800×600) before Save,
        // so the saved picture has that shape.
        GalleryTestSupport.idleUntil(() -> parent.getHeight() > 0
                && Math.abs(parent.getWidth() / (float) parent.getHeight() - 4f / 3f) < 0.02f);
        GalleryTestSupport.click(root, "Save");
        // The editor finishing is the sign that the save has completed.
        GalleryTestSupport.idleUntil(collage::isFinishing);
        assertTrue(collage.isFinishing());

        // Reloading the media store lets the new picture show up in the gallery's list.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.awaitMediaLoad();
        java.io.File saved = null;
        for (Object image : app.gallery.album2.MediaDatabase.getInstance().getAllPhotos()) {
            String path = ((com.prisario.gallery.entity.ImageEntity) image).getPath();
            // A photo under the collages folder is taken as the saved collage. If there are
            // several, the last one listed wins.
            if (path.startsWith(app.gallery.album.AlbumHelper.collagesPath)) {
                saved = new java.io.File(path);
            }
        }
        assertNotNull("the gallery lists the collage", saved);
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
        // pixels.
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(saved.getPath(), bounds);
        // The saved size must keep 4:3; for example, 1200×900 gives 1.333.
        assertEquals(4f / 3f, bounds.outWidth / (float) bounds.outHeight, 0.02f);
    }
}
