/*
 * Lists every album, hidden ones included, and lets the user toggle each album's hide flag.
 * initView sets up the list and submits the activity itself, as a Runnable, to the executor. run
 * loads the albums there and hands them back on the main thread to showAlbums, which refills the
 * shared albums list and refreshes the adapter. A toggle in a row updates that GroupEntity in
 * place, saves it to MediaDatabase on the executor and sets hasChanged, after which onPause posts
 * a DataChangeEvent. An AlbumDataEvent reruns the same load.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.gallery.adapter.HeaderAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.Config;
import app.gallery.util.StringUtils;
import app.gallery.util.ViewUtils;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.EventManager;

import util.DensityUtil;
import common.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.file.ImageLoader;

import theme.ThemeManager;

import executor.Executors;

import eventbus.Subscribe;

public class ExcludeAlbumActivity extends BaseActivity implements Runnable {
    private LottieAnimationView loadingView;
    private ExcludeAlbumAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    /**
     * The adapter reads its count and items from this list, so it is only refilled on the main
     * thread, followed by notifyDataSetChanged.
     */
    private final List albums = new ArrayList<>();
    /**
     * Set by any toggle and never cleared here, so after the first change, every later pause posts
     * a DataChangeEvent as well.
     */
    private boolean hasChanged = false;

    class ExcludeAlbumHolder extends HeaderAdapter.ContentHolder implements View.OnClickListener {
        ImageView thumbnail;
        ImageView privateIcon;
        TextView titleText;
        TextView countText;
        ColorImageView hideCheck;
        GroupEntity group;

        /**
         * This runs on an executor thread and writes whatever hide state the group holds at that
         * moment.
         */
        private void saveHidden() {
            MediaDatabase.getInstance().updateHideState(group);
        }

        ExcludeAlbumHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds2.album_thumb);
            privateIcon = itemView.findViewById(ResourceIds2.album_icon);
            titleText = itemView.findViewById(ResourceIds2.album_title);
            countText = itemView.findViewById(ResourceIds2.album_desc);
            hideCheck = itemView.findViewById(ResourceIds2.album_check);
            hideCheck.setOnClickListener(this);
        }

        public void bind(GroupEntity data) {
            ImageLoader.loadGroup(ExcludeAlbumActivity.this, data, thumbnail);
            // The lock icon needs all three conditions: the config flag is on, the album is not a
            // default album, and its path is a special folder.
            boolean hasLock =
                    Config.albumIconEnabled && !AlbumHelper.isDefaultAlbum(data) && FileUtils.isSpecialFolder(data.getPath());
            privateIcon.setVisibility(hasLock ? View.VISIBLE : View.GONE);
            int imageCount = data.getImageCount();
            int videoCount = data.getVideoCount();
            String imageText = "";
            String videoText = "";
            StringBuilder desc = new StringBuilder();
            // Each count picks the singular string for exactly 1 and the plural string for more
            // than 1, while 0 adds nothing; 3 images and 1 video give "plural images, single
            // video", 0 images and 2 videos give only the video text with no comma, and both zero
            // leave the description empty.
            if (imageCount > 1) {
                imageText =
                        getString(ResourceIds3.image_count_plural, StringUtils.formatCount(imageCount));
            } else if (imageCount == 1) {
                imageText =
                        getString(ResourceIds3.image_count_single, StringUtils.formatCount(imageCount));
            }
            if (!TextUtils.isEmpty(imageText)) {
                desc.append(imageText);
            }
            if (videoCount > 1) {
                videoText =
                        getString(ResourceIds3.video_count_plural, StringUtils.formatCount(videoCount));
            } else if (videoCount == 1) {
                videoText =
                        getString(ResourceIds3.video_count_single, StringUtils.formatCount(videoCount));
            }
            if (!TextUtils.isEmpty(videoText)) {
                if (desc.length() > 0) {
                    desc.append(", ");
                }
                desc.append(videoText);
            }
            countText.setText(desc.toString());
            titleText.setText(data.getBucketName());
            // group must be assigned before updateCheck, which reads its hide flag.
            group = data;
            updateCheck();
        }

        /**
         * This syncs both the selected flag and the ColorImageView's drawn state from the model,
         * and it is the only work a payload rebind does.
         */
        void updateCheck() {
            hideCheck.setSelected(group.isHide());
            hideCheck.updateState(hideCheck.isSelected());
        }

        @Override
        public void onClick(View v) {
            // The listener is set only on hideCheck, so v is the checkbox, and the new state is
            // the inverse of its current selection.
            boolean selected = !v.isSelected();
            hideCheck.setSelected(selected);
            hideCheck.updateState(selected);
            group.setHide(selected);
            hasChanged = true;
            // The UI and model change at once, while the database write happens later off the main
            // thread, for the group this row was last bound to.
            Executors.get().execute(() -> saveHidden());
        }
    }

    class ExcludeAlbumAdapter extends HeaderAdapter {
        @Override
        protected int getDataCount() {
            return albums.size();
        }

        @Override
        public ContentHolder createDataHolder(ViewGroup parent, int viewType) {
            return new ExcludeAlbumHolder(
                    getLayoutInflater().inflate(LayoutRes.item_exclude_album, parent, false));
        }

        @Override
        public void bindDataItem(ContentHolder holder, int position, List payloads) {
            ExcludeAlbumHolder albumHolder = (ExcludeAlbumHolder) holder;
            // A non-empty payload list refreshes only the checkbox; any other bind redraws the
            // whole row from the album at that position.
            if (payloads != null && !payloads.isEmpty()) {
                albumHolder.updateCheck();
            } else {
                albumHolder.bind((GroupEntity) albums.get(position));
            }
        }
    }

    private void onAlbumsLoaded(List albums) {
        showAlbums(albums);
    }

    /**
     * The final list is refilled in place rather than replaced, and the empty view is attached
     * only now, so it cannot show while the first load is still running.
     */
    private void showAlbums(List albums) {
        (this.albums).clear();
        (this.albums).addAll(albums);
        adapter.notifyDataSetChanged();
        recyclerView.setEmptyView(emptyView);
        loadingView.setVisibility(View.GONE);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ExcludeAlbumActivity.class));
    }

    @Override
    protected void initView(View view, Bundle arg1) {
        ((CustomToolbarLayout) findViewById(ResourceIds2.toolbar)).setup(this, ResourceIds3.exclude_albums);
        loadingView = view.findViewById(ResourceIds2.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        recyclerView = findViewById(ResourceIds2.recycler_view);
        recyclerView.setAnimationEnabled(false);
        emptyView = findViewById(ResourceIds2.empty_view);
        // The empty view is set up with a blank GroupEntity.
        ViewUtils.setupEmptyView(emptyView, new GroupEntity());
        recyclerView.setHasFixedSize(false);
        int padding = DensityUtil.dp2px(this, 2.0f);
        recyclerView.setPadding(padding, padding, padding, padding);
        // Orientation 1 is LinearLayoutManager.VERTICAL, with no reversed layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        adapter = new ExcludeAlbumAdapter();
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // Load the albums on a background thread
        Executors.get().execute(this);
        setTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_exclude_album;
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent albumDataEvent) {
        // A data event reloads through the same background run as the first load.
        Executors.get().execute(this);
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    protected void onPause() {
        // The change event is posted before the activity passes through super.onPause.
        if (hasChanged) {
            EventManager.getInstance().post(DataChangeEvent.create(0));
        }
        super.onPause();
    }

    @Override
    public void run() {
        // This runs on the executor thread, and the result goes back through runOnUiThread because
        // the views and the albums list are only changed on the main thread.
        List albums = AlbumHelper.getAlbumsIncludingHidden(this);
        runOnUiThread(() -> onAlbumsLoaded(albums));
    }
}
