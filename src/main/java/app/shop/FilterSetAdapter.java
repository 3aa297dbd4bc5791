/*
 * Lists the presets of one filter group, which the caller swaps in through setFilters, with a
 * cached thumbnail and a name per row. isSelected decides the outline from three listener values
 * each time a row binds: the applied group position, the open group and the selected filter. So
 * the listener holds all selection state. Tapping the outlined preset asks for intensity. Tapping
 * any other preset reports the pick and, if the listener took it, moves the applied group to the
 * open one before the outlines are redrawn.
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

import java.util.ArrayList;
import java.util.List;

import app.resources.R;
import filter.Filter;
import manager.FilterManager;
import util.DensityUtil;

/**
 * The presets of the open filter group. The listener's selected filter is outlined while its
 * group is the applied one; tapping another preset reports it and makes the open group the
 * applied one (as group + 1, see FilterAdapter); tapping the selected preset again asks for
 * the intensity bar.
 */
public class FilterSetAdapter extends RecyclerView.Adapter<FilterSetAdapter.FilterHolder> {

    public interface FilterSetListener {
        /** The applied item of the group list: 0 for the original, group g as g + 1. */
        int getFilterSetPosition();

        Filter getSelectedFilter();

        /** The group whose presets are listed. */
        int getFilterPosition();

        void onFilterSelected(Filter filter);

        void onFilterSetChanged(int position);

        void onShowIntensity();
    }

    private final Context context;
    private final FilterManager filterManager;
    private final FilterSetListener listener;
    private final GradientDrawable selectedDrawable;
    private final List<Filter> filters = new ArrayList<>();

    public FilterSetAdapter(Context context, FilterManager filterManager, FilterSetListener listener) {
        this.context = context;
        this.filterManager = filterManager;
        this.listener = listener;
        selectedDrawable = new GradientDrawable();
        selectedDrawable.setStroke(DensityUtil.dp2px(context, 2f), context.getResources().getColor(R.color.filter_item_selected));
        selectedDrawable.setCornerRadius(DensityUtil.dp2px(context, 4f));
    }

    /** Shows the presets of another group. */
    public void setFilters(List<Filter> list) {
        // The caller's list is copied into this adapter's own list, so later changes to it do not
        // reach the rows; null leaves the list empty.
        filters.clear();
        if (list != null) {
            filters.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Redraws only the selection outline. */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    private boolean isSelected(Filter filter) {
        // All three must hold. With group 1 open and filter set position 2, the selected preset is
        // outlined; with position 0 (the original applied) nothing is. The original filter is
        // never outlined, even if it appears among the presets. Filters are compared with equals
        // here, unlike the reference checks of the other lists.
        return listener.getFilterSetPosition() == listener.getFilterPosition() + 1
                && filter.equals(listener.getSelectedFilter())
                && !filter.equals(filterManager.getOriginalFilter());
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCheck(position);
        }
    }

    class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrameLayout frame;
        private final ImageView thumb;
        private final TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.filter_thumb_frame);
            thumb = itemView.findViewById(R.id.filter_thumb_image);
            name = itemView.findViewById(R.id.filter_thumb_name);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            Filter filter = filters.get(position);
            thumb.setImageBitmap(FilterThumbs.get(filter));
            name.setText(filter.getFilterName());
            updateCheck(position);
        }

        void updateCheck(int position) {
            frame.setForeground(isSelected(filters.get(position)) ? selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Filter filter = filters.get(position);
            // Only the already outlined preset opens the intensity bar; the same filter in a group
            // that is not applied counts as a new pick.
            if (isSelected(filter)) {
                listener.onShowIntensity();
                return;
            }
            listener.onFilterSelected(filter);
            // The page may ignore the pick (another page is showing); only a taken pick moves
            // the applied group.
            if (filter.equals(listener.getSelectedFilter())) {
                // With group 1 open, this sets the applied item to 2, the group list's index for
                // that group.
                listener.onFilterSetChanged(listener.getFilterPosition() + 1);
            }
            // Runs even when the pick was ignored, so the outlines always match the listener
            // afterwards.
            refreshCheckState();
        }
    }
}
