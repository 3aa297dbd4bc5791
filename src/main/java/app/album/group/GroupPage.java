package app.album.group;

import android.view.View;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.gallery.album.SelectionManager2;

import app.gallery.util.ViewUtils;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import java.util.List;

import app.decoration.MarginDecoration;

/**
 * Base for pages showing one group's items in a selectable grid; the host must be an
 * AlbumPrivacyActivity, since the casts below assume it.
 */
public abstract class GroupPage extends GroupEditBase implements SelectionManager2.SelectionObserverCallback {
    protected final GroupEntity group2;
    protected AutoRefreshLayout refreshLayout;
    protected SlidingSelectLayout selectLayout;
    protected GalleryRecyclerView recyclerView;
    protected View placeholderView;

    public GroupPage(BaseActivity activity, GroupEntity group) {
        super(activity);
        this.group2 = group;
        this.initViews();
        this.initAdapter();
    }

    // Builds the grouped-grid page views and grid decorations/placeholder.
    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutRes.refresh_grid_page, null);
        refreshLayout = contentView.findViewById(ResourceIds2.refresh_layout);
        selectLayout = contentView.findViewById(ResourceIds2.sliding_select_layout);
        recyclerView = contentView.findViewById(ResourceIds2.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        recyclerView.addItemDecoration(new MarginDecoration());
        recyclerView.setVisibility(View.GONE);
        placeholderView = contentView.findViewById(ResourceIds2.empty_view);
        // The placeholder is bound to a new GroupEntity built with 12 and the empty-group title.
        ViewUtils.setupEmptyView(placeholderView, new GroupEntity(12, activity.getString(ResourceIds3.empty_group_title)));
    }

    /**
     * Forwards counts to the host; the cast fails for any other activity type.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        ((AlbumPrivacyActivity) this.activity).updateSelectionCount(count);
    }

    @Override
    public void refreshAll() {
        reloadAdapter();
    }

    // Updates the refresh layout and tells the host about the select mode change.
    @Override
    public void setRefreshing(boolean refreshing) {
        this.refreshLayout.setRefreshing(refreshing);
        ((AlbumPrivacyActivity) activity).toggleSelectionMode(refreshing);
    }

    // Leaves select mode on back press; returns false when not selecting.
    @Override
    public boolean isEmpty2() {
        if (getSelectionManager().isSelectMode()) {
            onGroupChanged();
            return true;
        }
        return false;
    }

    // Returns the selection manager of the concrete grouped-grid page.
    public abstract SelectionManager2 getSelectionManager();

    // Returns the items held by the selection manager.
    public abstract List getAllItems();

    // Sets up the layout manager and adapter for the grouped-grid page.
    protected abstract void initAdapter();

    // Refreshes the adapter's check state.
    public abstract void reloadAdapter();

    // Refreshes the span/layout of the grouped-grid page.
    public abstract void refreshLayoutSpan();

    /**
     * Concrete pages decide what resetting means; BucketPage re-enters select mode.
     */
    public abstract void resetSelection();

    // Applies the select-all toggle of the grouped-grid page.
    public abstract void setSelectAllMode(boolean selectAll);

    // Returns the items currently belonging to the group.
    public abstract List getSelectedItems();
}
