/*
 * Shows the images of one album group in a grid with multi-select, using a GroupSelectAdapter
 * whose selection manager backs every selection query the base page makes. Loading has two steps.
 * loadInBackground gathers the album's images and the rebuilt album list into a LoadResult.
 * applyLoadedData then pushes them into the adapter and the shared AlbumHelper.groupList. Event
 * bus subscriptions last only from onAttach to onDetach, and each data event triggers reload.
 */
package app.album.group;

import android.view.ViewGroup;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.adapter.GroupSelectAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.gallery.util.Config;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.EventBus;
import event.GridColumnsEvent;
import event.ImageDataEvent;

import java.util.ArrayList;
import java.util.List;

import eventbus.Subscribe;

public class AlbumGroupPage extends GalleryGroupPage {

    private GroupSelectAdapter adapter;

    public AlbumGroupPage(BaseGalleryActivity activity, int entry, GroupEntity group) {
        super(activity, entry, group);
    }

    @Override
    protected void selectAll(boolean selectAll) {
        // The adapter's selection manager reports the change back through the listener added in
        // initAdapter, which updates the header count.
        adapter.setSelectAll(selectAll);
    }

    @Override
    public List getItems2() {
        return adapter.getItems();
    }

    @Override
    protected SelectionManager2 getDataSource() {
        return adapter.getSelectionManager();
    }

    @Override
    protected List getSelectedItems() {
        // Copies the selection, so callers keep a stable list even if the selection changes while
        // they use it.
        return new ArrayList<>(adapter.getSelectionManager().getItems());
    }

    @Override
    protected void initAdapter() {
        // Runs from the base constructor after initViews, so selectLayout and recyclerView already
        // exist; registering this page as listener routes count and mode changes to the base
        // page's callbacks.
        adapter = new GroupSelectAdapter(activity, group3);
        adapter.attach(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.getSelectionManager().addListener(this);
    }

    @Override
    protected void refresh() {
        // Does nothing while the adapter is still unassigned.
        if (adapter != null) {
            adapter.refreshChecks();
        }
    }

    @Override
    protected void notifyDataChanged() {
        adapter.enterSelectMode();
    }

    @Override
    public void onAttach(ViewGroup parent) {
        super.onAttach(parent);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    @Override
    protected Object loadInBackground() {
        LoadResult loadResult = new LoadResult();
        // selected and tags are the two LoadResult fields applyLoadedData reads back after
        // casting.
        loadResult.selected = AlbumHelper.getImagesInAlbum(group3, groupType);
        loadResult.tags = AlbumHelper.buildAlbumsFromImages();
        return loadResult;
    }

    @Override
    protected void applyLoadedData(Object data) {
        LoadResult result = (LoadResult) data;
        List<ImageEntity> imageEntities = result.selected;
        adapter.setItems(imageEntities);
        // Publishes the rebuilt album list through a static field, so other readers of
        // AlbumHelper.groupList see the result of each load.
        AlbumHelper.groupList = result.tags;
        recyclerView.setEmptyView(emptyView);
        // An empty result for group id 0 or 6 asks the activity to finish through
        // finishIfNotExternal; other empty groups stay open and show the empty view.
        if (imageEntities.size() == 0 && (group3.getId() == 0 || group3.getId() == 6)) {
            ((AlbumImageActivity)activity).finishIfNotExternal();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getPositionOf(ImageEntity position) {
        // Returns the adapter index of the image and scrolls to it when found; a negative index is
        // returned without scrolling, and 0 if the adapter or grid is not set up yet.
        if (adapter != null && recyclerView != null) {
            int pos = adapter.indexOf(position);
            if (pos >= 0) {
                recyclerView.scrollToPosition(pos);
            }
            return pos;
        }
        return 0;
    }

    @Override
    @Subscribe
    public void onColumnsChange(GridColumnsEvent event) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(Config.imageColumns);
            // Unlike the base handler, this also rebinds every cell after the span count changes.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        reload();
    }

    @Override
    public List getSelectedImages() {
        // Returns every item in the adapter, not just the selected ones; the base page compares
        // the selected count to this size to set the select-all button.
        return adapter.getItems();
    }

    @Override
    public void onGroupChanged() {
        adapter.exitSelectMode();
    }

    @Override
    @Subscribe
    public void onDataChange(ImageDataEvent event) {
        reload();
    }

    @Override
    @Subscribe
    public void onDataChange(AlbumDataEvent event) {
        reload();
    }
}
