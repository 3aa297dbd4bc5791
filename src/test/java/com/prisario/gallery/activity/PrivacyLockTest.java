/*
 * Covers the PIN lock and the private albums, each test on the sample gallery with storage
 * granted. The PIN, security answer, fingerprint and lock-always choices live in the AppSettings
 * singleton and wrong attempts in ErrorCountStore, so a screen built later in a test sees what an
 * earlier screen stored. Screens are driven through their keypad: typePin finds the window's
 * LockView and taps each digit key found by its exact shown text, idling the main looper after
 * every tap. hint reads back the LockView's first text. Private albums are checked through
 * ImageSetManager's buckets and by rescanning the gallery with galleryShows.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.lock.LockView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.AppSettings;
import app.gallery.util.ImageActions;
import auth.ErrorCountStore;
import resources.Ids;

@RunWith(RobolectricTestRunner.class)
public class PrivacyLockTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
    }

    @Test
    public void passwordIsAskedTwiceThenUnlocksTheLock() {
        // A first-time set-password screen takes the PIN and then its confirmation.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        typePin(set, "1234");
        typePin(set, "4321");
        // The mismatch is refused and the flow starts over, so the next two entries act as a new
        // first entry and confirmation.
        assertEquals("They do not match. Try again", hint(set));
        // Nothing is saved after a mismatch.
        assertFalse(ImageActions.hasPassword());
        typePin(set, "1234");
        typePin(set, "1234");
        assertEquals("1234", AppSettings.getInstance().getPinPassword());
        // The screen finishes once the two entries match.
        assertTrue(set.isFinishing());
        // A first password goes on to the security question.
        assertEquals(SetSecurityActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        // The stored PIN now opens a freshly built lock screen.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        typePin(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongPasswordsLockOutForThirtySeconds() {
        setPassword("1234");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        typePin(lock, "0000");
        // One wrong PIN leaves 4 attempts, so the fifth wrong PIN (1 here plus 4 below) brings the
        // lockout.
        assertEquals("Wrong password. 4 attempts left", hint(lock));
        for (int i = 0; i < 4; i++) {
            typePin(lock, "0000");
        }
        // The count lives in ErrorCountStore rather than in the screen, which is how the next lock
        // screen still knows it.
        assertEquals(5, ErrorCountStore.getInstance().getErrorCount());
        assertEquals("Too many wrong attempts. Try again in 30 s", hint(lock));
        // During the lockout even the right PIN leaves the screen open.
        typePin(lock, "1234");
        assertFalse(lock.isFinishing());

        // The lockout outlives the screen: a new lock screen still refuses the right PIN.
        LockActivity again = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertTrue(hint(again).startsWith("Too many wrong attempts"));
        typePin(again, "1234");
        assertFalse(again.isFinishing());
    }

    @Test
    public void passwordIsChangedAfterTheOldOneIsVerified() {
        setPassword("1234");
        // is_change puts the screen into change mode, where the old PIN is asked for first.
        Intent change = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class).putExtra("is_change", true);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, change).setup().get();
        typePin(set, "1111");
        // A wrong old PIN gets the same attempts-left message as the lock screen.
        assertEquals("Wrong password. 4 attempts left", hint(set));
        typePin(set, "1234");
        // Only after the old PIN matches does the screen ask for the new one, entered twice as at
        // first setup.
        assertEquals("Enter a new 4-digit PIN", hint(set));
        typePin(set, "5678");
        typePin(set, "5678");
        assertEquals("5678", AppSettings.getInstance().getPinPassword());
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetThroughTheSecurityQuestion() {
        setPassword("1234");
        // Without the check extra, the screen takes a new answer for the security question.
        SetSecurityActivity setup = Robolectric.buildActivity(SetSecurityActivity.class).setup().get();
        ((EditText) setup.findViewById(Ids.answer_edit)).setText("Rex");
        // click finds the OK button by its text anywhere in the window.
        GalleryTestSupport.click(setup.getWindow().getDecorView(), "OK");
        assertEquals("Rex", AppSettings.getInstance().getSecurityAnswer());
        assertTrue(setup.isFinishing());

        // The check extra puts the screen into question mode.
        SetSecurityActivity check = Robolectric.buildActivity(SetSecurityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetSecurityActivity.class).putExtra("check", true)).setup().get();
        // The question field shows the question stored in AppSettings.
        assertEquals(AppSettings.getInstance().getSecurityQuestion(),
                ((EditText) check.findViewById(Ids.question_edit)).getText().toString());
        ((EditText) check.findViewById(Ids.answer_edit)).setText("Max");
        GalleryTestSupport.click(check.getWindow().getDecorView(), "OK");
        // A wrong answer only shows a toast and leaves the screen open.
        assertEquals("That answer is not right", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(Ids.answer_edit)).setText("Rex");
        GalleryTestSupport.click(check.getWindow().getDecorView(), "OK");
        Intent reset = shadowOf(check).getNextStartedActivity();

        // Built from the intent started after the right answer, the set-password screen skips the
        // old PIN and asks for a new one.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, reset).setup().get();
        assertEquals("Enter a new 4-digit PIN", hint(set));
        typePin(set, "9999");
        typePin(set, "9999");
        assertEquals("9999", AppSettings.getInstance().getPinPassword());
    }

    @Test
    public void fingerprintUnlocksAndAMismatchIsShown() {
        setPassword("1234");
        // The device reports fingerprint hardware and one enrolled finger before the settings
        // screen is built.
        ShadowFingerprintManager fingerprints = enrolAFingerprint();
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // Clicking the check turns fingerprint unlock on in AppSettings.
        settings.findViewById(Ids.fingerprint_check).performClick();
        assertTrue(AppSettings.getInstance().isEnableFingerprint());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Idling lets the lock screen start its fingerprint session before the shadow reports
        // results to it.
        shadowOf(Looper.getMainLooper()).idle();
        // A failure leaves the screen open with a message; the success afterwards still unlocks.
        fingerprints.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fingerprint not recognised. Try again", hint(lock));
        assertFalse(lock.isFinishing());
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void fingerprintDoesNotUnlockDuringALockout() {
        setPassword("1234");
        ShadowFingerprintManager fingerprints = enrolAFingerprint();
        // Turns fingerprint unlock on directly in settings, without the settings screen.
        AppSettings.getInstance().setFingerprintEnabled(true);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Five wrong PINs, the count that brought the lockout in the earlier test.
        for (int i = 0; i < 5; i++) {
            typePin(lock, "0000");
        }
        // A lock screen built while the lockout lasts; idling runs anything it started.
        LockActivity again = Robolectric.buildActivity(LockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No fingerprint session runs while the lockout lasts, so a finger cannot unlock.
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
        assertFalse(again.isFinishing());
    }

    @Test
    public void returningToAPrivateAlbumAsksForTheLockAgain() {
        setPassword("1234");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlbumPrivacyActivity.class)
                .putExtra("group_entity", new GroupEntity(1, "Private"));
        // setup() takes the album screen through to resumed.
        ActivityController<AlbumPrivacyActivity> album = Robolectric.buildActivity(AlbumPrivacyActivity.class, open).setup();
        // Clears the intents from the first opening, so the check below sees only what the return
        // started.
        shadowOf(album.get()).clearNextStartedActivities();
        // Pause and stop send the album to the background.
        album.pause().stop();
        // Two seconds pass on the main looper's clock while the album is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Coming back runs restart, start and resume, as returning to the app does.
        album.restart().start().resume();
        assertEquals(LockActivity.class.getName(),
                shadowOf(album.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imagesMovedIntoAPrivateAlbumLeaveTheGalleryAndComeBack() throws Exception {
        setPassword("1234");
        // galleryImage waits until the gallery lists the file, then returns its entity.
        ImageEntity red = galleryImage("IMG_1.png");
        String publicPath = red.getPath();
        // MainActivity only serves as the caller that starts the move screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoveToPrivacyAlbumActivity.start(main, new ArrayList<>(Collections.singletonList(red)));
        // The move screen is built from the intent MainActivity just recorded.
        MoveToPrivacyAlbumActivity move = Robolectric.buildActivity(MoveToPrivacyAlbumActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for the album choices to load; New album then opens a naming dialog.
        GalleryTestSupport.idleUntil(() -> showsText(move, "New album"));
        GalleryTestSupport.click(move.getWindow().getDecorView(), "New album");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's text field, found by type, takes the new album's name.
        GalleryTestSupport.find(dialog.getWindow().getDecorView(), EditText.class).setText("Trip");
        GalleryTestSupport.click(dialog.getWindow().getDecorView(), "OK");
        assertTrue(move.isFinishing());
        // The public file is gone from disk and, after a rescan, from the gallery's list.
        assertFalse(new File(publicPath).exists());
        assertFalse(galleryShows(publicPath, false));

        // privateAlbum sets only the bucket name on the group.
        Intent open = new Intent(main, AlbumPrivacyActivity.class).putExtra("group_entity", privateAlbum("Trip"));
        AlbumPrivacyActivity album = Robolectric.buildActivity(AlbumPrivacyActivity.class, open).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = GalleryTestSupport.find(album.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class);
        GalleryTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // An exact 480 by 800 measure and layout gives the grid child views, which
        // findViewHolderForAdapterPosition needs to return a holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // One picture, after its date header row: the last row is the picture.
        androidx.recyclerview.widget.RecyclerView.Adapter<?> rows = grid.getAdapter();
        int pictures = 0;
        for (int i = 0; i < rows.getItemCount(); i++) {
            // Counts rows of the last row's view type: with a header and one picture, types
            // [header, picture] give 1.
            pictures += rows.getItemViewType(i) == rows.getItemViewType(rows.getItemCount() - 1) ? 1 : 0;
        }
        assertEquals(1, pictures);
        // A long press selects the picture, so the restore button acts on it.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        album.findViewById(app.resources.R.id.privacy_restore).performClick();
        // Waits for the file to reappear at its old public path.
        GalleryTestSupport.idleUntil(() -> new File(publicPath).exists());
        assertTrue(new File(publicPath).exists());
        // After a rescan the gallery lists the path again.
        assertTrue(galleryShows(publicPath, true));
    }

    @Test
    public void picturesPickedForAPrivateAlbumAreMovedAndItOpens() throws Exception {
        setPassword("1234");
        String bluePath = galleryImage("IMG_3.png").getPath();
        // key_album names the private album the pictures go into.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AddSelectPrivacyActivity.class).putExtra("key_album", "Holiday");
        AddSelectPrivacyActivity select = Robolectric.buildActivity(AddSelectPrivacyActivity.class, pick).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = GalleryTestSupport.find(select.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class);
        GalleryTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // The first picture (row 0 is its date header) is ticked; then select all takes the rest.
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View selectAll = select.findViewById(Ids.select_all);
        // Select-all must be visible once a picture is ticked.
        assertTrue(selectAll.isShown());
        selectAll.performClick();
        // Confirm moves the selected pictures into Holiday.
        select.findViewById(Ids.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(select.isFinishing());
        assertFalse(new File(bluePath).exists());
        assertFalse(galleryShows(bluePath, false));
        // After the move, the screen opens the private album.
        Intent opened = shadowOf(select).getNextStartedActivity();
        assertEquals(AlbumPrivacyActivity.class.getName(), opened.getComponent().getClassName());
        boolean kept = false;
        // kept becomes true for an image in Holiday whose original path is the blue picture's
        // public path and whose hidden file exists.
        for (ImageEntity image : imageset.ImageSetManager.getInstance().getImagesByBucket("Holiday")) {
            kept |= bluePath.equals(image.getOriginalPath()) && new File(image.getPath()).exists();
        }
        assertTrue(kept);
    }

    @Test
    public void aPhotoTickedOnTheAddPagesGoesIntoTheNamedAlbum() throws Exception {
        setPassword("1234");
        // Only makes sure the gallery has loaded SHOT_1.png; the photo actually ticked is whatever
        // row 1 holds.
        galleryImage("SHOT_1.png");
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddPrivacyActivity.class).putExtra("key_album", "Family");
        AddPrivacyActivity pick = Robolectric.buildActivity(AddPrivacyActivity.class, add).setup().get();
        // The photos page shows its grid once the photos are loaded.
        View pages = pick.findViewById(Ids.view_pager);
        // The pager's grid is created later, so the test first waits for it to exist, then for
        // rows beyond the header.
        GalleryTestSupport.idleUntil(() -> GalleryTestSupport.find(pages, androidx.recyclerview.widget.RecyclerView.class) != null);
        androidx.recyclerview.widget.RecyclerView grid = GalleryTestSupport.find(pages, androidx.recyclerview.widget.RecyclerView.class);
        GalleryTestSupport.idleUntil(() -> grid.getAdapter().getItemCount() > 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Row 0 is a date header; row 1 is the first photo: its check box ticks it.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(app.resources.ResourceIds2.imageCheckArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick.findViewById(Ids.confirm).performClick();
        // Waits until the Family bucket holds exactly one image.
        GalleryTestSupport.idleUntil(() -> imageset.ImageSetManager.getInstance().getImagesByBucket("Family").size() == 1);
        List<ImageEntity> family = imageset.ImageSetManager.getInstance().getImagesByBucket("Family");
        assertEquals(1, family.size());
        // The moved image remembers its public path, which must now be gone from disk and gallery.
        String publicPath = family.get(0).getOriginalPath();
        assertFalse(new File(publicPath).exists());
        assertFalse(galleryShows(publicPath, false));
    }

    @Test
    public void privateDetailsShowTheHiddenFile() throws Exception {
        setPassword("1234");
        ImageEntity green = galleryImage("IMG_2.png");
        // Moves directly through ImageSetManager instead of a screen; the call reports success as
        // a boolean.
        assertTrue(imageset.ImageSetManager.getInstance().moveToPrivacy(new ArrayList<>(Collections.singletonList(green)), "Secret"));
        // The entity in Secret carries the hidden path the details screen should show.
        ImageEntity hidden = imageset.ImageSetManager.getInstance().getImagesByBucket("Secret").get(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DetailPrivacyActivity.launchPrivacy(main, hidden);
        DetailPrivacyActivity detail = Robolectric.buildActivity(DetailPrivacyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Both the full hidden path and its file name must appear as exact, shown texts.
        assertTrue(showsText(detail, hidden.getPath()));
        assertTrue(showsText(detail, new File(hidden.getPath()).getName()));
    }

    @Test
    public void forgottenPasswordIsReachedFromTheLockedPrivateTab() throws Exception {
        setPassword("1234");
        // A security answer is saved before the main screen opens.
        SetSecurityActivity setup = Robolectric.buildActivity(SetSecurityActivity.class).setup().get();
        ((EditText) setup.findViewById(Ids.answer_edit)).setText("Rex");
        GalleryTestSupport.click(setup.getWindow().getDecorView(), "OK");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(app.resources.R.id.main_tabs);
        // Tab 3 is the private tab, locked while a PIN is set.
        tabs.selectTab(tabs.getTabAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(app.resources.R.id.main_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryTestSupport.clickPopupItem("Forgot password");
        // Forgot password starts the security screen with check set, the question mode used in the
        // reset test.
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(SetSecurityActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getBooleanExtra("check", false));
    }

    @Test
    public void albumsMenuPrivacyOpensThePrivateTabBehindTheLock() throws Exception {
        setPassword("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(app.resources.R.id.main_tabs);
        // The albums tab, whose More menu offers the private album.
        tabs.getTabAt(2).view.performClick();
        main.findViewById(app.resources.R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Private album");
        // The menu item switches to tab 3 rather than starting a new screen.
        assertEquals(3, tabs.getSelectedTabPosition());
        // The fourth child of main_pages is taken as the private page; a LockView inside it shows
        // the page is locked.
        View privateTab = ((ViewGroup) main.findViewById(app.resources.R.id.main_pages)).getChildAt(3);
        assertTrue(GalleryTestSupport.find(privateTab, LockView.class) != null);
    }

    @Test
    public void theUnlockedPrivateTabShowsItsAlbumsAndOpensItsLabelledSettings() throws Exception {
        setPassword("1234");
        // One picture is moved into Secret directly, so the unlocked tab has an album to list.
        assertTrue(imageset.ImageSetManager.getInstance().moveToPrivacy(
                new ArrayList<>(Collections.singletonList(galleryImage("IMG_2.png"))), "Secret"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(app.resources.R.id.main_tabs);
        tabs.selectTab(tabs.getTabAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        // The private tab's LockView sits in MainActivity's window, so typePin works on main.
        typePin(main, "1234");
        ViewGroup page = (ViewGroup) ((ViewGroup) main.findViewById(app.resources.R.id.main_pages)).getChildAt(3);
        // Waits until an exact, shown Secret label appears on the private page.
        GalleryTestSupport.idleUntil(() -> findExact(page, "Secret") != null);
        assertTrue(findExact(page, "Secret") != null);
        // The album's own file is no older version's hidden file to restore: the page's scan for
        // them, on the app's background pool, has run.
        java.util.concurrent.ThreadPoolExecutor background = (java.util.concurrent.ThreadPoolExecutor) executor.Executors.get();
        // Both conditions are needed: no task running and none queued, so a scan still waiting in
        // the queue is not missed.
        GalleryTestSupport.idleUntil(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
        assertEquals(View.GONE, page.findViewById(app.resources.R.id.group_action).getVisibility());

        main.findViewById(app.resources.R.id.main_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The entry is matched by the localised action_settings string.
        GalleryTestSupport.clickPopupItem(main.getString(app.resources.R.string.action_settings));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SecuritySettingActivity.class.getName(), open.getComponent().getClassName());
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class, open).setup().get();
        assertTrue(showsText(settings, "Change password"));
        // Clicking the option's label, found by text, turns lock-always on.
        GalleryTestSupport.click(settings.getWindow().getDecorView(), "Every time the private album is opened");
        assertTrue(AppSettings.getInstance().isLockAlways());
        // The check view reflects the setting through its selected state.
        assertTrue(settings.findViewById(Ids.lock_always_check).isSelected());
    }

    private static ImageEntity galleryImage(String name) throws InterruptedException {
        // Rescans so files written by the sample gallery or by the test are listed.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> findInGallery(name) != null);
        ImageEntity image = findInGallery(name);
        // If the wait ended without the file, this names it in the failure instead of a later null
        // pointer.
        if (image == null) {
            throw new AssertionError("no " + name + " in the gallery");
        }
        return image;
    }

    private static ImageEntity findInGallery(String name) {
        for (ImageEntity image : MediaDatabase.getInstance().getAllPhotos()) {
            // The leading slash makes IMG_1.png match only that file name, not a name that merely
            // ends in it such as XIMG_1.png.
            if (image.getPath().endsWith("/" + name)) {
                return image;
            }
        }
        return null;
    }

    /** Rescans the MediaStore as the gallery does and says whether the gallery shows the path. */
    private static boolean galleryShows(String path, boolean expected) throws InterruptedException {
        // Refreshes and waits for the expected state, but returns the actual one, so the caller's
        // assert fails if the wait ended without it.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.idleUntil(() -> galleryPaths().contains(path) == expected);
        return galleryPaths().contains(path);
    }

    private static List<String> galleryPaths() {
        List<String> paths = new ArrayList<>();
        for (ImageEntity image : MediaDatabase.getInstance().getAllPhotos()) {
            paths.add(image.getPath());
        }
        return paths;
    }

    private static GroupEntity privateAlbum(String name) {
        GroupEntity group = new GroupEntity();
        group.setBucketName(name);
        return group;
    }

    private static boolean showsText(Activity activity, String text) {
        // Looks for an exact, shown text anywhere in the activity's window.
        return findExact(activity.getWindow().getDecorView(), text) != null;
    }

    /** Sets the PIN through the set-password screen, as a first-time user does. */
    /** A device with a fingerprint sensor and one enrolled finger. */
    private static ShadowFingerprintManager enrolAFingerprint() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager must report the fingerprint feature as well as the manager reporting
        // hardware.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        return fingerprints;
    }

    private static void setPassword(String pin) {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        typePin(set, pin);
        // The second entry confirms the first; the assertion makes a test fail here if the PIN was
        // not stored.
        typePin(set, pin);
        assertEquals(pin, AppSettings.getInstance().getPinPassword());
    }

    /** Taps the PIN's digits on the screen's lock view keypad. */
    private static void typePin(Activity activity, String pin) {
        // Uses the LockView that find returns first in the window.
        LockView lock = GalleryTestSupport.find(activity.getWindow().getDecorView(), LockView.class);
        for (char digit : pin.toCharArray()) {
            // Each digit must be a shown key whose text is exactly that digit.
            tapExact(lock, String.valueOf(digit));
        }
    }

    private static void tapExact(View view, String text) {
        View key = findExact(view, text);
        // A missing key fails with its text instead of silently skipping a digit.
        if (key == null) {
            throw new AssertionError("no key " + text);
        }
        key.performClick();
        // Idling after each tap lets the lock view handle the key before the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findExact(View view, String text) {
        // Whole-text match through contentEquals, unlike findViewsWithText's contains match, and
        // only for shown views, so hidden copies of the text are passed over; the search is
        // depth-first in child order and the first hit wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findExact(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The lock view's hint line, the first text it shows. */
    private static String hint(Activity activity) {
        LockView lock = GalleryTestSupport.find(activity.getWindow().getDecorView(), LockView.class);
        // The text of whichever TextView find returns first inside the LockView.
        return GalleryTestSupport.find(lock, TextView.class).getText().toString();
    }
}
