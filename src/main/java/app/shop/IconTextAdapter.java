/*
 * Shows filter entries, each with an icon, a label and a badge. The entry the listener reports as
 * selected is tinted in the accent colour, the rest in the normal colour. Icon and label ids are
 * fetched once in the constructor, while Filter items arrive later through setItems. All three
 * lists are read by the same position, so each id list must be at least as long as the item list.
 * A click sets the badge text, notifies the listener, then sends a "check" payload so every row
 * reapplies its colours and badge without reloading the icon or label.
 */
package app.shop;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.file.FilterFactory;
import filter.FilterUtils;
import filter.Filter;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import java.util.List;

public class IconTextAdapter extends RecyclerView.Adapter {

    /**
     * Both colours are resolved once from the activity's resources, so every bind reuses plain int
     * values.
     */
    private int selectedColor;
    private int normalColor;
    private List iconIds;
    private List items;
    private List labelIds;
    private IconSelectionListener listener;
    private AppCompatActivity activity;

    public IconTextAdapter(AppCompatActivity appCompatActivity, IconSelectionListener callback) {
        this.activity = appCompatActivity;
        this.listener = callback;
        // Both id lists come from FilterFactory with the same false argument. Index i of each list
        // belongs to item i.
        this.iconIds = FilterFactory.getIconIds(false);
        this.labelIds = FilterFactory.getLabelIds(false);
        this.selectedColor = ContextCompat.getColor(appCompatActivity, ColorIds.accent);
        this.normalColor = ContextCompat.getColor(appCompatActivity, ColorIds.normal);
    }

    static List getLabelIds(IconTextAdapter adapter) {
        return adapter.labelIds;
    }

    static List getIconIds(IconTextAdapter adapter) {
        return adapter.iconIds;
    }

    static int getNormalColor(IconTextAdapter adapter) {
        return adapter.normalColor;
    }

    static List getItems(IconTextAdapter adapter) {
        return adapter.items;
    }

    static IconSelectionListener getListener(IconTextAdapter adapter) {
        return adapter.listener;
    }

    static int getSelectedColor(IconTextAdapter adapter) {
        return adapter.selectedColor;
    }

    /**
     * This static bridge lets the view holder call the private refresh method.
     */
    static void refreshCheck(IconTextAdapter adapter) {
        adapter.notifyCheckChanged();
    }

    private void notifyCheckChanged() {
        // The "check" payload sends each row through applySelectionStyle only.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        List list = this.items;
        // There are zero rows until setItems supplies a non-null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((IconViewHolder) viewHolder, i);
    }

    public void bindItem(IconViewHolder iconViewHolder, int i) {
        IconViewHolder.bind(iconViewHolder, i);
    }

    public void bindItemWithPayload(IconViewHolder iconViewHolder, int i, List<Object> list) {
        // Empty payloads reach the full bind through the base adapter's forwarding to the
        // two-argument onBindViewHolder.
        if (list.isEmpty()) {
            super.onBindViewHolder((RecyclerView.ViewHolder) iconViewHolder, i, list);
        } else {
            IconViewHolder.updateSelection(iconViewHolder, i);
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new IconViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_icon_text, viewGroup, false));
    }

    /**
     * Replaces the item list and rebinds all rows. The icon and label id lists are not reloaded
     * here.
     */
    public void setItems(List<Filter> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public interface IconSelectionListener {
        int getSelectedIndex();

        void onItemSelected(int i, Filter filter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindItemWithPayload((IconViewHolder) viewHolder, i, list);
    }

    class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView labelView;
        private TextView badgeView;

        public IconViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(ResourceIds2.icon);
            this.labelView = (TextView) view.findViewById(ResourceIds2.label);
            this.badgeView = (TextView) view.findViewById(ResourceIds2.badge);
            view.setOnClickListener(this);
        }

        private void bindIcon(int position) {
            this.iconView.setImageResource(((Integer) IconTextAdapter.getIconIds(IconTextAdapter.this).get(position)).intValue());
            // setText with an int treats the value as a string resource id, so the label list
            // holds resource ids, not text.
            this.labelView.setText(((Integer) IconTextAdapter.getLabelIds(IconTextAdapter.this).get(position)).intValue());
            applySelectionStyle(position);
        }

        private void applySelectionStyle(int position) {
            TextView textView;
            int colorValue;
            // SRC_IN tinting keeps the icon's shape and replaces its colour with the chosen one.
            // The label and badge get the same colour.
            if (IconTextAdapter.getListener(IconTextAdapter.this).getSelectedIndex() == position) {
                this.iconView.setColorFilter(IconTextAdapter.getSelectedColor(IconTextAdapter.this), PorterDuff.Mode.SRC_IN);
                this.labelView.setTextColor(IconTextAdapter.getSelectedColor(IconTextAdapter.this));
                textView = this.badgeView;
                colorValue = IconTextAdapter.getSelectedColor(IconTextAdapter.this);
            } else {
                this.iconView.setColorFilter(IconTextAdapter.getNormalColor(IconTextAdapter.this), PorterDuff.Mode.SRC_IN);
                this.labelView.setTextColor(IconTextAdapter.getNormalColor(IconTextAdapter.this));
                textView = this.badgeView;
                colorValue = IconTextAdapter.getNormalColor(IconTextAdapter.this);
            }
            textView.setTextColor(colorValue);
            Filter filter = (Filter) IconTextAdapter.getItems(IconTextAdapter.this).get(position);
            boolean hasBadge = FilterUtils.hasBadge(filter);
            // The badge is hidden only for an unselected filter for which hasBadge is true. For
            // example, with selected index 2 and a badged filter at 4, row 4 hides its badge. Row
            // 2 and every row without a badge show theirs.
            boolean isHidden = IconTextAdapter.getListener(IconTextAdapter.this).getSelectedIndex() != position && hasBadge;
            // INVISIBLE keeps the badge's space in the layout, so rows do not shift when the
            // selection moves.
            this.badgeView.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
            // Badge text is filled in only when the badge is visible. It is built from the
            // filter's text resource id and premium flag.
            if (!isHidden) {
                int textId = FilterUtils.getTextResId(filter);
                boolean premium = FilterUtils.isPremium(filter);
                this.badgeView.setText(FilterUtils.getLabel(textId, premium));
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            Filter filter = (Filter) IconTextAdapter.getItems(IconTextAdapter.this).get(position);
            int textId = FilterUtils.getTextResId(filter);
            boolean premium = FilterUtils.isPremium(filter);
            // The clicked row's badge text is set at once, before the listener and the full
            // refresh run.
            this.badgeView.setText(FilterUtils.getLabel(textId, premium));
            IconTextAdapter.getListener(IconTextAdapter.this).onItemSelected(position, filter);
            // The listener must already report the new index when this refresh redraws every row.
            IconTextAdapter.refreshCheck(IconTextAdapter.this);
        }

        /**
         * These static entry points are what the adapter calls; they forward to the private
         * helpers.
         */
        public static void bind(IconViewHolder iconViewHolder, int i) {
            iconViewHolder.bindIcon(i);
        }

        public static void updateSelection(IconViewHolder iconViewHolder, int i) {
            iconViewHolder.applySelectionStyle(i);
        }
    }
}
