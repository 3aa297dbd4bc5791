/*
 * Lets the user pick a sort field and order for an image list, either globally or for one group,
 * and saves the choice to AppSettings or to the group on confirm. createView loads the current
 * choice into sortType, sortDesc and groupSortEnabled, and hides the options the mode does not
 * use. onClick edits those fields and redraws the check marks through refreshSelection until
 * confirm or cancel. Confirm writes only values that differ from what is stored and posts a
 * RefreshEvent when something changed; cancel discards the edits.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseDialog;

import com.prisario.gallery.entity.GroupEntity;

import event.EventDispatcher;
import event.RefreshEvent;

import imageset.ImageSetManager;

import app.gallery.util.AppSettings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import theme.ThemeManager;

public class SortDialog extends BaseDialog implements View.OnClickListener {
    private ImageView nameSortView;
    private ImageView dateSortView;
    private ImageView sizeSortView;
    private ImageView typeSortView;
    private ImageView fourthSortView;
    private ImageView fifthSortView;
    private ImageView ascendingView;
    private ImageView descendingView;
    /**
     * Values 1 to 6 select sort options one to six; any other value leaves every option unchecked
     * in refreshSelection.
     */
    private int sortType;
    /**
     * True when the sort is stored on the group itself rather than in the global grid settings.
     */
    private boolean groupSortEnabled;
    private boolean sortDesc;
    private GroupEntity group;
    /**
     * 0 selects the reduced private sort with only options one and two; any other value shows the
     * full grid sort with the order rows and, when a group is given, the per-group toggle.
     */
    private final int mode;
    private ImageView groupSortView;

    public SortDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public SortDialog(Context context, GroupEntity group, int mode) {
        this(context, mode);
        this.group = group;
    }

    /**
     * Clears every field check first so at most one stays selected, then marks the order and group
     * toggles from the current fields.
     */
    private void refreshSelection() {
        nameSortView.setSelected(false);
        dateSortView.setSelected(false);
        sizeSortView.setSelected(false);
        typeSortView.setSelected(false);
        fourthSortView.setSelected(false);
        fifthSortView.setSelected(false);
        ascendingView.setSelected(!sortDesc);
        descendingView.setSelected(sortDesc);
        groupSortView.setSelected(groupSortEnabled);
        switch (sortType) {
            case 1:
                nameSortView.setSelected(true);
                break;
            case 2:
                dateSortView.setSelected(true);
                break;
            case 3:
                sizeSortView.setSelected(true);
                break;
            case 4:
                typeSortView.setSelected(true);
                break;
            case 5:
                fourthSortView.setSelected(true);
                break;
            case 6:
                fifthSortView.setSelected(true);
                break;
        }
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
        View layout = LayoutInflater.from(context).inflate(LayoutRes.dialogSort, null);
        if (mode == 0) {
            // In mode 0 only the sort field is loaded; sortDesc keeps its default false and is
            // never saved in this mode.
            sortType = AppSettings.getInstance().getPrivateSortType();
            layout.findViewById(ViewIds.sortOptionThree).setVisibility(View.GONE);
            layout.findViewById(ViewIds.sortOptionFour).setVisibility(View.GONE);
            layout.findViewById(ViewIds.sortOptionFive).setVisibility(View.GONE);
            layout.findViewById(ViewIds.sortOptionSix).setVisibility(View.GONE);
            layout.findViewById(ViewIds.sortOrderTitle).setVisibility(View.GONE);
            layout.findViewById(ViewIds.sortAscending).setVisibility(View.GONE);
            layout.findViewById(ViewIds.sortDescending).setVisibility(View.GONE);
            layout.findViewById(ViewIds.groupSortTitle).setVisibility(View.GONE);
            layout.findViewById(ViewIds.groupSortItem).setVisibility(View.GONE);
        } else {
            // Without a group the per-group toggle is hidden, so groupSortEnabled cannot be
            // switched on and confirm never reaches the group branch.
            if (group == null) {
                layout.findViewById(ViewIds.groupSortTitle).setVisibility(View.GONE);
                layout.findViewById(ViewIds.groupSortItem).setVisibility(View.GONE);
            }
            // A group image sort type above 0 means the group has its own order; confirm stores 0
            // to drop it, so 0 falls back to the global grid settings.
            if (group != null && group.getImageSortType() > 0) {
                groupSortEnabled = true;
                sortType = group.getImageSortType();
                sortDesc = group.isImageSortDesc();
            } else {
                sortType = AppSettings.getInstance().getPrivateGridSortType();
                sortDesc = AppSettings.getInstance().isPrivacyGridSortReverse();
            }
        }
        // Listeners are set even on rows hidden in mode 0; hidden rows cannot be tapped.
        layout.findViewById(ViewIds.sortOptionOne).setOnClickListener(this);
        layout.findViewById(ViewIds.sortOptionTwo).setOnClickListener(this);
        layout.findViewById(ViewIds.sortOptionThree).setOnClickListener(this);
        layout.findViewById(ViewIds.sortOptionFour).setOnClickListener(this);
        layout.findViewById(ViewIds.sortOptionFive).setOnClickListener(this);
        layout.findViewById(ViewIds.sortOptionSix).setOnClickListener(this);
        layout.findViewById(ViewIds.sortAscending).setOnClickListener(this);
        layout.findViewById(ViewIds.sortDescending).setOnClickListener(this);
        layout.findViewById(ViewIds.groupSortItem).setOnClickListener(this);
        layout.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
        layout.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
        nameSortView = (ImageView) layout.findViewById(ViewIds.sortOptionOneCheck);
        dateSortView = (ImageView) layout.findViewById(ViewIds.sortOptionTwoCheck);
        sizeSortView = (ImageView) layout.findViewById(ViewIds.sortOptionThreeCheck);
        typeSortView = (ImageView) layout.findViewById(ViewIds.sortOptionFourCheck);
        fourthSortView = (ImageView) layout.findViewById(ViewIds.sortOptionFiveCheck);
        fifthSortView = (ImageView) layout.findViewById(ViewIds.sortOptionSixCheck);
        ascendingView = (ImageView) layout.findViewById(ViewIds.sortAscendingCheck);
        descendingView = (ImageView) layout.findViewById(ViewIds.sortDescendingCheck);
        groupSortView = (ImageView) layout.findViewById(ViewIds.groupSortCheck);
        // Must run after all check views are looked up, since refreshSelection touches each of
        // them.
        refreshSelection();
        return layout;
    }

    @Override
    public void onClick(View v) {
        // Set by each global or group write in the non-group confirm path, so several changes
        // still post a single RefreshEvent.
        boolean storedRefresh = false;
        if (v.getId() == ViewIds.sortOptionOne) {
            sortType = 1;
        } else if (v.getId() == ViewIds.sortOptionTwo) {
            sortType = 2;
        } else if (v.getId() == ViewIds.sortOptionThree) {
            sortType = 3;
        } else if (v.getId() == ViewIds.sortOptionFour) {
            sortType = 4;
        } else if (v.getId() == ViewIds.sortOptionFive) {
            sortType = 5;
        } else if (v.getId() == ViewIds.sortOptionSix) {
            sortType = 6;
        } else if (v.getId() == ViewIds.sortAscending) {
            sortDesc = false;
        } else if (v.getId() == ViewIds.sortDescending) {
            sortDesc = true;
        } else if (v.getId() == ViewIds.groupSortItem) {
            groupSortEnabled = !groupSortEnabled;
        } else if (v.getId() == ViewIds.dialogConfirm) {
            if (mode == 0) {
                if (AppSettings.getInstance().getPrivateSortType() != sortType) {
                    AppSettings.getInstance().setPrivateSortType(sortType);
                    EventDispatcher.getInstance().post(RefreshEvent.create());
                }
            } else if (groupSortEnabled) {
                // Writes only when the field or order differs; for example, a group stored as type
                // 2 descending and a confirm with type 2 descending posts nothing.
                if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc()) {
                    group.setImageSortType(sortType);
                    group.setImageSortDesc(sortDesc);
                    ImageSetManager.getInstance().updateGroup(group);
                    EventDispatcher.getInstance().post(RefreshEvent.create());
                }
            } else {
                // Drop the group's own sort order and fall back to the global one
                if (group != null && group.getImageSortType() > 0) {
                    group.setImageSortType(0);
                    group.setImageSortDesc(false);
                    ImageSetManager.getInstance().updateGroup(group);
                    storedRefresh = true;
                }
                // The reverse flag can only be toggled, so it is flipped exactly when it differs
                // from sortDesc. Example: a group stored as 2 descending, and the user clears the
                // group toggle and confirms 3 ascending. The group is reset to 0, the global flag
                // is flipped if it was on, the global field becomes 3, and one RefreshEvent is
                // posted.
                if (AppSettings.getInstance().isPrivacyGridSortReverse() != sortDesc) {
                    AppSettings.getInstance().togglePrivacyGridSortReverse();
                    storedRefresh = true;
                }
                if (AppSettings.getInstance().getPrivateGridSortType() != sortType) {
                    AppSettings.getInstance().setPrivateGridSortType(sortType);
                    storedRefresh = true;
                }
                if (storedRefresh) {
                    EventDispatcher.getInstance().post(RefreshEvent.create());
                }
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
