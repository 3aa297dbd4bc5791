/*
 * Robolectric tests that drive the app's dialogs inside a SettingActivity started over the sample
 * gallery with storage access granted. Each test builds a dialog, shows it, and presses its
 * buttons by view id or by label. It then checks what the callbacks recorded, which toast
 * appeared, whether the dialog is still showing, and which values reached Config and AppSettings.
 * A dialog that is still showing after a confirm means the input was refused.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GalleryDialogsTest {

    private Activity activity;

    /**
     * Installs the sample media and grants access before the activity is built, so SettingActivity
     * starts with everything in place.
     */
    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        GalleryTestSupport.grantAllFilesAccess();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Dialog content lives in the dialog window's decor view, not the activity's, so every lookup
     * by id goes through here.
     */
    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Records what a name dialog hands back. */
    private static final class Names implements InputCallback {
        /**
         * Paths in the order they were confirmed. Because onPathConfirmed dismisses the dialog, an
         * empty list together with a showing dialog means nothing got through.
         */
        final List<String> confirmed = new ArrayList<>();

        @Override
        public void onEditTextReady(EditText editText) {
        }

        @Override
        public void onPathConfirmed(Dialog dialog, String path) {
            confirmed.add(path);
            dialog.dismiss();
        }
    }

    /**
     * Appends one character at a time rather than setting the whole string, so input filters and
     * watchers see typing. For example, "beach?" reaches the field as "beach" once the filter
     * drops the '?'.
     */
    private static void typeAndConfirm(Dialog dialog, int input, int ok, String text) {
        EditText field = root(dialog).findViewById(input);
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        GalleryTestSupport.tap(root(dialog), ok);
    }

    @Test
    public void confirmAndChoiceDialogsReportOnlyWhatWasChosen() {
        List<String> heard = new ArrayList<>();
        // Cancel must close the dialog without calling the listener, and OK must close it and call
        // the listener once. The final list of what was heard checks both.
        ConfirmDialog confirm = new ConfirmDialog(activity, "Delete", "Delete it?", v -> heard.add("confirm"));
        confirm.show();
        GalleryTestSupport.click(root(confirm), "Cancel");
        assertFalse(confirm.isShowing());
        confirm.show();
        GalleryTestSupport.click(root(confirm), "OK");
        assertFalse(confirm.isShowing());

        ConfirmOperationDialog operation = new ConfirmOperationDialog(activity, Collections.singletonList(new ImageEntity()), v -> heard.add("operation"));
        operation.show();
        GalleryTestSupport.tap(root(operation), ViewIds.dialog_cancel);
        assertFalse(operation.isShowing());
        operation.show();
        GalleryTestSupport.tap(root(operation), ViewIds.dialog_ok);

        // The return value of each action decides whether the dialog closes: false keeps it open
        // and true dismisses it.
        ChoiceDialog choice = new ChoiceDialog(activity, new ChoiceDialog.ChoiceListener() {
            @Override
            public boolean onFirstAction() {
                heard.add("first");
                return true;
            }

            @Override
            public boolean onSecondAction() {
                heard.add("second");
                return false;
            }
        });
        choice.show();
        GalleryTestSupport.tap(root(choice), ViewIds.choice_second_item);
        assertTrue(choice.isShowing());
        GalleryTestSupport.tap(root(choice), ViewIds.choice_first_item);
        assertFalse(choice.isShowing());
        // The order here shows that no Cancel reported anything and that the refused second action
        // was still heard.
        assertEquals(List.of("confirm", "operation", "second", "first"), heard);
    }

    @Test
    public void nameDialogsRefuseEmptyInvalidAndHiddenNames() {
        Names album = new Names();
        CreateGroupDialog create = new CreateGroupDialog(activity, album);
        create.show();
        // A whitespace-only name counts as empty. A name with '*' gets a toast quoting the
        // character, and a leading dot gets its own toast. None of them reaches the callback.
        typeAndConfirm(create, ViewIds.dialogEditText, ViewIds.dialogConfirm, "  ");
        assertEquals(activity.getString(R.string.please_input_group_name), ShadowToast.getTextOfLatestToast());
        typeAndConfirm(create, ViewIds.dialogEditText, ViewIds.dialogConfirm, "Trips*2024");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("*"));
        typeAndConfirm(create, ViewIds.dialogEditText, ViewIds.dialogConfirm, ".secret");
        assertEquals(activity.getString(StringIds.nameStartsWithDotMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        // A slash is accepted, so a nested path is reported unchanged.
        typeAndConfirm(create, ViewIds.dialogEditText, ViewIds.dialogConfirm, "Pictures/Trips");
        assertEquals(List.of("Pictures/Trips"), album.confirmed);

        // The plain name dialog drops typed characters a file name cannot hold.
        Names name = new Names();
        // The argument 2 is passed through as given.
        TextInputDialog input = new TextInputDialog(activity, 2, name);
        input.show();
        typeAndConfirm(input, ViewIds.dialogEditText, ViewIds.dialogConfirm, ".beach");
        assertTrue(input.isShowing());
        typeAndConfirm(input, ViewIds.dialogEditText, ViewIds.dialogConfirm, "beach?");
        assertEquals(List.of("beach"), name.confirmed);

        Names rename = new Names();
        RenameFileDialog renameDialog = new RenameFileDialog(activity, rename);
        renameDialog.show();
        typeAndConfirm(renameDialog, ViewIds.name_input, ViewIds.input_ok, ".beach");
        typeAndConfirm(renameDialog, ViewIds.name_input, ViewIds.input_ok, "   ");
        // Cancel after two refused inputs must leave nothing confirmed.
        GalleryTestSupport.tap(root(renameDialog), ViewIds.input_cancel);
        assertTrue(rename.confirmed.isEmpty());
        renameDialog.show();
        typeAndConfirm(renameDialog, ViewIds.name_input, ViewIds.input_ok, "Beach");
        // The rename dialog reports the album directory resolved by MediaUtils.getAlbumDir, not
        // the bare typed name.
        assertEquals(List.of(MediaUtils.getAlbumDir("Beach").getAbsolutePath()), rename.confirmed);
    }

    @Test
    public void pastingPastTheTextLimitKeepsFiveHundredWithOneToast() {
        Names text = new Names();
        TextInputDialog2 dialog = new TextInputDialog2(activity, false, text);
        dialog.show();
        EditText field = root(dialog).findViewById(ViewIds.dialogEditText);
        // Clears earlier toasts so the count covers only this paste.
        ShadowToast.reset();
        // A single 3000-character append must be cut to 500 with one toast, not one toast per
        // excess character.
        field.append("a".repeat(3000));
        assertEquals(500, field.getText().length());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pickerDialogsKeepOnlyTheConfirmedChoice() {
        // Sets a known starting value so a cancelled pick can be told apart from a confirmed one.
        Config.imageColumns = 4;
        GridColumnDialog columns = new GridColumnDialog(activity, 1);
        columns.show();
        GalleryTestSupport.tap(root(columns), ResourceIds2.columns_3_layout);
        GalleryTestSupport.tap(root(columns), ResourceIds2.dialog_cancel);
        assertEquals(4, Config.imageColumns);
        // A fresh dialog each time, so the cancelled choice cannot carry over.
        columns = new GridColumnDialog(activity, 1);
        columns.show();
        GalleryTestSupport.tap(root(columns), ResourceIds2.columns_3_layout);
        GalleryTestSupport.tap(root(columns), ResourceIds2.dialog_ok);
        assertEquals(3, Config.imageColumns);
        assertEquals(3, AppSettings.getInstance().getImageColumn());

        // The timeline grouping: month view shows five pictures a row.
        Config.dateViewType = Config.dateViewTypeFirst;
        ThemeModeDialog dates = new ThemeModeDialog(activity);
        dates.show();
        GalleryTestSupport.click(root(dates), "Month");
        GalleryTestSupport.click(root(dates), "Cancel");
        // Choosing "Month" and then "Cancel" leaves the grouping unchanged. Only "OK" stores the
        // second type and switches the grid to five columns.
        assertEquals(Config.dateViewTypeFirst, Config.dateViewType);
        dates = new ThemeModeDialog(activity);
        dates.show();
        GalleryTestSupport.click(root(dates), "Month");
        GalleryTestSupport.click(root(dates), "OK");
        assertEquals(Config.dateViewTypeSecond, AppSettings.getInstance().getDateViewType());
        assertEquals(5, Config.imageColumns);
    }
}
