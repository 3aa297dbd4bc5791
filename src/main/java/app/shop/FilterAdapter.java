/*
 * Lists an "original" entry followed by one thumbnail per filter group of the FilterManager, with
 * positions shifted by one so that position p shows group p - 1. The applied item is read back
 * from the listener on every bind and outlined through the frame's foreground; no selection state
 * is stored here. Tapping the original reports it and redraws the outlines at once. Tapping a
 * group only asks the listener to open it, so the outline moves there only after the listener
 * changes its filter set position and refreshCheckState is called.
 */
package app.shop;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources.R;
import filter.Filter;
import manager.FilterManager;
import util.DensityUtil;

/**
 * The filter groups of a filter page: item 0 is "original", then one item per FilterManager
 * group. The listener's filter set position tells which item is applied: 0 for the original,
 * group g as g + 1. Tapping a group opens it (onGroupClicked gets the group index for
 * FilterManager.getFilters); tapping the original applies it.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.GroupHolder> {

    public interface FilterAdapterListener {
        /** The applied item: 0 for the original, group g as g + 1. */
        int getFilterSetPosition();

        void onOriginalSelected();

        void onGroupClicked(int group);
    }

    private final Context context;
    private final FilterManager filterManager;
    private final FilterAdapterListener listener;
    private final GradientDrawable selectedDrawable;

    public FilterAdapter(Context context, FilterManager filterManager, FilterAdapterListener listener) {
        this.context = context;
        this.filterManager = filterManager;
        this.listener = listener;
        selectedDrawable = new GradientDrawable();
        selectedDrawable.setStroke(DensityUtil.dp2px(context, 2f), context.getResources().getColor(R.color.filter_item_selected));
        selectedDrawable.setCornerRadius(DensityUtil.dp2px(context, 4f));
    }

    /** Redraws only the applied-item outline. */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        // The extra item is the original at position 0; with three groups the list has four items.
        return filterManager.getGroupCount() + 1;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position, @NonNull List<Object> payloads) {
        // A "check" payload, as sent by refreshCheckState, updates only the outline; an empty one
        // falls back to a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCheck(position);
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrameLayout frame;
        private final ImageView thumb;
        private final TextView name;

        GroupHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.filter_thumb_frame);
            thumb = itemView.findViewById(R.id.filter_thumb_image);
            name = itemView.findViewById(R.id.filter_thumb_name);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            if (position == 0) {
                // The original filter's thumbnail comes from the same FilterThumbs cache as the
                // presets.
                thumb.setImageBitmap(FilterThumbs.get(filterManager.getOriginalFilter()));
                name.setText(R.string.filter_original);
            } else {
                // A group shows its first preset.
                List<Filter> filters = filterManager.getFilters(position - 1);
                // An empty group gets no thumbnail rather than failing on get(0).
                thumb.setImageBitmap(filters.isEmpty() ? null : FilterThumbs.get(filters.get(0)));
                name.setText(filterManager.getGroupName(position - 1));
            }
            updateCheck(position);
        }

        void updateCheck(int position) {
            // Uses the frame's foreground so the outline is drawn over the thumbnail instead of
            // replacing it.
            frame.setForeground(position == listener.getFilterSetPosition() ? selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position == 0) {
                // Sent even when the original is already applied; the refresh right after redraws
                // the outline from the listener's updated position.
                listener.onOriginalSelected();
                refreshCheckState();
            } else {
                // Item 2, for example, opens group 1; the outline is not refreshed here.
                listener.onGroupClicked(position - 1);
            }
        }
    }
}
