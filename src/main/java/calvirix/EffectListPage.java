/*
 * Builds a horizontal list of the editor's EffectFilter objects and a strength bar wired to them.
 * selectedIndex ties the two together. A tap sets it and loads that effect's intensity into the
 * bar. Moving the bar writes the intensity back and asks the editor to refresh the preview. While
 * selectedIndex is -1, no effect is selected and the bar is hidden.
 */
package calvirix;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

import app.editor.FilterTabFragment;
import app.effect.EffectFilter;
import app.pages.ViewPagerPage;
import app.resources.R;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import util.DensityUtil;

/**
 * Effect tab of the filter editor: the effects of the editor's chain (sepia, grayscale, ...),
 * all off at first. Tapping one selects it and shows the strength bar, which turns that effect
 * up or down in the live preview; several effects can be on at once. An effect that is on shows
 * its strength under its name.
 */
public class EffectListPage extends ViewPagerPage implements SeekBarListener {
    private final FilterTabFragment editor;
    private final List<EffectFilter> effects = new ArrayList<>();
    private final EffectAdapter adapter;
    private final View strengthLayout;
    private final FilterSeekBar strengthBar;
    private final TextView strengthValue;
    /**
     * Index into effects, or -1 when nothing is selected; the bar writes to an effect only while
     * this is 0 or more.
     */
    private int selectedIndex = -1;

    public EffectListPage(AppCompatActivity activity, FilterTabFragment editor) {
        super(activity);
        this.editor = editor;
        // Entries of other types are skipped, so a position in effects may differ from the same
        // filter's position in the editor's list.
        for (Object filter : editor.getEffectList()) {
            if (filter instanceof EffectFilter) {
                effects.add((EffectFilter) filter);
            }
        }
        pageView = activity.getLayoutInflater().inflate(R.layout.page_effect_list, null);
        strengthLayout = pageView.findViewById(R.id.effect_strength_layout);
        strengthBar = pageView.findViewById(R.id.effect_strength_bar);
        strengthValue = pageView.findViewById(R.id.effect_strength_value);
        strengthBar.setOnSeekBarChangeListener(this);
        RecyclerView list = pageView.findViewById(R.id.effect_list_recycler);
        int space = DensityUtil.dp2px(activity, 4f);
        list.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new EffectAdapter();
        list.setAdapter(adapter);
    }

    /**
     * Active shows the strength bar of the selected effect; inactive hides it and clears the
     * selection (the effects keep their strength).
     */
    public void setActive(boolean active) {
        // Both conditions are needed: activating with no selection still takes the else branch and
        // hides the bar.
        if (active && selectedIndex >= 0) {
            strengthLayout.setVisibility(View.VISIBLE);
        } else {
            strengthLayout.setVisibility(View.INVISIBLE);
            selectedIndex = -1;
            // A full rebind clears the highlight colour of the item that was selected.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleBack() {
        // The first back press clears the selection and consumes the press; the next one returns
        // false, leaving it to the caller.
        if (selectedIndex >= 0) {
            setActive(false);
            return true;
        }
        return false;
    }

    private static String nameOf(EffectFilter filter) {
        String name = filter.getFilterName();
        if (name == null || name.isEmpty()) {
            // Falls back to the class name with every occurrence of Filter removed, so an unnamed
            // SepiaFilter shows as Sepia.
            name = filter.getClass().getSimpleName().replace("Filter", "");
        }
        return name;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every change of the bar, but the effect is written only for changes
        // made by the user.
        strengthValue.setText(String.valueOf(progress));
        if (fromUser && selectedIndex >= 0) {
            // Writes the value, rebinds just that item so its label shows the new strength, then
            // refreshes the preview.
            effects.get(selectedIndex).setIntensity(progress);
            adapter.notifyItemChanged(selectedIndex);
            editor.refreshPreview();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    class EffectAdapter extends RecyclerView.Adapter<EffectHolder> {
        @Override
        public int getItemCount() {
            return effects.size();
        }

        @NonNull
        @Override
        public EffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EffectHolder(LayoutInflater.from(activity).inflate(R.layout.item_effect_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EffectHolder holder, int position) {
            holder.bind(position);
        }
    }

    class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView name;

        EffectHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.effect_filter_name);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            EffectFilter filter = effects.get(position);
            int strength = filter.getIntensity();
            // A strength of 0 or less shows only the name; a strength of 35 shows the name with 35
            // on a second line.
            name.setText(strength > 0 ? nameOf(filter) + "\n" + strength : nameOf(filter));
            name.setTextColor(position == selectedIndex ? activity.getResources().getColor(R.color.filter_item_selected) : Color.WHITE);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while a layout change is pending; the tap is ignored
            // then.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectedIndex = position;
            // The bar and its label are loaded from the effect before the bar is shown, so it
            // opens at the effect's current strength.
            strengthBar.setProgress(effects.get(position).getIntensity());
            strengthValue.setText(String.valueOf(effects.get(position).getIntensity()));
            setActive(true);
            // Rebinds all items, so the old selection loses its highlight and the new one gains
            // it.
            adapter.notifyDataSetChanged();
        }
    }
}
