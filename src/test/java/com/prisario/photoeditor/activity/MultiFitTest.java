/*
 * Drives the multi-fit editor under Robolectric: setUp refreshes a seeded gallery listing, open()
 * launches the activity with MultiFitParams and waits for the first photo's preview, and each test
 * then works the panels by visible text or by view id. After each control, the test reads the
 * activity's private configure object by reflection to check what was stored: background type,
 * gradient, frame, filter value, scale, border and shadow. The last test saves and checks that one
 * square image is written per photo.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;

import java.io.File;
import java.io.FileOutputStream;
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

    /**
     * Unlike the freestyle setup, no file times are set here, so galleryPhotos takes the first
     * photos in whatever order the listing gives.
     */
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
        // The down and the up share one timestamp and one position, the bar's centre; for a bar
        // 400 px wide that is x = 200. With no move, the bar must set its value from where the
        // touch lands.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // This single-pointer overload takes action, x, y and meta state, here 0.
            MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static MultiFitConfigure configure(MultiFitActivity activity) throws Exception {
        // Looks the field up by name on MultiFitActivity itself, so renaming that field makes
        // getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field field = MultiFitActivity.class.getDeclaredField("configure");
        field.setAccessible(true);
        // Returns the activity's own object, so reads made after each action show its current
        // state.
        return (MultiFitConfigure) field.get(activity);
    }

    private static ArrayList<ImageEntity> galleryPhotos(int count) {
        ArrayList<ImageEntity> photos = new ArrayList<>();
        for (Object image : MediaDatabase.getInstance().getAllPhotos()) {
            // Takes the first count entries in listing order, and the assertion fails early if the
            // gallery holds fewer.
            if (photos.size() < count) {
                photos.add((ImageEntity) image);
            }
        }
        assertEquals(count, photos.size());
        return photos;
    }

    /** Opens the editor on the photos, as the gallery's multi-fit entry does, and waits for the preview. */
    private static MultiFitActivity open(ArrayList<ImageEntity> photos, File out) throws InterruptedException {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MultiFitActivity.class)
                .putExtra(EditorIntents.EXTRA_PARAMS, new MultiFitParams().setPhotos(photos).setOutputDir(out.getPath()));
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class, intent).setup().get();
        // multiFitView is read directly as a field. The editor only counts as open once a photo
        // and its preview both exist.
        GalleryTestSupport.idleUntil(() -> activity.multiFitView.getPhoto() != null && activity.multiFitView.getPhoto().getPreview() != null);
        return activity;
    }

    private static String page(MultiFitActivity activity) {
        // The page label reads "current/total", for example "1/3".
        return ((TextView) activity.findViewById(R.id.multifit_page_text)).getText().toString();
    }

    @Test
    public void makeAPictureOpensMultiFitWithThePickedPhotos() throws Exception {
        Intent next = GalleryTestSupport.makeAPicture("Multi-fit", 2);
        assertEquals(MultiFitActivity.class.getName(), next.getComponent().getClassName());
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class, next).setup().get();
        GalleryTestSupport.idleUntil(() -> activity.multiFitView.getPhoto() != null);
        assertEquals("1/2", page(activity));
    }

    @Test
    public void photosAreAddedAndRemovedInThePickerPanel() throws Exception {
        // A photo from elsewhere (not in the gallery), so every grid photo starts unpicked.
        File own = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "own.png");
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream stream = new FileOutputStream(own)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        ImageEntity image = new ImageEntity();
        image.setPath(own.getPath());
        ArrayList<ImageEntity> photos = new ArrayList<>();
        photos.add(image);
        MultiFitActivity activity = open(photos, new File(GalleryTestSupport.storage(), "Pictures/MultiFit"));
        View root = activity.getWindow().getDecorView();
        assertEquals("1/1", page(activity));

        GalleryTestSupport.click(root, activity.getString(R.string.multifit_menu_photos));
        RecyclerView grid = activity.findViewById(R.id.rv_photos);
        // Rows 1 and 2 are tapped once at least three rows are bound.
        GalleryTestSupport.idleUntil(() -> grid.getChildCount() > 2);
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        // The badge is updated after the click, so the test waits for it before asserting.
        GalleryTestSupport.idleUntil(() -> grid.getChildAt(1).findViewById(R.id.check_badge).getVisibility() == View.VISIBLE);
        // Three picks means the original photo plus the two tapped in the grid, and the page total
        // follows the selection.
        assertEquals(3, activity.getSelectedImages().size());
        assertEquals("1/3", page(activity));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.check_badge).getVisibility());

        // A second tap on a picked photo takes it out again.
        grid.getChildAt(1).performClick();
        // Tapping a picked row again must hide its badge and bring the total back to 2.
        GalleryTestSupport.idleUntil(() -> grid.getChildAt(1).findViewById(R.id.check_badge).getVisibility() == View.GONE);
        assertEquals(2, activity.getSelectedImages().size());
        assertEquals("1/2", page(activity));
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.check_badge).getVisibility());

        GalleryTestSupport.tap(root, R.id.btn_confirm);
        // Confirming closes the picker and shows the main menu again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multifit_menu).getVisibility());
    }

    @Test
    public void backgroundsFromColourListGradientShaderAPictureOfAGroupAndTheOwnBlurredImage() throws Exception {
        // The bundled config's "paper" background group, downloaded from the shop earlier.
        GalleryTestSupport.resourceServer();
        // Two blank 20×20 PNGs are placed in group directory 0 for "paper". Each is named by the
        // string form of the normalized hash of its URL, so the group holds two images before the
        // panel opens.
        for (String name : new String[]{"1.jpg", "2.jpg"}) {
            File file = new File(ShopActivity.groupDir(0, "paper"), String.valueOf(
                    app.download.DownloadHelper.normalizedHash(app.download.ServerUrls.baseUrl + "background/paper/" + name)));
            file.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        MultiFitActivity activity = open(galleryPhotos(2), new File(GalleryTestSupport.storage(), "Pictures/MultiFit"));
        View root = activity.getWindow().getDecorView();
        MultiFitConfigure configure = configure(activity);
        GalleryTestSupport.click(root, activity.getString(R.string.multifit_menu_edit));

        GalleryTestSupport.tap(root, R.id.color_item);
        RecyclerView colors = activity.findViewById(R.id.color_recycler);
        GalleryTestSupport.idleUntil(() -> colors.getChildCount() > 2);
        // Row 2 of the colour list must store an Integer other than white.
        colors.getChildAt(2).performClick();
        Object color = configure.getBgObject();
        assertTrue(color instanceof Integer);
        assertNotEquals(Color.WHITE, (int) (Integer) color);
        GalleryTestSupport.tap(root, R.id.confirm_button);

        GalleryTestSupport.tap(root, R.id.gradient_item);
        RecyclerView gradients = activity.findViewById(R.id.gradient_recycler);
        GalleryTestSupport.idleUntil(() -> gradients.getChildCount() > 1);
        gradients.getChildAt(1).performClick();
        assertNotNull(configure.getGradientColorEntity());
        GalleryTestSupport.tap(root, R.id.confirm_button);
        // The confirmed gradient is kept so it can be compared after the shader is abandoned.
        Object gradient = configure.getBgObject();

        // A shader tried and then left with back: the gradient comes back.
        GalleryTestSupport.tap(root, R.id.shader_item);
        RecyclerView shaders = activity.findViewById(R.id.shader_recycler);
        GalleryTestSupport.idleUntil(() -> shaders.getChildCount() > 1);
        shaders.getChildAt(1).performClick();
        assertTrue(configure.getBgObject() instanceof Shader);
        activity.onBackPressed();
        // Back from the shader panel must restore the stored object to one equal to the confirmed
        // gradient.
        assertEquals(gradient, configure.getBgObject());

        GalleryTestSupport.click(root, activity.getString(R.string.resource_title));
        // Row 1 of the group list and row 0 of its image list. Both lists are read through list(),
        // which waits for their rows.
        list(activity, R.id.group_recycler).getChildAt(1).performClick();
        list(activity, R.id.image_recycler).getChildAt(0).performClick();
        // The picked picture is loaded later, so the test waits until a Bitmap is stored.
        GalleryTestSupport.idleUntil(() -> configure.getBgObject() instanceof Bitmap);
        assertTrue(configure.getBgObject() instanceof Bitmap);
        GalleryTestSupport.tap(root, R.id.confirm_button);

        // Each photo over a blurred copy of itself, with the blur bar shown.
        GalleryTestSupport.click(root, activity.getString(R.string.blur_title));
        RecyclerView blurs = activity.findViewById(R.id.rv_blur_background);
        GalleryTestSupport.idleUntil(() -> blurs.getChildCount() > 1);
        blurs.getChildAt(1).performClick();
        // The blur row turns off the shared background and shows the blur bar, and both are waited
        // for together.
        GalleryTestSupport.idleUntil(() -> !configure.isSameBg() && activity.findViewById(R.id.sb_blur).getVisibility() == View.VISIBLE);
        assertFalse(configure.isSameBg());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sb_blur).getVisibility());
    }

    /** The first list with the id inside the open panel, once it shows at least two rows. */
    private static RecyclerView list(MultiFitActivity activity, int id) throws InterruptedException {
        // The search stays inside the panel container, so a view elsewhere with the same id is not
        // returned.
        View panel = activity.findViewById(R.id.multifit_panel_container);
        // A one-slot array lets the lambda hand back what it found, since it can only capture
        // effectively final variables.
        RecyclerView[] found = new RecyclerView[1];
        // The search is repeated on every retry because the panel's lists may be inflated or
        // rebound after the click.
        GalleryTestSupport.idleUntil(() -> (found[0] = panel.findViewById(id)) != null && found[0].getChildCount() > 1);
        assertNotNull(found[0]);
        return found[0];
    }

    @Test
    public void aFramePreviewedAndClosedIsUndoneAndADoneFrameIsKept() throws Exception {
        MultiFitActivity activity = open(galleryPhotos(1), new File(GalleryTestSupport.storage(), "Pictures/MultiFit"));
        View root = activity.getWindow().getDecorView();
        GalleryTestSupport.click(root, activity.getString(R.string.multifit_menu_frame));
        // The first cell is "no frame".
        list(activity, R.id.recycler_view).getChildAt(1).performClick();
        assertEquals("1", activity.multiFitView.getFrame().getFrame());
        activity.onBackPressed();
        // Back discards the preview and leaves no frame.
        assertEquals(null, activity.multiFitView.getFrame());

        GalleryTestSupport.click(root, activity.getString(R.string.multifit_menu_frame));
        list(activity, R.id.recycler_view).getChildAt(2).performClick();
        // Done must keep frame "2" and bring back the main menu.
        GalleryTestSupport.tap(root, R.id.done_button);
        assertEquals("2", activity.multiFitView.getFrame().getFrame());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multifit_menu).getVisibility());
    }

    @Test
    public void aFilterOfAGroupWithItsIntensityAndAGlitchReachTheConfigure() throws Exception {
        MultiFitActivity activity = open(galleryPhotos(1), new File(GalleryTestSupport.storage(), "Pictures/MultiFit"));
        View root = activity.getWindow().getDecorView();
        MultiFitConfigure configure = configure(activity);
        GalleryTestSupport.click(root, activity.getString(R.string.multifit_menu_filter));
        list(activity, R.id.filter_group_list).getChildAt(1).performClick();
        list(activity, R.id.filter_list).getChildAt(1).performClick();
        assertNotNull(configure.getFilter());
        View values = activity.findViewById(R.id.filter_value_layout);
        assertEquals(View.VISIBLE, values.getVisibility());
        // A newly picked filter starts at full value 100.
        assertEquals(100, configure.getFilter().getValue());
        // The first child of the value row is the bar. Tapping its middle must lower the value,
        // and the second child must show the same number as text.
        tapMiddle(((android.view.ViewGroup) values).getChildAt(0));
        assertTrue(configure.getFilter().getValue() < 100);
        assertEquals(String.valueOf(configure.getFilter().getValue()),
                ((TextView) ((android.view.ViewGroup) values).getChildAt(1)).getText().toString());
        GalleryTestSupport.tap(root, R.id.done_button);

        GalleryTestSupport.click(root, activity.getString(R.string.multifit_menu_glitch));
        // Row 1 of the glitch list must store a glitch filter.
        list(activity, R.id.filter_recycler).getChildAt(1).performClick();
        assertNotNull(configure.getGlitchFilter());
    }

    @Test
    public void scaleBorderAndShadowReachTheConfigureAndSaveWritesASquarePerPhoto() throws Exception {
        File out = new File(GalleryTestSupport.storage(), "Pictures/MultiFit");
        MultiFitActivity activity = open(galleryPhotos(3), out);
        View root = activity.getWindow().getDecorView();
        MultiFitConfigure configure = configure(activity);
        // The starting scale and shadow are recorded so each control's effect can be shown as a
        // change.
        float scale = configure.getScale();
        int shadow = configure.getShadowSize();

        GalleryTestSupport.click(root, activity.getString(R.string.multifit_menu_edit));
        GalleryTestSupport.click(root, activity.getString(R.string.menu_scale));
        // Each bar is tapped only once it has a width; before layout, its middle would be x = 0.
        GalleryTestSupport.idleUntil(() -> activity.findViewById(R.id.scale_seek_bar).getWidth() > 0);
        tapMiddle(activity.findViewById(R.id.scale_seek_bar));
        // The new scale must differ from the old by more than 0.01.
        assertNotEquals(scale, configure.getScale(), 0.01f);

        GalleryTestSupport.click(root, activity.getString(R.string.menu_border));
        CustomSeekBar border = activity.findViewById(R.id.border_seek_bar);
        GalleryTestSupport.idleUntil(() -> border.getWidth() > 0);
        tapMiddle(border);
        // The border bar's progress must be stored as the border width ratio, and it must be above
        // zero.
        assertEquals(border.getProgress(), configure.getBorderWidthRatio());
        assertTrue(configure.getBorderWidthRatio() > 0);

        GalleryTestSupport.click(root, activity.getString(R.string.menu_shadow));
        GalleryTestSupport.idleUntil(() -> activity.findViewById(R.id.shadow_size_seek_bar).getWidth() > 0);
        tapMiddle(activity.findViewById(R.id.shadow_size_seek_bar));
        assertNotEquals(shadow, configure.getShadowSize());
        activity.onBackPressed();

        GalleryTestSupport.click(root, activity.getString(R.string.multifit_save));
        GalleryTestSupport.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // One file per photo: three photos give three outputs, and the directory must hold nothing
        // else.
        File[] saved = out.listFiles();
        assertNotNull(saved);
        assertEquals(3, saved.length);
        for (File file : saved) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile returns no bitmap but fills outWidth and
            // outHeight, which is all the square check needs.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            assertTrue(bounds.outWidth > 0);
            assertEquals(bounds.outWidth, bounds.outHeight);
        }
    }
}
