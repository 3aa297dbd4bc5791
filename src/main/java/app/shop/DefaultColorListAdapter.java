/*
 * Lists the preset colors from a resource array behind one extra leading row at position 0 that
 * stands for the listener's "none" choice and, while that is chosen, displays the listener's
 * current color. Rows from 1 map to colors[position - 1], so 12 presets give 13 rows and row 5
 * shows colors[4]. The listener holds the selection through getSelectedColor and isNoneSelected;
 * the adapter reads both on each bind and reports clicks through onColorPicked. refreshCheckState
 * redraws only the outlines through a "check" payload.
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

public class DefaultColorListAdapter extends RecyclerView.Adapter<DefaultColorListAdapter.DefaultColorViewHolder> {
    private final GradientDrawable selectedDrawable;
    private BaseActivity activity;
    private int buttonStyle, shape;

    private int[] colors;
    private DefaultColorSelectionListener listener;

    public DefaultColorListAdapter(BaseActivity activity, DefaultColorSelectionListener listener) {
        // Delegates with buttonStyle 0 and shape 0, so the outline gets the 4 dp corner.
        this(activity, 0, 0, listener);
    }

    public DefaultColorListAdapter(BaseActivity activity, int shape, DefaultColorSelectionListener listener) {
        this(activity, 0, shape, listener);
    }

    public DefaultColorListAdapter(BaseActivity activity, int buttonStyle, int shape, DefaultColorSelectionListener listener) {
        this.activity = activity;
        this.buttonStyle = buttonStyle;
        this.shape = shape;
        this.listener = listener;
        // Loaded once at construction with no setter, so the row count stays fixed for this
        // adapter's life.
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
    public void onBindViewHolder(@NonNull DefaultColorViewHolder holder, int position) {
        holder.bindColor(position);
    }

    @Override
    public void onBindViewHolder(@NonNull DefaultColorViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public DefaultColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DefaultColorViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.colorItem, parent, false));
    }

    class DefaultColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorButton colorButton;

        public DefaultColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(ViewIds.colorButton);
            colorButton.setButtonStyle(buttonStyle);
            colorButton.setShape(shape);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            // Row 0 only gets its state here; its displayed color is set by updateSelection just
            // below, which is why that call must come last.
            if (position == 0) {
                colorButton.setState(1);
            } else {
                colorButton.setState(3);
                colorButton.setColor(colors[position - 1], false);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (position == 0) {
                if (listener.isNoneSelected()) {
                    // While "none" is selected, row 0 shows the listener's color with the true
                    // flag and is outlined; otherwise it is reset to color 0 without the flag and
                    // loses the outline.
                    colorButton.setColor(listener.getSelectedColor(), true);
                    ((FrameLayout) itemView).setForeground(selectedDrawable);
                } else {
                    colorButton.setColor(0, false);
                    ((FrameLayout) itemView).setForeground(null);
                }
            } else {
                // Compares against colorButton.getColor(), the color set by the last full bind, so
                // the payload path relies on the holder having been fully bound at this position.
                // While "none" is selected, no preset row is outlined, even one whose color
                // matches.
                boolean selected = !listener.isNoneSelected() && listener.getSelectedColor() == colorButton.getColor();
                ((FrameLayout) itemView).setForeground(selected ? selectedDrawable : null);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Row 0 reports color 0 whatever getSelectedColor returns; other rows report their
            // preset color.
            listener.onColorPicked(position, position == 0 ? 0 : colors[position - 1]);
        }
    }

    public interface DefaultColorSelectionListener {
        void onColorPicked(int index, int color);

        int getSelectedColor();

        boolean isNoneSelected();
    }
}
