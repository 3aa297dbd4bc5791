/*
 * Shows a row of filter names from the caller's list; the first entry is always labelled with the
 * "none" string instead of its own name. On every bind the row asks the listener for the selected
 * filter, compares it by reference, and sets its text colour and selected state to match. A tap on
 * an unselected filter reports its position and filter, then rebinds all rows.
 */
package app.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources.R;
import filter.Filter;

/**
 * Horizontal list of effect filters by name. The listener owns the selection: the item whose
 * filter is the listener's selected filter is highlighted, and a tap on another item reports it.
 */
public class FilterAdapter2 extends RecyclerView.Adapter<FilterAdapter2.FilterHolder> {

    public interface FilterAdapterListener {
        void onFilterSelected(int position, Filter filter);

        Filter getSelectedFilter();
    }

    private final Context context;
    private final List<Filter> filters;
    private final FilterAdapterListener listener;

    /**
     * The raw list is kept as given, not copied, and may be null, which shows no items.
     */
    public FilterAdapter2(Context context, List filters, FilterAdapterListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    /**
     * Redraws the highlight after the selected filter changed elsewhere.
     */
    public void refreshSelection() {
        // No payload-aware bind is overridden here, so the payload reaches the default
        // three-argument bind, which calls bind and resets the name and colour too.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.item_effect_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        holder.bind(position);
    }

    class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;

        FilterHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.effect_filter_name);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            Filter filter = filters.get(position);
            nameText.setText(position == 0 ? context.getString(R.string.effect_filter_none) : filter.getFilterName());
            boolean selected = filter == listener.getSelectedFilter();
            nameText.setTextColor(selected ? context.getResources().getColor(R.color.effect_filter_selected) : Color.WHITE);
            itemView.setSelected(selected);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Rejects NO_POSITION (-1) and positions past the end of the list; the list belongs to
            // the caller and can shrink before a layout.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            Filter filter = filters.get(position);
            if (filter != listener.getSelectedFilter()) {
                listener.onFilterSelected(position, filter);
                refreshSelection();
            }
        }
    }
}
