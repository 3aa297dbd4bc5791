/*
 * Shows a caller-supplied int array of colors as RecyclerView rows, one ColorButton each, and
 * outlines the row whose value equals the listener's selected color. The listener owns the
 * selection through getSelectedColor and receives clicks through onColorPicked, so the adapter
 * only mirrors that state. Once the selection changes, refreshCheckState rebinds every row with a
 * "check" payload so only the outline is redrawn, while setColors swaps the array and rebinds
 * everything.
 */
package app.shop;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.photoeditor.view.ColorButton;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import util.DensityUtil;

import java.util.List;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {
    private BaseActivity activity;
    private int mode;
    private int[] colors;
    private final ColorSelectionListener listener;
    private final GradientDrawable selectedDrawable;

    /**
     * @param mode shape passed to each color button; 1 gives the selection border a larger corner radius
     */
    public ColorListAdapter(BaseActivity activity, int mode, int[] colors, ColorSelectionListener listener) {
        this.activity = activity;
        this.mode = mode;
        this.colors = colors;
        this.listener = listener;
        selectedDrawable = new GradientDrawable();
        // Both sizes pass through DensityUtil.dp, giving a 2 dp stroke with a 20 dp or 4 dp
        // corner; this one drawable is built once and reused as the foreground of every outlined
        // row.
        int cornerRadius = DensityUtil.dp(activity, mode == 1 ? 20f : 4f);
        selectedDrawable.setStroke(DensityUtil.dp(activity, 2f), ContextCompat.getColor(activity, ColorIds.selectionStroke));
        selectedDrawable.setCornerRadius(cornerRadius);
    }

    public ColorListAdapter(BaseActivity activity, int[] colors, ColorSelectionListener listener) {
        this(activity, 0, colors, listener);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void refreshCheckState() {
        // Any non-empty payload makes the three-argument onBindViewHolder skip the full bind and
        // only recompute the outline.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.bindColor(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // An empty payload list means a full rebind; the RecyclerView base implementation
            // forwards it to the two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.colorItem, parent, false));
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorButton colorButton;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(ViewIds.colorButton);
            colorButton.setShape(mode);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            colorButton.setColor(colors[position], false);
            updateSelection(position);
        }

        /**
         * Matching is by color value, so if the array holds the same color twice, both rows are
         * outlined; the inflated item root must be a FrameLayout for this cast.
         */
        public void updateSelection(int position) {
            ((FrameLayout) itemView).setForeground(listener.getSelectedColor() == colors[position] ? selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION when the holder is no longer tied to a data
            // position, and indexing colors with it would throw.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onColorPicked(position, colors[position]);
        }
    }

    public void setColors(int[] colors){
        // The caller's array itself is kept, so edits made to it later appear on the next bind.
        this.colors = colors;
        notifyDataSetChanged();
    }

    public interface ColorSelectionListener {
        void onColorPicked(int index, int color);

        int getSelectedColor();
    }
}
