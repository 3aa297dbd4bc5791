/*
 * Drives the gallery and editor screens under Robolectric to check the template list. setUp fills
 * the MediaStore with sample photos, serves a two-entry template catalogue and writes both
 * template archives: one under ServerUrls.templateUrl and one in the served resource folder. Each
 * test walks from a gallery or preview screen to the list. It uses listed to wait for both cells
 * and check which one shows a download mark, then taps the first cell and checks the resulting
 * shape. Robolectric only records started intents, so started reads each recorded intent and the
 * next activity is built by hand from it.
 */
package app.material.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.download.ServerUrls;
import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.ImageActions;
import app.resources.R;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

    /** A template archive holding its artwork, as the server hands it out. */
    private static void zipTemplate(File zip) throws Exception {
        // FileOutputStream fails when the parent folder is absent, so the folder is created first;
        // mkdirs returning false for a folder that already exists is ignored.
        zip.getParentFile().mkdirs();
        // Both archives get this same artwork, so only their catalogue entries tell them apart.
        File png = GalleryTestSupport.samplePng("tmp/artwork.png", 30, 40, Color.MAGENTA);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The archive holds a single entry named template that carries the PNG bytes
            // unchanged.
            out.putNextEntry(new ZipEntry("template"));
            out.write(java.nio.file.Files.readAllBytes(png.toPath()));
            out.closeEntry();
        }
    }

    /** The intent the opener last started for the screen type. */
    private static Intent started(Activity opener, Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so intents for other screens,
        // including ones started earlier, are consumed and skipped until one names the wanted
        // class. If the queue runs out first, assertNotNull fails the test.
        Intent intent = shadowOf(opener).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(opener).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        // refresh fills the database in the background, so setUp waits until at least five photos
        // are present before a test takes the first two.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> MediaDatabase.getInstance().getAllPhotos().size() >= 5);
        // Two templates on the server; the first was downloaded before and is on the device.
        GalleryTestSupport.serve("config/template_new_version_editor_lib.txt", "5&0");
        // The catalogue gives poster_a as 300 x 400 and poster_b as 400 x 300; the first test
        // relies on poster_a's 3:4 proportion.
        GalleryTestSupport.serve("config/template_new_editor_lib.json", "{\"templates\": ["
                + "{\"template\": \"template/poster_a.zip\", \"preview\": \"template/poster_a.png\", \"width\": 300, \"height\": 400},"
                + "{\"template\": \"template/poster_b.zip\", \"preview\": \"template/poster_b.png\", \"width\": 400, \"height\": 300}]}");
        // poster_a lies under ServerUrls.templateUrl, where the list finds it already present, so
        // its cell shows no progress view. poster_b exists only in the served folder, so its cell
        // keeps a visible one.
        zipTemplate(new File(ServerUrls.templateUrl + "poster_a.zip"));
        zipTemplate(new File(GalleryTestSupport.resourceServer(), "template/poster_b.zip"));
    }

    /** The list's two cells, once both show: the downloaded one without a progress mark. */
    private static RecyclerView listed(View root, int listId) throws InterruptedException {
        // A one-element array lets the lambda keep the view it finds, because a lambda can only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // Waits both for the view to exist and for exactly two cells to be laid out; the checks
        // below assume child 0 is poster_a.
        GalleryTestSupport.idleUntil(() -> (list[0] = root.findViewById(listId)) != null && list[0].getChildCount() == 2);
        DownloadProgressView downloaded = list[0].getChildAt(0).findViewById(R.id.download_progress);
        DownloadProgressView onServer = list[0].getChildAt(1).findViewById(R.id.download_progress);
        assertEquals(View.GONE, downloaded.getVisibility());
        assertEquals(View.VISIBLE, onServer.getVisibility());
        return list[0];
    }

    @Test
    public void templatesListedInTheEditorAndADownloadedOneTappedLaysItOverThePhotos() throws Exception {

        // Two gallery photos go to the template editor through the collage dialog.
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestSupport.grantStorage();
        // subList returns a view over the database's list, so it is copied into a list of its own
        // before going to the dialog.
        List<ImageEntity> photos = new ArrayList<>(MediaDatabase.getInstance().getAllPhotos().subList(0, 2));
        ImageActions.showCollageDialog(gallery, photos);
        GalleryTestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Template");
        TemplateActivity editor = Robolectric.buildActivity(TemplateActivity.class,
                started(gallery, TemplateActivity.class)).setup().get();
        TemplateViewGroup group = editor.findViewById(R.id.template_view_group);
        // Sizes exist only after a layout pass, so the test waits for a nonzero width. With two
        // photos and no template yet, the group is square.
        GalleryTestSupport.idleUntil(() -> group.getWidth() > 0);
        assertEquals(group.getWidth(), group.getHeight());

        // The editor's Templates button lists both.
        GalleryTestSupport.click(editor.getWindow().getDecorView(), "Templates");
        // Reading the shop intent also keeps it as the request that the result is paired with
        // below.
        Intent toShop = started(editor, ShopActivity.class);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop).setup().get();
        RecyclerView list = listed(shop.getWindow().getDecorView(), R.id.template_recycler_view);

        // Tapping the downloaded one hands it back; the editor takes its 3:4 shape over the photos.
        list.getChildAt(0).performClick();
        GalleryTestSupport.idleUntil(shop::isFinishing);
        assertTrue(shop.isFinishing());
        // Hand-built activities do not pass results to each other, so the shop's result code and
        // intent are delivered to the editor manually, together with the intent that started the
        // shop.
        shadowOf(editor).receiveResult(toShop, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        // Multiplying both sides avoids integer division. A width of 300, for example, is reached
        // only with a height of 400.
        GalleryTestSupport.idleUntil(() -> group.getHeight() * 3 == group.getWidth() * 4);
        assertEquals(group.getWidth() * 4 / 3, group.getHeight());
        // Laying the template over the photos keeps both photos in the group.
        assertEquals(2, group.getPhotos().size());
    }

    @Test
    public void posterToolOfThePhotoEditorCutsThePictureToATappedTemplate() throws Exception {
        PhotoEditorActivity editor = GalleryTestSupport.editFromPreview(
                GalleryTestSupport.previewFromGallery(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png")));

        GalleryTestSupport.click(editor.getWindow().getDecorView(), "Poster");
        View tool = editor.findViewById(R.id.fragment_container);
        // The Poster tool shows the same list inside the fragment container, so it goes through
        // the same two-cell checks.
        RecyclerView list = listed(tool, R.id.recycler_view);
        list.getChildAt(0).performClick();
        ImageView preview = tool.findViewById(R.id.poster_preview);
        Bitmap poster = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The 40 x 30 picture as wide as before, 3:4 like the template.
        assertEquals(40, poster.getWidth());
        // 40 * 4 / 3 is 53.3, which leaves 53 once the fraction is dropped.
        assertEquals(53, poster.getHeight());

        GalleryTestSupport.click(tool, "Apply");
        // Apply replaces the editor's current bitmap with the cut picture, so its height becomes
        // 53 as well.
        assertEquals(53, editor.getCurrentBitmap().getHeight());
    }
}
