/*
 * Shows the images of one bucket, named by group2, in a selectable grid loaded from
 * ImageSetManager and sorted by the group's own sort settings or, failing those, by the app-wide
 * private grid defaults. GroupPage's constructor calls initAdapter, which creates the
 * GroupSelectAdapter once, attaches it to the sliding select layout and starts the first reload.
 * Selection commands are forwarded to that adapter, and several of them skip the call while it is
 * null. A load that returns no images finishes the host activity.
 */
package app.album.group;

import app.gallery.adapter.GroupSelectAdapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;

import app.gallery.util.AppSettings;

import imageset.ImageSetManager;

import java.util.List;

public class BucketPage extends GroupPage {
    private GroupSelectAdapter adapter;
    private GridLayoutManager layoutManager;

    public BucketPage(BaseActivity baseActivity, GroupEntity group) {
        super(baseActivity, group);
    }

    @Override
    public SelectionManager2 getSelectionManager() {
        // There is no null check here, so this relies on initAdapter having created the adapter,
        // which GroupPage's constructor does.
        return this.adapter.getSelectionManager();
    }

    @Override
    public List getAllItems() {
        return adapter.getSelectionManager().getItems();
    }

    @Override
    protected void initAdapter() {
        layoutManager = new GridLayoutManager(activity, app.gallery.util.Config.imageColumns);
        recyclerView.setLayoutManager(layoutManager);
        // This guard stops a repeated initAdapter call from replacing the adapter and its
        // selection listener, although the layout manager is rebuilt on every call.
        if (adapter == null) {
            adapter = new GroupSelectAdapter(activity, null);
            adapter.attach(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            // With this page registered, selection count changes reach
            // GroupPage.onSelectionCountChanged, which forwards the count to the host activity.
            adapter.getSelectionManager().setListener(this);
        }
        // The first load starts as soon as the adapter exists.
        reload();
    }

    @Override
    public void reloadAdapter() {
        GroupSelectAdapter groupSelectAdapter = this.adapter;
        if (groupSelectAdapter != null) {
            groupSelectAdapter.refreshChecks();
        }
    }

    @Override
    public void refreshLayoutSpan() {
        // initAdapter assigns layoutManager and adapter together, so this one check also covers
        // the adapter dereference below.
        if (this.layoutManager != null) {
            this.layoutManager.setSpanCount(app.gallery.util.Config.imageColumns);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void resetSelection() {
        GroupSelectAdapter groupSelectAdapter = this.adapter;
        if (groupSelectAdapter != null) {
            groupSelectAdapter.enterSelectMode();
        }
    }

    // Runs on a background thread; returns the group's sorted images.
    @Override
    protected Object loadInBackground() {
        List list = ImageSetManager.getInstance().getImagesByBucket(this.group2.getBucketName());
        // A positive per-group sort type overrides the global setting, and zero or below falls
        // back to it. For example, a group type of 3 sorts by 3 with the group's isImageSortDesc,
        // while 0 uses getPrivateGridSortType with isPrivacyGridSortReverse.
        int sortType = this.group2.getImageSortType() > 0 ? this.group2.getImageSortType() : AppSettings.getInstance().getPrivateGridSortType();
        // The sort direction follows the same test as the sort type, so a group's own type is
        // never paired with the global direction.
        AlbumHelper.sortImages(list, sortType, this.group2.getImageSortType() > 0 ? this.group2.isImageSortDesc() : AppSettings.getInstance().isPrivacyGridSortReverse());
        return list;
    }

    // Runs on the main thread; updates the UI with the result of loadInBackground.
    @Override
    protected void applyLoadedData(Object data) {
        List list = (List) data;
        // An empty bucket closes the whole activity instead of showing the placeholder, and
        // nothing below runs.
        if (list.size() == 0) {
            activity.finish();
            return;
        }
        adapter.setItems(list);
        // The placeholder is attached only once data has arrived, because GroupPage leaves the
        // grid GONE until then.
        recyclerView.setEmptyView(placeholderView);
        if (refreshLayout != null) {
            refreshLayout.setLoading(false);
        }
    }


    // Returns the grid position of the given image, scrolling to it.
    @Override
    public int getPositionOf(ImageEntity imageEntity) {
        // ind stays 0 when the adapter or view is missing. A negative result from indexOf is
        // returned as it is, without scrolling.
        int ind = 0;
        if (adapter != null && recyclerView != null) {
            ind = adapter.indexOf(imageEntity);
            if (ind >= 0) {
                recyclerView.scrollToPosition(ind);
            }
        }
        return ind;
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onGroupChanged() {
        GroupSelectAdapter groupSelectAdapter = this.adapter;
        if (groupSelectAdapter != null) {
            // GroupPage.isEmpty2 calls this to leave select mode and then reports the back press
            // as handled.
            groupSelectAdapter.exitSelectMode();
        }
    }

    @Override
    public void setSelectAllMode(boolean selectAll) {
        GroupSelectAdapter groupSelectAdapter = this.adapter;
        if (groupSelectAdapter != null) {
            groupSelectAdapter.setSelectAll(selectAll);
        }
    }

    @Override
    public List getSelectedItems() {
        return this.adapter.getItems();
    }
}
