/*
 * Shows a grid of image thumbnails taken from an ImageListSource, with one row per image in the
 * source's list. The list is fetched once when the adapter is built, and each row loads its
 * thumbnail through ImageLoader. Tapping a row's check view passes the row's current adapter
 * position to the source's selectItem. Each holder also reacts to press and release through
 * PressAnimatable: a press grows and dims the row, and a release undoes it.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.PressAnimatable;

import app.gallery.album.ImageListSource;
import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import java.util.List;

public class CollageItemAdapter extends RecyclerView.Adapter {

    private final CollageSelectActivity activity;
    /**
     * Read from the source once in the constructor and never reassigned, so a null result leaves
     * the adapter showing no rows.
     */
    private final List items;
    private final ImageListSource imageSource;

    public CollageItemAdapter(CollageSelectActivity activity, ImageListSource imageSource) {
        this.activity = activity;
        this.imageSource = imageSource;
        this.items = imageSource.getImages();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindItem(AnimatedItemHolder holder, int position) {
        // Each element must be an ImageEntity, because any other type fails this cast with a
        // ClassCastException.
        ImageEntity entity = (ImageEntity) items.get(position);
        ImageLoader.load(activity, entity, holder.thumbnail);
    }

    @Override
    public AnimatedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row takes its layout params from it, while attachToRoot is
        // false because RecyclerView adds the view itself.
        return new AnimatedItemHolder(LayoutInflater.from(activity).inflate(LayoutRes.collageItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates AnimatedItemHolder.
        bindItem((AnimatedItemHolder) holder, position);
    }

    class AnimatedItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PressAnimatable {

        private final ImageView thumbnail;

        public AnimatedItemHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(ResourceIds2.itemThumbnail);
            // Only the check view gets the listener, so taps on the rest of the row do not select.
            itemView.findViewById(ResourceIds2.itemCheck).setOnClickListener(this);
        }

        @Override
        public void onItemPressed() {
            AnimationSet animationSet = new AnimationSet(true);
            // Grows both axes from 100% to 110% about the view's centre (0.5 of its own width and
            // height), so the row swells evenly in place.
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1.0f, 1.1f, 1.0f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            // With fillAfter set, the row stays enlarged and at 80% alpha after the 200 ms run,
            // until onItemReleased clears it.
            animationSet.setFillAfter(true);
            this.itemView.startAnimation(animationSet);
        }

        @Override
        public void onItemReleased() {
            // Clearing the animation drops the kept fill-after transform, so the row returns to
            // full size and opacity.
            this.itemView.clearAnimation();
        }

        @Override
        public void onClick(View v) {
            // This is the position at click time, so it follows any inserts or removals made after
            // the row was bound.
            int position = getAdapterPosition();
            imageSource.selectItem(position);
        }
    }
}
