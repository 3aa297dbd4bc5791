/*
 * Base for grid pages that list a group's images and let the user select them for batch actions.
 * The constructor stores the group and builds the header, grid and footer views. It then asks the
 * subclass to create its adapter, whose selection manager calls back into onSelectCountChanged,
 * onSelectModeChanged and onSelectionRefresh. Footer buttons and the popup menu act on
 * getSelectedItems, and actions that change the group end in onGroupChanged, which subclasses use
 * to leave select mode. The shared selectAllMode flag, refreshed on each count change, decides
 * whether the menu offers adding or removing favorites.
 */
package app.album.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.ViewUtils;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import common.ToastUtil;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.GridColumnsEvent;
import event.ImageDataEvent;

import java.util.ArrayList;
import java.util.List;

import menu.ActionPopup;
import menu.MenuHelper;
import menu.MenuItem2;

import eventbus.Subscribe;

public abstract class GalleryGroupPage extends GroupEditBase implements SelectionManager2.SelectionObserverCallback {

    protected View emptyView;
    protected GalleryRecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected AutoRefreshLayout refreshLayout;
    protected SlidingSelectLayout selectLayout;
    /**
     * True when the data source reports every selected image as a favorite; it flips the favorite
     * menu entry and the value passed to markFavoritesAsync.
     */
    protected boolean selectAllMode;
    /**
     * Group shown by this page; its empty view is set up from it and subclasses load and preview
     * it.
     */
    protected GroupEntity group3;
    /**
     * Last popup opened from the More button, kept so onDetach can dismiss it.
     */
    protected MenuHelper popupMenu;

    public GalleryGroupPage(BaseGalleryActivity activity, int entry, GroupEntity group) {
        super(activity, entry);
        // Must be assigned before initViews, which passes group3 to setupEmptyView; initAdapter
        // runs last because subclasses attach their adapter to the views built here.
        group3 = group;
        initViews();
        initAdapter();
    }

    protected abstract void initAdapter();

    private void initViews(){
        // Header and footer are inflated without a parent, and this page handles their button
        // clicks through onClick.
        headerView = activity.getLayoutInflater().inflate(LayoutRes.selectHeader, null);
        rightIconView = headerView.findViewById(ResourceIds2.selectAllButton);
        titleView = headerView.findViewById(ResourceIds2.selectTitle);
        leftIconView = headerView.findViewById(ResourceIds2.selectBackButton);
        rightIconView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);

        contentView = activity.getLayoutInflater().inflate(LayoutRes.groupContent, null);
        refreshLayout = contentView.findViewById(ResourceIds2.refreshLayout);
        selectLayout = contentView.findViewById(ResourceIds2.slidingSelectLayout);
        recyclerView = contentView.findViewById(ResourceIds2.recyclerView);
        refreshLayout.attachScrollView(recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));

        recyclerView.setVisibility(View.GONE);
        // Column count comes from the global Config.imageColumns and is updated later by
        // onColumnsChange.
        layoutManager = new GridLayoutManager(activity, Config.imageColumns);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = contentView.findViewById(ResourceIds2.emptyView);

        ViewUtils.setupEmptyView(emptyView, group3);

        footerView = activity.getLayoutInflater().inflate(LayoutRes.selectFooter, null);
        footerView.findViewById(ResourceIds2.footerMoveButton).setOnClickListener(this);
        // Extra and option buttons are hidden, so only move, share, copy and more get click
        // handlers in the footer.
        footerView.findViewById(ResourceIds2.footerExtraButton).setVisibility(View.GONE);
        footerView.findViewById(ResourceIds2.footerOptionButton).setVisibility(View.GONE);
        footerView.findViewById(ResourceIds2.footerShareButton).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.footerCopyButton).setOnClickListener(this);
        footerView.findViewById(ResourceIds2.footerMoreButton).setOnClickListener(this);
    }

    private void refreshAfterUpdate() {
        // Callback for the move dialog; a finished move always ends select mode.
        onGroupChanged();
    }

    private void refreshAfterSelect(boolean removed) {
        // Ends select mode only when the copy dialog reports removed as true; when it is false the
        // selection stays.
        if (removed) {
            onGroupChanged();
        }
    }

    @Override
    public void onSelectCountChanged(int selectedCount) {
        // Example: with 3 of 10 images selected the title shows 3 and select-all is unchecked,
        // while at 10 of 10 it is checked; selectAllMode is re-read each time so a menu built
        // later matches the current selection.
        titleView.setText(activity.getString(ResourceIds3.selectedCountFormat, selectedCount));
        setSelectAllChecked(selectedCount == getSelectedImages().size());
        selectAllMode = getDataSource().isAllFavorite();
    }

    @Override
    public void onSelectionRefresh() {
        refresh();
    }

    protected abstract void selectAll(boolean selected);

    private void setSelectAllChecked(boolean checked) {
        rightIconView.setSelected(checked);
    }

    protected void resetSelectCount() {
        titleView.setText(activity.getString(ResourceIds3.selectedCountFormat, 0));
        rightIconView.setSelected(false);
    }

    protected abstract void refresh();

    @Override
    public void onSelectModeChanged(boolean editMode) {
        // Entering or leaving select mode updates the refresh layout and switches the activity's
        // view, then resets the header count to 0 and clears select-all.
        refreshLayout.setSelectMode(editMode);
        ((AlbumImageActivity)activity).switchView(editMode);
        resetSelectCount();
    }

    @Override
    public void onDetach() {
        // Dismisses any popup still open before the page detaches.
        if (popupMenu != null) {
            popupMenu.onDismiss();
        }
        super.onDetach();
    }

    @Override
    public List getItems() {
        // Builds the More popup from the current selection. Move, copy, favorite, toggle and
        // details are always present. Collage depends on isCollageDisabled, wallpaper needs
        // exactly one selected image, and shouldToggleOn picks between the two toggle entries.
        // Example: one image with nothing disabled gives seven entries.
        List<ImageEntity> selected = getSelectedItems();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(ResourceIds3.menuMoveToAlbum));
        menuItems.add(MenuItem2.create(ResourceIds3.menuCopyToAlbum));
        if (!AlbumHelper.isCollageDisabled(selected)) {
            menuItems.add(MenuItem2.create(ResourceIds3.menuCollage));
        }
        menuItems.add(MenuItem2.create(selectAllMode ? ResourceIds3.menuRemoveFavorite : ResourceIds3.menuAddFavorite));
        if (selected.size() == 1 && !AlbumHelper.isWallpaperDisabled(selected)) {
            menuItems.add(MenuItem2.create(ResourceIds3.menuSetWallpaper));
        }
        menuItems.add(MenuItem2.create(AlbumHelper.shouldToggleOn(selected) ? ResourceIds3.menuToggleOn : ResourceIds3.menuToggleOff));
        menuItems.add(MenuItem2.create(ResourceIds3.menuDetails));
        return menuItems;
    }

    @Override
    public boolean isEmpty2() {
        // In select mode this leaves select mode and returns true to report the action handled;
        // outside it, it returns false.
        if (getDataSource().isSelectMode()) {
            onGroupChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any action runs.
        if (ViewUtils.isFastClick()) return;

        int id = v.getId();
        if (id == ResourceIds2.selectBackButton) {
            // The header back button reuses isEmpty2 to leave select mode.
            isEmpty2();
        } else if (id == ResourceIds2.selectAllButton) {
            // The button's selected state shows whether everything is selected, so a tap requests
            // the opposite.
            selectAll(!v.isSelected());
        } else {
            handleToolbarClick(v);  // 分解点击逻辑
        }
    }

    private void handleToolbarClick(View v) {
        List<ImageEntity> selected = getSelectedItems();
        // Every footer action needs at least one selected image; with none, only a toast is shown.
        if (selected.isEmpty()) {
            ToastUtil.show(activity, ResourceIds3.noSelectionTip);
            return;
        }

        int id = v.getId();
        if (id == ResourceIds2.footerMoveButton) {
            // Passes false only when the selection covers every item; for example 4 of 4 gives
            // false and 3 of 4 gives true.
            activity.setInteractive(selected.size() != getItems2().size());
            activity.showMoveDialog(selected, this::refreshAfterUpdate);
        } else if (id == ResourceIds2.footerShareButton) {
            // Share receives getSelectedImages and the data source rather than the copied
            // selection.
            ShareActivity.start(activity, getSelectedImages(), getDataSource());
        } else if (id == ResourceIds2.footerCopyButton) {
            ImageActions.showCopyDialog(activity, selected, this::refreshAfterSelect);
        } else if (id == ResourceIds2.footerMoreButton) {
            // A new popup is built on each tap and kept in popupMenu.
            popupMenu = new ActionPopup(activity, this);
            popupMenu.show(v);
        }
    }

    @Override
    public void onItemClick(MenuItem2 menuItem, View parent) {
        // Select and preview need a non-empty getSelectedImages list and show a toast otherwise;
        // every other entry goes to handleMenuItem.
        if (menuItem.getTitleId() == ResourceIds3.menuSelect) {
            if (getSelectedImages().size() != 0) {
                notifyDataChanged();
            } else {
                ToastUtil.show(activity, ResourceIds3.emptyListTip);
                return;
            }
        } else if (menuItem.getTitleId() == ResourceIds3.menuPreview) {
            // Preview hands the list and group to the activity, which must be a
            // BasePreviewActivity at this point.
            if (getSelectedImages().size() != 0) {
                ((BasePreviewActivity)activity).updatePreviewAlbum(getSelectedImages(), group3);
            } else {
                ToastUtil.show(activity, ResourceIds3.emptyListTip);
                return;
            }
        } else {
            handleMenuItem(menuItem);
        }
    }

    protected abstract void notifyDataChanged();

    private void handleMenuItem(MenuItem2 menuItem) {
        // Each entry works on a fresh copy of the selection; move and copy open the same activity,
        // told apart by the boolean flag.
        List<ImageEntity> imageEntities = getSelectedItems();
        if (menuItem.getTitleId() == ResourceIds3.menuMoveToAlbum) {
            MoveToAlbumActivity.start(activity, imageEntities, true);
        } else if (menuItem.getTitleId() == ResourceIds3.menuCopyToAlbum) {
            MoveToAlbumActivity.start(activity, imageEntities, false);
        } else if (menuItem.getTitleId() == ResourceIds3.menuCollage) {
            ImageActions.showCollageDialog(activity, imageEntities);
        } else if (menuItem.getTitleId() == ResourceIds3.menuRemoveFavorite || menuItem.getTitleId() == ResourceIds3.menuAddFavorite) {
            // Passes !selectAllMode, so an all-favorite selection is unmarked and any other is
            // marked; select mode ends only when markFavoritesAsync returns true.
            if (ImageActions.markFavoritesAsync(activity, imageEntities, !selectAllMode)) {
                onGroupChanged();
            }
        } else if (menuItem.getTitleId() == ResourceIds3.menuSetWallpaper) {
            // The menu built by getItems offers this entry only when exactly one image is
            // selected, so index 0 is that image.
            ImageActions.setWallpaper(activity, imageEntities.get(0));
        } else if (menuItem.getTitleId() == ResourceIds3.menuToggleOn || menuItem.getTitleId() == ResourceIds3.menuToggleOff) {
            // The boolean tells the dialog which toggle entry was chosen; refreshAfterBatch ends
            // select mode whatever value comes back.
            activity.showRenameDialog(imageEntities, menuItem.getTitleId() == ResourceIds3.menuToggleOn, this::refreshAfterBatch);
        } else if (menuItem.getTitleId() == ResourceIds3.menuDetails) {
            DetailActivity.start(activity, imageEntities);
        }
    }

    private void refreshAfterBatch(boolean rename){
        onGroupChanged();
    }

    public abstract List getItems2();

    @Subscribe
    public void onColumnsChange(GridColumnsEvent event) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(Config.imageColumns);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(ImageDataEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent event) {
        reload();
    }

    /**
     * Subclasses supply the selection manager and the selected images; getSelectedItems must not
     * return null, since the footer and menu call isEmpty, size and get on its result.
     */
    protected abstract SelectionManager2 getDataSource();
    protected abstract List getSelectedItems();

    /**
     * Carries loaded lists to applyLoadedData; AlbumGroupPage fills selected and tags.
     */
    static class LoadResult {

        List items;

        List selected;

        List tags;

    }
}
