/*
 * Provides the concrete privacy grid that shows groups and ungrouped images in one
 * MediaGridAdapter. loadInBackground collects every image, keeps the ungrouped ones sorted by the
 * private-grid settings and builds the albums. applyLoadedData hands both lists to the adapter,
 * swaps the loading animation for the list and starts the base class's hidden-group scan. The base
 * class's abstract accessors read the adapter's two selection helpers. EventBus events, received
 * between onAttach and onDetach, trigger reloads or span-count changes.
 */
package app.album.group;

import app.gallery.adapter.MediaGridAdapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ItemDragCallback;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;

import event.AlbumDataEvent;
import event.ColumnsChangeEvent;
import event.DataChangeEvent;
import event.EventBus;
import event.GridColumnsEvent;
import event.PrivacyChangeEvent;
import event.PrivacySortEvent;
import event.SecuritySetEvent;

import imageset.ImageSetManager;

import java.util.ArrayList;
import java.util.List;

import app.gallery.util.AppSettings;
import common.ViewConfig;

import eventbus.Subscribe;

public class ImageListFragment extends BaseMediaListFragment {

    private MediaGridAdapter adapter;

    public ImageListFragment(BaseGalleryActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * The header's select-all state becomes the adapter's select-mode flag.
     */
    @Override
    protected void selectAll(boolean select) {
        adapter.setSelectMode(select);

    }

    @Override
    protected List getAllImages() {
        return adapter.getGroups();
    }

    @Override
    protected List getSelectedImages2() {
        return adapter.getImages();
    }

    @Override
    protected SelectionManager getGroupSelection() {
        return adapter.getSelectionManager();
    }

    @Override
    protected SelectionManager2 getSelection() {
        return adapter.getSlideSelectHelper();
    }

    /**
     * Returns a copy, so menus work on a snapshot that later selection changes do not affect.
     */
    @Override
    protected List getSelectedList() {
        return new ArrayList(adapter.getSlideSelectHelper().getItems());
    }

    /**
     * Selected images come first, then every image of each selected group; 2 selected images plus
     * a selected group of 5 gives 7 targets.
     */
    @Override
    protected List getActionTargets() {
        List list = new ArrayList(adapter.getSlideSelectHelper().getItems());
        // selected groups contribute all of their images
        if (!getGroupSelection().getSelectedGroups().isEmpty()) {
            list.addAll(ImageSetManager.getInstance().getImagesOfGroups(getGroupSelection().getSelectedGroups()));
        }
        return list;
    }

    @Override
    protected void initAdapter() {
        // The null check keeps the adapter and its listeners from being created twice.
        if (adapter == null) {
            adapter = new MediaGridAdapter(activity);
            adapter.attachSlidingSelectLayout(slidingLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSlideSelectHelper().addListener(selectionListener);
            adapter.getSelectionManager().addListener(stateListener);
        }
        // Only group items can be dragged, and long-press dragging is off; the touch helper is
        // handed to the adapter.
        ItemDragCallback callback = new ItemDragCallback(new ItemDragCallback.DragFilter() {
            @Override
            public boolean canDrag(int position) {
                return adapter.isGroupItem(position);
            }
        });
        callback.setLongPressDragEnabled(false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setRecyclerView(recyclerView, itemTouchHelper);
        // The span count is the product of both column settings, so each division below is exact.
        gridLayoutManager = new GridLayoutManager(activity, app.gallery.util.Config.imageColumns * app.gallery.util.Config.albumColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // Headers take the full row, groups take imageColumns spans and images take
            // albumColumns spans. With imageColumns 4 and albumColumns 2, the count is 8: a header
            // takes 8, a group takes 4 (two per row) and an image takes 2 (four per row).
            @Override
            public int getSpanSize(int position) {
                if (adapter.isHeader(position)) {
                    return gridLayoutManager.getSpanCount();
                } else if (adapter.isGroupItem(position)) {
                    return gridLayoutManager.getSpanCount() / app.gallery.util.Config.albumColumns;
                } else {
                    return gridLayoutManager.getSpanCount() / app.gallery.util.Config.imageColumns;
                }
            }
        });
        recyclerView.addItemDecoration(new SectionHeaderDecoration(activity, adapter));
    }

    /**
     * Events arrive only between onAttach and onDetach.
     */
    @Override
    public void onAttach(ViewGroup viewGroup) {
        super.onAttach(viewGroup);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void refreshAdapter() {
        adapter.refreshCheckState();
    }

    @Override
    public void onDetach() {
        // Unregisters before the base detach so no event reaches a detached page.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Remove only opens select mode; the user then picks what to act on.
     */
    @Override
    protected void removeSelected() {
        adapter.openSelectMode();
    }

    /**
     * Fills a LoadResult for applyLoadedData. Images count as ungrouped when their group name is
     * null or empty, and are sorted by the stored private-grid sort type and direction.
     */
    @Override
    protected Object loadInBackground() {
        LoadResult result = new LoadResult();
        result.allImages = ImageSetManager.getInstance().getImages(false);
        result.emptyPathImages = new ArrayList();
        // images that belong to no group
        for (ImageEntity entity : (List<ImageEntity>) result.allImages) {
            if (TextUtils.isEmpty(entity.getGroupName()))
                result.emptyPathImages.add(entity);
        }
        int sortType = AppSettings.getInstance().getPrivateGridSortType();
        boolean isReverse = AppSettings.getInstance().isPrivacyGridSortReverse();
        AlbumHelper.sortImages(result.emptyPathImages, sortType, isReverse);
        // The built albums are also stored in the static AlbumHelper.groupList.
        AlbumHelper.groupList = result.groups = AlbumHelper.buildAlbumsFromImages();
        return result;
    }

    /**
     * Closes an open select mode and returns true; returns false when not in select mode.
     */
    @Override
    public boolean isEmpty2() {
        if (adapter.getSlideSelectHelper().isSelectMode()) {
            adapter.closeSelectMode();
            return true;
        }
        return false;
    }

    @Override
    protected void applyLoadedData(Object data) {
        LoadResult result = (LoadResult) data;
        allImages = result.allImages;
        adapter.setData(result.groups, result.emptyPathImages);
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
        recyclerView.setEmptyView(groupHeader);
        // The add button is hidden when there are no groups and no ungrouped images; otherwise it
        // is shown only outside select mode.
        if (result.groups.isEmpty() && result.emptyPathImages.isEmpty()) {
            footerView2.setVisibility(View.GONE);
        } else if (!adapter.getSlideSelectHelper().isSelectMode()) {
            footerView2.setVisibility(View.VISIBLE);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The hidden-file scan starts only after the grid has its data.
        loadGroupsAsync();
    }

    /**
     * Scrolls to the image when the adapter finds it and returns its position; returns 0 when the
     * adapter or list is not set.
     */
    @Override
    public int getPositionOf(ImageEntity imageEntity) {
        if (adapter != null && recyclerView != null) {
            int position = adapter.getImagePosition(imageEntity);
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }
            return position;
        }
        return 0;
    }

    @Subscribe
    public void onAlbumChange(PrivacyChangeEvent privacyChangeEvent) {
        reload();
    }

    /**
     * The span lookup reads the column settings on each call, so updating the span count is enough
     * to relayout.
     */
    @Subscribe
    public void onAlbumColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(app.gallery.util.Config.imageColumns * app.gallery.util.Config.albumColumns);
        }
    }

    /**
     * Unlike a ColumnsChangeEvent, this also clears the adapter's cache.
     */
    @Subscribe
    public void onColumnsChange(GridColumnsEvent gridColumnsEvent) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(app.gallery.util.Config.imageColumns * app.gallery.util.Config.albumColumns);
            adapter.clearCache();
        }
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent dataChangeEvent) {
        reload();
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortEvent privacySortEvent) {
        reload();
    }

    /**
     * Once security setup is done, the password tip is hidden.
     */
    @Subscribe
    public void onSecuritySetFinish(SecuritySetEvent securitySetEvent) {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the base class after move, delete, rename and back; it leaves select mode.
     */
    @Override
    public void onGroupChanged() {
        adapter.closeSelectMode();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent privacyChangeEvent) {
        reload();
    }
}
