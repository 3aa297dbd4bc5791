/*
 * Shows a list of gradient swatches built from GradientConfig items and outlines the swatch equal
 * to the listener's selected colour. Binding copies each config's gradient type, orientation and
 * colours into a ColorGradientButton, then sets the row's foreground border. A click passes the
 * row's position and config to the listener and sends a "check" payload so every row redraws only
 * its border. Selection is matched with equals on the config, not by position, so two equal
 * configs would both be outlined.
 */
package app.shop;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import gradient.GradientConfig;

import com.prisario.photoeditor.view.ColorGradientButton;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private List colors;
    private ColorSelectionListener listener;

    public ColorAdapter(AppCompatActivity activity, List colorList, ColorSelectionListener listener) {
        this.activity = activity;
        this.colors = colorList;
        this.listener = listener;
    }

    static AppCompatActivity getActivity(ColorAdapter adapter) {
        return adapter.activity;
    }

    static List getColors(ColorAdapter adapter) {
        return adapter.colors;
    }

    static ColorSelectionListener getListener(ColorAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getItemCount() {
        // The constructor's list is read directly. It must be non-null, and changes to it appear
        // only after the caller notifies the adapter.
        return colors.size();
    }

    public void notifyCheckChanged() {
        // The "check" payload sends every row to updateSelection, which redraws only the border
        // and leaves the swatch colours as they are.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindColor(ColorViewHolder colorViewHolder, int i) {
        colorViewHolder.bind(i);
    }

    public void bindColorWithPayload(ColorViewHolder colorViewHolder, int i, List<Object> list) {
        // Empty payloads fall back to the base adapter, which calls the two-argument
        // onBindViewHolder for a full bind.
        if (list.isEmpty()) {
            super.onBindViewHolder((RecyclerView.ViewHolder) colorViewHolder, i, list);
        } else {
            colorViewHolder.updateSelection(i);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindColor((ColorViewHolder) viewHolder, position);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ColorViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_color, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindColorWithPayload((ColorViewHolder) viewHolder, i, list);
    }

    public interface ColorSelectionListener {
        GradientConfig getSelectedColor();

        void onColorSelected(int i, GradientConfig gradientConfig);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ColorGradientButton colorButton;
        /**
         * This is the config from the holder's last full bind. updateSelection and onClick read
         * it, so a payload-only refresh compares against that config.
         */
        private GradientConfig color;

        public ColorViewHolder(View view) {
            super(view);
            this.colorButton = (ColorGradientButton) view.findViewById(ResourceIds2.color_button);
            this.colorButton.setRadius(0);
            view.setOnClickListener(this);
        }

        public void bind(int i) {
            // Each element is cast to GradientConfig, so the constructor's list must hold only
            // GradientConfig items.
            this.color = (GradientConfig) ColorAdapter.getColors(ColorAdapter.this).get(i);
            this.colorButton.setGradientType(this.color.getGradientType());
            this.colorButton.setOrientation(this.color.getOrientation());
            this.colorButton.setColors(this.color.getColors());
            updateSelection(i);
        }

        public void updateSelection(int position) {
            Drawable drawable = null;
            // The bound config is compared with equals against the listener's current config. On a
            // match the border drawable is loaded through the activity. Otherwise drawable stays
            // null, and setForeground removes any border from an earlier bind.
            if (this.color.equals(ColorAdapter.getListener(ColorAdapter.this).getSelectedColor())) {
                AppCompatActivity activity = ColorAdapter.getActivity(ColorAdapter.this);
                int resId = ResourceIds.selected_border;
                drawable = ContextCompat.getDrawable(activity, resId);
            }
            ((FrameLayout) this.itemView).setForeground(drawable);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            ColorAdapter.getListener(ColorAdapter.this).onColorSelected(adapterPosition, this.color);
            // The listener is told first, so getSelectedColor already returns the new config when
            // the rows redraw.
            ColorAdapter.this.notifyCheckChanged();
        }
    }
}
