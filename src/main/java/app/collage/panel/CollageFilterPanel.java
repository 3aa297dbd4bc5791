/*
 * Drives the filter chooser for the current collage sticker. It shows a horizontal list of filters
 * from FilterFactory and a seek bar for filters that implement AdjustableFilter. Picking a list
 * entry stores it in selectedFilter and applies it to the StickerView's current sticker at once.
 * Dragging the bar only changes the filter's progress and the label, and the sticker is refiltered
 * when the drag ends. selectedFilter is shared by the list adapter, the bar listener and the show
 * and hide calls, and setPanelVisible(true) reloads it from the sticker each time the panel opens.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpaceItemDecoration;
import app.file.FilterFactory;
import filter.Filter;
import adjust.AdjustableFilter;
import listener.SeekBarListener;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter2;
import util.DensityUtil;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.List;

public class CollageFilterPanel implements View.OnClickListener {

    private CollageActivity activity;
    private StickerView stickerView;
    private ViewGroup panelView;
    private LinearLayout seekBarLayout;
    private TextView valueText;
    private FilterSeekBar seekBar;
    private RecyclerView filterList;
    private FilterAdapter2 adapter;
    /**
     * Filter list from FilterFactory. Entry 0 is the fallback for a sticker with no filter, and
     * the constructor reads it with get(0), so the list must not be empty.
     */
    private List filters;
    /**
     * Currently chosen filter. Only when it is an AdjustableFilter does the seek bar show it or
     * change its progress.
     */
    private Filter selectedFilter;

    public CollageFilterPanel(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        filters = FilterFactory.getFilters(activity);
        selectedFilter = (Filter) filters.get(0);
        panelView = (ViewGroup) activity.findViewById(ResourceIds2.filter_panel);
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches so they don't reach the views below the panel
                return true;
            }
        });
        panelView.findViewById(ResourceIds2.filter_panel_close).setOnClickListener(this);
        seekBarLayout = (LinearLayout) activity.findViewById(ResourceIds2.filter_seek_layout);
        // Child indexes come from the layout: the seek bar must be child 0 and the value label
        // child 1 of filter_seek_layout, or these casts fail.
        valueText = (TextView) seekBarLayout.getChildAt(1);
        seekBar = (FilterSeekBar) seekBarLayout.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter is reapplied only on release, so a drag can update the progress many
                // times but the sticker is refiltered once.
                StickerView view = stickerView;
                view.applyFilter(activity, view.getCurrentSticker(), selectedFilter);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Non-adjustable filters ignore bar movement and leave the label unchanged.
                if (selectedFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) selectedFilter).setProgress(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }
        });
        int space = DensityUtil.dpToPx(activity, 2.0f);
        filterList = (RecyclerView) activity.findViewById(ResourceIds2.filter_recycler);
        filterList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the filters scroll sideways.
        filterList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        adapter = new FilterAdapter2(activity, filters, new FilterAdapter2.FilterAdapterListener() {
            @Override
            public void onFilterSelected(int position, Filter filter) {
                selectedFilter = filter;
                // Position 0 is skipped here, and every other position is cast to
                // AdjustableFilter. Its progress is reset to the default, so reselecting a filter
                // drops an earlier adjustment, and the bar and label are synced to that default.
                if (position != 0) {
                    ((AdjustableFilter) selectedFilter).setProgress(((AdjustableFilter) selectedFilter).getDefaultProgress());
                    seekBar.setProgress(((AdjustableFilter) selectedFilter).getDefaultProgress());
                    valueText.setText(String.valueOf(((AdjustableFilter) selectedFilter).getDefaultProgress()));
                }
                StickerView view = stickerView;
                view.applyFilter(activity, view.getCurrentSticker(), selectedFilter);
                // Shows the seek bar only if the new filter is adjustable, as decided in
                // setBarVisible.
                CollageFilterPanel.this.setBarVisible(true);
            }

            @Override
            public Filter getSelectedFilter() {
                // Lets the adapter ask which entry to highlight, so the highlight always follows
                // selectedFilter.
                return selectedFilter;
            }
        });
        filterList.setAdapter(adapter);
    }


    public void setPanelVisible(boolean visible) {
        if (visible) {
            panelView.setVisibility(View.VISIBLE);
            StickerItem current = stickerView.getCurrentSticker();
            // Needs a current sticker, since getFilter is called on it. A sticker without a filter
            // maps to entry 0, and refreshSelection then redraws the highlight from
            // getSelectedFilter.
            selectedFilter = current.getFilter() == null ? (Filter) filters.get(0) : current.getFilter();
            adapter.refreshSelection();
            if (selectedFilter instanceof AdjustableFilter) {
                // The bar and label show the progress stored in the sticker's own filter, not the
                // default, so an earlier adjustment reappears when the panel reopens.
                valueText.setText(String.valueOf(((AdjustableFilter) selectedFilter).getProgress()));
                seekBar.setProgress(((AdjustableFilter) selectedFilter).getProgress());
            }
        } else {
            panelView.setVisibility(View.GONE);
        }
        setBarVisible(visible);
    }

    public void setBarVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the row keeps its
        // height whether or not the chosen filter is adjustable.
        seekBarLayout.setVisibility((visible && (selectedFilter instanceof AdjustableFilter)) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The close button goes through the activity's back handling, so closing takes the same
        // path as the back key.
        activity.onBackPressed();
    }

    public boolean isPanelShown() {
        // isShown is false if the panel or any ancestor is not visible, so this reports whether
        // the user can actually see it.
        return panelView != null && panelView.isShown();
    }
}
