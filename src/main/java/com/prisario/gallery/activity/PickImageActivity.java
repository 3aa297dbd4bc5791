/*
 * Lists the images of the group passed in the intent as a grid the user picks from, started for a
 * result with request code 5. run() executes on the executor: it reads the group's images from
 * MediaDatabase, groups them by sort mode and posts the result to applyImages on the UI thread.
 * Data-change and album events rerun the same load, and the album event also resets firstLoad, so
 * the next result scrolls back to the start position.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.CoverPickAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.Config;
import app.gallery.util.ViewUtils;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.GridColumnsEvent;

import java.util.List;

import executor.Executors;

import eventbus.Subscribe;

public class PickImageActivity extends BaseActivity implements Runnable {
    /**
     * True until a loaded result has been scrolled into place.
     */
    private boolean firstLoad = true;
    private GroupEntity groupEntity;
    private GalleryRecyclerView recyclerView;
    private CoverPickAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;
    private View emptyView;
    private AutoRefreshLayout refreshLayout;

    private void scrollToInitialPosition() {
        // With reverseOrder, the list opens at its last item, otherwise at the first. The empty
        // view is attached only after this first scroll.
        recyclerView.scrollToPosition(Config.reverseOrder ? imageAdapter.getItemCount() - 1 : 0);
        firstLoad = false;
        recyclerView.setEmptyView(emptyView);
    }

    private void handleLoadedImages(List images) {
        applyImages(images);
    }

    private void applyImages(List images) {
        // An empty result for a group whose id is 0 or 6 closes the screen instead of showing the
        // empty view.
        if (images.size() == 0 && (groupEntity.getId() == 0 || groupEntity.getId() == 6)) {
            finish();
            return;
        }
        imageAdapter.setGroups(images);
        if (firstLoad) {
            // Posted so the scroll runs after the RecyclerView has taken in the new items.
            recyclerView.post(() -> PickImageActivity.this.scrollToInitialPosition());
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    /**
     * PickPhotoActivity.onActivityResult checks request code 5 to forward the pick.
     */
    public static void startPickImage(BaseActivity activity, GroupEntity entity) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", entity);
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected void initViews(View decorView, Bundle savedInstanceState) {
        // Expects the group_entity extra that startPickImage supplies.
        groupEntity = (GroupEntity) getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(this, groupEntity.getBucketName());
        refreshLayout = rootView.findViewById(ViewIds.refreshLayout);
        recyclerView = findViewById(ViewIds.recyclerView);
        refreshLayout.bindRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(ViewIds.emptyView);
        ViewUtils.setupEmptyView(emptyView, new GroupEntity());
        gridLayoutManager = new GridLayoutManager(this, Config.imageColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (imageAdapter == null) {
            imageAdapter = new CoverPickAdapter(this);
            recyclerView.setAdapter(imageAdapter);
        }
        recyclerView.addItemDecoration(new SectionHeaderDecoration(this, imageAdapter));
        Executors.get().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activityPickImage;
    }

    @Subscribe
    public void onColumnsChange(GridColumnsEvent event) {
        // Applies the new Config.imageColumns value to the existing layout manager.
        if (gridLayoutManager != null) gridLayoutManager.setSpanCount(Config.imageColumns);
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        Executors.get().execute(this);
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent event) {
        firstLoad = true;
        Executors.get().execute(this);
    }

    @Override
    public void run() {
        // Runs off the UI thread; only the handoff below touches views.
        List images = AlbumHelper.groupImagesBySortMode(MediaDatabase.getInstance().getGroupImages(groupEntity));
        runOnUiThread(() -> PickImageActivity.this.handleLoadedImages(images));
    }
}
