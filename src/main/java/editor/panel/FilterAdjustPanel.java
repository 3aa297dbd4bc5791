/*
 * Builds a panel that picks one filter from a list for the first sticker in a StickerView and
 * tunes that filter's value with a seek bar. The list comes from FilterFactory and is shared with
 * a horizontal RecyclerView adapter. The adapter reports taps through onFilterSelected and reads
 * the current choice back through getSelectedFilter. selectedStyle is the shared state: taps
 * replace it, the seek bar changes its value, and each commit applies it to sticker 0, so that
 * sticker must exist before the constructor runs.
 */
package editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.StickerItem;

import app.file.FilterFactory;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter2;

import filter.Filter;

import decoration.SpaceItemDecoration;

import adjust.AdjustableFilter;

import listener.SeekBarListener;

import util.DensityUtil;

import java.util.List;

public class FilterAdjustPanel implements View.OnClickListener {
    private PhotoEditorActivity activity;
    private StickerView stickerView;
    private LinearLayout filterLayout;
    private ViewGroup container;
    private Filter selectedStyle;
    private FilterSeekBar filterSeekBar;
    private FilterAdapter2 filterAdapter;
    private TextView valueText;
    /**
     * Filters from FilterFactory; entry 0 is the provisional default, and the selection callback
     * treats it as the only entry not cast to AdjustableFilter.
     */
    private List styles;
    private RecyclerView filterRecycler;

    public FilterAdjustPanel(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        styles = FilterFactory.createFilters(activity);
        // Sets selectedStyle before the adapter is built; the end of the constructor overwrites it
        // with the sticker's stored filter.
        selectedStyle = (Filter) styles.get(0);

        container = (ViewGroup) rootView.findViewById(ResourceIds2.filterPanelLayout);
        // Consumes touches so they do not reach the views below the panel
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        container.findViewById(ResourceIds2.filterPanelClose).setOnClickListener(this);

        filterLayout = (LinearLayout) rootView.findViewById(ResourceIds2.filterSeekBarLayout);
        // The seek bar row must hold the seek bar at child 0 and the value label at child 1, or
        // these casts fail.
        valueText = (TextView) filterLayout.getChildAt(1);
        filterSeekBar = (FilterSeekBar) filterLayout.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress only updates the filter's value in memory and the label; a
                // non-adjustable selection ignores the bar.
                if (selectedStyle instanceof AdjustableFilter) {
                    ((AdjustableFilter) selectedStyle).setValue(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The sticker is repainted once per drag, on release, not on every progress step.
                stickerView.applyFilter(activity, (StickerItem) stickerView.getStickers().get(0), selectedStyle);
            }
        });

        int spacing = DensityUtil.dp2px(activity, 2.0F);
        filterRecycler = (RecyclerView) rootView.findViewById(ResourceIds2.filterRecyclerView);
        filterRecycler.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter2(activity, styles, new FilterAdapter2.FilterAdapterListener() {
            @Override
            public void onFilterSelected(int index, Filter filter) {
                selectedStyle = filter;
                // Every entry except the first is adjustable and starts at its default value
                if (index != 0) {
                    ((AdjustableFilter) selectedStyle).setValue(((AdjustableFilter) selectedStyle).getDefaultValue());
                    // Moves the bar and label to the default so they match the filter that was
                    // just reset.
                    filterSeekBar.setProgress(((AdjustableFilter) selectedStyle).getDefaultValue());
                    valueText.setText(String.valueOf(((AdjustableFilter) selectedStyle).getDefaultValue()));
                }
                // Applied on every tap, including index 0, so choosing the first entry also
                // replaces the sticker's filter.
                stickerView.applyFilter(activity, (StickerItem) stickerView.getStickers().get(0), selectedStyle);
                // Shows the seek bar row only if the new choice is adjustable, so after tapping
                // index 0 the row is hidden.
                applyPanelState(true);
            }

            @Override
            public Filter getSelectedFilter() {
                return selectedStyle;
            }
        });
        filterRecycler.setAdapter(filterAdapter);

        StickerItem stickerItem = (StickerItem) stickerView.getStickers().get(0);
        // Restores the sticker's own filter, or entry 0 when it has none, so reopening the panel
        // shows the earlier choice and value.
        selectedStyle = stickerItem.getFilter() == null ? (Filter) styles.get(0) : stickerItem.getFilter();
        // Runs after selectedStyle is restored, because the adapter reads the selection through
        // getSelectedFilter.
        filterAdapter.refreshSelection();
        if (selectedStyle instanceof AdjustableFilter) {
            valueText.setText(String.valueOf(((AdjustableFilter) selectedStyle).getValue()));
            filterSeekBar.setProgress(((AdjustableFilter) selectedStyle).getValue());
        }
    }

    public void applyPanelState(boolean visible) {
        // INVISIBLE rather than GONE keeps the row's space in the layout; the row shows only when
        // visible is true and the selection is an AdjustableFilter.
        filterLayout.setVisibility(visible && selectedStyle instanceof AdjustableFilter ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isContainerShown() {
        // isShown also checks ancestors, so this is false when any parent is hidden.
        return container != null && container.isShown();
    }

    public void setPanelVisible(boolean visible) {
        // The container becomes GONE when hidden, and the seek bar row follows through
        // applyPanelState.
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        applyPanelState(visible);
    }

    @Override
    public void onClick(View v) {
        // The close button hands off to the activity's back handling instead of hiding the panel
        // itself.
        activity.onBackPressed();
    }
}
