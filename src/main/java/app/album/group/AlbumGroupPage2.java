/*
 * Shows the album grid page, with a select mode whose header shows the selected count and whose
 * footer holds album actions. The constructor inflates the header, content and footer views, then
 * wires the grid, adapter and touch helper to one SelectionManager. That manager's listener
 * callbacks keep the header title, select-all icon and rename button in step. loadInBackground
 * returns an AlbumLoadResult that applyLoadedData passes to the adapter, and bus events received
 * between onAttach and onDetach trigger reloads or column changes. Button and menu clicks route
 * through onClick, onItemClick, onActionClick and onMenuItem, and several actions end by leaving
 * edit mode through onGroupChanged.
 */
package app.album.group;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.gallery.adapter.TrashGroupAdapter;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager.SelectionListener;
import app.gallery.album.SelectionManager2;

import bus.OnEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.ExcludeAlbumActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.ItemSelectCallback;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.gallery.album2.MediaDatabase;

import app.dialogs.GridColumnDialog;
import app.dialogs.SortDialog2;
import app.dialogs.ThemeDialog;

import event.AlbumDataEvent;
import event.ColumnsChangeEvent;
import event.DataChangeEvent;
import event.EventDispatcher;
import event.SDLogoChangeEvent;
import event.SortTypeChangeEvent;

import feature.FeatureUtil;

import util.DensityUtil;
import app.util.DeviceUtil;
import common.ToastUtil;

import menu.ActionPopup;
import menu.MenuItem2;
import menu.MenuItemFactory;
import menu.MorePopup;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import app.shortcut.ShortcutUtil;

import imageset.ImageSetManager;

import app.base.BaseDialog;

import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Registered with its own SelectionManager at the end of setupRecyclerView, so edit-mode and count
 * changes come back to onEditModeChange and onSelectionCountChange.
 */
public class AlbumGroupPage2 extends GroupEditBase implements SelectionListener {
    private TrashGroupAdapter adapter;
    private GridLayoutManager layoutManager;
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private LottieAnimationView loadingView;
    private View emptyView;
    /**
     * Holds the edit mode and the selected albums, and is shared with the adapter. Every action
     * reads its targets from here.
     */
    private SelectionManager selector;

    /**
     * initViews must run first, because setupRecyclerView uses loadingView and recyclerView, which
     * are only looked up there.
     */
    public AlbumGroupPage2(BaseGalleryActivity activity) {
        super(activity);
        initViews();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The animation stays visible until applyLoadedData gets a non-empty album list, or until
        // Config.alwaysShowEmptyView is set.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        selector = new SelectionManager();
        recyclerView.setHasFixedSize(false);
        // The 8 dp gap is converted to pixels for the current screen density before it is given to
        // the decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dp2px(activity, 8f)));
        // The column count is read once here. onColumnsChange later changes the span count in
        // place instead of rebuilding the layout manager.
        layoutManager = new GridLayoutManager(activity, Config.albumColumns);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TrashGroupAdapter(activity, selector);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // canSelect is handed to the callback so that positions the adapter marks as fixed can be
        // left out of touch selection.
        ItemSelectCallback itemSelectCallback = new ItemSelectCallback(this::canSelect);
        itemSelectCallback.setDragEnabled(false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemSelectCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setRecyclerView(recyclerView, itemTouchHelper);
        // The listener is added last, after the adapter exists, because the callbacks call
        // adapter.refresh().
        selector.addListener(this);
    }

    private void initViews() {
        // The header, title, icon, content and footer fields assigned here are declared higher in
        // the class chain. The views are inflated without a parent.
        headerView = activity.getLayoutInflater().inflate(LayoutRes.select_title_bar, null);
        rightIconView = headerView.findViewById(ResourceIds2.select_all);
        titleView = headerView.findViewById(ResourceIds2.select_title);
        leftIconView = headerView.findViewById(ResourceIds2.select_back);
        // Both header icons and the four footer buttons send their clicks to onClick.
        rightIconView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);
        contentView = activity.getLayoutInflater().inflate(LayoutRes.album_list_page, null);
        refreshLayout = contentView.findViewById(ResourceIds2.refresh_layout);
        loadingView = contentView.findViewById(ResourceIds2.loading_view);
        recyclerView = contentView.findViewById(ResourceIds2.recycler_view);
        // Gives the refresh layout the view whose scroll position it watches.
        refreshLayout.setScrollView(recyclerView);
        emptyView = contentView.findViewById(ResourceIds2.empty_view);
        footerView = activity.getLayoutInflater().inflate(LayoutRes.album_action_bar, null);
        footerView.findViewById(ResourceIds2.action_delete).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.action_copy).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.action_rename).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.action_more).setOnClickListener(this);
    }

    /**
     * True for every position the adapter does not report as fixed.
     */
    private boolean canSelect(int adapterPosition) {
        return !adapter.isFixedId(adapterPosition);
    }

    /**
     * Loads the total image count together with the album list, and hands both to the adapter in
     * applyLoadedData.
     */
    @Override
    protected Object loadInBackground() {
        // count is the size of the whole image set, not the number of albums.
        AlbumLoadResult result = new AlbumLoadResult();
        result.count = ImageSetManager.getInstance().getAllImages().size();
        result.items = AlbumHelper.getAllAlbums(activity, Config.albumType);
        return result;
    }

    @Override
    protected void applyLoadedData(Object o) {
        // Assumes the object came from loadInBackground on this page.
        AlbumLoadResult result = (AlbumLoadResult) o;
        adapter.setGroups(result.items, result.count);
        // group is a pending album to scroll to, and it is cleared only when it is found at an
        // index above 0. If it is at index 0 or missing, indexOf gives 0 or -1 and the group stays
        // set for the next load. For example, index 7 on a 1080×2340 screen scrolls with an offset
        // of 1080/5 = 216 px.
        if (group != null) {
            int position = result.items.indexOf(group);
            if (position > 0 && position < result.items.size()) {
                int size = Math.min(DeviceUtil.getScreenWidth(activity), DeviceUtil.getScreenHeight(activity));
                if (layoutManager != null) layoutManager.scrollToPositionWithOffset(position, size / 5);
                group = null;
            }
        }
        // While the list is empty, and alwaysShowEmptyView is off, the loading animation keeps
        // running and no empty view is attached.
        if (Config.alwaysShowEmptyView || !result.items.isEmpty()) {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyView);
        }
        // Stops the pull-to-refresh indicator, whatever the list holds.
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == ResourceIds2.select_back) {
            // Back only leaves edit mode and does nothing outside it.
            if (selector.isEditMode()) onGroupChanged();
        } else if (id == ResourceIds2.select_all) {
            // onSelectionCountChange lights the icon when all non-fixed albums are selected. A tap
            // on a lit icon clears the selection, and any other tap selects everything.
            selectAll(!v.isSelected());
        } else if (id == ResourceIds2.create_album) {
            if (adapter.getGroups().isEmpty()) {
                ToastUtil.show(activity, ResourceIds3.no_albums);
                return;
            }
            showCreateGroupDialog();
        } else {
            // Any other id, such as the footer buttons, goes to onActionClick.
            onActionClick(v);
        }
    }

    @OnEvent
    public void onDataChange(DataChangeEvent event) {
        reload();
    }

    @OnEvent
    public void onDataChange(AlbumDataEvent event) {
        reload();
    }

    @OnEvent
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(Config.albumColumns);
            adapter.refreshChecks();
        }
    }

    @OnEvent
    public void onSDLogoChange(SDLogoChangeEvent event) {
        if (adapter != null) adapter.refreshChecks();
    }

    @OnEvent
    public void onSortTypeChange(SortTypeChangeEvent event) {
        reload();
    }

    @Override
    public void onAttach(ViewGroup parent) {
        // Registered before the base attach runs and unregistered before the base detach, so
        // events arrive only while the page is attached.
        EventDispatcher.getDefault().register(this);
        super.onAttach(parent);
    }

    @Override
    public void onDetach() {
        EventDispatcher.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onGroupChanged() {
        selector.setEditMode(false);
        adapter.refresh();
    }

    @Override
    public boolean isEmpty2() {
        if (selector.isEditMode()) {
            onGroupChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onEditModeChange(boolean editMode) {
        // Pull-to-refresh is disabled while in edit mode and enabled outside it.
        refreshLayout.setRefreshEnabled(!editMode);
        ((MainActivity) activity).setPreviewMode(editMode);
        updateSelectionState();
        adapter.refresh();
    }

    @Override
    public void onSelectionCountChange(int count) {
        titleView.setText(activity.getString(ResourceIds3.selected_count, count));
        // Lit only when the count equals the number of non-fixed albums. For example, with 5
        // albums of which 2 are fixed, it lights at 3.
        rightIconView.setSelected(count == adapter.countNonFixed());
        // Renaming is only offered for a single album that is not a default one.
        if ((count > 1 || (count == 1 && AlbumHelper.isDefaultAlbum((GroupEntity) selector.getSelectedItems().get(0))))) {
            footerView.findViewById(ResourceIds2.action_rename).setClickable(false);
            footerView.findViewById(ResourceIds2.action_rename).setAlpha(0.3f);
        } else {
            footerView.findViewById(ResourceIds2.action_rename).setClickable(true);
            footerView.findViewById(ResourceIds2.action_rename).setAlpha(1f);
        }
    }

    @Override
    public List getItems() {
        List selectedItems = selector.getSelectedItems();
        List items = new ArrayList();
        MenuItem2 moreItem = MenuItem2.createDialogItem(ResourceIds3.more);
        MenuItem2 openItem = MenuItem2.create(ResourceIds3.open_album);
        if (selectedItems.size() != 1) {
            moreItem.setEnabled(false);
            openItem.setEnabled(false);
        }
        items.add(MenuItem2.create(AlbumHelper.allPinned(selectedItems) ? ResourceIds3.unfavorite : ResourceIds3.favorite));
        items.add(MenuItem2.create(ResourceIds3.move_to_album));
        items.add(MenuItem2.create(ResourceIds3.copy_to_album));
        if (selectedItems.size() == 1 && FeatureUtil.isSupported(activity)) {
            items.add(MenuItem2.create(ResourceIds3.add_to_home_screen));
        }
        items.add(MenuItem2.create(ResourceIds3.share));
        items.add(moreItem);
        items.add(openItem);
        items.add(MenuItem2.create(ResourceIds3.slideshow));
        return items;
    }

    @Override
    public List getSubItems() {
        return MenuItemFactory.create();
    }

    @Override
    public void onItemClick(MenuItem2 item, View v) {
        BaseDialog dialog;
        if (item.getId() == ResourceIds3.select) {
            // Select mode is refused with a toast while the adapter holds no albums.
            if (!adapter.getGroups().isEmpty()) {
                enterSelectMode();
            } else {
                ToastUtil.show(activity, ResourceIds3.no_albums);
            }
        } else if (item.getId() == ResourceIds3.sort_by) {
            dialog = new SortDialog2(activity, 0);
            dialog.show();
        } else if (item.getId() == ResourceIds3.grid_columns) {
            dialog = new GridColumnDialog(activity, 0);
            dialog.show();
        } else if (item.getId() == ResourceIds3.new_album) {
            showCreateGroupDialog();
        } else if (item.getId() == ResourceIds3.hidden_albums) {
            ExcludeAlbumActivity.launch(activity);
        } else if (item.getId() == ResourceIds3.search) {
            activity.startActivity(new android.content.Intent(activity, SearchActivity.class));
        } else if (item.getId() == ResourceIds3.recycle_bin) {
            TrashActivity.start(activity);
        } else if (item.getId() == ResourceIds3.settings) {
            SettingActivity.start(activity);
        } else if (item.getId() == ResourceIds3.theme) {
            // As the settings screen's theme row; here no row text shows the mode.
            dialog = new ThemeDialog(activity, null);
            dialog.show();
        } else if (item.getId() == ResourceIds3.privacy) {
            ((MainActivity) activity).showPrivacyTab();
        } else if (item.getId() == ResourceIds3.slideshow) {
            // With albums selected, the slideshow uses their images. Without a selection it uses
            // every photo, reversed when Config.reverseOrder is set, and shows a toast when there
            // are none.
            List selectedItems = selector.getSelectedItems();
            List items;
            if (!selectedItems.isEmpty()) {
                items = MediaDatabase.getInstance().getImagesInGroups(selectedItems);
                ((BasePreviewActivity) activity).updatePreviewAlbum(items, null);
            } else {
                items = MediaDatabase.getInstance().getPhotos();
                if (items.size() != 0) {
                    if (Config.reverseOrder) Collections.reverse(items);
                    ((BasePreviewActivity) activity).updatePreviewAlbum(items, null);
                } else {
                    ToastUtil.show(activity, ResourceIds3.no_albums);
                }
            }
        } else {
            onMenuItem(item, v);
        }
    }

    private void onActionClick(View v) {
        // An empty selection stops here with a toast, so every branch below can rely on at least
        // one album.
        List<GroupEntity> selectedAlbums = selector.getSelectedItems();
        if (selectedAlbums.isEmpty()) {
            ToastUtil.show(activity, ResourceIds3.select_at_least_one);
            return;
        }
        int id = v.getId();
        if (id == ResourceIds2.action_delete) {
            List<ImageEntity> images = MediaDatabase.getInstance().getImagesInGroups(selectedAlbums);
            // Confirmation is asked for the albums together with their images. onActionDone then
            // leaves edit mode.
            activity.runWithConfirm(selectedAlbums, images, this::onActionDone);
        } else if (id == ResourceIds2.action_copy) {
            List<ImageEntity> images = MediaDatabase.getInstance().getImagesInGroups(selectedAlbums);
            // Edit mode is left only when the copy reports success.
            ImageActions.showCopyDialog(activity, images, this::onActionResult);
        } else if (id == ResourceIds2.action_rename) {
            // The rename button is disabled for more than one album or for a default album, so
            // only the first selected album is used here.
            showRenameGroupDialog((GroupEntity) selector.getSelectedItems().get(0));
        } else if (id == ResourceIds2.action_more) {
            new ActionPopup(activity, this).show(v);
        }
    }

    private void onActionDone() {
        onGroupChanged();
    }

    private void onActionResult(boolean success) {
        if (success) {
            onGroupChanged();
        }
    }

    private void onMenuItem(MenuItem2 item, View v) {
        // A snapshot of the selection, so later changes to the selector's own list do not alter
        // the list being processed.
        List<GroupEntity> selected = new ArrayList<>(selector.getSelectedItems());
        if (item.getId() == ResourceIds3.favorite) {
            // When the async call returns false the method returns and edit mode stays on.
            // Otherwise control reaches onGroupChanged at the end.
            if (!ImageActions.setFavoritesAsync(selected, true)) {
                return;
            }
        } else if (item.getId() == ResourceIds3.unfavorite) {
            if (!ImageActions.setFavoritesAsync(selected, false)) return;
        } else if (item.getId() == ResourceIds3.move_to_album) {
            // Move and copy open the target picker and return, leaving edit mode unchanged.
            List<ImageEntity> images = MediaDatabase.getInstance().getImagesInGroups(selected);
            MoveToAlbumActivity.start(activity, images, true);
            return;
        } else if (item.getId() == ResourceIds3.copy_to_album) {
            List<ImageEntity> images = MediaDatabase.getInstance().getImagesInGroups(selected);
            MoveToAlbumActivity.start(activity, images, false);
            return;
        } else {
            if (item.getId() == ResourceIds3.add_to_home_screen) {
                // Uses only the first selected album, which is the single one allowed by getItems.
                ShortcutUtil.createShortcut(activity, selected.get(0));
                ((MainActivity) activity).markNeedRefresh();
                return;
            }
            if (item.getId() == ResourceIds3.share) {
                List<ImageEntity> images = MediaDatabase.getInstance().getImagesInGroups(selected);
                // A fresh selection in which every image is both listed and selected is handed to
                // the share screen.
                SelectionManager2 selection = new SelectionManager2();
                selection.setItems(images);
                selection.setSelectedItems(images);
                ShareActivity.start(activity, images, selection);
                return;
            }
            if (item.getId() == ResourceIds3.more) {
                new MorePopup(activity, this).show(v);
                return;
            }
            // Ids 0 and 1 act on the first selected album and then fall through to onGroupChanged.
            // Id 1 saves a new cover path and posts a DataChangeEvent, so subscribed pages reload.
            switch (item.getId()) {
                case 0:
                    SetCoverActivity.start(activity, selected.get(0));
                    break;
                case 1:
                    MediaDatabase.getInstance().saveCoverPath(selected.get(0), "");
                    EventDispatcher.getDefault().post(DataChangeEvent.create(0));
                    break;
                default:
                    // Opening the album, or any other unmatched id, returns without leaving edit
                    // mode.
                    if (item.getId() == ResourceIds3.open_album) {
                        DetailAlbumActivity.launchAlbum(activity, selected.get(0), true);
                    }
                    return;
            }
        }
        // Reached only after favorite or unfavorite succeeds, or after cases 0 and 1.
        onGroupChanged();
    }

    private void updateSelectionState() {
        // Puts the header in the same state that onSelectionCountChange gives for a count of 0.
        titleView.setText(activity.getString(ResourceIds3.selected_count, 0));
        rightIconView.setSelected(false);
        footerView.findViewById(ResourceIds2.action_rename).setClickable(true);
        footerView.findViewById(ResourceIds2.action_rename).setAlpha(1f);
    }

    private void enterSelectMode() {
        // Switches the selector into edit mode and redraws the grid.
        selector.setEditMode(true);
        adapter.refresh();
    }

    public void selectAll(boolean isSelect) {
        // Select-all also works from outside edit mode, by turning it on first.
        if (!selector.isEditMode()) {
            selector.setEditMode(true);
        }
        if (!isSelect) {
            selector.clearSelection();
        } else {
            // A copy is filtered so that removing fixed albums does not change the adapter's list.
            // For example, groups [A(fixed), B, C] select B and C. Fixed albums are matched by id
            // here, while canSelect matches them by position.
            List<GroupEntity> all = new ArrayList<>(adapter.getGroups());
            Iterator iterator = all.iterator();
            while (iterator.hasNext()) {
                GroupEntity album = (GroupEntity) iterator.next();
                if (adapter.isFixedId2(album.getId())) {
                    iterator.remove();
                }
            }
            selector.setSelectedItems(all);
        }
        adapter.refresh();
    }

    @Override
    public boolean isEditable() {
        // Null-checked, so it stays safe to call before setupRecyclerView has created the
        // selector.
        return selector != null && selector.isEditMode();
    }

    @Override
    public List getExtraItems() {
        List items = new ArrayList();
        items.add(MenuItem2.create(ResourceIds3.search));
        items.add(MenuItem2.create(ResourceIds3.new_album));
        items.add(MenuItem2.create(ResourceIds3.select));
        items.add(MenuItem2.create(ResourceIds3.hidden_albums));
        items.add(MenuItem2.createDialogItem(ResourceIds3.grid_columns));
        items.add(MenuItem2.createDialogItem(ResourceIds3.sort_by));
        items.add(MenuItem2.create(ResourceIds3.privacy));
        items.add(MenuItem2.create(ResourceIds3.slideshow));
        items.add(MenuItem2.create(ResourceIds3.recycle_bin));
        items.add(MenuItem2.create(ResourceIds3.theme));
        if (!Config.isLite) {
            items.add(MenuItem2.create(ResourceIds3.remove_ads));
        }
        items.add(MenuItem2.create(ResourceIds3.settings));
        return items;
    }

    /**
     * Carries the total image count and the album list from loadInBackground to applyLoadedData.
     */
    static class AlbumLoadResult {
        int count;
        /**
         * applyLoadedData locates the pending scroll target in this list with indexOf.
         */
        List items;
    }
}
