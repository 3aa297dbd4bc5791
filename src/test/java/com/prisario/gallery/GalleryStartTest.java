/*
 * Robolectric tests of how the gallery starts and shows its pages, each over the sample gallery
 * that setup writes to storage. The welcome screen asks for the media permissions, waits for the
 * shared MediaDataManager load and then starts the main screen; a denial leads through a dialog to
 * the system's app settings and back. Other tests check that a launch over a running task closes
 * the welcome screen at once, and that the main screen's tabs switch pages and pick up a file
 * added after start. Waits go through GalleryTestSupport.idleUntil, which pumps the main looper.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import com.prisario.gallery.base.BaseActivity;
import app.resources.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryStartTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
    }

    @Test
    public void launchGoesFromWelcomeToMainListingTheSamplePhotos() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        GalleryTestSupport.allowPermissionRequest(welcome.get());
        // At targetSdk 34 the app asks for the media permissions, not the old storage ones.
        assertEquals(PackageManager.PERMISSION_GRANTED, RuntimeEnvironment.getApplication().checkSelfPermission("android.permission.READ_MEDIA_VIDEO"));
        // Staying denied shows that only the requested names were granted, not the older storage
        // ones.
        assertEquals(PackageManager.PERMISSION_DENIED, RuntimeEnvironment.getApplication().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE"));
        GalleryTestSupport.awaitMediaLoad();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        GalleryTestSupport.idleUntil(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // containsAll rather than equality, since the database singleton lives across tests and
        // may still list files such as IMG_4 that another test adds.
        assertTrue(paths().containsAll(java.util.List.of("IMG_1.png", "IMG_2.png", "IMG_3.png", "SHOT_1.png", "SHOT_2.png")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals("Photos", tabs.getTabAt(0).getText().toString());
        assertEquals(MediaDatabase.getInstance().getAllPhotos().size(), main.getItemCount());
    }

    @Test
    public void deniedPermissionOpensMainOnlyAfterItIsGrantedInSettings() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // The welcome screen's first for-result start is the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivityForResult().intent.getAction());
        String[] permissions = BaseActivity.getStoragePermissions();
        int[] denied = new int[permissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answers that request as a user pressing Deny would: every permission denied, under
        // request code 2000.
        welcome.onRequestPermissionsResult(2000, permissions, denied);
        GalleryTestSupport.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        GalleryTestSupport.click(prompt.getWindow().getDecorView(), welcome.getString(R.string.baseui_open_settings));
        Intent settings = shadowOf(welcome).getNextStartedActivityForResult().intent;
        // Skips earlier for-result starts queued ahead of the app-details settings intent.
        while (!android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(welcome).getNextStartedActivityForResult().intent;
        }
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Granted before the result is delivered, as when the user comes back from settings having
        // allowed access; settings sends back RESULT_CANCELED with no data.
        GalleryTestSupport.grantStorage();
        shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
        GalleryTestSupport.awaitMediaLoad();
        java.util.List<String> screens = new java.util.ArrayList<>();
        // Drains every started intent on each pass and keeps only explicit ones, so the assertion
        // below checks that the main screen started exactly once and no other explicit screen did.
        GalleryTestSupport.idleUntil(() -> {
            for (Intent i = shadowOf(welcome).getNextStartedActivity(); i != null; i = shadowOf(welcome).getNextStartedActivity()) {
                if (i.getComponent() != null) {
                    screens.add(i.getComponent().getClassName());
                }
            }
            return !screens.isEmpty();
        });
        assertEquals(java.util.List.of(MainActivity.class.getName()), screens);
    }

    @Test
    public void secondLaunchOverARunningAppEndsTheSplash() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class);
        // Set before setup, so the welcome screen already sees itself as not the task root while
        // it is being created.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void pagesSwitchAndFollowANewImage() throws Exception {
        GalleryTestSupport.grantStorage();
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.awaitMediaLoad();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        ViewGroup pages = main.findViewById(R.id.main_pages);
        GalleryTestSupport.idleUntil(() -> itemCount(pages) > 0);
        int photos = itemCount(pages);
        assertTrue(photos > 0);

        tabs.selectTab(tabs.getTabAt(1));
        // the Videos page has loaded: it shows its empty text
        GalleryTestSupport.idleUntil(() -> pages.getChildAt(1).findViewById(R.id.empty_view).getVisibility() == android.view.View.VISIBLE);
        // Zero here also shows that the Photos page's list is no longer visible, since itemCount
        // takes the first visible list under the pages.
        assertEquals(0, itemCount(pages));

        tabs.selectTab(tabs.getTabAt(0));
        int before = main.getItemCount();
        // Writes a new 40×30 magenta camera photo after start; the refresh must add exactly one
        // item to the main screen's count and grow the Photos list.
        GalleryTestSupport.samplePng("DCIM/Camera/IMG_4.png", 40, 30, Color.MAGENTA);
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> main.getItemCount() == before + 1 && itemCount(pages) > photos);
        assertTrue(paths().contains("IMG_4.png"));
        assertEquals(before + 1, main.getItemCount());
        assertTrue(itemCount(pages) > photos);
    }

    /**
     * File names only, so the checks hold whichever folder a file sits in; each item is cast to
     * ImageEntity.
     */
    private static java.util.List<String> paths() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object image : MediaDatabase.getInstance().getAllPhotos()) {
            names.add(new java.io.File(((com.prisario.gallery.entity.ImageEntity) image).getPath()).getName());
        }
        return names;
    }

    /**
     * Zero when no visible list is found or it has no adapter yet, so waits can poll this before
     * the page loads.
     */
    private static int itemCount(ViewGroup root) {
        RecyclerView list = GalleryTestSupport.find(root, RecyclerView.class);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
