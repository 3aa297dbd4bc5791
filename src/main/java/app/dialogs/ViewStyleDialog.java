/*
 * Lets the user choose how private folders are sorted, one of four sort types plus ascending or
 * descending, and saves the choice to AppSettings on confirm. createView reads the stored type and
 * reverse flag into viewMode and flagEnabled. Row taps change those fields and redraw through
 * refreshSelection. Confirm writes only what differs and posts a single RefreshEvent if anything
 * changed; cancel closes without saving.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseDialog;

import event.EventDispatcher;
import event.RefreshEvent;

import app.gallery.util.AppSettings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import theme.ThemeManager;

public class ViewStyleDialog extends BaseDialog implements View.OnClickListener {
    private ImageView modeOneView;
    private ImageView modeTwoView;
    private ImageView modeThreeView;
    private ImageView modeFourView;
    private ImageView onToggleView;
    private ImageView offToggleView;
    /**
     * The descending row, kept as a field so refreshSelection can enable or dim it together with
     * the ascending row.
     */
    private View trueOptionView;
    private View falseOptionView;
    /**
     * Folder sort type 1 to 4; type 4 greys out and disables the order rows, though a previously
     * chosen flagEnabled is kept and still saved.
     */
    private int viewMode;
    /**
     * True for descending; it checks the descending row and is compared with the stored reverse
     * flag on confirm.
     */
    private boolean flagEnabled;

    public ViewStyleDialog(Context context) {
        super(context);
    }

    private void refreshSelection() {
        modeThreeView.setSelected(false);
        modeOneView.setSelected(false);
        modeTwoView.setSelected(false);
        modeFourView.setSelected(false);
        // The ascending check is the inverse of flagEnabled, so exactly one order row is always
        // checked.
        onToggleView.setSelected(!flagEnabled);
        offToggleView.setSelected(flagEnabled);
        switch (viewMode) {
            case 1:
                modeOneView.setSelected(true);
                break;
            case 2:
                modeTwoView.setSelected(true);
                break;
            case 3:
                modeThreeView.setSelected(true);
                break;
            case 4:
                modeFourView.setSelected(true);
                break;
        }
        // The sort order options are disabled for mode 4
        boolean enabled = viewMode != 4;
        falseOptionView.setEnabled(enabled);
        // Disabled rows stay visible at 30% opacity and stop taking clicks, so the order cannot
        // change while type 4 is picked.
        falseOptionView.setAlpha(enabled ? 1.0f : 0.3f);
        trueOptionView.setEnabled(enabled);
        trueOptionView.setAlpha(enabled ? 1.0f : 0.3f);
    }

    @Override
    protected Drawable createBackground() {
        return TextTabPanel.createDialogBackground(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
    }

    @Override
    protected int getStyle() {
        return TextTabPanel.getDialogStyle();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected View createView() {
        View layout = LayoutInflater.from(context).inflate(LayoutRes.dialogFolderSort, null);
        // Loaded here rather than in the constructor, so the stored values are read when the view
        // is built.
        viewMode = AppSettings.getInstance().getPrivateFolderSortType();
        flagEnabled = AppSettings.getInstance().isPrivacyFolderSortReverse();
        layout.findViewById(ViewIds.folderSortThree).setOnClickListener(this);
        layout.findViewById(ViewIds.sortOptionOne).setOnClickListener(this);
        layout.findViewById(ViewIds.folderSortTwo).setOnClickListener(this);
        layout.findViewById(ViewIds.folderSortFour).setOnClickListener(this);
        falseOptionView = layout.findViewById(ViewIds.sortAscending);
        falseOptionView.setOnClickListener(this);
        trueOptionView = layout.findViewById(ViewIds.sortDescending);
        trueOptionView.setOnClickListener(this);
        layout.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
        layout.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
        modeThreeView = (ImageView) layout.findViewById(ViewIds.folderSortThreeCheck);
        modeOneView = (ImageView) layout.findViewById(ViewIds.sortOptionOneCheck);
        modeTwoView = (ImageView) layout.findViewById(ViewIds.folderSortTwoCheck);
        modeFourView = (ImageView) layout.findViewById(ViewIds.folderSortFourCheck);
        onToggleView = (ImageView) layout.findViewById(ViewIds.sortAscendingCheck);
        offToggleView = (ImageView) layout.findViewById(ViewIds.sortDescendingCheck);
        // Runs after every check view is found, since refreshSelection touches all of them.
        refreshSelection();
        return layout;
    }

    @Override
    public void onClick(View v) {
        boolean needRefresh = false;
        if (v.getId() == ViewIds.folderSortThree) {
            viewMode = 3;
        } else if (v.getId() == ViewIds.sortOptionOne) {
            viewMode = 1;
        } else if (v.getId() == ViewIds.folderSortTwo) {
            viewMode = 2;
        } else if (v.getId() == ViewIds.folderSortFour) {
            viewMode = 4;
        } else if (v.getId() == ViewIds.sortAscending) {
            flagEnabled = false;
        } else if (v.getId() == ViewIds.sortDescending) {
            flagEnabled = true;
        } else if (v.getId() == ViewIds.dialogConfirm) {
            if (viewMode != AppSettings.getInstance().getPrivateFolderSortType()) {
                AppSettings.getInstance().setPrivateFolderSortType(viewMode);
                needRefresh = true;
            }
            // The reverse setting only has a toggle, so it is flipped just when it differs; for
            // example, stored ascending with flagEnabled true flips it once to descending.
            if (flagEnabled != AppSettings.getInstance().isPrivacyFolderSortReverse()) {
                AppSettings.getInstance().togglePrivacyFolderSortReverse();
                needRefresh = true;
            }
            if (needRefresh) {
                EventDispatcher.getInstance().post(RefreshEvent.create());
            }
            dismiss();
            return;
        } else if (v.getId() != ViewIds.dialogCancel) {
            return;
        } else {
            dismiss();
            return;
        }
        refreshSelection();
    }
}
