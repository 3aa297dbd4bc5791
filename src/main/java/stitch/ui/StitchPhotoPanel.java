/*
 * Shows the stitch photos as a horizontal strip with an add entry at adapter position 0, so each
 * photo sits at its list index plus one. onShow hands the stitch view's photo list to the adapter;
 * drag and drop reorders entries of that list and then tells the stitch view, the delete button
 * removes a photo through the stitch view, and tapping the add entry opens photo selection for one
 * more photo. The add entry can neither be dragged nor be a drop target. The inner view holder
 * reaches the panel's activity, adapter and stitch view directly.
 */
package stitch.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.stitch.StitchView;

import panel.BasePanel;
import util.DensityUtil;
import common.ToastUtil;
import drag.DragCallback;
import drag.DragListener;
import drag.HighlightTarget;

import java.util.Collections;
import java.util.List;

public class StitchPhotoPanel extends BasePanel {
    private StitchActivity activity;

    private StitchView stitchView;
    private RecyclerView photoList;
    private PhotoAdapter adapter;

    public StitchPhotoPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.toPx(activity, 152);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.stitchPhotoPanel;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        // Re-reads the photo list each time the panel opens, so additions or deletions made
        // elsewhere show up.
        adapter.setPhotos(stitchView.getPhotos());
    }

    public void initViews() {
        rootView.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closePanel();
            }
        });

        photoList = rootView.findViewById(ViewIds.photoRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        photoList.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter(activity);
        photoList.setAdapter(adapter);

        // Drag and drop
        DragCallback callback = new DragCallback(new DragListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Moves onto or off the add entry are refused, so it stays at position 0.
                if (fromPosition == 0 || toPosition == 0)
                    return false;
                // Adapter positions are shifted down by one to list indices and the photo moves by
                // adjacent swaps; e.g. moving from 1 to 3 swaps indices 0 and 1, then 1 and 2, so
                // the first photo ends at index 2.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition - 1; i < toPosition - 1; i++) {
                        Collections.swap(adapter.photos, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition - 1; i > toPosition - 1; i--) {
                        Collections.swap(adapter.photos, i, i - 1);
                    }
                }
                // Called after the list is reordered so the stitch view follows the new order.
                stitchView.swapPhoto();
                return true;
            }

            @Override
            public boolean canMoveItem(int position) {
                // Pins the add entry: it cannot be picked up for dragging.
                return position != 0;
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(photoList);
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        private List photos;
        private LayoutInflater inflater;

        public PhotoAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        // Position 0 is the "add photo" entry, the photos follow it
        @Override
        public int getItemCount() {
            return photos != null ? photos.size() + 1 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            // Position 0 binds null, which bind treats as the add entry.
            holder.bind(position == 0 ? null : (StitchPhoto) photos.get(position - 1));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position, @NonNull List payloads) {
            // An empty payload list means a full rebind; any payload only refreshes the delete
            // button and leaves the loaded image alone.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateDeleteVisibility();
            }
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoViewHolder(inflater.inflate(LayoutRes.stitchPhotoItem, parent, false));
        }

        public void setPhotos(List photos) {
            // Keeps the caller's list reference; drag moves swap entries inside this same list.
            this.photos = photos;
            notifyDataSetChanged();
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HighlightTarget {
        ImageView photoImage;
        ImageView deleteButton;
        StitchPhoto photo;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(ViewIds.photoImage);
            deleteButton = itemView.findViewById(ViewIds.deleteButton);
            deleteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void startHighlight() {
            // The delete button is hidden while the item is lifted and restored in stopHighlight.
            deleteButton.setVisibility(View.GONE);
            AnimationSet animationSet = new AnimationSet(true);
            // Scales to 1.1 about the item's own centre (pivot type 1 with 0.5, 0.5) while fading
            // to 0.8 alpha, over 200 ms.
            Animation scaleAnimation = new ScaleAnimation(1.0F, (float) 1.1, 1.0F, (float) 1.1, 1, (float) 0.5, 1, (float) 0.5);
            Animation alphaAnim = new AlphaAnimation(1, (float) 0.8);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnim);
            animationSet.setDuration(200);
            // Keeps the lifted look after the animation ends until stopHighlight clears it.
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);
        }

        @Override
        public void stopHighlight() {
            deleteButton.setVisibility(View.VISIBLE);
            itemView.clearAnimation();
        }

        public void bind(StitchPhoto photo) {
            this.photo = photo;
            // Null marks the add entry, drawn as a padded icon on a fixed background colour.
            if (photo == null) {
                int padding = DensityUtil.toPx(activity, 13);
                photoImage.setPadding(padding, padding, padding, padding);
                photoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                photoImage.setBackgroundColor(activity.getResources().getColor(ColorIds.addPhotoBackground));
                ImageLoader.loadDefault(activity, photoImage);
                photoImage.setImageResource(DrawableIds.addPhotoIcon);
            } else {
                // Holders are recycled, so the add entry's padding, scale type and background are
                // reset before the photo loads.
                photoImage.setPadding(0, 0, 0, 0);
                photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoImage.setBackground(null);
                ImageLoader.load(activity, photo.getPhoto().getPath(), photoImage);
            }
            // Runs on every bind because a recycled holder may move between position 0 and a photo
            // position.
            updateDeleteVisibility();
        }

        public void updateDeleteVisibility() {
            // Uses the holder's current adapter position, so the add entry never shows a delete
            // button.
            deleteButton.setVisibility(getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The add entry opens photo selection for a single photo only while fewer than 9
            // photos are selected; at 9 or more a toast shows the limit instead.
            if (position == 0) {
                if (activity.getSelectedPhotos().size() >= 9) {
                    ToastUtil.show(activity, String.format(activity.getString(StringIds.maxPhotoCountFormat), 9));
                } else {
                    PhotoSelectParams params = new PhotoSelectParams();
                    params.setMaxPhotoCount(1).setOpenTag(6).setPhotoSelectListener(new PhotoSelectListener());
                    PhotoSelectActivity.start(activity, 49, params);
                }
            } else {
                // On a photo item only the delete button acts; taps elsewhere on the item do
                // nothing here.
                if (v.getId() == ViewIds.deleteButton) {
                    // The last remaining photo cannot be deleted; a tip is shown instead.
                    if (adapter.photos.size() == 1) {
                        ToastUtil.show(activity, StringIds.lastPhotoTip);
                    } else {
                        stitchView.deletePhoto(photo);
                        // A full refresh, because removing a photo shifts every later position.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
