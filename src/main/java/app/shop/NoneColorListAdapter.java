/*
 * Lists the preset colors from a resource array after one leading row at position 0 that stands
 * for the listener's "none" choice. Preset rows map to colors[position - 1], so 12 presets give 13
 * rows and row 3 shows colors[2]. The listener keeps the selection; the adapter reads
 * getSelectedColor and isNoneSelected on each bind and reports clicks through onColorPicked, while
 * refreshCheckState redraws only the outlines through a "check" payload.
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

import app.resources.ArrayRes;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import util.DensityUtil;

import java.util.List;

public class NoneColorListAdapter extends RecyclerView.Adapter<NoneColorListAdapter.NoneColorViewHolder> {
    private final GradientDrawable selectedDrawable;
    private BaseActivity activity;
    private int buttonStyle, shape;

    private int[] colors;
    private NoneColorSelectionListener listener;

    public NoneColorListAdapter(BaseActivity activity, NoneColorSelectionListener listener) {
        // Delegates with buttonStyle 0 and shape 0, so the outline keeps the 4 dp corner.
        this(activity, 0, 0, listener);
    }

    public NoneColorListAdapter(BaseActivity activity, int buttonStyle, int shape, NoneColorSelectionListener listener) {
        this.activity = activity;
        this.buttonStyle = buttonStyle;
        this.shape = shape;
        this.listener = listener;
        // Loaded once here and never replaced, so the row count stays fixed.
        colors = activity.getResources().getIntArray(ArrayRes.presetColors);
        selectedDrawable = new GradientDrawable();
        int cornerRadius = DensityUtil.dp(activity, shape == 1 ? 20f : 4f);
        selectedDrawable.setStroke(DensityUtil.dp(activity, 2f), ContextCompat.getColor(activity, ColorIds.selectionStroke));
        selectedDrawable.setCornerRadius(cornerRadius);
    }

    // one extra leading item before the preset colors
    @Override
    public int getItemCount() {
        return colors.length + 1;
    }

    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull NoneColorViewHolder holder, int position) {
        holder.bindColor(position);
    }

    @Override
    public void onBindViewHolder(@NonNull NoneColorViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // Empty payloads fall back to the base class, which calls the two-argument
            // onBindViewHolder for a full bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public NoneColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoneColorViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.colorItem, parent, false));
    }

    class NoneColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorButton colorButton;

        public NoneColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(ViewIds.colorButton);
            colorButton.setButtonStyle(buttonStyle);
            colorButton.setShape(shape);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            if (position == 0) {
                // Row 0 gets only state 0 and never a color; preset rows get state 3 and their own
                // color before the outline is computed.
                colorButton.setState(0);
            } else {
                colorButton.setState(3);
                colorButton.setColor(colors[position - 1], false);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Row 0 is outlined only by isNoneSelected; preset rows compare the selected color
            // with the button color from the last full bind and do not consult isNoneSelected.
            if (position == 0) {
                ((FrameLayout) itemView).setForeground(listener.isNoneSelected() ? selectedDrawable : null);
            } else {
                ((FrameLayout) itemView).setForeground(listener.getSelectedColor() == colorButton.getColor() ? selectedDrawable : null);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Row 0 reports color 0; rows from 1 report colors[position - 1].
            listener.onColorPicked(position, position == 0 ? 0 : colors[position - 1]);
        }
    }

    public interface NoneColorSelectionListener {
        void onColorPicked(int index, int color);

        int getSelectedColor();

        boolean isNoneSelected();
    }
}
