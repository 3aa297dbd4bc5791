/*
 * Shows a horizontal list of background photos, with an add tile in front of them, and applies the
 * chosen photo as the collage background. Tapping a photo loads its bitmap into parentView,
 * applies the blur level from the seek bar, records the path, refreshes the check marks, shows the
 * seek bar and tells the tab panel. The seek bar then changes the blur of that background while
 * the user drags it. BackgroundAdapter reads its paths from the activity and maps them to
 * positions, and each holder compares its own path with parentView's background path to decide
 * whether it is checked. The constructor calls initViews, so the adapter and seek bar exist before
 * refresh, loadBackground or refreshPhotos can use them.
 */
package app.collage.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

import app.pages.ViewPagerPage;
import app.file.ImageLoader;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import util.DensityUtil;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class CollageBackgroundPanel extends ViewPagerPage implements SeekBarListener {

    private CollageActivity activity4;
    private CollageParentView parentView;
    /**
     * Blur seek bar, looked up in the activity's layout rather than in this page's view.
     */
    private CustomSeekBar seekBar;
    /**
     * Receives onBackgroundChanged after a background tapped in the list has finished loading.
     */
    private CollageTabsPanel listener;
    private BackgroundAdapter adapter;

    public CollageBackgroundPanel(CollageActivity activity, CollageParentView parentView, CollageTabsPanel listener) {
        super(activity);
        this.activity4 = activity;
        this.parentView = parentView;
        this.listener = listener;
        initViews();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void refresh() {
        // Rebinds every row so that the check marks follow parentView's current background path;
        // the list of photos is not reloaded.
        adapter.notifyChecked();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Blur changes only for user drags, only when the background is a bitmap with a non-empty
        // path, and only when the level differs, so a solid background or a repeated value never
        // reaches setBlurLevel.
        if (fromUser && parentView.getBackgroundContent() instanceof Bitmap
                && !TextUtils.isEmpty(parentView.getBackgroundPath())
                && parentView.getBlurLevel() != progress) {
            parentView.setBlurLevel(progress);
        }
    }

    /**
     * Row holder: a null path marks the add tile, and any other value is a photo path.
     */
    class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String path;

        AppCompatImageView imageView;
        AppCompatImageView checkView;

        BackgroundViewHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(ResourceIds2.image);
            checkView = itemView.findViewById(ResourceIds2.check);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            this.path = path;
            // The add tile gets 13dp padding, a fitted icon and a colored background, and any
            // pending image load is cleared first so a recycled photo row cannot later paint a
            // photo over the icon.
            if (path == null) {
                // 添加按钮
                int padding = DensityUtil.dpToPx(activity4, 13.0f);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(activity4.getResources().getColor(ColorIds.addButtonBackground));
                ImageLoader.clear(activity4, imageView);
                imageView.setImageResource(ResourceIds.iconAdd);
            } else {
                // Undoes the add-tile styling, because a recycled holder may come from position 0.
                imageView.setPadding(0, 0, 0, 0);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackground(null);
                ImageLoader.loadImage(activity4, path, imageView);
            }
            updateCheckState();
        }

        public void updateCheckState() {
            // The add tile is never checked because its path is null; a photo row is checked only
            // when its path equals the current background path.
            if (path != null && path.equals(parentView.getBackgroundPath())) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Position 0 is always the add tile (see bindItem), so it opens the photo picker
            // limited to one photo instead of loading a bitmap.
            if (getAdapterPosition() == 0) {
                PhotoSelectActivity.open(activity4, 51, new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6).setPhotoSelectListener(new PhotoSelectListener()));
            } else {
                // Tapping the background that is already selected only shows the seek bar again,
                // synced to the current blur level, without reloading the bitmap.
                if (path.equals(parentView.getBackgroundPath())) {
                    setSeekBarVisible(true);
                    return;
                }
                // Copies the path because the holder can be recycled and rebound to another row
                // before the bitmap arrives, and the callback must record the path that was
                // tapped.
                final String clickedPath = path;
                ImageLoader.loadBitmap(activity4, path, new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {

                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> info) {
                        // Sets the path after the bitmap and before notifyChecked so that
                        // updateCheckState compares rows against the new background.
                        parentView.setBackgroundBitmap(bitmap);
                        parentView.setBlurLevel(seekBar.getProgress());
                        parentView.setBackgroundPath(clickedPath);
                        adapter.notifyChecked();
                        setSeekBarVisible(true);
                        listener.onBackgroundChanged();
                    }
                });
            }
        }
    }

    public void initViews() {
        // Inflated without a parent; attach and detach are left to ViewPagerPage.
        pageView = activity4.getLayoutInflater().inflate(LayoutRes.collageBackgroundPage, null);
        RecyclerView recyclerView = (RecyclerView) pageView.findViewById(ResourceIds2.backgroundRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity4, LinearLayoutManager.HORIZONTAL, false));
        int space = DensityUtil.dpToPx(activity4, 4.0f);
        // 4dp gaps between the horizontal thumbnails.
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        recyclerView.setAdapter(adapter = new BackgroundAdapter());
        seekBar = activity4.findViewById(ResourceIds2.backgroundSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Filled only after the adapter is set on the RecyclerView, so that the data-change notice
        // reaches it.
        adapter.loadItems();
    }

    /**
     * Applies a background from a path given from outside, using the same steps as a tap. It then
     * rebuilds the list from the activity's photos instead of only refreshing the checks, and it
     * does not call onBackgroundChanged.
     */
    public void loadBackground(String path) {
        ImageLoader.loadBitmap(activity4, path, new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable drawable) {

            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> info) {
                parentView.setBackgroundBitmap(bitmap);
                parentView.setBlurLevel(seekBar.getProgress());
                parentView.setBackgroundPath(path);
                adapter.loadItems();
                setSeekBarVisible(true);
            }
        });
    }

    public void refreshPhotos() {
        adapter.loadItems();
    }

    /**
     * Before showing, the seek bar is moved to parentView's blur level. onProgressChanged ignores
     * changes that are not from the user, so this sync never writes back.
     */
    public void setSeekBarVisible(boolean visible) {
        if (visible) {
            seekBar.setProgress(parentView.getBlurLevel());
        }
        seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private class BackgroundAdapter extends RecyclerView.Adapter {

        /**
         * Background photo paths, in the order the activity returns them; row n shows item n-1.
         */
        private List items = new ArrayList();

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundViewHolder(activity4.getLayoutInflater().inflate(LayoutRes.itemCollageBackground, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BackgroundViewHolder) holder, position);
        }

        private void notifyChecked() {
            // Only the two-argument onBindViewHolder is overridden, so the "check" payload still
            // runs a full bind on each row, image load included.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // One extra row for the add tile; for example, 3 photos give 4 rows, and an empty or
            // null list still shows the add tile.
            return items != null ? items.size() + 1 : 1;
        }

        public void bindItem(BackgroundViewHolder holder, int position) {
            // Shifts by one for the add tile: position 0 binds null, and position 2 binds
            // items[1].
            holder.bind(position > 0 ? (String) items.get(position - 1) : null);
        }

        public void loadItems() {
            // Cleared before refilling, so repeated calls replace the list rather than adding to
            // it.
            items.clear();
            items.addAll(activity4.getBackgroundPhotos());
            notifyDataSetChanged();
        }
    }
}
