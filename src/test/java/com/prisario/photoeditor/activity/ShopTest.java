/*
 * Drives the shop screen against a local resource server that GalleryTestSupport.serve fills with
 * config files and downloadable items. Each test serves what it needs, then opens ShopActivity on
 * one tab through openShop. It waits with row or a list lookup until the served items show, and
 * clicks download. Once the button reads Use, it checks the files on disk and the result Intent
 * the shop finishes with. useInShop runs the same steps from inside the photo editor and forwards
 * the shop's result, so the editor's sticker and text panels apply the used item.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.resources.R;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        // Every test needs the sample gallery and storage access before the shop reads or writes
        // files.
        GalleryTestSupport.grantStorage();
        // The server's config is newer than the bundled one and lists three sticker groups; the
        // second group's files are not on the server yet.
        GalleryTestSupport.serve("config/resource_version_editor_lib.txt", "7&1000");
        // Three groups: love_hearts with two files, party_hats with one and gold_stars with three;
        // the tests look up their rows by shown names such as Love Hearts.
        GalleryTestSupport.serve("config/resource_editor_lib.json", "{\"stickers\": ["
                + "{\"group_name\": \"love_hearts\", \"group_bg_url\": \"sticker/love_hearts/cover.png\","
                + " \"dataList\": [{\"url\": \"sticker/love_hearts/1.png\"}, {\"url\": \"sticker/love_hearts/2.png\"}]},"
                + "{\"group_name\": \"party_hats\", \"group_bg_url\": \"sticker/party_hats/cover.png\","
                + " \"dataList\": [{\"url\": \"sticker/party_hats/1.png\"}]},"
                + "{\"group_name\": \"gold_stars\", \"group_bg_url\": \"sticker/gold_stars/cover.png\","
                + " \"dataList\": [{\"url\": \"sticker/gold_stars/1.png\"}, {\"url\": \"sticker/gold_stars/2.png\"},"
                + " {\"url\": \"sticker/gold_stars/3.png\"}]}]}");
        // The files hold short text, which is enough for a download to produce them on disk.
        GalleryTestSupport.serve("sticker/love_hearts/1.png", "heart one");
        GalleryTestSupport.serve("sticker/love_hearts/2.png", "heart two");
        // All three gold_stars files are served; the sticker panel test expects exactly three.
        for (int i = 1; i <= 3; i++) {
            GalleryTestSupport.serve("sticker/gold_stars/" + i + ".png", "star");
        }
    }

    private static ActivityController<ShopActivity> openShop(int tab) {
        // key_tab picks the opening tab from the TAB_ constants, and key_source is always passed
        // as 0; setup() runs create, start and resume, so loading starts at once.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("key_tab", tab).putExtra("key_source", 0);
        return Robolectric.buildActivity(ShopActivity.class, intent).setup();
    }

    /** The row of the group with the given shown name, once the list shows it. */
    private static View row(Activity activity, String name) throws InterruptedException {
        // A one-slot array lets the polling lambda hand the found view out.
        View[] found = new View[1];
        GalleryTestSupport.idleUntil(() -> {
            ArrayList<View> views = new ArrayList<>();
            // Matches on shown text, so the row is only found once the list has bound the group.
            activity.getWindow().getDecorView().findViewsWithText(views, name, View.FIND_VIEWS_WITH_TEXT);
            // The row is the label's parent's parent; the shop_group_action and
            // shop_group_progress lookups in the tests depend on this depth.
            found[0] = views.isEmpty() ? null : (View) views.get(0).getParent().getParent();
            return found[0] != null;
        });
        // Fails with the group's name in the message when no row turned up.
        assertNotNull("the shop lists " + name, found[0]);
        return found[0];
    }

    @Test
    public void downloadsAGroupFromTheServersConfigAndMarksItDownloaded() throws Exception {
        ShopActivity activity = openShop(ShopActivity.TAB_STICKERS).get();
        View row = row(activity, "Love Hearts");
        // Waiting for Party Hats as well makes sure a later group from the server list is shown,
        // not just the first.
        row(activity, "Party Hats");
        Button action = row.findViewById(R.id.shop_group_action);
        DownloadProgressView progress = row.findViewById(R.id.shop_group_progress);
        assertEquals("Download", action.getText().toString());

        action.performClick();
        // While a download runs, the progress view is shown and the button is disabled, so a
        // second click cannot start it twice.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(action.isEnabled());

        // The label turns to Use once every file in the group is saved.
        GalleryTestSupport.idleUntil(() -> "Use".contentEquals(action.getText()));
        assertEquals("Use", action.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        File dir = new File(ShopActivity.groupDir(1, "love_hearts"));
        // Files ending in .part are left out; the two that remain match the two urls in
        // love_hearts' dataList.
        assertEquals(2, dir.listFiles((d, n) -> !n.endsWith(".part")).length);
    }

    @Test
    public void aFailedDownloadIsReportedAndCanBeRetried() throws Exception {
        ShopActivity activity = openShop(ShopActivity.TAB_STICKERS).get();
        View row = row(activity, "Party Hats");
        Button action = row.findViewById(R.id.shop_group_action);

        // party_hats/1.png is not served yet, so this download fails.
        action.performClick();
        GalleryTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed, please try again", ShadowToast.getTextOfLatestToast());
        // After a failure the button is enabled again and reads Download, so the user can retry.
        assertTrue(action.isEnabled());
        assertEquals("Download", action.getText().toString());

        // Serving the missing file now lets the same button's retry succeed.
        GalleryTestSupport.serve("sticker/party_hats/1.png", "hat");
        action.performClick();
        GalleryTestSupport.idleUntil(() -> "Use".contentEquals(action.getText()));
        assertEquals("Use", action.getText().toString());
    }

    @Test
    public void frameListShowsBundledAndDownloadedFramesAndTappingOneAppliesIt() throws Exception {
        File zip = new File(GalleryTestSupport.resourceServer(), "frame/gold_leaf.zip");
        zip.getParentFile().mkdirs();
        File png = GalleryTestSupport.samplePng("tmp/frame.png", 20, 20, Color.YELLOW);
        // The frame zip has one entry named frame, holding a 20 x 20 yellow PNG.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("frame"));
            out.write(java.nio.file.Files.readAllBytes(png.toPath()));
            out.closeEntry();
        }
        ShopActivity activity = openShop(ShopActivity.TAB_FRAMES).get();
        RecyclerView[] list = new RecyclerView[1];
        GalleryTestSupport.idleUntil(() -> {
            View tabs = activity.findViewById(R.id.view_pager);
            list[0] = tabs == null ? null : tabs.findViewById(R.id.recycler_view);
            // The frames list sits inside view_pager; the wait ends once three cells are bound,
            // not just once the list exists.
            return list[0] != null && list[0].getChildCount() == 3;
        });
        assertNotNull(list[0]);
        // Two bundled frames and one on the server in the first type.
        assertEquals(3, list[0].getAdapter().getItemCount());
        // A long press shows a frame large; a tap on it closes it again.
        list[0].getChildAt(0).performLongClick();
        GalleryTestSupport.idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.material.ui.FramePreviewFragment));
        // The preview is the most recently added fragment, so the last in the list.
        androidx.fragment.app.Fragment preview = activity.getSupportFragmentManager().getFragments().get(
                activity.getSupportFragmentManager().getFragments().size() - 1);
        assertTrue(preview instanceof app.material.ui.FramePreviewFragment);
        preview.getView().findViewById(R.id.preview_image).performClick();
        // Clicking the preview image removes the fragment, and this waits for that.
        GalleryTestSupport.idleUntil(() -> !activity.getSupportFragmentManager().getFragments().contains(preview));
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(preview));

        View downloadable = list[0].getChildAt(2);
        DownloadProgressView progress = downloadable.findViewById(R.id.download_progress);
        // The server frame is the third cell, and its progress view shows while it is not
        // downloaded.
        assertEquals(View.VISIBLE, progress.getVisibility());

        downloadable.performClick();
        // The wait ends on either condition, so the following assert tells a finished download
        // from one whose progress hid without a file.
        GalleryTestSupport.idleUntil(() -> progress.getVisibility() == View.GONE
                || new File(app.download.ServerUrls.frameUrl + "gold_leaf/frame").isFile());
        // frame/gold_leaf.zip unpacks to gold_leaf/frame under frameUrl: the zip's base name
        // becomes the folder and its entry name the file.
        assertTrue(new File(app.download.ServerUrls.frameUrl + "gold_leaf/frame").isFile());

        // Once downloaded, a click uses the frame: the shop finishes right away, with no wait.
        downloadable.performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        FrameBean.Frame frame = result.getParcelableExtra("key_use_frame");
        // The result carries the frame's server path exactly as served.
        assertEquals("frame/gold_leaf.zip", frame.getFrame());
    }

    /** Serves a font library listing Lobster and Pacifico, and their zips. */
    private static void serveFonts() throws Exception {
        File db = new File(GalleryTestSupport.resourceServer(), "config/font_lib.db");
        db.getParentFile().mkdirs();
        // Deleting any earlier file gives a fresh database, so CREATE TABLE does not hit an
        // existing table.
        db.delete();
        // Closing the database through try-with-resources writes it out completely before the shop
        // fetches it.
        try (android.database.sqlite.SQLiteDatabase out = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(db, null)) {
            out.execSQL("CREATE TABLE fonts (name TEXT, language TEXT, url TEXT, preview TEXT, sort INTEGER)");
            // The sort column orders Lobster (0) before Pacifico (1); url and preview point at
            // paths on the resource server.
            out.execSQL("INSERT INTO fonts VALUES ('Lobster', 'English', 'font/lobster.zip', 'font/lobster.png', 0)");
            out.execSQL("INSERT INTO fonts VALUES ('Pacifico', 'English', 'font/pacifico.zip', 'font/pacifico.png', 1)");
        }
        GalleryTestSupport.serve("config/font_lib_version.txt", "9&0");
        for (String name : new String[] {"Lobster", "Pacifico"}) {
            // The zip path is the lower-cased name under font/, such as font/lobster.zip, matching
            // the url column.
            File zip = new File(GalleryTestSupport.resourceServer(), "font/" + name.toLowerCase() + ".zip");
            zip.getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                // Each zip holds one entry named after the font with a .ttf suffix, such as
                // Lobster.ttf.
                out.putNextEntry(new ZipEntry(name + ".ttf"));
                out.write(new byte[64]);
                out.closeEntry();
            }
        }
    }

    @Test
    public void fontsTabListsTheServersFontsAndADownloadedOneIsUsableInTheTextEditor() throws Exception {
        serveFonts();
        ShopActivity activity = openShop(ShopActivity.TAB_FONTS).get();
        View row = row(activity, "Lobster");
        Button action = row.findViewById(R.id.shop_group_action);
        assertEquals("Download", action.getText().toString());
        action.performClick();
        GalleryTestSupport.idleUntil(() -> "Use".contentEquals(action.getText()));
        assertEquals("Use", action.getText().toString());
        // After the download the font manager can find the font by name, so editors outside the
        // shop can use it.
        assertNotNull(fonts.FontManager.getInstance().findFont("Lobster"));

        // A second click on Use finishes the shop with the font in key_use_font.
        action.performClick();
        assertTrue(activity.isFinishing());
        com.prisario.photoeditor.entity.FontEntity font = shadowOf(activity).getResultIntent().getParcelableExtra("key_use_font");
        assertEquals("Lobster", font.getName());
    }

    @Test
    public void templatesTabListsTheServersTemplatesAndADownloadedOneIsHandedBack() throws Exception {
        GalleryTestSupport.serve("config/template_new_version_editor_lib.txt", "5&0");
        // One template, with its zip and preview paths and a size of 300 x 400.
        GalleryTestSupport.serve("config/template_new_editor_lib.json", "{\"templates\": [{\"template\":"
                + " \"template/poster_one.zip\", \"preview\": \"template/poster_one.png\", \"width\": 300, \"height\": 400}]}");
        File zip = new File(GalleryTestSupport.resourceServer(), "template/poster_one.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip holds a single template.json whose content is an empty JSON object.
            out.putNextEntry(new ZipEntry("template.json"));
            out.write("{}".getBytes());
            out.closeEntry();
        }
        ShopActivity activity = openShop(ShopActivity.TAB_TEMPLATES).get();
        RecyclerView[] list = new RecyclerView[1];
        // Assigns inside the condition so the list is kept, and waits for exactly the one served
        // template cell.
        GalleryTestSupport.idleUntil(() -> (list[0] = activity.findViewById(R.id.template_recycler_view)) != null
                && list[0].getChildCount() == 1);
        View cell = list[0].getChildAt(0);
        DownloadProgressView progress = cell.findViewById(R.id.download_progress);
        // The progress view marks the cell as not yet downloaded.
        assertEquals(View.VISIBLE, progress.getVisibility());

        cell.performClick();
        // template/poster_one.zip unpacks to poster_one/template.json under templateUrl.
        File unzipped = new File(app.download.ServerUrls.templateUrl + "poster_one/template.json");
        GalleryTestSupport.idleUntil(unzipped::isFile);
        assertTrue(unzipped.isFile());

        // Once unpacked, a click on the first cell hands the template back; unlike frames,
        // finishing is awaited here.
        list[0].getChildAt(0).performClick();
        GalleryTestSupport.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        com.prisario.photoeditor.entity.TemplateBean.Template template =
                shadowOf(activity).getResultIntent().getParcelableExtra("key_use_template");
        // The result carries the template's zip path as listed in the served JSON.
        assertEquals("template/poster_one.zip", template.getTemplate());
    }

    /**
     * Opens the shop the editor started for a result, downloads and uses the named item, hands it
     * back and waits until the editor shows it applied.
     */
    private static void useInShop(Activity editor, String name, java.util.function.BooleanSupplier applied) throws Exception {
        // The shop must be the editor's latest start-for-result request, and the same Intent goes
        // to receiveResult so the result reaches the matching request.
        Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, open).setup().get();
        Button action = row(shop, name).findViewById(R.id.shop_group_action);
        action.performClick();
        // The first click downloads and the second uses, and only once the label reads Use.
        GalleryTestSupport.idleUntil(() -> "Use".contentEquals(action.getText()));
        action.performClick();
        assertTrue(shop.isFinishing());
        shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        // applied is polled because the editor applies the result through posted work.
        GalleryTestSupport.idleUntil(applied);
    }

    @Test
    public void aStickerGroupAndAFontUsedInTheShopAreAppliedByThePhotoEditorsPanels() throws Exception {
        serveFonts();
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        com.prisario.gallery.entity.ImageEntity photo = new com.prisario.gallery.entity.ImageEntity();
        photo.setPath(new File(GalleryTestSupport.storage(), "DCIM/Camera/IMG_1.png").getPath());
        // The editor is opened with mode 1 on the sample IMG_1.png.
        app.settings.EditorLauncher.openEditor(gallery, 1, new com.prisario.photoeditor.manager.params.EditorParams().setImageEntity(photo));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().visible().get();

        // The sticker pack panel's shop: the used group's page is shown, with its three stickers.
        GalleryTestSupport.tap(editor.getWindow().getDecorView(), R.id.editor_tool_sticker_packs);
        // The sticker pack panel's shop button starts the shop for a result.
        GalleryTestSupport.tap(editor.getWindow().getDecorView(), R.id.shop_button);
        useInShop(editor, "Gold Stars", () -> {
            androidx.viewpager2.widget.ViewPager2 pager = editor.findViewById(R.id.view_pager);
            // ViewPager2's first child is its internal RecyclerView, and the current page's holder
            // is found by the pager's current item.
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
            RecyclerView stickers = page == null ? null : page.itemView.findViewById(R.id.sticker_pack_list);
            // Three stickers matches the three files in the served gold_stars group.
            return stickers != null && stickers.getAdapter() != null && stickers.getAdapter().getItemCount() == 3;
        });
        androidx.viewpager2.widget.ViewPager2 groups = editor.findViewById(R.id.view_pager);
        RecyclerView pages = (RecyclerView) groups.getChildAt(0);
        RecyclerView.ViewHolder shown = pages.findViewHolderForAdapterPosition(groups.getCurrentItem());
        // The shown page holder must be a StickerPackDetailPanel, not some other page type.
        assertTrue(shown instanceof app.sticker.ui.StickerPackDetailPanel);
        assertEquals(3, ((RecyclerView) shown.itemView.findViewById(R.id.sticker_pack_list)).getAdapter().getItemCount());
        // Closing the sticker panel lets the text tool open next.
        GalleryTestSupport.tap(editor.getWindow().getDecorView(), R.id.close_button);

        // The text panel's font page: the used font goes on the text sticker.
        GalleryTestSupport.tap(editor.getWindow().getDecorView(), R.id.editor_tool_text);
        // The text tool opens an input dialog; the latest dialog is that one.
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.TextView) input.findViewById(R.id.dialog_edit_text)).setText("Hello");
        // Confirming with text creates the text sticker and opens the text panel that holds
        // font_recycler_view.
        input.findViewById(R.id.dialog_confirm).performClick();
        GalleryTestSupport.idleUntil(() -> editor.findViewById(R.id.font_recycler_view) != null);
        View fontList = editor.findViewById(R.id.font_recycler_view);
        ((View) fontList.getParent()).findViewById(R.id.shop_button).performClick();
        com.prisario.photoeditor.view.sticker.StickerView layer = editor.findViewById(R.id.editor_sticker_view);
        // The used font lands on the current text sticker; this polls until its font entity has
        // the name Pacifico.
        useInShop(editor, "Pacifico", () -> layer.getCurrentTextSticker().getFontEntity() != null
                && "Pacifico".equals(layer.getCurrentTextSticker().getFontEntity().getName()));
        assertEquals("Pacifico", layer.getCurrentTextSticker().getFontEntity().getName());
    }
}
