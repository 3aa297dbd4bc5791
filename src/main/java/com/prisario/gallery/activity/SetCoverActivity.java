/*
 * Lets the user pick one image from an album group as the group's cover. start passes the
 * GroupEntity as a parcelable extra. initView builds the grid and runs this activity as a Runnable
 * on the thread pool. The background run queries the group's images from MediaDatabase, groups
 * them by sort mode, and hands the list back to the adapter on the UI thread. applyCover stores
 * the chosen image's path as the group cover, posts a DataChangeEvent and closes the screen.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.CoverPickAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;

import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDatabase;

import java.util.List;

import executor.ThreadPool;

import event.DataChangeEvent;
import event.EventManager;

import resources.Ids;
import resources.Layouts;
import app.resources.Strings;

import app.gallery.util.Config;

public class SetCoverActivity extends BaseActivity implements Runnable {
    private CoverPickAdapter coverAdapter;
    private GalleryRecyclerView coverRecyclerView;
    private GroupEntity groupEntity;

    /**
     * With Config.reverseOrder set, scrolls to the last item, for example position 39 for 40
     * items; otherwise it scrolls to the top.
     */
    private void scrollToInitialPosition() {
        coverRecyclerView.scrollToPosition(Config.reverseOrder ? coverAdapter.getItemCount() - 1 : 0);
    }

    private void onCoverListLoaded(List entities) {
        showCoverList(entities);
    }

    private void showCoverList(List entities) {
        coverAdapter.setGroups(entities);
        // Posted so the scroll runs after the recycler view has taken in the new data.
        coverRecyclerView.post(this::scrollToInitialPosition);
    }

    public static void start(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", groupEntity);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        groupEntity = getIntent().getParcelableExtra("group_entity");
        ((CustomToolbarLayout) findViewById(Ids.toolbar_layout)).setup(this, Strings.set_cover);
        coverRecyclerView = (GalleryRecyclerView) findViewById(Ids.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, Config.imageColumns);
        coverRecyclerView.setLayoutManager(layoutManager);
        coverAdapter = new CoverPickAdapter(this);
        coverRecyclerView.setAdapter(coverAdapter);
        coverRecyclerView.addItemDecoration(new SectionHeaderDecoration(this, coverAdapter));
        // Must come after groupEntity and the adapter are set above, because run reads the first
        // and its callback uses the second.
        ThreadPool.getExecutor().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_set_cover;
    }

    public void applyCover(ImageEntity selectedImage) {
        MediaDatabase.getInstance().setGroupCover(groupEntity, selectedImage.getPath());
        EventManager.getInstance().post(DataChangeEvent.create(0));
        finish();
    }

    @Override
    public void run() {
        // Runs on a pool thread, so the adapter is touched only inside the runOnUiThread callback
        // below.
        List imageList = AlbumHelper.groupImagesBySortMode(MediaDatabase.getInstance().queryGroupImages(groupEntity));
        runOnUiThread(() -> onCoverListLoaded(imageList));
    }
}
