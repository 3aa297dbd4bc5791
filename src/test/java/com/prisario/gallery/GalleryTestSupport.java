package com.prisario.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.prisario.gallery.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import mediastore.FolderMediaProvider;

import org.robolectric.RuntimeEnvironment;

import app.gallery.album2.MediaDataManager;

/** Sample media on the device's storage, the MediaStore stand-in over it, and waits for loads. */
public final class GalleryTestSupport {

    private GalleryTestSupport() {
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Writes a small PNG of the given size and colour under the storage root. */
    public static File samplePng(String relativePath, int width, int height, int color) throws IOException {
        File file = new File(storage(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Three camera photos and two screenshots, served by the MediaStore stand-in. */
    public static void installSampleGallery() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager knows the app's own uid, as on a device (storage checks look it up).
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        // One shared storage volume, as a phone has.
        if (Environment.getExternalStorageDirectory() == null || !Environment.getExternalStorageDirectory().getPath().contains("emulated")) {
            File volume = org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(volume.toPath());
        }
        samplePng("DCIM/Camera/IMG_1.png", 40, 30, Color.RED);
        samplePng("DCIM/Camera/IMG_2.png", 40, 30, Color.GREEN);
        samplePng("DCIM/Camera/IMG_3.png", 30, 40, Color.BLUE);
        samplePng("Pictures/Screenshots/SHOT_1.png", 20, 40, Color.YELLOW);
        samplePng("Pictures/Screenshots/SHOT_2.png", 20, 40, Color.CYAN);
        FolderMediaProvider.register(storage());
    }

    /**
     * Writes a stand-in video file under the storage root and tells Robolectric's MediaPlayer and
     * MediaMetadataRetriever how long it plays, as a decoder would read it from the file.
     */
    public static File sampleVideo(String relativePath, int durationMs) throws IOException {
        File file = new File(storage(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(file.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(durationMs, 0));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    private static File serverRoot;

    /**
     * The folder the resource-server stand-in serves, with every ServerUrls prefix pointed at it.
     * Started once per run: OnlineConfigs fixes its remote config paths when it first loads.
     */
    public static File resourceServer() throws IOException {
        if (serverRoot == null) {
            File root = java.nio.file.Files.createTempDirectory("resserver").toFile();
            String base = resserver.ResourceServer.start(root);
            app.download.ServerUrls.baseUrl = app.download.ServerUrls.cdnBaseUrl = app.download.ServerUrls.ossBaseUrl = base;
            app.download.ServerUrls.cdnBackupUrl = app.download.ServerUrls.ossBackupUrl = base;
            serverRoot = root;
        }
        return serverRoot;
    }

    /** Writes a text file at the path the resource server serves it under. */
    public static File serve(String path, String text) throws IOException {
        File file = new File(resourceServer(), path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return file;
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseActivity.getStoragePermissions());
    }

    /**
     * Answers the permission request that the activity started as a user pressing Allow: grants
     * the permissions that it asks for and hands the result back to it.
     */
    public static void allowPermissionRequest(android.app.Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        while (request != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction())) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (request == null) {
            throw new AssertionError("no permission request was started");
        }
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // The request's screen is done with: what starts next is the activity's own answer.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, names, new int[names.length]);
    }

    /** The all-files access a user grants in system settings (API 30 and up). */
    public static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** Runs the main looper and lets background loads finish, until the condition holds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the current media load to finish. */
    public static void awaitMediaLoad() throws InterruptedException {
        idleUntil(() -> MediaDataManager.getInstance().isLoaded());
    }

    /**
     * The main screen once this test's media load ran and its Photos page shows the photos the
     * gallery holds, each under its date (the loader is process-wide and may hold an earlier
     * test's listing).
     */
    public static com.prisario.gallery.activity.MainActivity startMain() throws InterruptedException {
        com.prisario.gallery.activity.MainActivity main = org.robolectric.Robolectric.buildActivity(com.prisario.gallery.activity.MainActivity.class).setup().get();
        java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean();
        MediaDataManager.getInstance().refresh(() -> loaded.set(true));
        idleUntil(() -> loaded.get() && photosShown(main));
        return main;
    }

    private static boolean photosShown(com.prisario.gallery.activity.MainActivity main) {
        android.view.ViewGroup pages = main.findViewById(app.resources.R.id.main_pages);
        androidx.recyclerview.widget.RecyclerView grid = find(pages.getChildAt(0), androidx.recyclerview.widget.RecyclerView.class);
        if (grid == null || !(grid.getAdapter() instanceof app.gallery.adapter.ImageGroupSelectAdapter)) {
            return false;
        }
        return datedPaths(((app.gallery.adapter.ImageGroupSelectAdapter) grid.getAdapter()).getAllImages())
                .equals(datedPaths(app.gallery.album2.MediaDatabase.getInstance().getPhotos()));
    }

    /** Each photo's path with the date it is shown under. */
    private static java.util.Set<String> datedPaths(java.util.List<?> images) {
        java.util.Set<String> paths = new java.util.HashSet<>();
        for (Object item : images) {
            com.prisario.gallery.entity.ImageEntity image = (com.prisario.gallery.entity.ImageEntity) item;
            paths.add(image.getPath() + " " + image.getTimestamp());
        }
        return paths;
    }

    /** The first shown view of the given type in the tree. */
    public static <T> T find(android.view.View view, Class<T> type) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the media file as a user does: the main screen's Photos grid (Videos for an .mp4), a
     * tap on the first cell, then a swipe to this file in the full-screen preview.
     */
    public static com.prisario.gallery.module.preview.PreviewLayout previewFromGallery(File media) throws InterruptedException {
        grantAllFilesAccess();
        com.prisario.gallery.activity.MainActivity main = opened(org.robolectric.Robolectric.buildActivity(com.prisario.gallery.activity.MainActivity.class).setup()).get();
        // The storage permissions asked for depend on the target SDK the first screen reads.
        grantStorage();
        if (media.getName().endsWith(".mp4")) {
            click(main.findViewById(app.resources.R.id.main_tabs), "Videos");
        }
        MediaDataManager.getInstance().refresh();
        idleUntil(() -> app.gallery.album2.MediaDatabase.getInstance().getImageByPath(media.getPath()) != null);
        androidx.recyclerview.widget.RecyclerView[] grid = new androidx.recyclerview.widget.RecyclerView[1];
        idleUntil(() -> (grid[0] = find(main.findViewById(app.resources.R.id.main_pages), androidx.recyclerview.widget.RecyclerView.class)) != null
                && grid[0].getChildCount() > 1);
        grid[0].getChildAt(1).performClick(); // position 0 is the date header
        com.prisario.gallery.module.preview.PreviewLayout preview = main.previewLayout;
        idleUntil(() -> preview.getVisibility() == android.view.View.VISIBLE);
        int index = 0;
        while (index < preview.getEntityList().size() && !media.getPath().equals(preview.getEntityList().get(index).getPath())) {
            index++;
        }
        if (index == preview.getEntityList().size()) {
            throw new AssertionError("the preview does not hold " + media);
        }
        ((androidx.viewpager2.widget.ViewPager2) preview.findViewById(res.R.id.preview_viewpager)).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    /** Taps the preview's Edit button and starts the photo editor it asks for. */
    public static com.prisario.photoeditor.activity.PhotoEditorActivity editFromPreview(com.prisario.gallery.module.preview.PreviewLayout preview) {
        if (preview.findViewById(res.R.id.preview_edit_image_tv).getVisibility() != android.view.View.VISIBLE) {
            throw new AssertionError("the preview hides Edit");
        }
        tap(preview, res.R.id.preview_edit_image_tv);
        android.app.Activity main = (android.app.Activity) preview.getContext();
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !com.prisario.photoeditor.activity.PhotoEditorActivity.class.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("Edit started no photo editor");
        }
        return opened(org.robolectric.Robolectric.buildActivity(com.prisario.photoeditor.activity.PhotoEditorActivity.class, next).setup().visible()).get();
    }

    /** The screens that previewFromGallery and editFromPreview started and closeScreens has not closed. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> openScreens = new java.util.ArrayList<>();

    private static <T extends org.robolectric.android.controller.ActivityController<?>> T opened(T screen) {
        openScreens.add(screen);
        return screen;
    }

    /**
     * Closes the screens that previewFromGallery and editFromPreview started, as a user leaving
     * them does. A screen left open keeps its pages on the event bus, which outlives the test, and
     * each later media load reloads them all.
     */
    public static void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> screen : openScreens) {
            screen.pause().stop().destroy();
        }
        openScreens.clear();
    }

    /**
     * Makes a picture as a user does: the Photos grid's menu, Collage, the choice in the Make a
     * picture dialog, then the first photos in the picker and Next; returns what Next starts.
     */
    public static android.content.Intent makeAPicture(String choice, int photos) throws InterruptedException {
        com.prisario.gallery.activity.MainActivity main = org.robolectric.Robolectric.buildActivity(com.prisario.gallery.activity.MainActivity.class).setup().get();
        grantStorage();
        main.findViewById(app.resources.R.id.main_more).performClick();
        clickPopupItem("Collage");
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
        com.prisario.gallery.activity.CollageSelectActivity picker = org.robolectric.Robolectric.buildActivity(
                com.prisario.gallery.activity.CollageSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = find(picker.findViewById(app.resources.R.id.view_pager), androidx.recyclerview.widget.RecyclerView.class);
        idleUntil(() -> grid.getChildCount() >= photos);
        for (int i = 0; i < photos; i++) {
            grid.getChildAt(i).performClick();
        }
        click(picker.getWindow().getDecorView(), "Next");
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Taps the row that shows the text in the popup menu that opened last. */
    public static void clickPopupItem(String text) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no popup menu is open");
        }
        click(popup.getContentView(), text);
    }

    /**
     * Taps the view with that id as a user would, a while after the last tap. The fast-click
     * guards of ViewUtils keep their last stamps in statics, which outlive a test while the clock
     * restarts with the next one, so the stamps are cleared first.
     */
    public static void tap(android.view.View root, int id) {
        try {
            for (String stamp : new String[]{"lastClickTime", "lastDoubleClickTime"}) {
                java.lang.reflect.Field last = app.gallery.util.ViewUtils.class.getDeclaredField(stamp);
                last.setAccessible(true);
                last.setLong(null, 0L);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        android.view.View view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view with id " + root.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that shows the text, as a user would. */
    public static void click(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches parts of texts too: a button shows exactly its label.
        found.removeIf(v -> !(v instanceof android.widget.TextView) || !text.contentEquals(((android.widget.TextView) v).getText()));
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        // A tap lands on the nearest clickable view holding the text, such as a list row.
        android.view.View target = found.get(0);
        while (!target.isClickable() && target.getParent() instanceof android.view.View) {
            target = (android.view.View) target.getParent();
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callback of the list's drag helper, which the helper calls as a dragged row passes another. */
    public static androidx.recyclerview.widget.ItemTouchHelper.Callback dragCallback(androidx.recyclerview.widget.RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                java.lang.reflect.Field field = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (androidx.recyclerview.widget.ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("the list has no drag helper");
    }
}
