/*
 * Shows the images of one group (group3) in a grid with section headers and a selection mode.
 * initAdapter sets up the span lookup, the adapter, the selection listener and the header
 * decoration. loadInBackground runs on the executor, reading the group's images for groupType from
 * MediaDatabase, grouping them by sort mode and loading tags. applyLoadedData then fills the
 * adapter on the UI thread. While attached, the page listens on the EventBus: a column change
 * resets the span count, and each data or date-view event triggers a full reload.
 */
package app.album.group;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.ImageGroupSelectAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.Config;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.DateViewChangeEvent;
import event.EventBus;
import event.GridColumnsEvent;
import event.ImageDataEvent;

import java.util.ArrayList;
import java.util.List;

public class ImageGroupView extends GalleryGroupPage {
    private ImageGroupSelectAdapter adapter;

    public ImageGroupView(BaseGalleryActivity activity, int viewTag, GroupEntity groupEntity) {
        super(activity, viewTag, groupEntity);
    }

    @Override
    protected SelectionManager2 getDataSource() {
        // The selection helper belongs to the adapter, so this is valid only after initAdapter has
        // run.
        return adapter.getSelectionHelper();
    }

    @Override
    protected List<ImageEntity> getSelectedItems() {
        // A copy is returned, so callers can change the list without touching the selection
        // itself.
        return new ArrayList<>(getDataSource().getItems());
    }

    @Override
    protected void selectAll(boolean select) {
        adapter.selectAllImages(select);
    }

    @Override
    public List<ImageEntity> getItems2() {
        return adapter.getAllImages();
    }

    @Override
    protected void initAdapter() {
        // Header rows span the whole grid width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 4, a header position returns 4 and fills its row, while
                // each image returns 1, giving four images per row.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        adapter = new app.gallery.adapter.ImageGroupSelectAdapter(activity, group3);
        adapter.setSelectLayout(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
        // This page is notified of selection changes through the helper.
        adapter.getSelectionHelper().addListener(this);
        recyclerView.addItemDecoration(new SectionHeaderDecoration(activity, adapter));

    }

    @Override
    protected void refresh() {
        // refresh may be called before initAdapter, so a missing adapter is skipped.
        if(adapter != null)
            adapter.notifyCheckChanged();
    }

    @Override
    protected void notifyDataChanged() {
        adapter.enterSelectMode();
    }

    @Override
    public void onAttach(ViewGroup viewGroup) {
        super.onAttach(viewGroup);
        // Registration follows super.onAttach, which has already scheduled the first load.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        // Unregistering first stops events from scheduling reloads once the page is being
        // detached.
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    @Override
    protected Object loadInBackground() {
        LoadResult loadResult = new LoadResult();
        loadResult.selected = AlbumHelper.groupImagesBySortMode(MediaDatabase.getInstance().getGroupImages(group3, groupType));
        // Tags are loaded off the UI thread and assigned to the static AlbumHelper.tags only in
        // applyLoadedData.
        loadResult.tags = AlbumHelper.loadTags();

        return loadResult;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void applyLoadedData(Object data) {

        LoadResult loadResult = (LoadResult) data;
        List<ImageEntity> mediaItemList = (List<ImageEntity>) loadResult.selected;

        adapter.setData(mediaItemList);
        recyclerView.setEmptyView(emptyView);
        AlbumHelper.tags = loadResult.tags;

        // When the list is empty and the group id is 0 or 6, the host activity is asked to finish;
        // the cast requires it to be an AlbumImageActivity.
        if (mediaItemList.size() == 0 && (group3.getId() == 0 || group3.getId() == 6))
        {
            ((AlbumImageActivity)activity).finishIfNotExternal();
        }
        // Ends any pull-to-refresh spinner once the data is in place.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getPositionOf(ImageEntity imageEntity) {
        if (adapter != null && recyclerView != null) {
            // The grid scrolls only when the image is found (position 0 or more); a negative
            // position is returned unchanged.
            int positionOf = adapter.getImagePosition(imageEntity);
            if (positionOf >= 0) {
                recyclerView.scrollToPosition(positionOf);
            }
            return positionOf;
        }
        return 0;
    }

    @Override
    @eventbus.Subscribe
    public void onColumnsChange(GridColumnsEvent gridColumnsEvent) {
        if (layoutManager != null) {
            // The new column count is read from Config.imageColumns, not from the event, and the
            // adapter cache is cleared after the grid changes.
            layoutManager.setSpanCount(Config.imageColumns);
            adapter.clearCache();
        }
    }

    @Override
    @eventbus.Subscribe
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        reload();
    }

    @eventbus.Subscribe
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        reload();
    }

    @Override
    public List<ImageEntity> getSelectedImages() {
        // Returns every image in the adapter, the same list getItems2 gives, not only the checked
        // ones.
        return adapter.getAllImages();
    }

    @Override
    @eventbus.Subscribe
    public void onDataChange(ImageDataEvent imageDataEvent) {
        reload();
    }

    @Override
    @eventbus.Subscribe
    public void onDataChange(AlbumDataEvent albumDataEvent) {

        reload();
    }

    @Override
    public void onGroupChanged() {
        // A group change such as a successful rename leaves selection mode.
        adapter.exitSelectMode();
    }
}
