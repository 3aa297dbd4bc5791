/*
 * Shows one bucket's images in sections with full-width headers, backed by an
 * ImageGroupSelectAdapter whose selection helper serves as the selection manager. initAdapter sets
 * up the grid, the adapter and the header decoration, then starts a reload. The loaded section
 * list replaces the adapter data, and an empty result finishes the activity instead.
 */
package app.album.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.ImageGroupSelectAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.gallery.util.Config;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;

import imageset.ImageSetManager;

import java.util.List;

public class GroupImagePage extends GroupPage {

    private ImageGroupSelectAdapter adapter;
    private GridLayoutManager layoutManager;

    public GroupImagePage(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    public SelectionManager2 getSelectionManager() {
        return adapter.getSelectionHelper();
    }

    @Override
    public List getAllItems() {
        return getSelectionManager().getItems();
    }

    @Override
    protected void initAdapter() {
        // The layout manager is created here, so refreshLayoutSpan does nothing until initAdapter
        // has run.
        layoutManager = new GridLayoutManager(activity, Config.imageColumns);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take the whole row and images one cell; with 4 columns a header spans 4.
                // The lookup reads adapter when layout happens, so the adapter may be created
                // further down.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Only the first call creates and wires the adapter, while a decoration is added on every
        // call.
        if (adapter == null) {
            adapter = new ImageGroupSelectAdapter(activity, null);
            adapter.setSelectLayout(selectLayout,recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionHelper().addListener(this);
        }
        recyclerView.addItemDecoration(new SectionHeaderDecoration(activity,adapter));
        // Loading starts once the adapter exists to receive the data.
        reload();
    }

    @Override
    public void reloadAdapter() {
        if (adapter != null) {
            adapter.notifyCheckChanged();
        }
    }

    @Override
    public void refreshLayoutSpan() {
        if (layoutManager != null) {
            layoutManager.setSpanCount(Config.imageColumns);
            // Clears the adapter cache whenever the column count changes.
            adapter.clearCache();
        }
    }

    @Override
    public void resetSelection() {
        if (adapter != null) {
            adapter.enterSelectMode();
        }
    }

    @Override
    protected Object loadInBackground() {
        // Fetches the bucket's images by bucket name and groups them by sort mode; applyLoadedData
        // casts the returned list back.
        return AlbumHelper.groupImagesBySortMode(ImageSetManager.getInstance().getImagesByBucket(group2.getBucketName()));
    }

    @Override
    protected void applyLoadedData(Object result) {
        List groups = (List) result;
        // With no sections the activity finishes and the adapter keeps whatever data it had.
        if (groups.size() == 0) {
            activity.finish();
            return;
        }
        adapter.setData(groups);
        recyclerView.setEmptyView(placeholderView);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getPositionOf(ImageEntity position) {
        // Found positions are scrolled to and returned, negative ones are returned without
        // scrolling, and 0 comes back while adapter or grid is missing.
        if (adapter != null && recyclerView != null) {
            int pos = adapter.getImagePosition(position);
            if (pos >= 0) {
                recyclerView.scrollToPosition(pos);
            }
            return pos;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onGroupChanged() {
        if (adapter != null) {
            adapter.exitSelectMode();
        }
    }

    @Override
    public void setSelectAllMode(boolean selectAll) {
        if (adapter != null) {
            // Selecting or clearing all goes straight to the adapter, which notifies the selection
            // listener.
            adapter.selectAllImages(selectAll);
        }
    }

    @Override
    public List getSelectedItems() {
        return adapter.getAllImages();
    }
}
