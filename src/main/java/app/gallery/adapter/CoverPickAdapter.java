/*
 * Shows groups of images as a sectioned grid so the user can pick one as a cover: each group gives
 * one title header row and one square cell per image. The group-count, group-size, bindGroup and
 * bindItem overrides answer by group index and by child index within a group, and all of them read
 * the same groups list, which setGroups replaces. Tapping a cell sends its image either to
 * SetCoverActivity.applyCover or to ImageActions.returnPickResult, depending on the hosting
 * activity. The height, section-name and fast-scroll overrides give per-position answers derived
 * from the same group layout.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import app.file.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.gallery.util.ImageActions;
import app.gallery.util.Config;
import app.gallery.util.SizeFormatter;

public class CoverPickAdapter extends SectionAdapter implements com.prisario.gallery.view.recyclerview.SectionInfoProvider {
    /**
     * Holds ImageGroupEntity objects, as every cast below assumes; setGroups swaps in the caller's
     * list by reference rather than copying it.
     */
    private List groups = new ArrayList();
    private final BaseActivity activity;

    public CoverPickAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    private static class CoverHeaderHolder extends RecyclerView.ViewHolder {
        ImageGroupEntity group;
        TextView titleText;
        int position;

        /**
         * Only the title view is looked up, because the title is the only thing a header displays.
         */
        CoverHeaderHolder(View view) {
            super(view);
            titleText = view.findViewById(res.Id.section_title);
        }

        void bind(ImageGroupEntity group, final int position) {
            this.group = group;
            this.position = position;
            titleText.setText(group.getTitle());
        }
    }

    /**
     * Not static, because binding and clicks need the adapter's activity.
     */
    private class CoverImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ClickAnimImageView thumbnail;
        LinearLayout layout;
        TextView durationText;
        ImageView videoIcon;
        ImageEntity image;

        CoverImageHolder(View view) {
            super(view);
            thumbnail = view.findViewById(res.Id.item_image);
            layout = view.findViewById(res.Id.item_video_info);
            videoIcon = view.findViewById(res.Id.item_video_icon);
            durationText = view.findViewById(res.Id.item_duration);
            // The whole cell is the click target; there is no separate check area in this adapter.
            itemView.setOnClickListener(this);
        }

        void bind(ImageEntity imageEntity) {
            this.image = imageEntity;
            ImageLoader.loadThumbnail(activity, imageEntity, thumbnail);
            // Non-image entries show a duration bar, and the video icon is shown only below five
            // columns, so with 4 columns it is visible and with 5 it is gone.
            if (!imageEntity.isImage()) {
                durationText.setText(SizeFormatter.format(imageEntity.getDuration()));
                videoIcon.setVisibility(Config.imageColumns < 5 ? View.VISIBLE : View.GONE);
                layout.setVisibility(View.VISIBLE);
            } else {
                // Hiding the bar for images matters because holders are recycled, and a cell last
                // bound to a video would otherwise keep that video's duration.
                layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            thumbnail.playClickAnim();
            // The hosting activity decides whether the tapped image is applied as the cover in
            // place or handed back as a pick result.
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).applyCover(image);
            } else {
                ImageActions.returnPickResult(activity, image);
            }
        }
    }

    /**
     * Header height is the header dimension plus the first child's decorations. Cells are square,
     * at width / imageColumns.
     */
    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        if (isHeader(i)) {
            int height = 0;
            // With no child laid out yet, the decoration part stays 0 and a header is just the
            // dimension; an image cell on a 1080-pixel-wide list with 3 columns is 1080 / 3 = 360.
            if (recyclerView.getChildCount() > 0) {
                View firstView = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (firstView != null && layoutManager != null) {
                    height = layoutManager.getTopDecorationHeight(firstView) + layoutManager.getBottomDecorationHeight(firstView);
                }
            }
            return (int) (activity.getResources().getDimension(res.Dimen.section_header_height) + height);
        }
        return recyclerView.getWidth() / Config.imageColumns;
    }

    @Override
    public String getSectionName(int i) {
        // An empty array from locatePosition, or a group index past the end of the list, yields an
        // empty name rather than an exception.
        if (locatePosition(i).length > 0) {
            int groupIndex = locatePosition(i)[0];
            if (groupIndex < groups.size()) {
                return ((ImageGroupEntity) groups.get(groupIndex)).getTitle();
            }
        }
        return "";
    }

    /**
     * The pinned header has left the section that starts at position; its own header row comes
     * back into view, so it is rebound with the current title.
     */
    @Override
    public void onFastScrollTo(int position) {
        // Out-of-range positions and positions of image cells are ignored, so only a real header
        // row is re-bound.
        if (position >= 0 && position < getItemCount() && isHeader(position)) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getGroupSize(int i) {
        // Assumes i is a valid index into groups; there is no bounds check here.
        return ((ImageGroupEntity) groups.get(i)).getImages().size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int part, int idx, List payloads) {
        ((CoverImageHolder) holder).bind((ImageEntity) ((ImageGroupEntity) groups.get(part)).getImages().get(idx));
    }

    @Override
    public void bindGroup(RecyclerView.ViewHolder holder, final int position, List list) {
        CoverHeaderHolder viewHolder = (CoverHeaderHolder) holder;
        // Only a payload-free bind sets the title, so a partial update with payloads leaves the
        // header as it was.
        if (list == null || list.isEmpty()) {
            viewHolder.bind((ImageGroupEntity) groups.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attach false gives the cell the parent's layout params
        // without adding it, which RecyclerView requires.
        return new CoverImageHolder(activity.getLayoutInflater().inflate(res.Layout.item_cover_image, viewGroup, false));
    }

    @Override
    public RecyclerView.ViewHolder createGroupHolder(ViewGroup viewGroup, int i) {
        return new CoverHeaderHolder(activity.getLayoutInflater().inflate(res.Layout.item_cover_header, viewGroup, false));
    }

    public void setGroups(List list) {
        // clearCache drops state derived from the old groups; no notify call happens here, so
        // refreshing the list is left to the caller.
        groups = list;
        clearCache();
    }
}
