/*
 * Shows a grid that mixes full-width section headers, album tiles and image tiles, where the
 * sections are made from images that have no group name. initAdapter creates the adapter and its
 * selection listeners once, but rebuilds the touch helper, layout manager and header decoration on
 * each call, removing the previous ones first. loadInBackground fills a LoadResult on a worker
 * thread, and applyLoadedData hands it to the adapter and then calls loadGroupsAsync. Bus events
 * received while attached trigger reloads or span changes. The base class reaches the adapter's
 * image and album selections through the overridden accessors.
 */
package app.album.group;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.gallery.adapter.PhotoGroupAdapter;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;

import bus.OnEvent;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ItemSelectCallback;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;

import event.AlbumDataEvent;
import event.ColumnsChangeEvent;
import event.DataChangeEvent;
import event.DateViewEvent;
import event.EventDispatcher;
import event.GridColumnsEvent;
import event.PrivacyChangeEvent;
import event.PrivacySortEvent;
import event.SecuritySetEvent;

import imageset.ImageSetManager;

import app.gallery.util.Config;

import java.util.ArrayList;
import java.util.List;

public class ImageGridPage extends BaseMediaListFragment {
    private PhotoGroupAdapter adapter;
    /**
     * Kept so the next initAdapter call can detach it before attaching a replacement.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Kept so the next initAdapter call can remove it before adding a replacement.
     */
    private SectionHeaderDecoration headerDecoration;

    public ImageGridPage(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    protected void initAdapter() {
        // The adapter and its listeners are created once. Later calls only rebuild the touch and
        // layout pieces around it.
        if (adapter == null) {
            adapter = new PhotoGroupAdapter(activity);
            adapter.attachSlidingSelect(slidingLayout);
            recyclerView.setAdapter(adapter);
            adapter.getImageSelection().setListener(this.selectionListener);
            adapter.getAlbumSelection().addListener(this.stateListener);
        }
        // Detaches the previous helper so that two helpers never handle the same touches.
        if (touchHelper != null) touchHelper.attachToRecyclerView(null);
        ItemSelectCallback itemSelectCallback = new ItemSelectCallback(this::isSelectable);
        itemSelectCallback.setDragEnabled(false);
        ItemTouchHelper helper = new ItemTouchHelper(itemSelectCallback);
        helper.attachToRecyclerView(recyclerView);
        touchHelper = helper;
        adapter.attachRecyclerView(recyclerView, helper);
        // The span count is the product of both column settings, so it divides evenly by each. For
        // example, 3 album columns and 4 image columns give 12 spans: a header takes 12, an image
        // 3 (4 per row) and an album 4 (3 per row). The lookup reads Config on every call.
        gridLayoutManager = new GridLayoutManager(activity, Config.albumColumns * Config.imageColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isHeader(position)) {
                    return gridLayoutManager.getSpanCount();
                } else if (adapter.isImageItem(position)) {
                    return gridLayoutManager.getSpanCount() / Config.imageColumns;
                } else {
                    return gridLayoutManager.getSpanCount() / Config.albumColumns;
                }
            }
        });
        // Removes the old decoration so that headers are not drawn twice.
        if (headerDecoration != null) recyclerView.removeItemDecoration(headerDecoration);
        headerDecoration = new SectionHeaderDecoration(activity, adapter);
        recyclerView.addItemDecoration(headerDecoration);
    }

    @Override
    protected Object loadInBackground() {
        LoadResult result = new LoadResult();
        result.allImages = ImageSetManager.getInstance().loadImages(false);
        result.emptyPathImages = new ArrayList<>();
        // Collects the images that belong to no group.
        for (ImageEntity image : (List<ImageEntity>) result.allImages) {
            if (TextUtils.isEmpty(image.getGroupName())) {
                result.emptyPathImages.add(image);
            }
        }
        // Sections are built only from images without a group. The album list is also stored in
        // AlbumHelper.groupList.
        result.groups = AlbumHelper.groupImagesBySortMode(result.emptyPathImages);
        // A chained assignment: the static AlbumHelper.groupList and result.albums refer to the
        // same list.
        AlbumHelper.groupList = result.albums = AlbumHelper.buildAlbumsFromImages();
        return result;
    }

    @Override
    protected void applyLoadedData(Object data) {
        LoadResult result = (LoadResult) data;
        allImages = result.allImages;
        adapter.setData(result.albums, result.groups);
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
        // groupHeader serves as the grid's empty view.
        recyclerView.setEmptyView(groupHeader);
        // The footer is hidden when there are neither albums nor sections. It is shown only
        // outside select mode, and otherwise left as it was.
        if (result.albums.isEmpty() && result.groups.isEmpty()) {
            footerView2.setVisibility(View.GONE);
        } else if (!adapter.getImageSelection().isSelectMode()) {
            footerView2.setVisibility(View.VISIBLE);
        }
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        // Runs after every applied load.
        loadGroupsAsync();
    }

    @OnEvent
    public void onColumnsChange(GridColumnsEvent event) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(Config.albumColumns * Config.imageColumns);
            adapter.notifyDataSetChanged();
        }
    }

    @OnEvent
    public void onSecuritySetFinish(SecuritySetEvent event) {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(ViewGroup toolbar) {
        super.onAttach(toolbar);
        EventDispatcher.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventDispatcher.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onGroupChanged() {
        adapter.exitSelectionMode();
    }

    @Override
    protected void removeSelected() {
        adapter.enterSelectionMode();
    }

    private boolean isSelectable(int adapterPosition) {
        // Only image tiles can be picked by touch selection. Headers and album tiles are excluded.
        return adapter.isImageItem(adapterPosition);
    }

    @OnEvent
    public void onAlbumChange(PrivacyChangeEvent event) {
        reload();
    }

    @OnEvent
    public void onAlbumColumnsChange(ColumnsChangeEvent event) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(Config.albumColumns * Config.imageColumns);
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
    public void onPrivacySortChange(PrivacySortEvent event) {
        reload();
    }

    @OnEvent
    public void onDateViewChange(DateViewEvent event) {
        reload();
    }

    @Override
    public boolean isEmpty2() {
        if (adapter.getImageSelection().isSelectMode()) {
            adapter.exitSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    protected void refreshAdapter() {
        adapter.refreshCheckState();
    }

    @Override
    protected void selectAll(boolean selectAll) {
        adapter.setSelectionMode(selectAll);
    }

    @Override
    protected List getAllImages() {
        return adapter.getAlbums();
    }

    @Override
    protected SelectionManager getGroupSelection() {
        return adapter.getAlbumSelection();
    }

    @Override
    protected SelectionManager2 getSelection() {
        return adapter.getImageSelection();
    }

    @Override
    protected List getSelectedImages2() {
        return adapter.getAllImages();
    }

    @Override
    public int getPositionOf(ImageEntity entity) {
        // Returns 0 before the adapter or view exists, which cannot be told apart from a real
        // first position. It scrolls only for a non-negative index.
        if (adapter == null || recyclerView == null) return 0;
        int entityIndex = adapter.indexOfImage(entity);
        if (entityIndex >= 0) {
            recyclerView.scrollToPosition(entityIndex);
        }
        return entityIndex;
    }

    @Override
    protected List getActionTargets() {
        // The targets are the selected images plus every image of the selected albums, gathered in
        // a new list so the selection itself is not changed.
        List entities = new ArrayList<>(adapter.getImageSelection().getItems());
        if (!getGroupSelection().getSelectedItems().isEmpty()) {
            entities.addAll(ImageSetManager.getInstance().getImagesOf(getGroupSelection().getSelectedItems()));
        }
        return entities;
    }

    @Override
    protected List getSelectedList() {
        // A copy, so callers can change it without touching the adapter's selection.
        return new ArrayList<>(adapter.getImageSelection().getItems());
    }
}
