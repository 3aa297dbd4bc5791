/*
 * Adjust page of the option panel: a horizontal list of adjustment filters and a seek bar that
 * edits the selected filter's value. refresh decides which FilterSet is being edited, either the
 * stitch view's set for all photos, the current photo's own set, or a freshly built one, and loads
 * its filters into the list. Dragging writes each progress step into the selected filter and its
 * label, but the whole set reaches the stitch view only when a drag ends or the reset control is
 * tapped. The seek bar, label and reset control sit in a container in the activity layout, toggled
 * through setContainerVisible.
 */
package stitch.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.FilterFactory;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.IconTextAdapter;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.stitch.StitchView;

import java.util.ArrayList;
import java.util.List;

import adjust.PrimaryRangeFilter;
import adjust.SecondaryRangeFilter;
import filter.Filter;
import filter.FilterSet;
import listener.SeekBarListener;
import filtertool.FilterValues;

public class FilterAdjustPanel extends ViewPagerPage implements SeekBarListener {
    private LinearLayout filterContainer;
    private TextView valueText;
    private RecyclerView filterList;
    private FilterSeekBar seekBar;

    private StitchActivity activity;
    private StitchView stitchView;
    private FilterSet currentFilter;
    /**
     * Filters of currentFilter, indexed by selectedIndex; kept raw and cast to Filter on each
     * read.
     */
    private List filters;
    /**
     * Defaults to 0 and is kept across refresh, so after a refresh the same position in the new
     * list is shown; the list must hold at least selectedIndex + 1 entries.
     */
    private int selectedIndex;
    private IconTextAdapter filterAdapter;
    private CenterLayoutManager layoutManager;

    public FilterAdjustPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
        // refresh must run after initViews, since it writes into the adapter, label and seek bar
        // created there.
        refresh();
    }

    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.adjustPage, null);
        // The container comes from the activity, not pageView; its children are expected in the
        // order reset control, seek bar, value label, and the casts below rely on that order.
        filterContainer = activity.findViewById(ViewIds.seekBarLayout);

        filterContainer.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter filter = (Filter) filters.get(selectedIndex);
                // Resets the selected filter to its FilterValues seek value; when the bar is
                // already there nothing is reapplied.
                if (seekBar.getProgress() != FilterValues.getSeekValue(filter)) {
                    seekBar.setProgress(FilterValues.getSeekValue(filter));
                    // Changing the progress only edits the filter, so the set is pushed to the
                    // stitch view here, just as a drag end does.
                    stitchView.setAdjustFilter(currentFilter);
                }
            }
        });
        valueText = (TextView) filterContainer.getChildAt(2);
        seekBar = (FilterSeekBar) filterContainer.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        filterList = pageView.findViewById(ViewIds.filterRecycler);
        filterList.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);

        filterAdapter = new IconTextAdapter(activity, new IconTextAdapter.IconSelectionListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int position, Filter filter) {
                selectedIndex = position;
                int value = FilterValues.getProgress(filter);
                boolean isNegative = FilterValues.isNegative(filter);
                // Filters that can go negative get a centred bar.
                seekBar.setCentered(isNegative);
                seekBar.setProgress(value);

                // Range filters switch the seek bar to mode 1 with their own range
                if (filter instanceof PrimaryRangeFilter) {
                    // Primary range filters take the temperature colours for the track and
                    // secondary ones the tint colours, both in track mode 1.
                    seekBar.setTrackColors(seekBar.getTemperatureColors());
                    seekBar.setTrackMode(1);
                } else if (filter instanceof SecondaryRangeFilter) {
                    seekBar.setTrackColors(seekBar.getTintColors());
                    seekBar.setTrackMode(1);
                } else {
                    // Any other filter uses the plain track, mode 0.
                    seekBar.setTrackMode(0);
                }
                // Posted so the scroll runs after the current layout pass; it reads selectedIndex
                // when it runs, not when it was posted.
                filterList.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(filterList, new RecyclerView.State(), selectedIndex);
                    }
                });
            }
        });
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies the edited set to the stitch view once per drag rather than on every progress
        // step.
        stitchView.setAdjustFilter(currentFilter);
    }

    @Override
    public void refresh() {
        StitchPhoto photo = stitchView.getCurrentPhoto();
        // No current photo: edit the stitch view's set for all photos, building a new one if it
        // has none yet.
        if (photo == null) {
            if (stitchView.getAdjustFilter() != null) {
                currentFilter = stitchView.getAdjustFilter();
                filters = currentFilter.getFilters();
            } else {
                filters = FilterFactory.create(activity);
                // A new set built here reaches the stitch view only at the first drag end or
                // reset.
                currentFilter = new FilterSet((ArrayList) filters);
            }
        } else if (photo.getAdjustFilter() != null && photo.getAdjustFilter() != stitchView.getAdjustFilter()) {
            // A photo still sharing the all-photos set gets a set of its own below, so that its
            // changes stay with it.
            currentFilter = (FilterSet) photo.getAdjustFilter();
            filters = currentFilter.getFilters();
        } else {
            // Reached when the photo has no set or holds the stitch view's set; editing then
            // starts from new FilterFactory filters.
            filters = FilterFactory.create(activity);
            currentFilter = new FilterSet((ArrayList) filters);
        }
        filterAdapter.setItems(filters);
        // Syncs the label and bar to the filter at the kept index, e.g. index 3 of the new list
        // after a photo change.
        Filter filter = (Filter) filters.get(selectedIndex);
        int value = FilterValues.getProgress(filter);
        boolean isNegative = FilterValues.isNegative(filter);
        valueText.setText(FilterValues.formatProgress(value, isNegative));
        seekBar.setCentered(isNegative);
        seekBar.setProgress(value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Locked on the panel so the filter write, item redraw and label update happen as one
        // step.
        synchronized (this) {
            Filter filter = (Filter) filters.get(selectedIndex);
            // Stores the raw progress in the selected filter; FilterValues handles the conversion.
            FilterValues.setProgress(filter, progress);
            // Redraws only the selected list item.
            filterAdapter.notifyItemChanged(selectedIndex);
            boolean isNegative = FilterValues.isNegative(filter);
            valueText.setText(FilterValues.formatProgress(progress, isNegative));
        }
    }

    public void setContainerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden container takes no space in the activity
        // layout.
        filterContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
