/*
 * Shows photo groups for Config.TYPE_PHOTO from MediaDatabase as a sectioned grid backed by a
 * CoverPickAdapter. While attached, it reloads on data, slide-mode, image and album events and
 * follows column-count events. pendingScrollToEnd starts true and is set again by the slide-mode,
 * image and album handlers. The next applyLoadedData then posts scrollToEnd, which jumps to the
 * last or first item according to Config.scrollToEnd and clears the flag. DataChangeEvent does not
 * set the flag.
 */
package app.album.group;

import app.gallery.adapter.CoverPickAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.album2.MediaDatabase;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.EventBus;
import event.GridColumnsEvent;
import event.ImageDataEvent;
import event.SlideModeChangeEvent;

import java.util.List;

import eventbus.Subscribe;

public class TimelinePage extends ImageLoadTask {
    private CoverPickAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * This starts true so that the first completed load positions the grid.
     */
    private boolean pendingScrollToEnd = true;
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private View placeholderView;

    public TimelinePage(BaseActivity baseActivity) {
        super(baseActivity);
        // Views come first because initLayoutManager dereferences recyclerView.
        initViews();
        initLayoutManager();
    }

    // Creates and binds the timeline grid layout manager and adapter.
    private void initLayoutManager() {
        layoutManager = new GridLayoutManager(activity, app.gallery.util.Config.imageColumns);
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            this.adapter = new CoverPickAdapter(activity);
            recyclerView.setAdapter(adapter);
        }
        // The section header decoration reads the adapter, so it is added only after the adapter
        // exists.
        recyclerView.addItemDecoration(new SectionHeaderDecoration(activity, adapter));
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutRes.refresh_grid_page, null);
        refreshLayout = contentView.findViewById(ResourceIds2.refresh_layout);
        recyclerView = contentView.findViewById(ResourceIds2.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        placeholderView = contentView.findViewById(ResourceIds2.empty_view);
    }

    // Scrolls to the first or last item once the adapter finishes loading.
    private void scrollToEnd() {
        // For example, with 120 items and Config.scrollToEnd true the grid scrolls to position
        // 119; with scrollToEnd false it scrolls to 0.
        recyclerView.scrollToPosition(app.gallery.util.Config.scrollToEnd ? adapter.getItemCount() - 1 : 0);
        pendingScrollToEnd = false;
        // The empty view is attached here as well, so both branches of applyLoadedData end with it
        // set.
        recyclerView.setEmptyView(placeholderView);
    }

    @Override
    public void onAttach(ViewGroup p) {
        super.onAttach(p);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    // Loads the timeline data off the main thread.
    @Override
    protected Object loadInBackground() {
        return MediaDatabase.getInstance().getImageGroupsByType(app.gallery.util.Config.TYPE_PHOTO);
    }

    // Swaps in the loaded data and, after a reload, scrolls to the start or end.
    @Override
    protected void applyLoadedData(Object data) {
        adapter.setGroups((List) data);
        if (pendingScrollToEnd) {
            // Posting defers the scroll to a later pass of the main thread's message queue, after
            // this method has returned and the new groups are set on the adapter.
            recyclerView.post(() -> scrollToEnd());
        } else {
            recyclerView.setEmptyView(placeholderView);
        }
        // Clearing the loading indicator here covers both the scrolling and the non-scrolling
        // path.
        if (refreshLayout != null) refreshLayout.setLoading(false);
    }

    @Subscribe
    public void onColumnsChange(GridColumnsEvent gridColumnsEvent) {
        // Only the span count changes here, and the adapter is not notified.
        if (layoutManager != null)
            layoutManager.setSpanCount(app.gallery.util.Config.imageColumns);
    }

    @Subscribe
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        // This handler leaves pendingScrollToEnd as it is, so a plain data change reloads without
        // forcing a scroll.
        reload();
    }

    @Subscribe
    public void onSlideModeChange(SlideModeChangeEvent slideModeChangeEvent) {
        // A slide-mode change re-arms the scroll, so the reload that follows jumps to the
        // configured end again.
        pendingScrollToEnd = true;
        reload();
    }

    @Subscribe
    public void onDataChange(ImageDataEvent imageDataEvent) {
        pendingScrollToEnd = true;
        reload();
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent albumDataEvent) {
        pendingScrollToEnd = true;
        reload();
    }
}
