/*
 * Pages of a full-screen preview, one per entry of the given image list, which is held by
 * reference. Each page shows an error placeholder when the file cannot be shown, a PhotoView for
 * animated entries or ones MediaUtils routes there, and a zoomable ScaleImageView otherwise.
 * Payload binds handle "ROTATE", which reloads the scale image, and "RESET", which undoes zoom;
 * refreshItem sends the latter. Tapping the play button hands the non-image entries to
 * PlaybackManager, and any other tap tells the hosting activity to toggle or refresh its panels.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import common.FileUtils;

import app.file.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.player.PlaybackManager;
import app.player.PlayerModes;

import app.gallery.util.MediaUtils;

public class PreviewPagerAdapter extends RecyclerView.Adapter {
    private final BaseActivity activity;
    private final List images;

    public PreviewPagerAdapter(BaseActivity activity, List images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public List getVisibleImages() {
        // Keeps only entries whose isImage() is false, in list order; the play button uses this as
        // its playlist.
        List images = new ArrayList<>();
        for (ImageEntity image : (List<ImageEntity>) this.images) {
            if (!image.isImage()) {
                images.add(image);
            }
        }
        return images;
    }

    class PreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View container;
        ImageView playButton;
        public PhotoView photoView;
        public ImageEntity image;
        ScaleImageView imageView;

        PreviewHolder(View view) {
            super(view);
            container = view.findViewById(res.Id.preview_error);
            playButton = view.findViewById(res.Id.preview_play);
            playButton.setOnClickListener(this);
            imageView = view.findViewById(res.Id.preview_scale_image);
            imageView.setOnClickListener(this);
            photoView = view.findViewById(res.Id.preview_photo);
            photoView.setOnClickListener(this);
        }

        void bindImage(final ImageEntity imageEntity) {
            this.image = imageEntity;
            // Reads as host-is-intent-activity OR (nonzero size AND the file exists): the intent
            // preview always tries to display, while other hosts need a size above 0 from the
            // entity or from the file on disk.
            if (activity instanceof PhotoPreviewIntentActivity || (imageEntity.getFileSize() > 0 || new File(imageEntity.getFilePath()).length() > 0)
                    && FileUtils.exists(imageEntity.getFilePath())) {
                container.setVisibility(View.GONE);
                // The play button appears only on non-image entries.
                playButton.setVisibility(imageEntity.isImage() ? View.GONE : View.VISIBLE);
                if (MediaUtils.isAnimated(imageEntity) || MediaUtils.usePhotoView(imageEntity) || MediaUtils.isAnimatedPath(imageEntity.getFilePath())) {
                    photoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    // Animation is turned on only for animated entries or paths, not for entries
                    // routed here by usePhotoView alone.
                    photoView.setAnimated(MediaUtils.isAnimated(imageEntity) || MediaUtils.isAnimatedPath(image.getFilePath()));
                    ImageLoader.loadPhotoImage(activity, imageEntity, photoView);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    ImageLoader.loadScaleImage(activity, imageEntity, imageView);
                    // Zoom is allowed only for images, so a video frame stays at its fitted scale.
                    imageView.setZoomEnabled(imageEntity.isImage());
                }
            } else {
                // The error container is shown here and hidden again by the success branch.
                container.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
            }
        }

        void rotateImage(final ImageEntity imageEntity) {
            this.image = imageEntity;
            // Only reloads the scale view and leaves visibility alone, so it is meant for pages
            // already showing the ScaleImageView.
            ImageLoader.loadScaleImage(activity, imageEntity, imageView);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == res.Id.preview_play) {
                // Outside floating mode, playback starts with mode 0 and opens the player screen;
                // in floating mode it uses mode 1 and opens no screen.
                if (PlaybackManager.getInstance().getPlayStatus().getMode() != PlayerModes.FLOATING) {
                    PlaybackManager.getInstance().playList(getVisibleImages(), image, 0);
                    VideoPlayActivity.open(activity, true);
                } else {
                    PlaybackManager.getInstance().playList(getVisibleImages(), image, 1);
                }
            } else {
                // The first matching host type handles the tap; hosts of any other type ignore it.
                if (activity instanceof BasePreviewActivity) {
                    ((BasePreviewActivity) activity).previewLayout.toggleVisibility();
                } else if (activity instanceof PhotoPreviewIntentActivity) {
                    ((PhotoPreviewIntentActivity) activity).updateBottomPanel();
                } else if (activity instanceof PhotoPreviewTrashActivity) {
                    ((PhotoPreviewTrashActivity) activity).refreshBottomPanel();
                }
            }
        }
    }

    public void onBindItem(final PreviewHolder holder, int position) {
        holder.bindImage((ImageEntity) images.get(position));
    }

    public void onBindItemWithPayload(final PreviewHolder holder, int position, List payloads) {
        // Only the first payload is examined.
        if (!payloads.isEmpty() && "ROTATE".equals(payloads.get(0))) {
            holder.rotateImage((ImageEntity) images.get(position));
        } else if (!payloads.isEmpty() && "RESET".equals(payloads.get(0))) {
            // The scale view is reset only once it reports ready; otherwise a visible PhotoView is
            // returned to scale 1.
            if (holder.imageView.getVisibility() == View.VISIBLE && holder.imageView.isReady()) {
                holder.imageView.resetScaleAndCenter();
            } else if (holder.photoView.getVisibility() == View.VISIBLE) {
                holder.photoView.setScale(1.0f);
            }
        } else {
            // Unknown or empty payloads fall to RecyclerView's default, which does a full bind
            // through onBindViewHolder(holder, position).
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewHolder(activity.getLayoutInflater().inflate(res.Layout.item_preview_page, parent, false));
    }

    public void refreshItem(int pos) {
        // Resets are sent only when there is more than one page, and any exception from the notify
        // is dropped.
        if (images != null && images.size() > 1) {
            try {
                notifyItemChanged(pos, "RESET");
            } catch (Exception ignored) {}
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both bind entry points cast to PreviewHolder, the only holder type onCreateViewHolder
        // makes.
        onBindItem((PreviewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindItemWithPayload((PreviewHolder) holder, position, payloads);
    }
}
