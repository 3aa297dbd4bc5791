/*
 * Drives the settings screen through GalleryTestSupport's taps and clicks, then checks that each
 * choice reaches the stores the app reads (Config statics, AppSettings, ConfigManager,
 * ThemeManager) and shows again when a new screen instance opens. Each test starts from setUp and
 * a fresh SettingActivity from open(), and answers dialogs through dialogView(), which takes the
 * latest dialog. Several tests then open MainActivity, TrashActivity or album screens to see a
 * setting take effect, waiting on background media loads with idleUntil. Stored values can differ
 * from their defaults when a test starts, so tests record the starting state and compare against
 * its negation, or tap a switch only when it is not yet in the wanted state.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.privacy.PrivacyPolicyActivity;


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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.gallery.album2.MediaDataManager;
import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.player.ConfigManager;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ViewIds;
import theme.ThemeManager;

/**
 * Runs under Robolectric, so activities, dialogs, popups and the main looper are simulated in the
 * test's JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Runs before every test: writes the five sample photos and registers the media provider over
     * them, grants the runtime storage permissions, and sets the all-files app-op to allowed; the
     * storage test sets that app-op back to errored before it opens the screen.
     */
    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        GalleryTestSupport.grantAllFilesAccess();
    }

    /**
     * Each call builds a new instance through create, start and resume, so a second call shows
     * what the screen reads back from storage rather than what the first instance holds.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the decor view, not the content view, so that click and tap search the dialog's
     * whole tree, buttons included.
     */
    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * The id must belong to a TextView, or the cast throws.
     */
    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Twelve switches are each tapped once; the first eleven are also checked against their
     * stores, and the twelfth only for its flip and on reopening.
     */
    @Test
    public void switchRowsFlipTheirSettingAndKeepIt() {
        SettingActivity activity = open();
        View root = activity.getWindow().getDecorView();
        int[] switches = {ResourceIds2.show_hidden_switch, ResourceIds2.privacy_tab_switch, ResourceIds2.other_files_switch,
                ResourceIds2.continue_play_switch, ResourceIds2.overlay_switch, ResourceIds2.interval_switch,
                ResourceIds2.auto_rotate_switch, ResourceIds2.second_column_switch, ResourceIds2.group_switch,
                ResourceIds2.folder_first_switch, ResourceIds2.widget_switch, ResourceIds2.auto_update_switch};
        // Starting states are recorded because an earlier test may have left any switch on or off.
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            before[i] = root.findViewById(switches[i]).isSelected();
            // tap clears ViewUtils' last-click stamps first, so taps in quick succession are not
            // dropped as double clicks.
            GalleryTestSupport.tap(root, switches[i]);
            assertEquals(!before[i], root.findViewById(switches[i]).isSelected());
        }
        // Indices 0 to 2 live in Config statics, 3 to 5 in ConfigManager and 6 to 10 in
        // AppSettings, in the order of the switches array.
        assertEquals(!before[0], Config.showHidden);
        assertEquals(!before[1], Config.showPrivacyTab);
        assertEquals(!before[2], Config.includeOtherFiles);
        assertEquals(!before[3], ConfigManager.getInstance().isContinuePlay());
        assertEquals(!before[4], ConfigManager.getInstance().isOverlayEnabled());
        assertEquals(!before[5], ConfigManager.getInstance().isIntervalEnabled());
        assertEquals(!before[6], AppSettings.getInstance().isAutoRotate());
        assertEquals(!before[7], AppSettings.getInstance().isSecondColumnEnabled());
        assertEquals(!before[8], AppSettings.getInstance().isGroupEnabled());
        assertEquals(!before[9], AppSettings.getInstance().isFolderFirst());
        assertEquals(!before[10], AppSettings.getInstance().isWidgetEnabled());
        // The interval and second-column rows follow their switches.
        assertEquals(!before[5], activity.findViewById(ResourceIds2.interval_layout).getVisibility() == View.VISIBLE);
        assertEquals(!before[7], activity.findViewById(ResourceIds2.second_column_layout).getVisibility() == View.VISIBLE);

        // Opened again, the screen shows the kept values.
        View again = open().getWindow().getDecorView();
        // Every switch, the twelfth included, must show the flipped state on a new instance.
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!before[i], again.findViewById(switches[i]).isSelected());
        }
    }

    /**
     * Each row opens a dialog; the label clicked there must show on the row and be stored under
     * its code, for example Name and Ascending are both stored as 1.
     */
    @Test
    public void singleChoiceRowsStoreTheChosenValue() {
        SettingActivity activity = open();
        View root = activity.getWindow().getDecorView();

        GalleryTestSupport.tap(root, ResourceIds2.sort_field_layout);
        GalleryTestSupport.click(dialogView(), "Name");
        assertEquals("Name", text(activity, ResourceIds2.sort_field_text));
        assertEquals(1, AppSettings.getInstance().getSortField());

        GalleryTestSupport.tap(root, ResourceIds2.column_layout);
        GalleryTestSupport.click(dialogView(), "5");
        // The column count is held twice, in the Config static and in AppSettings, and both must
        // read 5.
        assertEquals(5, Config.imageColumns);
        assertEquals("5", text(activity, ResourceIds2.column_text));
        assertEquals(5, AppSettings.getInstance().getImageColumn());
        // The trash grid lays out by the chosen count.
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        // A new TrashActivity reads the stored count when it is built, so its grid has 5 spans.
        androidx.recyclerview.widget.RecyclerView grid = trash.findViewById(app.resources.R.id.trash_list);
        assertEquals(5, ((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        GalleryTestSupport.tap(root, ResourceIds2.sort_order_layout);
        GalleryTestSupport.click(dialogView(), "Ascending");
        assertEquals(1, AppSettings.getInstance().getSortOrder());
        assertEquals("Ascending", text(activity, ResourceIds2.sort_order_text));

        // The second grid's count row shows once its switch is on.
        if (!AppSettings.getInstance().isSecondColumnEnabled()) {
            // A tap flips the switch, so it is tapped only when off; its row must be visible
            // before it can be tapped.
            GalleryTestSupport.tap(root, ResourceIds2.second_column_switch);
        }
        GalleryTestSupport.tap(root, ResourceIds2.second_column_layout);
        GalleryTestSupport.click(dialogView(), "3");
        assertEquals(3, Config.secondColumnCount);
        assertEquals(3, AppSettings.getInstance().getSecondColumnCount());
        assertEquals("3", text(activity, ResourceIds2.second_column_text));

        // Choosing 60 days sets both Config.trashDays and AppSettings' trash time to 60.
        GalleryTestSupport.tap(root, ResourceIds2.delete_delay_layout);
        GalleryTestSupport.click(dialogView(), "60 days");
        assertEquals(60, Config.trashDays);
        assertEquals(60, AppSettings.getInstance().getTrashTime());
        assertEquals("60 days", text(activity, ResourceIds2.delete_delay_text));

        // Opened again, the screen shows what was chosen.
        SettingActivity again = open();
        // Only the sort field and delete delay rows are checked on the new instance.
        assertEquals("Name", text(again, ResourceIds2.sort_field_text));
        assertEquals("60 days", text(again, ResourceIds2.delete_delay_text));
    }

    /**
     * The app-op is set to errored before open(), because setUp allowed it and the screen reads
     * access when it opens.
     */
    @Test
    public void storageRowsFollowAllFilesAccessAndKeepTheSdLogoChoice() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(),
                android.app.AppOpsManager.MODE_ERRORED);
        SettingActivity activity = open();
        View root = activity.getWindow().getDecorView();
        // Without all-files access only the grant row shows.
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds2.manage_storage_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ResourceIds2.other_files_layout).getVisibility());
        // The grant switch starts the system all-files settings page for a result; the test reads
        // that request back from the shadow.
        GalleryTestSupport.tap(root, ResourceIds2.manage_storage_switch);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        // The user grants it in system settings and comes back: the file rows show.
        GalleryTestSupport.grantAllFilesAccess();
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(ResourceIds2.manage_storage_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds2.other_files_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds2.delete_delay_layout).getVisibility());

        // Starts from the current value, which may be left from an earlier test, and expects the
        // tap to flip it in Config, in AppSettings and on a new instance.
        boolean before = Config.showSdLogo;
        GalleryTestSupport.tap(root, ResourceIds2.sd_logo_switch);
        assertEquals(!before, Config.showSdLogo);
        assertEquals(!before, AppSettings.getInstance().isShowSdLogo());
        assertEquals(!before, open().findViewById(ResourceIds2.sd_logo_switch).isSelected());
    }

    /**
     * The dialogs here change nothing until confirmed: after Cancel the stored overlay mode reads
     * 0, and after the positive button it is 2, the index of the third item.
     */
    @Test
    public void playbackRowsKeepTheConfirmedChoiceOnly() {
        SettingActivity activity = open();
        View root = activity.getWindow().getDecorView();
        GalleryTestSupport.tap(root, ResourceIds2.overlay_layout);
        View dialog = dialogView();
        // Items are found by id with tap, not by shown text.
        GalleryTestSupport.tap(dialog, ViewIds.overlay_third_item);
        GalleryTestSupport.tap(dialog, ViewIds.dialog_button_negative);
        assertEquals(0, ConfigManager.getInstance().getOverlayMode());

        GalleryTestSupport.tap(root, ResourceIds2.overlay_layout);
        dialog = dialogView();
        GalleryTestSupport.tap(dialog, ViewIds.overlay_third_item);
        GalleryTestSupport.tap(dialog, ViewIds.dialog_button_positive);
        assertEquals(2, ConfigManager.getInstance().getOverlayMode());
        // The row shows the string resource at the same index 2 of VideoOverlayView.MODE_NAMES.
        assertEquals(activity.getString(com.prisario.gallery.module.video.play.view.VideoOverlayView.MODE_NAMES[2]),
                text(activity, ResourceIds2.overlay_text));

        GalleryTestSupport.tap(root, ResourceIds2.interval_layout);
        dialog = dialogView();
        GalleryTestSupport.tap(dialog, ViewIds.interval30Item);
        GalleryTestSupport.tap(dialog, ViewIds.dialogConfirm);
        // Confirming the 30 item stores 30 and the row shows it as plain text.
        assertEquals(30, ConfigManager.getInstance().getPlayInterval());
        assertEquals("30", text(activity, ResourceIds2.interval_text));
    }

    /**
     * Dark is stored as theme mode 2, the theme manager's current theme turns dark, and both this
     * screen and a new one show Dark.
     */
    @Test
    public void themeRowSwitchesToTheDarkTheme() {
        SettingActivity activity = open();
        GalleryTestSupport.tap(activity.getWindow().getDecorView(), ResourceIds2.theme_layout);
        View dialog = dialogView();
        GalleryTestSupport.tap(dialog, ViewIds.themeDarkItem);
        GalleryTestSupport.tap(dialog, ViewIds.dialogConfirm);
        assertEquals(2, AppSettings.getInstance().getThemeMode());
        assertTrue(ThemeManager.getInstance().getTheme().isDark());
        assertEquals("Dark", text(activity, ResourceIds2.theme_text));
        assertEquals("Dark", text(open(), ResourceIds2.theme_text));
        // From the next configuration change (a turn of the phone) the app's resources are in night mode.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // A copy of the current configuration is passed in as a configuration change; the mask
        // keeps only the night bits, so other uiMode bits such as the device type do not affect
        // the comparison.
        app.onConfigurationChanged(new android.content.res.Configuration(app.getResources().getConfiguration()));
        assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES,
                app.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK);
    }

    /**
     * Tab 2's page is the one whose menu holds Theme; the result is read back through a new
     * settings screen, which shows it was stored.
     */
    @Test
    public void albumsMenuThemeSwitchesTheThemeAsTheSettingsRowDoes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((com.google.android.material.tabs.TabLayout) main.findViewById(app.resources.R.id.main_tabs)).getTabAt(2).view.performClick();
        main.findViewById(app.resources.R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Theme");
        View dialog = dialogView();
        GalleryTestSupport.tap(dialog, ViewIds.themeDarkItem);
        GalleryTestSupport.tap(dialog, ViewIds.dialogConfirm);
        assertTrue(ThemeManager.getInstance().getTheme().isDark());
        assertEquals("Dark", text(open(), ResourceIds2.theme_text));
    }

    /**
     * The choice is checked in AppSettings and on a new instance, not on the screen that made it.
     */
    @Test
    public void languageRowSwitchesToEnglish() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        GalleryTestSupport.tap(controller.get().getWindow().getDecorView(), ResourceIds2.language_layout);
        GalleryTestSupport.click(dialogView(), "English");
        assertTrue(AppSettings.getInstance().isUseEnglish());
        assertEquals("English", text(open(), ResourceIds2.language_text));
    }

    @Test
    public void privacyPolicyRowOpensThePolicy() {
        SettingActivity activity = open();
        GalleryTestSupport.tap(activity.getWindow().getDecorView(), ResourceIds2.privacy_policy_layout);
        // The row starts the policy screen with an intent; building the policy activity from that
        // same intent gives it the extras the settings screen put there.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        // The screen shows the title and the policy's address that the app hands it, and its button.
        List<String> shown = new ArrayList<>();
        // Collects every TextView's text under the content view in layout order: the title, the
        // policy's address and the OK button, since a button is a TextView too.
        texts(policy.findViewById(android.R.id.content), shown);
        assertEquals(java.util.Arrays.asList(activity.getString(app.resources.StringRes.privacy_policy),
                "https://privacy.example/gallery/AppPrivacy.html", policy.getString(android.R.string.ok)), shown);
    }

    /**
     * Walks the tree depth first, visiting children in index order; views that are neither
     * TextView nor ViewGroup add nothing, and a TextView's own children are not visited.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showHiddenAndSlideOrderTakeEffectInTheGallery() throws Exception {
        // Show hidden must start off, because it is tapped on later and a tap flips it.
        if (Config.showHidden) {
            GalleryTestSupport.tap(open().getWindow().getDecorView(), ResourceIds2.show_hidden_switch);
        }
        // Taken in the reverse of their name order, so a slide show by name differs from one by date.
        String[] photos = {"DCIM/Camera/IMG_1.png", "DCIM/Camera/IMG_2.png", "DCIM/Camera/IMG_3.png",
                "Pictures/Screenshots/SHOT_1.png", "Pictures/Screenshots/SHOT_2.png"};
        for (int i = 0; i < photos.length; i++) {
            // The photo at index i is dated i days back, so IMG_1 is the newest and SHOT_2, at 4
            // times 86400000 ms, the oldest; ascending date order is then the reverse of name
            // order.
            new File(GalleryTestSupport.storage(), photos[i]).setLastModified(System.currentTimeMillis() - i * 86400000L);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A refresh after the new dates, so the media listing sorts by them.
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.awaitMediaLoad();
        // Child 2 of the pager holds the albums page; the reference stays valid while later steps
        // change what it shows.
        ViewGroup albums = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_pages)).getChildAt(2);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).view.performClick();
        GalleryTestSupport.idleUntil(() -> shows(albums, "Screenshots"));
        // Screenshots is hidden on the Hidden albums screen: the albums page drops it.
        main.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Hidden albums");
        ActivityController<ExcludeAlbumActivity> hidden =
                Robolectric.buildActivity(ExcludeAlbumActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ViewGroup rows = hidden.get().findViewById(android.R.id.content);
        GalleryTestSupport.idleUntil(() -> shows(rows, "Screenshots"));
        ArrayList<View> row = new ArrayList<>();
        rows.findViewsWithText(row, "Screenshots", View.FIND_VIEWS_WITH_TEXT);
        // The check box is found inside the list row that holds the Screenshots text, not by the
        // text itself.
        GalleryTestSupport.find(rows, RecyclerView.class).findContainingItemView(row.get(0)).findViewById(R.id.album_check).performClick();
        // Closing the hidden-albums screen is what the albums page reacts to; it then drops
        // Screenshots.
        hidden.pause().stop().destroy();
        GalleryTestSupport.idleUntil(() -> !shows(albums, "Screenshots"));
        // idleUntil gives up after 200 rounds without failing, so this assertion is what fails if
        // the album never goes away.
        assertFalse(shows(albums, "Screenshots"));

        // Show hidden files on, slide show by name ascending: the albums page lists it again.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        View root = settings.get().getWindow().getDecorView();
        GalleryTestSupport.tap(root, ResourceIds2.show_hidden_switch);
        GalleryTestSupport.tap(root, ResourceIds2.sort_field_layout);
        GalleryTestSupport.click(dialogView(), "Name");
        GalleryTestSupport.tap(root, ResourceIds2.sort_order_layout);
        GalleryTestSupport.click(dialogView(), "Ascending");
        // The settings screen is closed before waiting, as a user leaving it does.
        settings.pause().stop().destroy();
        GalleryTestSupport.idleUntil(() -> shows(albums, "Screenshots"));
        assertTrue(shows(albums, "Screenshots"));

        // The slide show from a photo moves on to the next name; back stops on it.
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(0).view.performClick();
        // The Photos page is child 0 of the pager.
        RecyclerView grid = GalleryTestSupport.find(((ViewGroup) main.findViewById(R.id.main_pages)).getChildAt(0), RecyclerView.class);
        GalleryTestSupport.idleUntil(() -> grid.getChildCount() > 5);
        // Child 0 is the date header, so child 1 is the first photo cell.
        grid.getChildAt(1).performClick();
        PreviewLayout preview = main.previewLayout;
        GalleryTestSupport.idleUntil(() -> preview.getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (ImageEntity e : preview.getEntityList()) {
            names.add(e.getName());
        }
        assertTrue(names.contains("SHOT_1.png"));
        // The expected next photo comes from the preview's names sorted case-insensitively,
        // wrapping at the end: if the current one is the last of five, (4 + 1) % 5 gives 0, the
        // first name.
        String first = preview.getEntityList().get(preview.getCurrentIndex()).getName();
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        String next = names.get((names.indexOf(first) + 1) % names.size());
        preview.findViewById(R.id.preview_more_tv).performClick();
        GalleryTestSupport.clickPopupItem("Slideshow");
        // Advances the simulated clock by one slide interval, Config.slideTime seconds, so the
        // slide show moves on once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Config.slideTime));
        // Back stops the slide show, so the current index stays on the photo it moved to.
        main.onBackPressed();
        assertEquals(next, preview.getEntityList().get(preview.getCurrentIndex()).getName());
    }

    @Test
    public void photoColumnsPrivacyTabAndTrashDaysTakeEffectOnTheirScreens() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        View root = settings.get().getWindow().getDecorView();
        // Three columns, the private tab off (tapped only when on, as a tap flips it) and 7 days
        // of trash, all set before the settings screen closes.
        GalleryTestSupport.tap(root, ResourceIds2.column_layout);
        GalleryTestSupport.click(dialogView(), "3");
        if (Config.showPrivacyTab) {
            GalleryTestSupport.tap(root, ResourceIds2.privacy_tab_switch);
        }
        GalleryTestSupport.tap(root, ResourceIds2.delete_delay_layout);
        GalleryTestSupport.click(dialogView(), "7 days");
        settings.pause().stop().destroy();

        // The photos tab lays out three a row and the private tab is gone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity reads the stored settings when it is built: three spans on the Photos
        // grid and the private tab, tab 3, gone.
        RecyclerView grid = GalleryTestSupport.find(((ViewGroup) main.findViewById(R.id.main_pages)).getChildAt(0), RecyclerView.class);
        assertEquals(3, ((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).view.getVisibility());
        // The trash tells how long it keeps items.
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        // The tip is the screens_trash_tip string formatted with the stored 7 days.
        assertEquals(trash.getString(R.string.screens_trash_tip, 7), ((TextView) trash.findViewById(R.id.trash_tip)).getText().toString());
    }

    @Test
    public void rotateAlbumGroupsFoldersFirstAndAllFilesTakeEffectOnTheMainScreen() throws Exception {
        // A folder album beside the built-in ones, and a photo in a hidden folder.
        GalleryTestSupport.samplePng("Pictures/Trips/TRIP_1.png", 20, 20, android.graphics.Color.MAGENTA);
        GalleryTestSupport.samplePng("Pictures/.Secret/SECRET_1.png", 20, 20, android.graphics.Color.GRAY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MediaDataManager.getInstance().refresh();
        GalleryTestSupport.awaitMediaLoad();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).view.performClick();
        ViewGroup albums = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_pages)).getChildAt(2);
        GalleryTestSupport.idleUntil(() -> shows(albums, "Trips"));
        assertFalse(shows(albums, ".Secret"));

        // Main screen menu -> Settings: rotate with the device, album groups off, folders first,
        // include all files; then back.
        main.findViewById(R.id.main_more).performClick();
        GalleryTestSupport.clickPopupItem("Settings");
        // Main is paused while settings is in front, and resumed after settings is destroyed, so
        // main meets the new settings on resume as after a real return.
        controller.pause();
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        View root = settings.get().getWindow().getDecorView();
        // The three switches that must end on are tapped only when off, and the group switch only
        // when on, because each tap flips the current state.
        for (int id : new int[]{ResourceIds2.auto_rotate_switch, ResourceIds2.folder_first_switch, ResourceIds2.other_files_switch}) {
            if (!root.findViewById(id).isSelected()) {
                GalleryTestSupport.tap(root, id);
            }
        }
        if (root.findViewById(ResourceIds2.group_switch).isSelected()) {
            GalleryTestSupport.tap(root, ResourceIds2.group_switch);
        }
        settings.pause().stop().destroy();
        controller.resume();

        // Auto-rotate on makes main request sensor-driven orientation.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        // The hidden folder's photo is listed, and the folder albums come before the built-in ones.
        GalleryTestSupport.idleUntil(() -> shows(albums, ".Secret"));
        List<String> names = new ArrayList<>();
        // The album groups come from the albums list's adapter, whose items carry bucket names.
        for (Object group : ((app.gallery.adapter.TrashGroupAdapter) GalleryTestSupport.find(albums, RecyclerView.class).getAdapter()).getGroups()) {
            names.add(((com.prisario.gallery.entity.GroupEntity) group).getBucketName());
        }
        assertTrue(names.contains(".Secret"));
        // The list's contents are the failure message, so a wrong order shows in the report.
        assertTrue(names.toString(), names.indexOf("Trips") < names.indexOf("All photos"));
        // An album opens as one plain grid: its three photos and no date header.
        ArrayList<View> row = new ArrayList<>();
        albums.findViewsWithText(row, "Camera", View.FIND_VIEWS_WITH_TEXT);
        GalleryTestSupport.find(albums, RecyclerView.class).findContainingItemView(row.get(0)).performClick();
        // Tapping the Camera row starts AlbumImageActivity; it is built from that started intent.
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = GalleryTestSupport.find(album.findViewById(android.R.id.content), RecyclerView.class);
        GalleryTestSupport.idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        // Three items equal the three camera photos, so with groups off the album grid holds no
        // date header.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /**
     * findViewsWithText also matches when the text is part of a view's text, so this is a
     * containment test, not an exact match.
     */
    private static boolean shows(ViewGroup root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
