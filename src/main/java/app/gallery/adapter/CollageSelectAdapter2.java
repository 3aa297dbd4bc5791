/*
 * Lists the candidate images for a collage and shows on each row how many times that image already
 * sits in the selection held by the ImageListSource. Rows come from setItems, which swaps the
 * whole list and redraws every row. updateChecks sends a "check" payload, so rows only recount
 * their badge and do not reload the thumbnail. Tapping a row's check button opens a preview of the
 * list at that row, and tapping anywhere else on the row hands the image to the activity's
 * onImageSelected.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.album.ImageListSource;
import app.file.ImageLoader;
import app.gallery.util.MediaUtils;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import java.util.List;

public class CollageSelectAdapter2 extends RecyclerView.Adapter {

    private final CollageSelectActivity activity;
    private final ImageListSource imageSource;
    /**
     * Stays null until setItems runs, and getItemCount treats that as zero rows.
     */
    private List items;

    public CollageSelectAdapter2(CollageSelectActivity activity, ImageListSource imageSource) {
        this.activity = activity;
        this.imageSource = imageSource;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void updateChecks() {
        // The "check" payload reaches bindItemWithPayloads, which refreshes only the count badge
        // of each row.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItem(CollageSelectHolder holder, int position) {
        holder.bind((ImageEntity) items.get(position));
    }

    public void bindItemWithPayloads(CollageSelectHolder holder, int position, List payloads) {
        // With no payload the call falls through to RecyclerView's default, which invokes the
        // two-argument onBindViewHolder and so runs a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Any non-empty payload, whatever its value, only recounts, so the thumbnail and the
            // video icon stay as they were.
            holder.updateCount();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CollageSelectHolder) holder, position);
    }

    @Override
    public CollageSelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollageSelectHolder(LayoutInflater.from(activity).inflate(LayoutRes.collageSelectItem, parent, false));
    }

    public void setItems(List list) {
        // Only the reference is stored, and notifyDataSetChanged then rebinds every row from the
        // new list.
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemWithPayloads((CollageSelectHolder) holder, position, payloads);
    }

    class CollageSelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView thumbnail;
        private final LinearLayout countContainer;
        private final TextView countText;
        private final ImageView checkIcon;
        /**
         * Set in bind and read by countMatches, so a holder must be bound before updateCount runs.
         */
        private ImageEntity entity;

        public CollageSelectHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(ResourceIds2.thumbnail);
            this.countContainer = (LinearLayout) itemView.findViewById(ResourceIds2.countContainer);
            this.countText = (TextView) itemView.findViewById(ResourceIds2.countText);
            this.checkIcon = (ImageView) itemView.findViewById(ResourceIds2.typeIcon);
            itemView.findViewById(ResourceIds2.checkButton).setOnClickListener(this);
            // Both the check button and the whole row share one listener, and onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);
        }

        public void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.load(CollageSelectAdapter2.this.activity, entity, this.thumbnail);
            // The icon is shown only when MediaUtils.isVideo is true for the entity.
            this.checkIcon.setVisibility(MediaUtils.isVideo(entity) ? View.VISIBLE : View.GONE);
            updateCount();
        }

        // Number of times this image appears among the selected images
        public int countMatches() {
            int count = 0;
            // The whole selection is walked for every row, so the cost of each recount grows with
            // the size of the selection.
            for (ImageEntity item : (List<ImageEntity>) CollageSelectAdapter2.this.imageSource.getImages()) {
                // Matching is by path, not by object. For a selection of paths [a, b, a], the row
                // for a shows 2 and the row for b shows 1.
                if (item.getPath().equals(this.entity.getPath())) {
                    count++;
                }
            }
            return count;
        }

        public void updateCount() {
            int count = countMatches();
            this.countText.setText(String.valueOf(count));
            // A count of 0 hides the whole badge container rather than showing "0".
            this.countContainer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds2.checkButton) {
                // The whole list and the clicked position are passed, so the preview can page
                // through every row from this one.
                CollageSelectAdapter2.this.activity.showPreview(CollageSelectAdapter2.this.items, getAdapterPosition());
            } else {
                CollageSelectAdapter2.this.activity.onImageSelected(
                        (ImageEntity) CollageSelectAdapter2.this.items.get(getAdapterPosition()));
            }
        }
    }
}
