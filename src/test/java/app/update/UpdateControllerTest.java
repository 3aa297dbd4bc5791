/*
 * Tests the app's in-app update handling against Play's FakeAppUpdateManager under Robolectric.
 * Setup installs the sample gallery, grants storage and ages the package so the main screen checks
 * for an update. It then reaches into the UpdateController singleton by reflection, swaps its
 * UpdateManager's store client for the fake, and registers that manager as the fake's
 * install-state listener. Each test plays store events on the fake (offer, accept, download, fail,
 * complete) and checks what the app shows in reply: a toast, the update dialog, the install screen
 * or the settings badge.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SettingActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.resources.ResourceIds2;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {

    private FakeAppUpdateManager play;
    private UpdateManager manager;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        // Installed three months ago, so the main screen asks Play for an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime =
                System.currentTimeMillis() - 90L * 24 * 3600 * 1000;
        // The age set above is 90 × 86,400,000 = 7,776,000,000 ms; the L keeps the product in
        // long, since it is past int's 2,147,483,647.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // Play's own fake manager stands in for the store, as the update manager would create it.
        play = new FakeAppUpdateManager(app);
        // The swap has to happen before any activity is built, or the first update check would
        // reach the real store client; a renamed field fails here with NoSuchFieldException.
        manager = (UpdateManager) field(UpdateController.class, "updateManager").get(UpdateController.getInstance());
        field(UpdateManager.class, "appUpdateManager").set(manager, play);
        // Without this the fake's state changes reach no listener, so the download and failure
        // toasts could not appear.
        play.registerListener(manager);
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, not inherited ones;
     * setAccessible opens private fields for get and set.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void anAvailableUpdateStartsPlaysFlowAndReportsDownloadAndError() throws Exception {
        play.setUpdateAvailable(42);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The confirmation dialog only shows once the app has started Play's update flow on the
        // fake.
        GalleryTestSupport.idleUntil(() -> play.isConfirmationDialogVisible());
        assertTrue(play.isConfirmationDialogVisible());

        play.userAcceptsUpdate();
        play.downloadStarts();
        GalleryTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Downloading the update…", ShadowToast.getTextOfLatestToast());

        // The wait is for this exact text, because the latest toast still reads the download
        // message until the failure state has been handled.
        play.downloadFails();
        GalleryTestSupport.idleUntil(() -> "Update failed, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Update failed, please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateDownloadedEarlierShowsTheUpdateDialogWhichInstallsIt() throws Exception {
        // Downloaded while the app was not listening, for example before a restart.
        play.unregisterListener(manager);
        play.setUpdateAvailable(42);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateInfo info = play.getAppUpdateInfo().getResult();
        play.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, other, 1);
        play.userAcceptsUpdate();
        play.downloadStarts();
        play.downloadCompletes();
        play.registerListener(manager);

        Robolectric.buildActivity(MainActivity.class).setup();
        GalleryTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(UpdateViewIds.titleText);
        assertEquals("New version", title.getText().toString());

        // Confirming the dialog asks the fake to complete the update, which the fake shows as its
        // install splash screen.
        dialog.findViewById(UpdateViewIds.confirmButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(play.isInstallSplashScreenVisible());
    }

    @Test
    public void theSettingsScreenMarksAnUpdateThatPlayOffersOnlyAsImmediate() throws Exception {
        // Offered with only the immediate type allowed; the badge appears only after the info
        // request returns, hence the wait.
        play.setUpdateAvailable(42, AppUpdateType.IMMEDIATE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View badge = settings.findViewById(ResourceIds2.update_badge);
        GalleryTestSupport.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
