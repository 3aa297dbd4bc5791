/*
 * Builds a grid of album groups inside a pull-to-refresh layout, fills it from
 * AlbumHelper.getVideoAlbums and reloads it when a DataChangeEvent or AlbumDataEvent arrives on
 * the event bus. The constructor inflates the views before it configures the recycler view. The
 * bus subscription is held from onAttach to onDetach, so events reach the page only between those
 * two calls.
 */
package app.album.group;

import app.gallery.adapter.PickGroupAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.album.AlbumHelper;

import app.gallery.util.Config;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.EventBus;

import util.DensityUtil;

import java.util.List;

import eventbus.Subscribe;

public class AlbumGridPage extends ImageLoadTask {
    private AutoRefreshLayout refreshLayout;
    private PickGroupAdapter adapter;
    private GalleryRecyclerView recyclerView;

    public AlbumGridPage(BaseActivity activity) {
        super(activity);
        // initViews must run first because it assigns recyclerView and refreshLayout, which
        // initRecyclerView dereferences.
        initViews();
        initRecyclerView();
    }

    // Configures the padding, spacing, grid layout manager and adapter.
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(false);
        // DensityUtil converts 2 dp to pixels for the current screen density, and that value pads
        // all four sides.
        int padding = DensityUtil.dipToPx(activity, 2.0F);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4));
        // The column count is read once from Config.albumColumns; this page has no column-change
        // handler, so it keeps that span count.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, Config.albumColumns));
        this.adapter = new PickGroupAdapter(activity);
        this.adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutRes.refresh_grid_page, null);
        refreshLayout = contentView.findViewById(ResourceIds2.refresh_layout);
        recyclerView = contentView.findViewById(ResourceIds2.recycler_view);
        this.refreshLayout.setTargetView(this.recyclerView);
        View emptyView = contentView.findViewById(ResourceIds2.empty_view);
        // The empty view is attached at construction, before any data has loaded.
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onAttach(ViewGroup p) {
        EventBus.getInstance().register(this);
        super.onAttach(p);
    }


    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    // Loads the album groups off the main thread.
    @Override
    protected Object loadInBackground() {
        return AlbumHelper.getVideoAlbums(activity);
    }

    // Swaps in the loaded groups and ends the loading state.
    @Override
    protected void applyLoadedData(Object loadedData) {
        // This unchecked cast relies on loadInBackground having returned a List.
        this.adapter.setGroups((List) loadedData);
        if (this.refreshLayout != null) {
            this.refreshLayout.setLoading(false);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        // Both bus overloads trigger the same reload; they differ only in the event type the bus
        // routes to them.
        reload();
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent albumDataEvent) {
        reload();
    }
}
