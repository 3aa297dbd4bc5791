/*
 * Runs the privacy page that shows groups and images in a grid, with a selection mode, footer
 * actions and menus. The constructor inflates the action-mode header, the page content and the
 * footer action bar, then calls the subclass's initAdapter. Subclasses expose their data through
 * the abstract accessors, and the two selection listeners keep the header count, the select-all
 * icon, the rename button and pull-to-refresh in step with them. Clicks reach onClick and
 * onItemClick, which open dialogs, activities and ImageActions; move, delete and rename end in
 * onGroupChanged. loadGroupsAsync scans hidden files on an executor and publishes groups not yet
 * known on the UI thread.
 */
package app.album.group;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import app.dialogs.ConfirmDialog2;
import app.dialogs.GridColumnDialog;
import app.dialogs.InputCallback;
import app.dialogs.TaskProgressDialog;
import app.dialogs.SortDialog;
import app.dialogs.TextInputDialog;
import app.dialogs.ToggleDialog;
import app.dialogs.ViewStyleDialog;

import app.resources.R;

import app.base.BaseDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;

import event.EventBus;
import event.PrivacyChangeEvent;
import event.PrivacyViewModeEvent;

import hiddenfile.HiddenFileScanner;

import imageset.ImageSetManager;

import common.KeyboardUtil;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import menu.ActionPopup;
import menu.MenuHelper;
import menu.MenuItem2;

import app.gallery.util.AppSettings;
import app.gallery.util.ImageActions;
import common.ViewConfig;
import app.gallery.util.ViewUtils;

import executor.Executors;

public abstract class BaseMediaListFragment extends GroupEditBase {

    /**
     * Dismissed in onDetach when set.
     */
    protected MenuHelper menuWindow;
    /**
     * Holds the action popup opened from the footer menu button so that onDetach can dismiss it.
     */
    protected MenuHelper popupWindow;
    protected View groupContainer;
    protected GalleryRecyclerView recyclerView;
    protected AutoRefreshLayout refreshLayout;
    protected View tipView;
    protected GridLayoutManager gridLayoutManager;
    protected SlidingSelectLayout slidingLayout;
    protected View groupHeader;
    protected View footerView2;
    /**
     * Every image from the last load, as assigned by the subclass; used by slide show and share,
     * and null until the first load has been applied.
     */
    protected List allImages;
    /**
     * Scanned groups that ImageSetManager does not know yet; null until setGroups first runs, and
     * handed to TaskProgressDialog when group_new is clicked.
     */
    protected List groupList;
    protected LottieAnimationView loadingAnimation;
    /**
     * Set by loadGroups when a scan finds groups, and cleared only by resetLoading, so
     * loadGroupsAsync does not start another scan in between.
     */
    protected boolean loading;
    /**
     * Listens to image (item) selection: each change recounts the header, and check-state changes
     * ask the subclass to redraw its check marks.
     */
    protected SelectionManager2.SelectionObserverCallback selectionListener = new SelectionManager2.SelectionObserverCallback() {
        @Override
        public void onSelectionChanged(int count) {
            updateHeader();
        }

        @Override
        public void onCheckStateChanged() {
            refreshAdapter();
        }

        // In select mode pull-to-refresh is off, the activity enters preview mode, and the tip and
        // add button are hidden; leaving it shows the add button again, and the tip only if the
        // password prompt is still on.
        @Override
        public void onSelectModeChanged(boolean selectMode) {
            refreshLayout.setRefreshDisabled(selectMode);
            ((MainActivity) activity).setPreviewMode(selectMode);
            resetHeader();
            tipView.setVisibility(app.gallery.util.Config.passwordPrompt && !selectMode ? View.VISIBLE : View.GONE);
            footerView2.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
    };
    /**
     * Listens to group selection; unlike selectionListener it leaves preview mode, the tip and the
     * add button alone.
     */
    protected SelectionManager.SelectionListener stateListener = new SelectionManager.SelectionListener() {
        @Override
        public void onSelectionChanged(int position) {
            updateHeader();
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            refreshLayout.setRefreshDisabled(selectMode);
        }
    };

    /**
     * The count adds selected groups and selected images, so 2 groups plus 3 images shows 5. The
     * select-all icon is lit only when the selected group count equals getAllImages().size() and
     * getSelectedImages2().size() equals the selected image count.
     */
    private void updateHeader() {
        List set = getGroupSelection().getSelectedGroups();
        int count = set.size() + getSelection().getItems().size();
        titleView.setText(activity.getString(R.string.selected_count, count));
        rightIconView.setSelected(set.size() == getAllImages().size()
                && getSelectedImages2().size() == getSelection().getItems().size());
        // Renaming is only possible for exactly one selected group and no selected images
        if (set.size() > 1 || getSelection().getItems().size() > 0) {
            footerView.findViewById(R.id.gallery_action_rename).setEnabled(false);
            footerView.findViewById(R.id.gallery_action_rename).setAlpha(0.4f);

        } else {
            footerView.findViewById(R.id.gallery_action_rename).setEnabled(true);
            footerView.findViewById(R.id.gallery_action_rename).setAlpha(1);

        }

    }

    /**
     * Called on every select-mode change, so the header always starts from a zero count.
     */
    private void resetHeader() {
        titleView.setText(activity.getString(R.string.selected_count, 0));
        rightIconView.setSelected(false);
    }

    /**
     * initAdapter runs here, before the subclass constructor body, so a subclass field given an
     * initializer would be reset after initAdapter had set it.
     */
    public BaseMediaListFragment(BaseGalleryActivity mainActivity) {
        super(mainActivity);
        initViews();
        initAdapter();
    }

    /**
     * Every click listener is this fragment, and onClick tells the views apart by their id.
     */
    private void initViews() {
        headerView = activity.getLayoutInflater().inflate(R.layout.gallery_activity_action_mode_privacy, null);
        leftIconView = headerView.findViewById(R.id.action_mode_back);
        leftIconView.setOnClickListener(this);
        rightIconView = headerView.findViewById(R.id.action_mode_select);
        rightIconView.setOnClickListener(this);
        titleView = headerView.findViewById(R.id.action_mode_title);

        contentView = activity.getLayoutInflater().inflate(R.layout.privacy_image_list_page, null);
        refreshLayout = contentView.findViewById(R.id.multiple_refresh);
        slidingLayout = contentView.findViewById(R.id.sliding_select_layout);
        recyclerView = (GalleryRecyclerView) contentView.findViewById(R.id.album_list);
        // The refresh layout watches the list so pull-to-refresh works on the grid's scroll
        // position.
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        // The list stays hidden behind the loading animation until applyLoadedData swaps them.
        recyclerView.setVisibility(View.GONE);
        loadingAnimation = contentView.findViewById(R.id.loading_animation);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        // groupHeader becomes the list's empty view, and tapping its item opens the same add flow
        // as the add button.
        groupHeader = contentView.findViewById(R.id.group_header_space_view);
        groupHeader.findViewById(R.id.image_item_view).setOnClickListener(this);
        ViewUtils.setupEmptyView(groupHeader, new GroupEntity(12, activity.getString(R.string.gallery_add_group)));
        contentView.findViewById(R.id.close_tip).setOnClickListener(this);
        tipView = contentView.findViewById(R.id.view_as_list_tip_view);
        // The tip is shown only while the password prompt setting is on.
        boolean isShow = app.gallery.util.Config.passwordPrompt;
        tipView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tipView.setOnClickListener(this);
        footerView2 = contentView.findViewById(R.id.action_new_add);
        footerView2.setOnClickListener(this);
        groupContainer = contentView.findViewById(R.id.group_action);
        contentView.findViewById(R.id.group_new).setOnClickListener(this);
        // The footer is reused from the group menu layout: remove is hidden and move shown.
        footerView = activity.getLayoutInflater().inflate(R.layout.group_image_action_mode_menu, null);
        footerView.findViewById(R.id.gallery_action_remove).setVisibility(View.GONE);
        footerView.findViewById(R.id.gallery_action_move).setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.gallery_action_move).setOnClickListener(this);
        footerView.findViewById(R.id.gallery_action_delete).setOnClickListener(this);
        footerView.findViewById(R.id.gallery_action_rename).setOnClickListener(this);
        footerView.findViewById(R.id.gallery_action_menu).setOnClickListener(this);
    }

    /**
     * Elements are copied into groupList, so later changes to the caller's list do not alter it;
     * an empty list hides the group container.
     */
    protected void setGroups(List list) {
        if (groupList == null)
            groupList = new ArrayList();
        groupList.clear();
        groupList.addAll(list);
        groupContainer.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    protected abstract void selectAll(boolean select);

    protected abstract List getAllImages();

    protected abstract List getSelectedImages2();

    protected abstract SelectionManager getGroupSelection();

    protected abstract SelectionManager2 getSelection();

    protected abstract List getSelectedList();


    /**
     * Always returns three entries. Set wallpaper is disabled when more than one image is
     * selected, any group is selected, or AlbumHelper.hasNonHiddenImage reports the images, so
     * handleMenuItem only sees it enabled for a single image.
     */
    @Override
    public List getItems() {
        List images = getSelectedList();
        List menu = new ArrayList();
        MenuItem2 setWallpaper = MenuItem2.create(R.string.gallery_set_wallpaper);
        if (images.size() > 1 || getGroupSelection().getSelectedGroups().size() > 0 || AlbumHelper.hasNonHiddenImage(images)) {
            setWallpaper.setEnabled(false);
        }
        menu.add(setWallpaper);
        menu.add(MenuItem2.create(R.string.privacy_move_to_open));
        menu.add(MenuItem2.create(R.string.gallery_action_share));
        return menu;
    }


    /**
     * Does nothing while a found group set is waiting to be added; otherwise loadGroups runs on an
     * executor thread.
     */
    protected void loadGroupsAsync() {
        if (loading)
            return;
        Executors.get().execute(this::loadGroups);
    }

    /**
     * Runs off the UI thread. An empty scan leaves loading unchanged. loading is set before the
     * known groups are removed, so it stays true even when every scanned group is already known
     * and the posted list is empty.
     */
    private void loadGroups() {
        HiddenFileScanner fileScanner = new HiddenFileScanner(activity);
        List<GroupEntity> list = fileScanner.scan();
        if (!list.isEmpty()) {
            loading = true;
            // keep only scanned groups that are not known yet
            list.removeAll(ImageSetManager.getInstance().getGroups());
            // setGroups touches views, so the result is posted back to the UI thread.
            activity.runOnUiThread(() -> onGroupsLoaded(list));
        }
    }

    private void onGroupsLoaded(List list) {
        setGroups(list);
    }


    protected abstract void initAdapter();

    /**
     * Closes any open menus when the page is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (menuWindow != null) {
            menuWindow.onDismiss();
        }
        if (popupWindow != null) {
            popupWindow.onDismiss();
        }
    }

    /**
     * Rapid repeat clicks are dropped. Ids handled here return at once, and every other id falls
     * through to the footer actions in handleActionClick.
     */
    @Override
    public void onClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.group_new) {
            // TaskProgressDialog calls resetLoading when done, which clears loading and reloads
            // the page.
            new TaskProgressDialog(activity, this::resetLoading).startWork(groupList);
            return;
        } else if (id == R.id.close_tip) {
            // Turns the prompt off for this session and counts the dismissal in the stored
            // settings.
            app.gallery.util.Config.passwordPrompt = false;
            int closeCount = AppSettings.getInstance().getCloseTip();
            AppSettings.getInstance().setCloseTip(closeCount + 1);
            tipView.setVisibility(View.GONE);
            return;
        } else if (id == R.id.view_as_list_tip_view) {
            SetPasswordActivity.startSecuritySetup(activity);
            return;
        } else if (id == R.id.action_new_add || id == R.id.image_item_view) {
            if (((MainActivity) activity).getItemCount() < 1) {
                ToastUtil.show(activity, R.string.gallery_listEmpty);
            } else {
                AddPrivacyActivity.startForAlbum(activity, "");
            }
            return;
        } else if (id == R.id.action_mode_back) {
            // Back leaves select mode through the subclass's onGroupChanged.
            onGroupChanged();
            return;
        } else if (id == R.id.action_mode_select) {
            // The icon's selected state, set by updateHeader, decides whether this selects or
            // clears.
            selectAll(!view.isSelected());
            return;
        }
        handleActionClick(view);
    }

    /**
     * Clearing the flag before reload lets the next load start a new hidden-file scan.
     */
    private void resetLoading() {
        loading = false;
        reload();
    }

    /**
     * Targets are gathered once before any dialog opens; with none selected, a tip toast is shown
     * and no action runs.
     */
    private void handleActionClick(View view) {
        List actions = getActionTargets();
        if (actions.isEmpty()) {
            ToastUtil.show(activity, R.string.select_tips);
            return;
        }

        int id = view.getId();
        if (id == R.id.gallery_action_move) {
            // Move asks for confirmation first, then exports the targets through moveSelected.
            new ConfirmDialog2(activity, view1 -> moveSelected(actions, view1)).show();
        } else if (id == R.id.gallery_action_delete) {
            ImageActions.showCopyDialog(activity, actions, deleted -> onDeleteResult(deleted));
        } else if (id == R.id.gallery_action_rename) {
            // Rename uses the first selected group; updateHeader enables the button only for one
            // group and no images, and any exception, such as having no group selected, is caught
            // and logged.
            try {
                renameGroup((GroupEntity) getGroupSelection().getSelectedGroups().get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.gallery_action_menu) {
            // A new popup replaces the reference each time so onDetach dismisses the latest one.
            popupWindow = new ActionPopup(activity, (MainActivity) activity);
            popupWindow.show(view);
        }
    }

    /**
     * Leaves select mode only when the delete dialog reports success.
     */
    private void onDeleteResult(boolean deleted) {
        if (deleted)
            onGroupChanged();
    }

    protected abstract List getActionTargets();


    /**
     * Matches the entry's title id. Titles not listed here other than action_remove go to
     * handleMenuItem, which ignores those it does not know.
     */
    @Override
    public void onItemClick(MenuItem2 menuItem, View view) {
        if (menuItem.getTitleId() == R.string.privacy_add_item) {
            if (((MainActivity) activity).getItemCount() >= 1)
                activity.showCreatePrivacyAlbumDialog();
            else
                ToastUtil.show(activity, R.string.gallery_listEmpty);
        } else if (menuItem.getTitleId() == R.string.privacy_view_as) {
            // The toggle is checked when the stored view mode equals viewModeSwitched.
            new ToggleDialog(activity, 1, new ToggleDialog.ToggleListener() {
                @Override
                public boolean isChecked() {
                    return AppSettings.getInstance().getPrivacyViewAs() == ViewConfig.viewModeSwitched;
                }

                @Override
                public void onValueChanged(boolean checked) {
                    // The setting is written and PrivacyViewModeEvent posted only when the value
                    // actually changes, so confirming the current state posts nothing.
                    if (checked && AppSettings.getInstance().getPrivacyViewAs() != ViewConfig.viewModeSwitched) {
                        AppSettings.getInstance().setPrivacyViewAs(ViewConfig.viewModeSwitched);
                        EventBus.getDefault().post(new PrivacyViewModeEvent());
                    }
                    if (!checked && AppSettings.getInstance().getPrivacyViewAs() != ViewConfig.viewModeDefault) {
                        AppSettings.getInstance().setPrivacyViewAs(ViewConfig.viewModeDefault);
                        EventBus.getDefault().post(new PrivacyViewModeEvent());
                    }
                }
            }).show();
        } else if (menuItem.getTitleId() == R.string.action_sort) {
            // Passes 0 when this page is an ImageGridPage, otherwise 1.
            new SortDialog(activity, this instanceof ImageGridPage ? 0 : 1).show();
        } else if (menuItem.getTitleId() == R.string.action_grid_columns) {
            new ViewStyleDialog(activity).show();
        } else if (menuItem.getTitleId() == R.string.action_columns) {
            new GridColumnDialog(activity, 1).show();
        } else if (menuItem.getTitleId() == R.string.action_slide_show) {
            // Slide show needs a loaded, non-empty allImages; otherwise a toast is shown.
            List images = allImages;
            if (images == null || images.size() == 0) {
                ToastUtil.show(activity, R.string.gallery_listEmpty);
                return;
            }
            ((BasePreviewActivity) activity).updatePreviewAlbum(allImages, null);
        } else if (R.string.action_settings == menuItem.getTitleId()) {
            AndroidUtil.start(activity, SecuritySettingActivity.class);
        } else if (menuItem.getTitleId() != R.string.action_remove) {
            handleMenuItem(menuItem);
        } else if (getSelectedImages2().size() != 0 || getAllImages().size() != 0) {
            removeSelected();
        } else {
            ToastUtil.show(activity, R.string.gallery_listEmpty);
        }
    }

    /**
     * Targets are read again here, so they reflect the selection at the moment the entry is
     * chosen.
     */
    private void handleMenuItem(MenuItem2 item) {
        List targets = getActionTargets();
        if (item.getTitleId() == R.string.gallery_set_wallpaper) {
            // Uses the first target. getItems enables this entry only with at most
            // one image and no selected group.
            ImageActions.setWallpaper(activity, (ImageEntity) targets.get(0));
        } else if (item.getTitleId() == R.string.gallery_action_share) {
            // Share builds a new selection in which every target is both an item and selected, and
            // passes it with the full image list.
            SelectionManager2 photoSelector = new SelectionManager2();
            photoSelector.setItems(targets);
            photoSelector.setSelectedItems(targets);
            ShareActivity.start(activity, allImages, photoSelector);
        } else if (item.getTitleId() == R.string.privacy_move_to_open) {
            MoveToPrivacyAlbumActivity.start(activity, targets);
        }
    }

    /**
     * Settings, add, remove, view-as, slide show, settings and help are always present. Sort and
     * columns appear only when getSelectedImages2 is non-empty, and grid columns only when
     * getAllImages has at least 3 entries; with 2 groups and no images, neither appears.
     */
    @Override
    public List getExtraItems() {
        List menu = new ArrayList();
        menu.add(MenuItem2.create(R.string.gallery_action_settings));
        menu.add(MenuItem2.create(R.string.privacy_add_item));
        menu.add(MenuItem2.create(R.string.action_remove));
        menu.add(MenuItem2.createDialogItem(R.string.privacy_view_as));
        if (!getSelectedImages2().isEmpty()) {
            menu.add(MenuItem2.createDialogItem(R.string.action_sort));
        }
        if (getAllImages().size() >= 3) {
            menu.add(MenuItem2.createDialogItem(R.string.action_grid_columns));
        }
        if (getSelectedImages2().size() > 0)
            menu.add(MenuItem2.createDialogItem(R.string.action_columns));
        menu.add(MenuItem2.create(R.string.action_slide_show));
        menu.add(MenuItem2.create(R.string.action_settings));
        menu.add(MenuItem2.create(R.string.action_help));
        return menu;
    }

    /**
     * Exports the list and leaves select mode only if the export reports success.
     */
    private void moveSelected(List list, View view) {
        ImageActions.exportImages(activity, list, moved -> onMoveResult(moved));
    }

    private void onMoveResult(boolean moved) {
        if (moved)
            onGroupChanged();
    }

    protected abstract void refreshAdapter();

    protected abstract void removeSelected();


    /**
     * The group's images are read before the dialog opens, so the move uses the contents at that
     * moment.
     */
    public void renameGroup(final GroupEntity group) {
        final List images = ImageSetManager.getInstance().getImagesInBucket(group.getBucketName());
        BaseDialog dialog = new TextInputDialog(activity, 1, new InputCallback() {

            @Override
            public void onEditTextReady(EditText editText) {
                // The current name is prefilled and fully selected, so typing replaces it.
                editText.setText(group.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHint(R.string.gallery_remarkEmpty);
                KeyboardUtil.showKeyboard(editText, activity);

            }

            @Override
            public void onPathConfirmed(Dialog dialog, String path) {
                // Blank names and names already used by an entry in getAllImages keep the dialog
                // open with a toast. A valid name closes it first, and only a successful move
                // leaves select mode, renames the group and posts PrivacyChangeEvent, which makes
                // subscribed pages reload.
                String name = path.trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.gallery_remarkEmpty);
                } else if (AlbumHelper.containsBucketName(name, getAllImages())) {
                    ToastUtil.show(activity, R.string.gallery_remarkExist);
                } else {
                    dialog.dismiss();
                    if (ImageSetManager.getInstance().moveToAlbum(images, path)) {
                        onGroupChanged();
                        ImageSetManager.getInstance().updateGroupName(group, path);
                        EventBus.getDefault().post(new PrivacyChangeEvent());
                    }
                }
            }
        });
        // A failure while showing the dialog is caught and logged, and the rename is not
        // attempted.
        try {
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Carries loadInBackground output to applyLoadedData.
     */
    static class LoadResult {
        List extraImages;
        /**
         * Images whose group name is null or empty.
         */
        List emptyPathImages;
        /**
         * Albums built from the images, also stored in AlbumHelper.groupList.
         */
        List groups;
        List allImages;
        /** The private albums built from the images, for pages that list albums beside sections. */
        List albums;
    }

}
