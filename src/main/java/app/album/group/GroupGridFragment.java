/*
 * Shows the albums of one group type as a grid with a selection mode, a header bar (back, selected
 * count, select all) and a footer action bar. The constructor inflates the three views and then
 * wires the grid: a SelectionManager feeds the GroupAdapter and reports count changes back through
 * onSelectedCountChanged, which enables or dims footer buttons. Album data comes from
 * loadInBackground and is pushed into the adapter by applyLoadedData; each EventBus event this
 * fragment subscribes to between onAttach and onDetach leads to a reload. Footer buttons and popup
 * items act on the selected groups, mostly by querying their images, and several actions end
 * selection mode through onGroupChanged.
 */
package app.album.group;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.dialogs.GridColumnDialog;
import app.dialogs.SortDialog2;
import app.dialogs.ToggleDialog;

import event.AlbumDataEvent;
import event.ColumnsChangeEvent;
import event.DataChangeEvent;
import event.EventBus;
import event.ImageDataEvent;
import event.SDLogoChangeEvent;
import event.SortTypeChangeEvent;
import eventbus.Subscribe;

import feature.FeatureUtil;

import app.gallery.adapter.GroupAdapter;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;

import app.gallery.album2.MediaDatabase;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.ViewUtils;

import menu.ActionPopup;
import menu.MenuItem2;
import menu.MenuItemFactory;
import menu.MorePopup;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import app.shortcut.ShortcutUtil;

import util.DensityUtil;
import app.util.DeviceUtil;
import common.ToastUtil;

import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SlideSelectFilter;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupGridFragment extends GroupEditBase implements SelectionManager.SelectionListener {
        private GroupAdapter gridAdapter;
        private GalleryRecyclerView recyclerView;
        private View emptyView;
        private GridLayoutManager gridManager;
        private SelectionManager selection;
        private AutoRefreshLayout refreshLayout;

        public GroupGridFragment(BaseGalleryActivity activity, int groupType) {
            super(activity, groupType);
            // Views come first because setupRecycler uses recyclerView, and the click listeners
            // set here call into the selection that setupRecycler creates.
            initViews();
            setupRecycler();
        }

    private void setupRecycler() {
        // Created before the adapter, which takes it as its selection source.
        selection = new SelectionManager();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dp2px(activity, 8f)));
        gridManager = new GridLayoutManager(activity, Config.albumColumns);
        recyclerView.setLayoutManager(gridManager);
        gridAdapter = new GroupAdapter(activity, selection, groupType);
        gridAdapter.setHasStableIds(false);
        recyclerView.setAdapter(gridAdapter);
        // Slide selection skips pinned positions: the filter asks isSelectable for each position
        // it touches.
        SlideSelectFilter filter = new SlideSelectFilter(position -> isSelectable(position));
        filter.setAutoScroll(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(filter);
        touchHelper.attachToRecyclerView(recyclerView);
        gridAdapter.setRecyclerView(recyclerView, touchHelper);
        // Registering this fragment makes each selection count change update the header title, the
        // select-all icon and the footer buttons.
        selection.addListener(this);
    }

    private void initViews() {
        // Header view setup
        headerView = activity.getLayoutInflater().inflate(LayoutRes.selectTitleBar, null);
        rightIconView = headerView.findViewById(ResourceIds2.selectAll);
        titleView = headerView.findViewById(ResourceIds2.selectTitle);
        leftIconView = headerView.findViewById(ResourceIds2.selectBack);
        // All header and footer clicks go to onClick, which splits back, select all and the footer
        // actions.
        rightIconView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);

        // Content view setup
        contentView = activity.getLayoutInflater().inflate(LayoutRes.groupListContent, null);
        refreshLayout = contentView.findViewById(ResourceIds2.refreshLayout);
        recyclerView = contentView.findViewById(ResourceIds2.recyclerView);
        refreshLayout.setRecyclerView(recyclerView);
        emptyView = contentView.findViewById(ResourceIds2.emptyView);

        // Footer view setup
        footerView = activity.getLayoutInflater().inflate(LayoutRes.groupActionBar, null);
        footerView.findViewById(ResourceIds2.actionConfirm).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.actionCopy).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.actionRename).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.actionMore).setOnClickListener(this);
    }

    private boolean isSelectable(int position) {
        // Pinned groups cannot be slide-selected; they also have to be excluded elsewhere, as
        // setAllSelected does for fixed ids.
        return !gridAdapter.isPinned(position);
    }

    private void refreshAfterAction() {
        // Used as the completion callback of confirmItems, so a finished confirm leaves selection
        // mode and redraws the grid.
        onGroupChanged();
    }

    private void onConfirmResult(boolean success) {
        // A failed copy leaves selection mode on, so the user can retry with the same groups.
        if (success) onGroupChanged();
    }

    private void onActionClick(View view) {
        List<GroupEntity> selected = selection.getSelectedItems();
        // Every footer action needs at least one selected group; with none, a toast is shown and
        // nothing else runs.
        if (selected.isEmpty()) {
            ToastUtil.show(activity, ResourceIds3.noneSelected);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds2.actionConfirm) {
            // Actions work on the images inside the selected groups, filtered by this fragment's
            // groupType.
            List images = MediaDatabase.getInstance().queryImagesInGroups(selected, groupType);
            activity.confirmItems(selected, images, () -> refreshAfterAction());
        } else if (id == ResourceIds2.actionCopy) {
            List images = MediaDatabase.getInstance().queryImagesInGroups(selected, groupType);
            ImageActions.showCopyDialog(activity, images, success -> onConfirmResult(success));
        } else if (id == ResourceIds2.actionRename) {
            // Uses the first selected group; onSelectedCountChanged makes rename unclickable when
            // more than one group is selected.
            showRenameGroupDialog(selection.getSelectedItems().get(0));
        } else if (id == ResourceIds2.actionMore) {
            // This fragment is the popup's listener, so its choices come back through onItemClick.
            ActionPopup popup = new ActionPopup(activity, this);
            popup.show(view);
        }
    }

    private void onMenuAction(MenuItem2 item, View view) {
        // Copied so the list stays the same for this action even if the selection changes while it
        // runs.
        final List<GroupEntity> selected = new ArrayList<>(selection.getSelectedItems());
        if (item.getId() == ResourceIds3.favorite) {
            // Favorite, unfavorite, id 0 and id 1 fall through to onGroupChanged at the end and
            // leave selection mode; the other branches return and keep selection mode on.
            if (!ImageActions.setFavoritesAsync(selected, true)) return;
        } else if (item.getId() == ResourceIds3.unfavorite) {
            if (!ImageActions.setFavoritesAsync(selected, false)) return;
        } else if (item.getId() == ResourceIds3.copyToAlbum) {
            List images = MediaDatabase.getInstance().queryImagesInGroups(selected, groupType);
            MoveToAlbumActivity.start(activity, images, true);
            return;
        } else if (item.getId() == ResourceIds3.moveToAlbum) {
            List images = MediaDatabase.getInstance().queryImagesInGroups(selected, groupType);
            MoveToAlbumActivity.start(activity, images, false);
            return;
        } else if (item.getId() == ResourceIds3.addShortcut) {
            // Assumes the host is a MainActivity; any other host makes this cast throw
            // ClassCastException.
            ShortcutUtil.createShortcutOfType(activity, selected.get(0), groupType);
            ((MainActivity) activity).markNeedRefresh();
            return;
        } else if (item.getId() == ResourceIds3.share) {
            List images = MediaDatabase.getInstance().queryImagesInGroups(selected, groupType);
            // The share screen gets a SelectionManager2 in which every queried image is both an
            // item and selected.
            SelectionManager2 sel = new SelectionManager2();
            sel.setItems(images);
            sel.setSelectedItems(images);
            ShareActivity.start(activity, images, sel);
            return;
        } else if (item.getId() == ResourceIds3.more) {
            MorePopup popup = new MorePopup(activity, this);
            popup.show(view);
            return;
        } else if (item.getId() == 0) {
            SetCoverActivity.start(activity, selected.get(0));
        } else if (item.getId() == 1) {
            // Posting a DataChangeEvent also reaches this fragment's own onDataChange subscriber,
            // which reloads the album list.
            MediaDatabase.getInstance().saveCoverPath(selected.get(0), "");
            EventBus.getInstance().post(DataChangeEvent.of(0));
        } else if (item.getId() == ResourceIds3.details) {
            DetailAlbumActivity.launchAlbum(activity, selected.get(0), true);
            return;
        } else {
            // Unknown ids return here so that selection mode is left untouched.
            return;
        }
        onGroupChanged();
    }

    private void updateBottomBar() {
        // Resets the header to a count of 0 and re-enables the buttons that onSelectedCountChanged
        // may have dimmed.
        titleView.setText(activity.getString(ResourceIds3.selectedCount, 0));
        rightIconView.setSelected(false);
        footerView.findViewById(ResourceIds2.actionSingleSelect).setClickable(true);
        footerView.findViewById(ResourceIds2.actionSingleSelect).setAlpha(1f);
        footerView.findViewById(ResourceIds2.actionRename).setClickable(true);
        footerView.findViewById(ResourceIds2.actionRename).setAlpha(1f);
    }

    private void startSelection() {
        // Redrawing is needed because the adapter reads the selection mode from the shared
        // SelectionManager when it binds items.
        selection.setSelectionMode(true);
        gridAdapter.refresh();
    }

    public void setAllSelected(boolean selected) {
        // Select all can start from outside selection mode, so the mode is switched on first.
        if (!selection.isSelectionMode()) selection.setSelectionMode(true);
        if (!selected) {
            selection.clearSelection();
        } else {
            // Works on a copy so that removing fixed groups does not change the adapter's own
            // list; e.g. 6 groups with 2 fixed ids add 4 to the selection.
            List<GroupEntity> groups = new ArrayList<>(gridAdapter.getGroups());
            Iterator<GroupEntity> it = groups.iterator();
            while (it.hasNext()) {
                GroupEntity group = it.next();
                // fixed groups are never part of "select all"
                if (gridAdapter.isFixedId(group.getId())) it.remove();
            }
            selection.addAll(groups);
        }
        gridAdapter.refresh();
    }

    @Override
    public void onSelectedCountChanged(int count) {
        titleView.setText(activity.getString(ResourceIds3.selectedCount, count));
        // The select-all icon shows as selected only when the count equals the number of non-fixed
        // groups, e.g. 4 of 4 after setAllSelected(true).
        rightIconView.setSelected(count == gridAdapter.countNonFixed());
        // Single-item actions are dimmed to 0.3 alpha and made unclickable for more than one
        // selection; with exactly one default album only rename is dimmed.
        if (count > 1) {
            footerView.findViewById(ResourceIds2.actionSingleSelect).setClickable(false);
            footerView.findViewById(ResourceIds2.actionSingleSelect).setAlpha(0.3f);
            footerView.findViewById(ResourceIds2.actionRename).setClickable(false);
            footerView.findViewById(ResourceIds2.actionRename).setAlpha(0.3f);
        } else {
            footerView.findViewById(ResourceIds2.actionSingleSelect).setClickable(true);
            footerView.findViewById(ResourceIds2.actionSingleSelect).setAlpha(1f);
            if (count == 1 && AlbumHelper.isDefaultAlbum(selection.getSelectedItems().get(0))) {
                footerView.findViewById(ResourceIds2.actionRename).setClickable(false);
                footerView.findViewById(ResourceIds2.actionRename).setAlpha(0.3f);
            } else {
                footerView.findViewById(ResourceIds2.actionRename).setClickable(true);
                footerView.findViewById(ResourceIds2.actionRename).setAlpha(1f);
            }
        }
    }

    @Override
    public void onAttach(ViewGroup container) {
        // Registered before super runs, so events that arrive while the view is attached reach the
        // subscribers below; onDetach unregisters in the reverse order.
        EventBus.getInstance().register(this);
        super.onAttach(container);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // The flag goes both to the refresh layout's editing state and to the host's preview mode,
        // then the bars are reset to the empty-selection state.
        refreshLayout.setEditing(enabled);
        ((MainActivity) activity).setPreviewMode(enabled);
        updateBottomBar();
        gridAdapter.refresh();
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    @Override
    public List getItems() {
        List<GroupEntity> selected = selection.getSelectedItems();
        List<MenuItem2> menuItems = new ArrayList<>();
        // Created first but added after share, so details appears near the end of the menu; it is
        // disabled unless exactly one group is selected.
        MenuItem2 item = MenuItem2.create(ResourceIds3.details);
        if (selected.size() != 1) item.setEnabled(false);
        // Shows unfavorite when AlbumHelper.allPinned reports all selected groups pinned, favorite
        // otherwise.
        menuItems.add(MenuItem2.create(AlbumHelper.allPinned(selected) ? ResourceIds3.unfavorite : ResourceIds3.favorite));
        menuItems.add(MenuItem2.create(ResourceIds3.copyToAlbum));
        menuItems.add(MenuItem2.create(ResourceIds3.moveToAlbum));
        // Shortcuts are offered only for a single group and only when FeatureUtil reports support.
        if (selected.size() == 1 && FeatureUtil.isSupported(activity)) {
            menuItems.add(MenuItem2.create(ResourceIds3.addShortcut));
        }
        menuItems.add(MenuItem2.create(ResourceIds3.share));
        menuItems.add(item);
        menuItems.add(MenuItem2.create(ResourceIds3.slideshow));
        return menuItems;
    }

    @Override
    public List getSubItems() {
        return MenuItemFactory.create();
    }

    @Override
    public List getExtraItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(ResourceIds3.search));
        items.add(MenuItem2.create(ResourceIds3.newAlbum));
        items.add(MenuItem2.create(ResourceIds3.select));
        items.add(MenuItem2.createTinted(ResourceIds3.columns));
        items.add(MenuItem2.createTinted(ResourceIds3.viewMode));
        items.add(MenuItem2.createTinted(ResourceIds3.sort));
        items.add(MenuItem2.create(ResourceIds3.hiddenAlbums));
        items.add(MenuItem2.create(ResourceIds3.collage));
        items.add(MenuItem2.create(ResourceIds3.slideshow));
        items.add(MenuItem2.create(ResourceIds3.recycleBin));
        // The extra option entry is left out while Config.isExtraItemHidden is set.
        if (!Config.isExtraItemHidden) {
            items.add(MenuItem2.create(ResourceIds3.extraOption));
        }
        items.add(MenuItem2.create(ResourceIds3.settings));
        return items;
    }

    @Override
    protected Object loadInBackground() {
        return AlbumHelper.getAlbumsByType(activity, groupType);
    }

    @Override
    public boolean isEmpty2() {
        // Returns true when the call was handled by leaving selection mode; outside selection mode
        // it does nothing and returns false.
        if (selection.isSelectionMode()) {
            onGroupChanged();
            return true;
        }
        return false;
    }

    @Override
    protected void applyLoadedData(Object data) {
        // The data must be the list of GroupEntity built by loadInBackground.
        List<GroupEntity> groups = (List<GroupEntity>) data;
        gridAdapter.setGroups(groups);
        // group is a remembered album to scroll back to; it is cleared only after a scroll, so a
        // match at index 0 or no match leaves it set for the next load.
        if (group != null) {
            int pos = groups.indexOf(group);
            if (pos > 0 && pos < groups.size()) {
                // Places the row a fifth of the shorter screen side below the top, e.g. 1080 by
                // 2340 pixels gives an offset of 216.
                int offset = Math.min(DeviceUtil.getScreenWidth(activity), DeviceUtil.getScreenHeight(activity)) / 5;
                if (gridManager != null) {
                    gridManager.scrollToPositionWithOffset(pos, offset);
                }
                group = null;
            }
        }
        recyclerView.setEmptyView(emptyView);
        if (refreshLayout != null) {
            // Ends a pull-to-refresh started from the refresh layout once the new data is shown.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped before any click is handled.
        if (ViewUtils.isFastClick()) return;
        int id = view.getId();
        if (id == ResourceIds2.selectBack) {
            if (selection.isSelectionMode()) {
                selection.setSelectionMode(false);
                gridAdapter.refresh();
            }
        } else if (id == ResourceIds2.selectAll) {
            // The icon's current selected state decides the toggle: selected means clear all,
            // otherwise select all.
            setAllSelected(!view.isSelected());
        } else {
            onActionClick(view);
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (gridManager != null) {
            // The new column count is read from Config.albumColumns; the event carries no value of
            // its own used here.
            gridManager.setSpanCount(Config.albumColumns);
            gridAdapter.refreshChecks();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onSDLogoChange(SDLogoChangeEvent event) {
        if (gridAdapter != null) {
            gridAdapter.refreshChecks();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        reload();
    }

    @Override
    public void onItemClick(MenuItem2 item, View view) {
        if (item.getId() == ResourceIds3.select) {
            // With no groups loaded, this branch falls through to the no-items toast at the end.
            if (!gridAdapter.getGroups().isEmpty()) {
                startSelection();
                return;
            }
        } else if (item.getId() == ResourceIds3.sort) {
            new SortDialog2(activity, 1).show();
            return;
        } else if (item.getId() == ResourceIds3.slideshow) {
            // Slideshow plays the images of the selected groups if there are any; otherwise all
            // images of groupType, reversed under Config.reverseOrder, and an empty result ends in
            // the no-items toast.
            List<GroupEntity> selected = selection.getSelectedItems();
            if (!selected.isEmpty()) {
                List images = MediaDatabase.getInstance().queryImagesInGroups(selected, groupType);
                ((BasePreviewActivity) activity).updatePreviewAlbum(images, null);
                return;
            } else {
                List images = MediaDatabase.getInstance().getImages(groupType);
                if (images.size() != 0) {
                    if (Config.reverseOrder) Collections.reverse(images);
                    ((BasePreviewActivity) activity).updatePreviewAlbum(images, null);
                    return;
                }
            }
        } else if (item.getId() == ResourceIds3.columns) {
            new GridColumnDialog(activity, 0).show();
            return;
        } else if (item.getId() == ResourceIds3.viewMode) {
            new ToggleDialog(activity, 2, new ToggleDialog.ToggleListener() {
                @Override
                public void onValueChanged(boolean checked) {
                    // The private group type switches the video timeline setting and refreshes the
                    // videos page; any other type switches the photo timeline and refreshes the
                    // images page.
                    if (groupType == Config.privateGroupType) {
                        AppSettings.getInstance().setVideoTimeline(true);
                        ((MainActivity) activity).updateVideosPage();
                    } else {
                        AppSettings.getInstance().setPhotoTimeline(true);
                        ((MainActivity) activity).updateImagesPage();
                    }
                }

                @Override
                public boolean isChecked() {
                    // The dialog reads the same setting that onValueChanged writes for this
                    // groupType.
                    return groupType == Config.privateGroupType ? AppSettings.getInstance().isVideoTimeline() : AppSettings.getInstance().isPhotoTimeline();
                }
            }).show();
            return;
        } else {
            // Every remaining id goes to onMenuAction and returns, so only select and slideshow
            // can reach the toast.
            onMenuAction(item, view);
            return;
        }
        ToastUtil.show(activity, ResourceIds3.noItems);
    }

    @Override
    public boolean isEditable() {
        // Reports false when selection has not been created yet, instead of throwing.
        return selection != null && selection.isSelectionMode();
    }

    @Override
    public void onGroupChanged() {
        // Shared exit path for completed actions: leave selection mode and redraw the grid.
        selection.setSelectionMode(false);
        gridAdapter.refresh();
    }

    @Subscribe
    public void onDataChange(ImageDataEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent event) {
        reload();
    }
}
