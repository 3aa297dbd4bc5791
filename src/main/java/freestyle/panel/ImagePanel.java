package freestyle.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;
import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import target.BitmapCallback;
import transition.LoadInfo;
import util.DensityUtil;

// Background image page. Position 0 opens the photo picker (request code 51);
// the other positions show the activity's image list. Picking an image loads it,
// sets it as the background of the parent view and shows the seekbar.
public class ImagePanel extends ViewPagerPage implements SeekBarListener {

    private FreestyleActivity activity;
    private ImageAdapter adapter;
    private FreestyleParentView parentView;
    private FreestyleTabsPanel editor;
    private CustomSeekBar seekBar;

    public ImagePanel(FreestyleActivity activity, FreestyleParentView parentView, FreestyleTabsPanel editor) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        this.editor = editor;
        initView();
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
        adapter.notifyCheckChanged();
    }

    // Seekbar dragged by the user — applies the new value to the current background image
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Acts only on user drags (fromUser), only when a bitmap background with a non-empty path is set,
        // and only when the value differs, so programmatic setProgress calls from
        // setSeekBarVisible never write back into the parent view.
        if (fromUser && (this.parentView.getBgValue() instanceof Bitmap) && !TextUtils.isEmpty(this.parentView.getBgImagePath()) && this.parentView.getBgImageProgress() != progress) {
            this.parentView.setBgImageProgress(progress);
        }
    }

    /**
     * One thumbnail slot; clicks act on the adapter position, so position 0 always opens the
     * picker whatever path was bound.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // null for the leading add slot, otherwise the image path.
        private String path;
        AppCompatImageView checkMark;
        AppCompatImageView thumbImage;

        ImageViewHolder(View view) {
            super(view);
            this.thumbImage = (AppCompatImageView) view.findViewById(ResourceIds2.E6);
            this.checkMark = (AppCompatImageView) view.findViewById(ResourceIds2.mc);
            view.setOnClickListener(this);
        }

        // path == null  → render the add button (drawable a8) at position 0.
        // path != null  → load and show the image at this position.
        public void bindPath(String path) {
            this.path = path;
            if (path == null) {
                // The add slot gets 13dp inner padding, FIT_XY and a flat background; the else
                // branch undoes all three because recycled holders can swap between the two kinds
                // of slot.
                int a2 = DensityUtil.dpToPx(ImagePanel.this.activity, 13.0f);
                this.thumbImage.setPadding(a2, a2, a2, a2);
                this.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
                this.thumbImage.setBackgroundColor(ImagePanel.this.activity.getResources().getColor(ColorIds.q));
                // Clearing any pending thumbnail load first stops a late image request from
                // overwriting the add icon on a recycled holder.
                ImageLoader.clear(ImagePanel.this.activity, this.thumbImage);
                this.thumbImage.setImageResource(ResourceIds.a8);
            } else {
                this.thumbImage.setPadding(0, 0, 0, 0);
                this.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.thumbImage.setBackground(null);
                ImageLoader.loadThumbnail(ImagePanel.this.activity, this.path, this.thumbImage);
            }
            updateCheckMark();
        }

        // Show the check overlay only when this slot's path matches the parentView's
        // currently-applied background.
        public void updateCheckMark() {
            AppCompatImageView appCompatImageView;
            int i;
            // The add slot (null path) never shows the check mark, even when no background image
            // is set; 8 is View.GONE and 0 is View.VISIBLE.
            if (this.path == null || !this.path.equals(ImagePanel.this.parentView.getBgImagePath())) {
                appCompatImageView = this.checkMark;
                i = 8;
            } else {
                appCompatImageView = this.checkMark;
                i = 0;
            }
            appCompatImageView.setVisibility(i);
        }

        @Override
        public void onClick(View view) {
            // Position 0 is the add slot, so path is null there; the later branches call
            // path.equals and rely on this check coming first.
            if (getAdapterPosition() == 0) {
                // Add button → open the photo picker (request code 51)
                PhotoSelectActivity.open(ImagePanel.this.activity, 51, new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6).setPhotoSelectListener(new PhotoSelectListener()));
            } else if (this.path.equals(ImagePanel.this.parentView.getBgImagePath())) {
                // Same image already applied — just re-show the seekbar.
                ImagePanel.this.setSeekBarVisible(true);
            } else {
                // New image — load it and apply it once ready.
                final String clickedPath = this.path;
                ImageLoader.loadBitmap(ImagePanel.this.activity, clickedPath, new BitmapCallback() {
                    @Override
                    public void onResourceReady(Object r1, LoadInfo r2) {
                        onBitmapReady((Bitmap) r1, r2);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                    // Order matters: the bitmap goes in first, then the progress (read from the
                    // seekbar's current value) and then the path, so onProgressChanged's guards
                    // hold before the check refresh and the seekbar is shown.
                    public void onBitmapReady(Bitmap bitmap, LoadInfo loadInfo) {
                        ImagePanel.this.parentView.setBgBitmap(bitmap);
                        ImagePanel.this.parentView.setBgImageProgress(ImagePanel.this.seekBar.getProgress());
                        ImagePanel.this.parentView.setBgImagePath(clickedPath);
                        ImageAdapter.requestCheckRefresh(adapter);
                        ImagePanel.this.setSeekBarVisible(true);
                        // Unlike applyImage, a pick from this strip also clears the editor's tab
                        // selection.
                        ImagePanel.this.editor.clearSelection();
                    }
                });
            }
        }
    }

    // RecyclerView adapter — position 0 is the add button; the following
    // positions are the activity's images (one slot more than the list).
    private class ImageAdapter extends RecyclerView.Adapter {
        /**
         * Holds only the activity's image paths; the add slot is not stored here, so list index =
         * adapter position - 1.
         */
        private List items = new ArrayList();

        ImageAdapter() {
        }

        @Override
        public int getItemCount() {
            List list = this.items;
            // Always at least 1, so the add slot shows even with no images; e.g. 3 paths give 4
            // items.
            return list != null ? 1 + list.size() : 1;
        }

        // Shift by one because of the leading add slot — position 0 has no path.
        public void bindItem(ImageViewHolder imageViewHolder, int i) {
            // Position 0 binds null (the add slot); position 1 binds items[0].
            imageViewHolder.bindPath(i > 0 ? (String) this.items.get(i - 1) : null);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ImageViewHolder(ImagePanel.this.activity.getLayoutInflater().inflate(LayoutRes.m1, viewGroup, false));
        }

        // Rebinds every item with the "check" payload so each check overlay is updated.
        private void notifyCheckChanged() {
            // Passes the "check" payload, but onBindViewHolder ignores payloads, so every visible
            // holder is fully rebound.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void reloadItems() {
            this.items.clear();
            // Replaces the list from the activity each time, so duplicate paths in the source
            // become duplicate slots.
            this.items.addAll(ImagePanel.this.activity.getBgImagePaths());
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((ImageViewHolder) viewHolder, i);
        }

        static void requestCheckRefresh(ImageAdapter adapter) {
            adapter.notifyCheckChanged();
        }
    }

    /**
     * Applies an image chosen outside the strip (e.g. from the picker); same steps as a strip
     * click but leaves the editor's tab selection untouched.
     */
    public void applyImage(String path) {
        ImageLoader.loadBitmap(this.activity, path, new BitmapCallback() {
            @Override
            public void onResourceReady(Object r1, LoadInfo r2) {
                onBitmapReady((Bitmap) r1, r2);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
            }
            public void onBitmapReady(Bitmap bitmap, LoadInfo loadInfo) {
                ImagePanel.this.parentView.setBgBitmap(bitmap);
                ImagePanel.this.parentView.setBgImageProgress(ImagePanel.this.seekBar.getProgress());
                ImagePanel.this.parentView.setBgImagePath(path);
                ImageAdapter.requestCheckRefresh(ImagePanel.this.adapter);
                ImagePanel.this.setSeekBarVisible(true);
            }
        });
    }

    public void reloadImages() {
        this.adapter.reloadItems();
    }

    /**
     * Another kind of background was picked: no thumbnail stays checked and the blur bar goes
     * away.
     */
    public void clearSelection() {
        setSeekBarVisible(false);
        this.adapter.notifyCheckChanged();
    }

    /** Shown again: the strip is filled anew, since photos may have been picked meanwhile. */
    public void refresh2() {
        this.adapter.reloadItems();
    }

    public void setSeekBarVisible(boolean visible) {
        if (visible) {
            // Syncs the seekbar to the stored progress before showing it; this setProgress is not
            // a user change, so onProgressChanged skips it.
            this.seekBar.setProgress(this.parentView.getBgImageProgress());
        }
        // 0 is View.VISIBLE, 8 is View.GONE.
        this.seekBar.setVisibility(visible ? 0 : 8);
    }

    public void initView() {
        this.pageView = this.activity.getLayoutInflater().inflate(LayoutRes.K2, null);
        RecyclerView recyclerView = (RecyclerView) this.pageView.findViewById(ResourceIds2.O);
        // Orientation 0 is horizontal, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(this.activity, 4.0f), true, false));
        this.adapter = new ImageAdapter();
        recyclerView.setAdapter(this.adapter);
        // The seekbar is looked up in the activity, not in this page's view, so it is shared with
        // the activity layout.
        CustomSeekBar customSeekBar = (CustomSeekBar) this.activity.findViewById(ResourceIds2.oe);
        this.seekBar = customSeekBar;
        customSeekBar.setOnSeekBarChangeListener(this);
        // Fills the strip once at creation; later changes need reloadImages().
        this.adapter.reloadItems();
    }
}
