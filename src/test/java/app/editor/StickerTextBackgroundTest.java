/*
 * Robolectric tests of the single-photo editor, opened on a 400×300 sample PNG from the gallery
 * grid and its preview's Edit button. The private helpers act like a finger: tap clicks and then
 * runs the main looper for a second, and drag sends a down, four moves and an up. laidOut measures
 * a list so its rows exist, and pick, slide and textPage are built on those. Asynchronous loads
 * are awaited with GalleryTestSupport.idleUntil before any assertion. The tests cover sticker
 * gestures with undo and redo, custom stickers, background and effect sub-panels with Cancel and
 * Done, saving to a new gallery file, photo-sticker filters, and text-sticker styling.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

/** Stickers, text stickers and backgrounds in the single-photo editor, opened from the gallery's preview. */
@RunWith(RobolectricTestRunner.class)
public class StickerTextBackgroundTest {

    /**
     * The 400×300 blue PNG each test edits. Its width is checked after saving to show the original
     * file was left alone.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        // Marks external storage as mounted so the editor can read the photo and write its output.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo = GalleryTestSupport.samplePng("DCIM/Camera/DECO_1.png", 400, 300, Color.rgb(40, 90, 200));
    }

    /** Opens the photo from the gallery's photo grid and its preview's Edit button. */
    private PhotoEditorActivity openEditor() throws InterruptedException {
        return GalleryTestSupport.editFromPreview(GalleryTestSupport.previewFromGallery(photo));
    }

    /**
     * Idling for a full second, not just draining the queue, also runs work posted with short
     * delays before the test asserts.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A single-pointer event whose down time equals its event time, with no meta keys.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Splits the path into quarters. From (100,100) to (140,120) the moves land at (110,105),
     * (120,110), (130,115) and (140,120), so the view sees gradual motion rather than a jump.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out. Without this,
     * findViewHolderForAdapterPosition returns null. The 1000×600 size is large enough for the
     * rows these tests reach.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
        return list;
    }

    @Test
    public void packAndCustomStickersMoveScaleRotateDeleteUndoAndRedo() throws Exception {
        PhotoEditorActivity editor = openEditor();
        tap(editor.findViewById(R.id.editor_tool_sticker_packs));
        StickerView layer = editor.findViewById(R.id.editor_sticker_view);
        // The pack list is added to the editor asynchronously, so the test waits for it to exist
        // and then for its items.
        GalleryTestSupport.idleUntil(() -> editor.findViewById(ResourceIds2.defaultStickerList) != null);
        RecyclerView builtIn = editor.findViewById(ResourceIds2.defaultStickerList);
        GalleryTestSupport.idleUntil(() -> builtIn.getAdapter().getItemCount() > 1);
        laidOut(builtIn);
        tap(builtIn.findViewHolderForAdapterPosition(1).itemView);
        GalleryTestSupport.idleUntil(() -> layer.getStickerCount() == 1);
        StickerItem sticker = layer.getCurrentSticker();
        assertNotNull(sticker);

        PointF start = sticker.getMappedCenter();
        drag(layer, start.x, start.y, start.x + 30, start.y + 20);
        // A drag on the sticker body moves its centre by the drag distance, within one pixel.
        assertEquals(start.x + 30, sticker.getMappedCenter().x, 1f);
        float scale = sticker.getScale();
        // Mapped corners are flat x,y pairs, so indices 4 and 5 are the third corner, the one the
        // scale-and-rotate drag starts from.
        float[] corners = sticker.getMappedCorners();
        PointF center = sticker.getMappedCenter();
        // The corner handle drawn out to the side and further away scales and turns the sticker.
        drag(layer, corners[4], corners[5], center.x + 2 * (corners[4] - center.x), center.y - 2 * (corners[5] - center.y) * 0.1f);
        float scaled = sticker.getScale();
        float turned = sticker.getRotation();
        // The sticker must grow by more than 30% and turn at least 10 degrees away from zero.
        assertTrue(scaled > 1.3f * scale);
        assertNotEquals(0f, turned, 10f);

        View undo = editor.findViewById(ResourceIds2.btn_undo);
        // One undo reverts only the scale-and-rotate gesture and keeps the earlier move, so each
        // gesture is its own history step. Redo then restores the exact scale and angle.
        tap(undo);
        assertEquals(scale, sticker.getScale(), 0.01f);
        assertEquals(start.x + 30, sticker.getMappedCenter().x, 1f);
        tap(editor.findViewById(ResourceIds2.btn_redo));
        assertEquals(scaled, sticker.getScale(), 0.01f);
        assertEquals(turned, sticker.getRotation(), 0.01f);

        corners = sticker.getMappedCorners();
        // A down and up with no movement at the first mapped corner removes the sticker.
        touch(layer, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(layer, MotionEvent.ACTION_UP, corners[0], corners[1]);
        assertEquals(0, layer.getStickerCount());

        // The custom page's add cell picks a photo, which becomes a custom sticker to place.
        ViewPager2 groups = (ViewPager2) ((View) builtIn.getParent()).getRootView().findViewById(ViewIds.view_pager);
        // Page 0 of the group pager is the custom sticker page.
        groups.setCurrentItem(0, false);
        GalleryTestSupport.idleUntil(() -> editor.findViewById(ResourceIds2.customStickerAdd) != null);
        tap(editor.findViewById(ResourceIds2.customStickerAdd));
        // The add cell starts an activity for a result. The test answers it with IMG_2's database
        // entry under KEY_SELECTED_PHOTO, as the picker would.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        ImageEntity picked = MediaDatabase.getInstance().getImageByPath(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_2.png").getPath());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PhotoSelectListener.KEY_SELECTED_PHOTO, picked));
        RecyclerView custom = editor.findViewById(ResourceIds2.customStickerList);
        // Two items means the add cell plus the newly added custom sticker.
        GalleryTestSupport.idleUntil(() -> custom.getAdapter().getItemCount() == 2);
        tap(laidOut(custom).findViewHolderForAdapterPosition(1).itemView);
        GalleryTestSupport.idleUntil(() -> layer.getStickerCount() == 1);
        // The placed sticker's bitmap comes from the picked image, which its pixel colour
        // confirms.
        assertEquals(Color.GREEN, layer.getCurrentSticker().getBitmap().getPixel(1, 1));
    }

    @Test
    public void customStickerDeleteTappedTwiceQuicklyDeletesItOnce() throws Exception {
        PhotoEditorActivity editor = openEditor();
        // Puts a file named "1000" in the custom sticker directory before the panel opens, so it
        // lists as the one item after the add cell.
        File own = new File(app.file.EditorPaths.resolvePath("CustomSticker"), "1000");
        own.getParentFile().mkdirs();
        java.nio.file.Files.copy(photo.toPath(), own.toPath());
        tap(editor.findViewById(R.id.editor_tool_sticker_packs));
        GalleryTestSupport.idleUntil(() -> editor.findViewById(ResourceIds2.defaultStickerList) != null);
        ((ViewPager2) editor.findViewById(ResourceIds2.defaultStickerList).getRootView().findViewById(ViewIds.view_pager)).setCurrentItem(0, false);
        GalleryTestSupport.idleUntil(() -> editor.findViewById(ResourceIds2.customStickerList) != null);
        RecyclerView custom = editor.findViewById(ResourceIds2.customStickerList);
        GalleryTestSupport.idleUntil(() -> custom.getAdapter().getItemCount() == 2);
        View cell = laidOut(custom).findViewHolderForAdapterPosition(1).itemView;
        // A long press reveals the delete control on the cell.
        cell.performLongClick();
        // The second tap comes before the list is laid out again.
        cell.findViewById(ResourceIds2.stickerDelete).performClick();
        cell.findViewById(ResourceIds2.stickerDelete).performClick();
        // Two deletes on the same cell must remove one item and its file, not two.
        assertEquals(1, custom.getAdapter().getItemCount());
        assertTrue(!own.exists());
    }

    /** The fit tool with its background tabs; the background page is the second tab. */
    private static com.prisario.photoeditor.view.editor.fit.FitView openBackgrounds(PhotoEditorActivity editor, int page) throws InterruptedException {
        tap(editor.findViewById(R.id.editor_tool_fit));
        com.prisario.photoeditor.view.editor.fit.FitView fit = editor.findViewById(ResourceIds2.fitView);
        // The fit tool is ready once its view holds a background object.
        GalleryTestSupport.idleUntil(() -> fit.getBgObject() != null);
        androidx.viewpager.widget.ViewPager tabs = editor.findViewById(ResourceIds2.panelHost).findViewById(ResourceIds2.viewPager);
        // Switches without a smooth scroll, then idles so the page is attached before its views
        // are looked up.
        tabs.setCurrentItem(page, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return fit;
    }

    /** Taps the nth row of the list with that id in the open background sub-panel. */
    private static void pick(PhotoEditorActivity editor, int listId, int position) throws InterruptedException {
        RecyclerView list = editor.findViewById(ResourceIds2.cropPanelLayout).findViewById(listId);
        // Waits until the list has its adapter and enough rows for the requested position.
        GalleryTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        tap(laidOut(list).findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void backgroundColourGradientShaderPatternAndTemplateCancelRestoresDoneKeeps() throws Exception {
        PhotoEditorActivity editor = openEditor();
        com.prisario.photoeditor.view.editor.fit.FitView fit = openBackgrounds(editor, 1);
        View panel = editor.findViewById(ResourceIds2.cropPanelLayout);

        tap(editor.findViewById(ResourceIds2.bg_color));
        pick(editor, ResourceIds2.color_list, 3);
        // Row 3 of the colour list must give element 3 of background_colors, so the rows follow
        // that array's order.
        int colour = editor.getResources().getIntArray(app.resources.ArrayRes.background_colors)[3];
        assertEquals(colour, fit.getBgObject());
        tap(panel.findViewById(ResourceIds2.btn_done));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(colour, fit.getBgObject());

        tap(editor.findViewById(ResourceIds2.bg_gradient));
        pick(editor, ResourceIds2.gradient_list, 2);
        assertNotNull(fit.getGradient());
        assertNotEquals(colour, fit.getBgObject());
        tap(panel.findViewById(ResourceIds2.btn_cancel));
        assertEquals(colour, fit.getBgObject());

        tap(editor.findViewById(ResourceIds2.bg_gradient));
        pick(editor, ResourceIds2.gradient_list, 2);
        gradient.GradientConfig chosen = fit.getGradient();
        tap(panel.findViewById(ResourceIds2.btn_done));
        assertEquals(chosen, fit.getGradient());

        tap(editor.findViewById(ResourceIds2.bg_shader));
        pick(editor, ResourceIds2.shader_list, 1);
        // The shader pick is kept with Done and replaces the gradient as the background object.
        int shader = fit.getShaderType();
        tap(panel.findViewById(ResourceIds2.btn_done));
        assertEquals(shader, fit.getShaderType());
        assertNotEquals(chosen, fit.getBgObject());

        // A downloaded pattern group (the bundled config's "paper"), kept where downloads land.
        java.util.List<String> papers = app.file.FileUtil.buildPathList(java.util.Arrays.asList(paper("1"), paper("2")), "paper", 0);
        File tile = GalleryTestSupport.samplePng("tile.png", 30, 30, Color.YELLOW);
        for (String path : papers) {
            new File(path).getParentFile().mkdirs();
            java.nio.file.Files.copy(tile.toPath(), new File(path).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        androidx.viewpager.widget.ViewPager tabs = editor.findViewById(ResourceIds2.panelHost).findViewById(ResourceIds2.viewPager);
        // Tab 2 of the background pager holds the pattern groups.
        tabs.setCurrentItem(2, false);
        RecyclerView groups = tabs.findViewById(ResourceIds2.group_list);
        GalleryTestSupport.idleUntil(() -> groups.getAdapter().getItemCount() > 1);
        tap(laidOut(groups).findViewHolderForAdapterPosition(1).itemView);
        pick(editor, ResourceIds2.pattern_list, 1);
        assertEquals(papers.get(1), fit.getBgImage());
        // The pattern path is set at once, but its bitmap loads later, so the test waits before
        // checking the type.
        GalleryTestSupport.idleUntil(() -> fit.getBgObject() instanceof android.graphics.Bitmap);
        assertTrue(fit.getBgObject() instanceof android.graphics.Bitmap);
        // Cancel undoes the pattern and brings back the shader that Done kept earlier.
        tap(panel.findViewById(ResourceIds2.btn_cancel));
        assertEquals(shader, fit.getShaderType());
        assertNotEquals(papers.get(1), fit.getBgImage());

        // An effect template already downloaded (its zip of light and overlay layers) is marked
        // when chosen; the first row, none, takes it off.
        File zip = new File(app.download.ServerUrls.imageUrl + "effect_sunrise.zip");
        zip.getParentFile().mkdirs();
        // The zip holds two entries, light.png and overlay.png, both filled with the tile's PNG
        // bytes.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            for (String layerName : new String[] {"light.png", "overlay.png"}) {
                out.putNextEntry(new java.util.zip.ZipEntry(layerName));
                out.write(java.nio.file.Files.readAllBytes(tile.toPath()));
                out.closeEntry();
            }
        }
        tap(editor.findViewById(ResourceIds2.effectTab));
        android.view.ViewGroup host = editor.findViewById(ResourceIds2.panelHost);
        // The effect panel is the last child added to the panel host, and its own pager is
        // searched.
        androidx.viewpager.widget.ViewPager effects = host.getChildAt(host.getChildCount() - 1).findViewById(ResourceIds2.viewPager);
        effects.setCurrentItem(1, false);
        RecyclerView templates = effects.findViewById(ResourceIds2.templateList);
        GalleryTestSupport.idleUntil(() -> templates.getAdapter().getItemCount() > 1);
        tap(laidOut(templates).findViewHolderForAdapterPosition(1).itemView);
        // Lays the list out again so the rows are rebound with the new selection before their
        // markers are read.
        laidOut(templates);
        // Choosing the template unpacks the zip into a directory of the same name without ".zip".
        assertTrue(new File(app.download.ServerUrls.imageUrl + "effect_sunrise", "overlay.png").exists());
        assertEquals(View.VISIBLE, templates.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds2.templateLayer).getVisibility());
        assertEquals(View.GONE, templates.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds2.templateLayer).getVisibility());
        // Row 0 clears the template, and the marker leaves row 1.
        tap(templates.findViewHolderForAdapterPosition(0).itemView);
        laidOut(templates);
        assertEquals(View.GONE, templates.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds2.templateLayer).getVisibility());
    }

    /**
     * Builds an entry through Gson with only its url set. For example, "2" gives
     * "background/paper/2.jpg".
     */
    private static com.prisario.photoeditor.entity.ResourceBean.GroupBean.DataListBean paper(String name) {
        return new com.google.gson.Gson().fromJson("{\"url\": \"background/paper/" + name + ".jpg\"}",
                com.prisario.photoeditor.entity.ResourceBean.GroupBean.DataListBean.class);
    }

    @Test
    public void photoWithBackgroundAndStickerSavesAsANewFileTheGalleryLists() throws Exception {
        PhotoEditorActivity editor = openEditor();
        com.prisario.photoeditor.view.editor.fit.FitView fit = openBackgrounds(editor, 1);
        tap(editor.findViewById(ResourceIds2.bg_black));
        assertEquals(Color.BLACK, fit.getBgObject());
        android.graphics.Bitmap before = editor.getCurrentBitmap();
        tap(editor.findViewById(ResourceIds2.saveButton));
        // The save step swaps in a new Bitmap, so the test compares by reference.
        GalleryTestSupport.idleUntil(() -> editor.getCurrentBitmap() != before);
        // The fit canvas (its ratio, the background around the photo) becomes the picture.
        android.graphics.Bitmap framed = editor.getCurrentBitmap();
        // The source is 400×300, where 400×3 equals 300×4. The framed picture must break that
        // equality, showing the fit canvas changed its shape.
        assertNotEquals(framed.getWidth() * 3, framed.getHeight() * 4);

        tap(editor.findViewById(R.id.editor_tool_sticker_packs));
        StickerView layer = editor.findViewById(R.id.editor_sticker_view);
        GalleryTestSupport.idleUntil(() -> editor.findViewById(ResourceIds2.defaultStickerList) != null);
        RecyclerView builtIn = editor.findViewById(ResourceIds2.defaultStickerList);
        GalleryTestSupport.idleUntil(() -> builtIn.getAdapter().getItemCount() > 1);
        tap(laidOut(builtIn).findViewHolderForAdapterPosition(1).itemView);
        GalleryTestSupport.idleUntil(() -> layer.getStickerCount() == 1);

        // Saving finishes the editor with RESULT_OK and the written path under "key_saved_path".
        tap(editor.findViewById(R.id.editor_save));
        GalleryTestSupport.idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("key_saved_path"));
        android.graphics.Bitmap written = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertEquals(framed.getWidth(), written.getWidth());
        assertEquals(framed.getHeight(), written.getHeight());
        // Saving drew the sticker into the picture and emptied the sticker layer.
        assertEquals(0, layer.getStickerCount());
        assertEquals(View.GONE, layer.getVisibility());
        // The source photo is still 400 wide, so the edit went to a new file.
        assertEquals(400, android.graphics.BitmapFactory.decodeFile(photo.getPath()).getWidth());
        // After a refresh the test waits until the media database lists the new path.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> MediaDatabase.getInstance().getImageByPath(saved.getPath()) != null);
        assertNotNull(MediaDatabase.getInstance().getImageByPath(saved.getPath()));
    }

    /** Drags the slider from its left end to a third of its width, as a finger would. */
    private static void slide(View slider) {
        // Measures the slider at 600×60 and drags at mid-height from x 0 to 200, one third of its
        // width.
        slider.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 600, 60);
        drag(slider, 0, 30, 200, 30);
    }

    @Test
    public void photoStickerColourFilterAndFilterStrength() throws Exception {
        PhotoEditorActivity editor = openEditor();
        // The photo tool picks IMG_1 through an activity result and adds it to this layer as a
        // sticker.
        tap(editor.findViewById(R.id.editor_tool_photo));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        ImageEntity picked = MediaDatabase.getInstance().getImageByPath(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png").getPath());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PhotoSelectListener.KEY_SELECTED_PHOTO, picked));
        StickerView layer = editor.findViewById(ResourceIds2.sticker_view);
        GalleryTestSupport.idleUntil(() -> layer.getStickerCount() == 1);
        StickerItem sticker = (StickerItem) layer.getStickers().get(0);

        // Blend: a colour from the first colour group tints the sticker; its slider sets the strength.
        tap(editor.findViewById(ResourceIds2.sticker_blend));
        RecyclerView groups = editor.findViewById(ResourceIds2.styleRecyclerView);
        GalleryTestSupport.idleUntil(() -> groups.getAdapter().getItemCount() > 1);
        tap(laidOut(groups).findViewHolderForAdapterPosition(1).itemView);
        RecyclerView colours = editor.findViewById(ResourceIds2.colorRecyclerView);
        GalleryTestSupport.idleUntil(() -> colours.getAdapter().getItemCount() > 1);
        tap(laidOut(colours).findViewHolderForAdapterPosition(1).itemView);
        GalleryTestSupport.idleUntil(() -> sticker.getColorFilter() != null);
        // A newly chosen colour filter starts at intensity 100, and the slider lowers it.
        assertEquals(100, sticker.getColorFilter().getIntensity());
        slide(((android.view.ViewGroup) editor.findViewById(ResourceIds2.colorSeekBarLayout)).getChildAt(0));
        GalleryTestSupport.idleUntil(() -> sticker.getColorFilter().getIntensity() < 100);
        assertTrue(sticker.getColorFilter().getIntensity() < 100);
        // Two closes are needed before the tool panel is hidden.
        tap(editor.findViewById(ResourceIds2.toolPanelClose));
        tap(editor.findViewById(ResourceIds2.toolPanelClose));
        assertEquals(View.GONE, editor.findViewById(ResourceIds2.toolPanelLayout).getVisibility());

        // Mask: an adjustable filter at its default strength, then a weaker one from the slider.
        tap(editor.findViewById(ResourceIds2.sticker_mask));
        RecyclerView filters = editor.findViewById(ResourceIds2.filterRecyclerView);
        GalleryTestSupport.idleUntil(() -> filters.getAdapter().getItemCount() > 1);
        tap(laidOut(filters).findViewHolderForAdapterPosition(1).itemView);
        GalleryTestSupport.idleUntil(() -> sticker.getFilter() != null);
        adjust.AdjustableFilter filter = (adjust.AdjustableFilter) sticker.getFilter();
        // An adjustable filter starts at its default value. The slider moves the value away from
        // it, and the label beside the slider shows the new value.
        assertEquals(filter.getDefaultValue(), filter.getValue());
        slide(((android.view.ViewGroup) editor.findViewById(ResourceIds2.filterSeekBarLayout)).getChildAt(0));
        assertNotEquals(filter.getDefaultValue(), filter.getValue());
        TextView shown = (TextView) ((android.view.ViewGroup) editor.findViewById(ResourceIds2.filterSeekBarLayout)).getChildAt(1);
        assertEquals(String.valueOf(filter.getValue()), shown.getText().toString());
    }

    /** The shown page of the text panel's pager. */
    private static View textPage(PhotoEditorActivity editor, int tab) {
        tap(editor.findViewById(tab));
        androidx.viewpager.widget.ViewPager pager = editor.findViewById(R.id.tool_pager);
        // Pager children need not be in tab order, so the loop picks the child holding each tab's
        // marker view. That is the pattern list, the font list, tab_fill, or style_outline for the
        // fourth tab. Child 0 is returned if none match.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(tab == R.id.first_tab ? R.id.pattern_recycler_view
                    : tab == R.id.second_tab ? R.id.font_recycler_view : tab == R.id.third_tab ? R.id.tab_fill : R.id.style_outline) != null) {
                page = pager.getChildAt(i);
            }
        }
        return page;
    }

    @Test
    public void textStickerFontColourOpacityPatternBorderAndShadow() throws Exception {
        PhotoEditorActivity editor = openEditor();
        tap(editor.findViewById(R.id.editor_tool_text));
        // The text tool opens an input dialog, found as the latest dialog shown. Confirming it
        // adds a text sticker with the typed text.
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(ResourceIds2.dialog_edit_text)).setText("Hello");
        tap(input.findViewById(ResourceIds2.dialog_confirm));
        StickerView layer = editor.findViewById(R.id.editor_sticker_view);
        com.prisario.photoeditor.view.sticker.StickerItem2 text = layer.getCurrentTextSticker();
        assertEquals("Hello", text.getText());

        View fontPage = textPage(editor, R.id.second_tab);
        RecyclerView fontList = fontPage.findViewById(R.id.font_recycler_view);
        GalleryTestSupport.idleUntil(() -> fontList.getAdapter().getItemCount() > 2);
        tap(laidOut(fontList).findViewHolderForAdapterPosition(2).itemView);
        // Font row 2 must map to the FontManager's font at index 2.
        assertEquals(fonts.FontManager.getInstance().getFonts().get(2), text.getFontEntity());

        View colours = textPage(editor, R.id.third_tab);
        RecyclerView colourList = colours.findViewById(R.id.color_recycler_view);
        // One colour list serves the fill, border, shadow and opacity tabs. The selected tab
        // decides which property a row sets, and each property must end up different from
        // GradientConfig(0, 0).
        tap(colours.findViewById(R.id.tab_fill));
        tap(laidOut(colourList).findViewHolderForAdapterPosition(2).itemView);
        gradient.GradientConfig fill = text.getFillColor();
        assertNotEquals(new gradient.GradientConfig(0, 0), fill);
        tap(colours.findViewById(R.id.tab_border));
        tap(laidOut(colourList).findViewHolderForAdapterPosition(3).itemView);
        assertNotEquals(new gradient.GradientConfig(0, 0), text.getBorderColor());
        tap(colours.findViewById(R.id.tab_shadow));
        tap(laidOut(colourList).findViewHolderForAdapterPosition(4).itemView);
        assertNotEquals(new gradient.GradientConfig(0, 0), text.getShadowColor());
        tap(colours.findViewById(R.id.tab_opacity));
        tap(laidOut(colourList).findViewHolderForAdapterPosition(1).itemView);
        int opacity = text.getOpacityValue();
        // Changing opacity with the slider must leave the chosen fill colour as it was.
        slide(colours.findViewById(R.id.seek_bar));
        assertNotEquals(opacity, text.getOpacityValue());
        assertEquals(fill, text.getFillColor());

        View patterns = textPage(editor, R.id.first_tab);
        RecyclerView patternList = patterns.findViewById(R.id.pattern_recycler_view);
        GalleryTestSupport.idleUntil(() -> patternList.getAdapter().getItemCount() > 2);
        tap(laidOut(patternList).findViewHolderForAdapterPosition(2).itemView);
        assertNotEquals(0, text.getPattern());

        View options = textPage(editor, R.id.fourth_tab);
        tap(options.findViewById(R.id.style_outline));
        tap(options.findViewById(R.id.flip));
        // The outline style sets style 1, and flip marks the sticker as flipped.
        assertEquals(1, text.getStyle());
        assertTrue(text.isFlipped());
    }
}
