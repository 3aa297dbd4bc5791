/*
 * Lists the preset colors from a resource array after two leading rows: position 0 for the
 * listener's "none" choice and position 1 for a special choice that, while selected, shows the
 * listener's current color. Preset rows map to colors[position - 2], so 12 presets give 14 rows
 * and row 5 shows colors[3]. The listener holds the selection through getSelectedColor,
 * isNoneSelected and isSpecialSelected, and the adapter reads them on each bind. indexOfColor
 * turns a color back into a row position, and refreshCheckState redraws only the outlines through
 * a "check" payload.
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

public class TwoOptionColorListAdapter extends RecyclerView.Adapter<TwoOptionColorListAdapter.TwoOptionColorViewHolder> {
    private final GradientDrawable selectedDrawable;
    private BaseActivity activity;
    private int buttonStyle, shape;

    private int[] colors;
    private TwoOptionColorSelectionListener listener;

    public TwoOptionColorListAdapter(BaseActivity activity, TwoOptionColorSelectionListener listener) {
        // Delegates with buttonStyle 0 and shape 0, so the outline gets the 4 dp corner.
        this(activity, 0, 0, listener);
    }

    public TwoOptionColorListAdapter(BaseActivity activity, int buttonStyle, int shape, TwoOptionColorSelectionListener listener) {
        this.activity = activity;
        this.buttonStyle = buttonStyle;
        this.shape = shape;
        this.listener = listener;
        colors = activity.getResources().getIntArray(ArrayRes.presetColors);
        selectedDrawable = new GradientDrawable();
        int cornerRadius = DensityUtil.dp(activity, shape == 1 ? 20f : 4f);
        selectedDrawable.setStroke(DensityUtil.dp(activity, 2f), ContextCompat.getColor(activity, ColorIds.selectionStroke));
        selectedDrawable.setCornerRadius(cornerRadius);
    }

    // two extra leading items before the preset colors
    @Override
    public int getItemCount() {
        return colors.length + 2;
    }

    // adapter position of the given color, 1 for the special item, 0 if not found
    public int indexOfColor(int color, boolean special) {
        // With the color at colors[3], the scan returns 5; a repeated color returns its first row;
        // a miss returns 0, the same value as the "none" row's position.
        if (special) {
            return 1;
        }
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return i + 2;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull TwoOptionColorViewHolder holder, int position) {
        holder.bindColor(position);
    }

    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull TwoOptionColorViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads fall back to the base class, which calls the two-argument
        // onBindViewHolder for a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public TwoOptionColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoOptionColorViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.colorItem, parent, false));
    }

    class TwoOptionColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorButton colorButton;

        public TwoOptionColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(ViewIds.colorButton);
            colorButton.setButtonStyle(buttonStyle);
            colorButton.setShape(shape);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            // Row 0 takes state 0, row 1 takes state 1 with its color left to updateSelection, and
            // preset rows take state 3 with their own color, so updateSelection must run last.
            if (position == 0) {
                colorButton.setState(0);
            } else if (position == 1) {
                colorButton.setState(1);
            } else {
                colorButton.setState(3);
                colorButton.setColor(colors[position - 2], false);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (position == 0) {
                ((FrameLayout) itemView).setForeground(listener.isNoneSelected() ? selectedDrawable : null);
            } else if (position == 1) {
                // While the special choice is selected, row 1 shows the listener's color with the
                // true flag and an outline; otherwise it resets to color 0 without one.
                if (listener.isSpecialSelected()) {
                    colorButton.setColor(listener.getSelectedColor(), true);
                    ((FrameLayout) itemView).setForeground(selectedDrawable);
                } else {
                    colorButton.setColor(0, false);
                    ((FrameLayout) itemView).setForeground(null);
                }
            } else {
                // Preset rows compare against the button color from the last full bind and stay
                // unoutlined while the special choice is selected; isNoneSelected affects only row
                // 0.
                boolean selected = !listener.isSpecialSelected() && listener.getSelectedColor() == colorButton.getColor();
                ((FrameLayout) itemView).setForeground(selected ? selectedDrawable : null);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Both leading rows report color 0 and differ only in the index passed.
            if (position == 0 || position == 1) {
                listener.onColorPicked(position, 0);
            } else {
                listener.onColorPicked(position, colors[position - 2]);
            }
        }
    }

    public interface TwoOptionColorSelectionListener {
        void onColorPicked(int index, int color);

        int getSelectedColor();

        boolean isNoneSelected();

        boolean isSpecialSelected();
    }
}
