/*
 * Shows a media type's image groups as a sectioned, selectable grid with a selection title bar, a
 * bottom action bar and two menus. Groups load from MediaDatabase by groupType, and data,
 * date-view, image and album events trigger a reload. The constructor builds the views before the
 * adapter because initAdapter uses recyclerView and selectLayout. Selection changes flow from the
 * adapter's selection helper into onSelectionCountChanged, which updates the title, the select-all
 * checkbox and hasEditableItems. That flag later decides between the add and remove favorite
 * entries and the value passed to markFavoritesAsync. Each action works on a copy of the
 * selection, and most leave select mode through small callbacks once they finish.
 */
package app.album.group;

import app.gallery.adapter.ImageGroupSelectAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.dialogs.GridColumnDialog;
import app.dialogs.InfoDialog;
import app.dialogs.ThemeModeDialog;
import app.dialogs.ToggleDialog;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;

import app.gallery.album2.MediaDatabase;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.ViewUtils;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.gallery.activity.ScanActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.DateViewChangeEvent;
import event.EventBus;
import event.GridColumnsEvent;
import event.ImageDataEvent;

import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import menu.ActionPopup;
import menu.MenuItem2;

import eventbus.Subscribe;

public class PhotoGridPage extends GroupEditBase implements SelectionManager2.SelectionObserverCallback {
    private ImageGroupSelectAdapter adapter;
    /**
     * This holds isAllFavorite for the current selection and is refreshed on each count change.
     * When true, the menu shows remove_favorite and markFavoritesAsync receives false.
     */
    private boolean hasEditableItems;
    private GridLayoutManager layoutManager;
    private AutoRefreshLayout refreshLayout;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private View placeholderView;
    /**
     * This list is owned by the page and is cleared and refilled in place, so the adapter always
     * receives the same list instance.
     */
    private final List pageItems = new ArrayList<>();

    public PhotoGridPage(BaseGalleryActivity activity, int mediaType) {
        super(activity, mediaType);
        // Views come first because initAdapter and initLayoutManager read recyclerView and
        // selectLayout, which initViews assigns.
        initViews();
        initAdapter();
    }

    // Loads the image groups for this page's group type.
    @Override
    protected Object loadInBackground() {
        return MediaDatabase.getInstance().getImageGroupsByType(this.groupType);
    }

    @Override
    protected void applyLoadedData(Object data) {
        // Clearing before addAll replaces the previous load rather than appending to it. The cast
        // assumes loadInBackground returned a List.
        this.pageItems.clear();
        this.pageItems.addAll((List) data);
        adapter.setData(this.pageItems);
        // The empty view is attached only after data arrives, because initViews left the grid
        // GONE.
        recyclerView.setEmptyView(placeholderView);
        if (refreshLayout != null) {
            refreshLayout.setLoading(false);
        }
    }

    private void initAdapter() {
        // The span lookup installed here reads the adapter field only when layout asks, so it is
        // fine that the adapter is created after it.
        initLayoutManager();
        // This guard keeps an existing adapter and its selection listener from being replaced.
        if (adapter == null) {
            adapter = new ImageGroupSelectAdapter(activity, null);
            adapter.setSelectLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            this.adapter.getSelectionHelper().setListener(this);
        }
        // The header decoration queries the adapter, so it has to be added after the adapter
        // exists.
        recyclerView.addItemDecoration(new SectionHeaderDecoration(activity, adapter));
    }


    private void initViews() {
        // The header and footer bars are inflated without a parent and are only stored in the
        // inherited headerView and footerView fields here.
        headerView = activity.getLayoutInflater().inflate(LayoutRes.select_title_bar, null);
        rightIconView = headerView.findViewById(ResourceIds2.select_all);
        titleView = headerView.findViewById(ResourceIds2.select_title);
        leftIconView = headerView.findViewById(ResourceIds2.select_exit);
        // Both header icons send taps to onClick, which tells them apart by view id.
        rightIconView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);
        contentView = activity.getLayoutInflater().inflate(LayoutRes.refresh_grid_page, null);
        refreshLayout = contentView.findViewById(ResourceIds2.refresh_layout);
        selectLayout = contentView.findViewById(ResourceIds2.sliding_select_layout);
        recyclerView = contentView.findViewById(ResourceIds2.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        placeholderView = contentView.findViewById(ResourceIds2.empty_view);
        footerView = activity.getLayoutInflater().inflate(LayoutRes.select_bottom_bar, null);
        footerView.findViewById(ResourceIds2.action_move).setOnClickListener(this);
        // The two extra footer actions are hidden, which leaves move, share, copy and more, all
        // routed through onClick to onActionClick.
        footerView.findViewById(ResourceIds2.action_extra).setVisibility(View.GONE);
        footerView.findViewById(ResourceIds2.action_extra_other).setVisibility(View.GONE);
        footerView.findViewById(ResourceIds2.action_share).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.action_copy).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.action_more).setOnClickListener(this);
    }

    // Leaves select mode once the action completes.
    private void refreshData() {
        adapter.exitSelectMode();
    }

    // Leaves select mode when the action succeeded.
    private void refreshOnSuccess(boolean test) {
        if (test) {
            adapter.exitSelectMode();
        }
    }

    // Leaves select mode once the action completes.
    private void refreshAfterAction(boolean test) {
        adapter.exitSelectMode();
    }

    // Dispatches edit toolbar actions: move, share, copy or open menu.
    private void onActionClick(View view) {
        // The selection is copied so that later changes in the selection helper do not alter the
        // list handed to dialogs and activities.
        List copy = new ArrayList(this.adapter.getSelectionHelper().getItems());
        // With nothing selected, the user gets a tip and no action runs.
        if (copy.isEmpty()) {
            ToastUtil.show(this.activity, ResourceIds3.no_selection_tip);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds2.action_move) {
            // Select mode is left only when the move dialog runs this callback.
            activity.showMoveDialog(copy, () -> refreshData());

        } else if (id == ResourceIds2.action_share) {
            // Share receives every image and the live selection helper rather than the copied
            // list.
            ShareActivity.start(this.activity, adapter.getAllImages(), adapter.getSelectionHelper());
        } else if (id == ResourceIds2.action_copy) {
            // Copy leaves select mode only when its callback reports true.
            ImageActions.showCopyDialog(this.activity, copy, test -> refreshOnSuccess(test));
        } else if (id == ResourceIds2.action_more) {
            new ActionPopup(activity, this).show(view);
        }
    }

    // Dispatches an action selected from the more-actions menu.
    private void onMenuItemClick(MenuItem2 menu) {
        // This path has no empty check. set_wallpaper is offered by getItems only when exactly one
        // item is selected, which is what makes copy.get(0) below valid.
        List copy = new ArrayList(this.adapter.getSelectionHelper().getItems());
        if (menu.getId() == ResourceIds3.to_album_flagged) {
            MoveToAlbumActivity.start(this.activity, copy, true);
        } else if (menu.getId() == ResourceIds3.to_album_unflagged) {
            MoveToAlbumActivity.start(this.activity, copy, false);
        } else if (menu.getId() == ResourceIds3.collage) {
            ImageActions.showCollageDialog(this.activity, copy);
        } else if (menu.getId() == ResourceIds3.remove_favorite || menu.getId() == ResourceIds3.add_favorite) {
            // When every selected item is already a favorite, hasEditableItems is true and false
            // is passed. Select mode is left only if markFavoritesAsync returns true.
            if (ImageActions.markFavoritesAsync(this.activity, copy, !this.hasEditableItems))
                adapter.exitSelectMode();
        } else if (menu.getId() == ResourceIds3.set_wallpaper) {
            ImageActions.setWallpaper(this.activity, (ImageEntity) copy.get(0));
        } else if (menu.getId() == ResourceIds3.rename_flagged || menu.getId() == ResourceIds3.rename_unflagged) {
            BaseActivity baseActivity = this.activity;
            // renameFlagged is true only for rename_flagged, the entry getItems picks when anyMissingDate
            // holds.
            boolean renameFlagged = true;
            if (menu.getId() != ResourceIds3.rename_flagged)
                renameFlagged = false;

            // Rename leaves select mode whenever its dialog calls back, whatever value it reports.
            baseActivity.showRenameDialog(copy, renameFlagged, test -> refreshAfterAction(test));

        } else if (menu.getId() == ResourceIds3.details) {
            DetailActivity.start(this.activity, copy);
        }
    }

    // Sets the header "select all" checkbox state.
    private void setSelectAllState(boolean selected) {
        rightIconView.setSelected(selected);
    }

    // Resets the toolbar title and select checkbox to default.
    private void resetHeader() {
        // The selected_count text is formatted with 0, so the title reads as an empty selection.
        titleView.setText(activity.getString(ResourceIds3.selected_count, 0));
        rightIconView.setSelected(false);
    }

    private void initLayoutManager() {
        layoutManager = new GridLayoutManager(activity, app.gallery.util.Config.imageColumns);
        recyclerView.setLayoutManager(layoutManager);
        // Section headers take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // getSpanCount is read on every call, so the lookup follows onColumnsChange. For
                // example, with 4 columns a header position gets span 4 and fills its row, while
                // image cells get 1 each, four to a row.
                return adapter.isHeader(i) ? layoutManager.getSpanCount() : 1;
            }

        });
    }

    @Override
    public void onSelectionCountChanged(int count) {
        titleView.setText(activity.getString(ResourceIds3.selected_count, count));
        // The select-all checkbox is checked only when every selectable item is selected. For
        // example, 5 of 5 checks it and 4 of 5 clears it.
        setSelectAllState(count == adapter.getSelectableCount());
        // This is refreshed here so that getItems and the favorite action see the current
        // selection's favorite state.
        hasEditableItems = adapter.getSelectionHelper().isAllFavorite();
    }

    @Override
    public void refreshAll() {
        adapter.notifyCheckChanged();
    }

    @Override
    public void onAttach(ViewGroup p) {
        super.onAttach(p);
        // The page registers after super.onAttach and unregisters before super.onDetach, so bus
        // events only arrive while the base class considers the page attached.
        EventBus.getInstance().register(this);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The cast below requires the host activity to be a MainActivity.
        refreshLayout.setRefreshing(refreshing);
        ((MainActivity) activity).setPreviewMode(refreshing);
        // Each refreshing change resets the title to a zero count and clears the select-all
        // checkbox.
        resetHeader();
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }


    @Override
    public List getItems() {
        // The menu is rebuilt from the selection at call time, so its entries change with what is
        // selected.
        List selectedList = adapter.getSelectionHelper().getItems();
        List menuList = new ArrayList<>();
        menuList.add(MenuItem2.create(ResourceIds3.to_album_flagged));
        menuList.add(MenuItem2.create(ResourceIds3.to_album_unflagged));
        if (!AlbumHelper.noneHidden(selectedList)) {
            menuList.add(MenuItem2.create(ResourceIds3.collage));
        }
        menuList.add(MenuItem2.create(hasEditableItems ? ResourceIds3.remove_favorite : ResourceIds3.add_favorite));
        // The wallpaper entry needs exactly one selected item for which hasNonHiddenImage is
        // false.
        if (selectedList.size() == 1 && !AlbumHelper.hasNonHiddenImage(selectedList)) {
            menuList.add(MenuItem2.create(ResourceIds3.set_wallpaper));
        }
        // The rename entry is chosen by anyMissingDate, and onMenuItemClick turns that choice into
        // the renameFlagged argument.
        menuList.add(MenuItem2.create(AlbumHelper.anyMissingDate(selectedList) ? ResourceIds3.rename_flagged : ResourceIds3.rename_unflagged));
        menuList.add(MenuItem2.create(ResourceIds3.details));
        return menuList;
    }

    @Override
    public List getExtraItems() {
        List extraList = new ArrayList<>();
        extraList.add(MenuItem2.create(ResourceIds3.grid_menu_first));
        extraList.add(MenuItem2.createDialogItem(ResourceIds3.grid_menu_second));
        extraList.add(MenuItem2.create(ResourceIds3.select));
        extraList.add(MenuItem2.createDialogItem(ResourceIds3.timeline));
        extraList.add(MenuItem2.createDialogItem(ResourceIds3.columns));
        extraList.add(MenuItem2.createDialogItem(ResourceIds3.info));
        // Collage has no branch of its own in onItemClick, so it falls through to onMenuItemClick,
        // which opens the collage dialog with a copy of the current selection.
        extraList.add(MenuItem2.create(ResourceIds3.collage));
        extraList.add(MenuItem2.create(ResourceIds3.grid_menu_after_collage));
        extraList.add(MenuItem2.create(ResourceIds3.preview_all));
        // The grid_menu_optional entry appears only when Config.hasSdCard is false, and
        // onItemClick maps it to ScanActivity.startScanMode0.
        if (!Config.hasSdCard) {
            extraList.add(MenuItem2.create(ResourceIds3.grid_menu_optional));
        }
        extraList.add(MenuItem2.create(ResourceIds3.grid_menu_last));
        return extraList;
    }


    @Override
    public boolean isEmpty2() {
        // In select mode a back press leaves select mode and returns true to mark it handled;
        // otherwise it returns false.
        if (adapter.getSelectionHelper().isSelectMode()) {
            adapter.exitSelectMode();
            return true;
        }
        return false;
    }

    // Returns the grid position of the given image, scrolling to it.
    @Override
    public int getPositionOf(ImageEntity imageEntity) {
        // ind stays 0 when the adapter or view is missing. A negative result from getImagePosition
        // is returned as it is, without scrolling.
        int ind = 0;
        if (adapter != null && recyclerView != null) {
            ind = adapter.getImagePosition(imageEntity);
            if (ind >= 0) {
                recyclerView.scrollToPosition(ind);
            }
        }
        return ind;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are ignored, which keeps one action from starting twice.
        if (ViewUtils.isFastDoubleClick())
            return;
        int id = view.getId();
        if (id == ResourceIds2.select_exit) {
            if (this.adapter.getSelectionHelper().isSelectMode())
                this.adapter.exitSelectMode();
        } else if (id == ResourceIds2.select_all) {
            // setSelectAllState keeps the icon's selected state, so tapping it while everything is
            // selected passes false and clears the selection.
            adapter.selectAllImages(!view.isSelected());
        } else {
            // Any other id comes from the footer action bar.
            onActionClick(view);
        }
    }

    @Subscribe
    public void onColumnsChange(GridColumnsEvent gridColumnsEvent) {
        if (layoutManager != null) {
            // The span lookup reads the new span count, so headers keep spanning the full row
            // after the column change.
            layoutManager.setSpanCount(app.gallery.util.Config.imageColumns);
            adapter.notifyCheckChanged();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        reload();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        reload();
    }

    @Override
    public void onItemClick(MenuItem2 menuItem, View view) {
        // Branches that act return at once. Only select and preview_all can reach the final
        // no_items_tip toast, and they do so only when the adapter has no images; for example,
        // choosing select on an empty grid shows the tip instead of entering select mode.
        if (menuItem.getId() == ResourceIds3.select) {
            if (adapter.getAllImages().size() != 0) {
                adapter.enterSelectMode();
                return;
            }
        } else if (menuItem.getId() == ResourceIds3.preview_all) {
            List imageList = adapter.getAllImages();
            if (imageList.size() != 0) {
                ((BasePreviewActivity) activity).updatePreviewAlbum(imageList, null);
                return;
            }
        } else if (menuItem.getId() == ResourceIds3.columns) {
            new GridColumnDialog(activity, 1).show();
            return;
        } else if (menuItem.getId() == ResourceIds3.timeline) {
            new ToggleDialog(activity, 2, new ToggleDialog.ToggleListener() {

                @Override
                public void onValueChanged(boolean checked) {
                    // Video and photo pages keep separate timeline settings, and groupType decides
                    // which one is changed and which MainActivity page is refreshed.
                    if (groupType == app.gallery.util.Config.videoGroupType) {
                        AppSettings.getInstance().setVideoTimeline(false);
                        ((MainActivity) activity).updateVideosPage();
                        return;
                    }
                    AppSettings.getInstance().setPhotoTimeline(false);
                    ((MainActivity) activity).updateImagesPage();
                }

                @Override
                public boolean isChecked() {
                    // The toggle's checked state comes from the same video or photo split as
                    // onValueChanged.
                    return groupType == app.gallery.util.Config.videoGroupType ? AppSettings.getInstance().isVideoTimeline() : AppSettings.getInstance().isPhotoTimeline();
                }
            }).show();
            return;
        } else if (menuItem.getId() == ResourceIds3.info) {
            new InfoDialog(activity).show();
            return;
        } else if (menuItem.getId() == ResourceIds3.grid_menu_second) {
            // Date view: the timeline grouped by day or by month.
            new ThemeModeDialog(activity).show();
            return;
        } else if (menuItem.getId() == ResourceIds3.grid_menu_first) {
            activity.startActivity(new android.content.Intent(activity, SearchActivity.class));
            return;
        } else if (menuItem.getId() == ResourceIds3.grid_menu_after_collage) {
            RecentImageActivity.open(activity);
            return;
        } else if (menuItem.getId() == ResourceIds3.grid_menu_optional) {
            ScanActivity.startScanMode0(activity);
            return;
        } else if (menuItem.getId() == ResourceIds3.grid_menu_last) {
            SettingActivity.start(activity);
            return;
        } else {
            // Any other id, including the popup's selection actions and collage, goes to
            // onMenuItemClick and returns without a toast.
            onMenuItemClick(menuItem);
            return;
        }
        ToastUtil.show(activity, ResourceIds3.no_items_tip);
    }


    // Returns whether the adapter is currently in select mode.
    @Override
    public boolean isEditable() {
        // The chain returns false rather than throwing when the adapter or its helper is missing.
        return this.adapter != null && this.adapter.getSelectionHelper() != null && this.adapter.getSelectionHelper().isSelectMode();
    }


    @Subscribe
    public void onDataChange(ImageDataEvent imageDataEvent) {
        // Image and album changes reload the grid in the same way as the other data events.
        reload();
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent albumDataEvent) {
        reload();
    }
}
