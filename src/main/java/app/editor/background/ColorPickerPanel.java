package app.editor.background;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.ColorButton;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorMainFragment;
import app.pages.ViewPagerPage;
import app.resources.R;
import decoration.SpaceItemDecoration;
import gradient.ColorConfigLoader;
import gradient.ConfigType;
import gradient.GradientConfig;
import util.DensityUtil;

/**
 * The "Color" page of the background tabs: a plain colour for the background, from the colour
 * list or picked from the photo (the picker button turns picking on; the picked colour's code is
 * shown beside it).
 */
public class ColorPickerPanel extends ViewPagerPage implements View.OnClickListener {
    private final FitView fitView;
    private final EditTabsPanel tabs;
    private final View pickerButton;
    private final TextView colorText;
    private final List<Integer> colors = new ArrayList<>();
    private final ColorAdapter adapter = new ColorAdapter();
    private boolean active;

    public ColorPickerPanel(PhotoEditorActivity activity, EditorMainFragment editor, FitView fitView, EditTabsPanel tabs) {
        super(activity);
        this.fitView = fitView;
        this.tabs = tabs;
        pageView = activity.getLayoutInflater().inflate(R.layout.background_color_picker_page, null);
        pickerButton = pageView.findViewById(R.id.bg_color_picker_button);
        pickerButton.setOnClickListener(this);
        colorText = pageView.findViewById(R.id.bg_color_code);
        List configs = ColorConfigLoader.getInstance(activity).getConfigsByType(ConfigType.COLOR);
        if (configs != null) {
            for (Object o : configs) {
                colors.add(((GradientConfig) o).getColor0());
            }
        }
        RecyclerView list = pageView.findViewById(R.id.bg_color_list);
        int space = DensityUtil.dp2px(activity, 6f);
        list.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /** Turns picking a colour from the photo on or off. */
    public void setActive(boolean active) {
        this.active = active;
        pickerButton.setSelected(active);
        fitView.setPickingColor(active);
    }

    /** Shows the code of the colour picked from the photo. */
    public void setText(String text) {
        colorText.setText(text);
    }

    /** Marks the list colour that is the background now. */
    @Override
    public void refresh() {
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "check");
    }

    private boolean isCurrent(int color) {
        Object bg = fitView.getBgObject();
        return bg instanceof Integer && (Integer) bg == color && !fitView.isPickedColor();
    }

    @Override
    public void onClick(View v) {
        setActive(!active);
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int size = DensityUtil.dp2px(activity, 40f);
            FrameLayout frame = new FrameLayout(activity);
            frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            ColorButton button = new ColorButton(activity);
            frame.addView(button, new FrameLayout.LayoutParams(size, size));
            return new ColorHolder(frame, button);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(colors.get(position));
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ColorButton button;
        private final GradientDrawable outline = new GradientDrawable();
        private int color;

        ColorHolder(FrameLayout frame, ColorButton button) {
            super(frame);
            this.button = button;
            outline.setStroke(DensityUtil.dp2px(activity, 2f), 0xFFFFFFFF);
            outline.setCornerRadius(DensityUtil.dp2px(activity, 4f));
            frame.setOnClickListener(this);
        }

        void bind(int color) {
            this.color = color;
            button.setState(ColorButton.STATE_COLOR);
            button.setColor(color, false);
            ((FrameLayout) itemView).setForeground(isCurrent(color) ? outline : null);
        }

        @Override
        public void onClick(View v) {
            setActive(false);
            fitView.setBgColor(color, false);
            setText("");
            tabs.refreshTextPanel();
            refresh();
        }
    }
}
