/*
 * Edits the multi-fit filters. The filters from FilterFactory are wrapped once in a FilterGroup,
 * and that group object is what gets handed to MultiFitConfigure. Picking a list item makes it the
 * selected filter and loads its progress into the seek bar. Dragging writes each new value
 * straight into that filter and its label. The group is pushed to configure, and the activity
 * refreshes, only when a drag ends or the reset button acts. The seek row lives in the activity
 * layout and is addressed by child index: 0 reset, 1 seek bar, 2 value label.
 */
package app.effects.multifit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.file.FilterFactory;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.IconTextAdapter;

import java.util.List;

import adjust.HueFilter;
import adjust.TemperatureFilter;
import filter.Filter;
import filter.FilterGroup;
import helper.FilterHelper;
import listener.SeekBarListener;

public class FilterPanel extends ViewPagerPage implements SeekBarListener {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private List filters;

    private LinearLayout filterContainer;
    private TextView valueText;
    private FilterSeekBar filterSeekBar;
    private RecyclerView filterList;
    private CenterLayoutManager filterLayoutManager;

    private IconTextAdapter filterAdapter;
    /**
     * Index into filters of the filter the seek bar edits; it starts at 0, so the refresh in the
     * constructor reads the first filter.
     */
    private int selectedIndex;
    private FilterGroup adjustFilter;

    public FilterPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        filters = FilterFactory.createFilters(activity);
        // filters must exist before the group is built and before initViews and refresh read them.
        this.adjustFilter = new FilterGroup(this.filters);
        initViews();
        refresh();
    }

    private void initViews() {
        this.pageView = activity.getLayoutInflater().inflate(LayoutRes.pageFilter, null);
        filterContainer = activity.findViewById(ResourceIds2.layoutFilterSeek);
        filterContainer.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the current filter to its default value
                Filter filter2 = (Filter) filters.get(selectedIndex);
                // At the default value the click does nothing; otherwise the bar is moved back and
                // the group is pushed with a filter refresh.
                if (filterSeekBar.getProgress() != FilterHelper.getDefaultProgress(filter2)) {
                    filterSeekBar.setProgress(FilterHelper.getDefaultProgress(filter2));
                    configure.setAdjustFilter(adjustFilter);
                    activity.refreshFilter();
                }
            }
        });



        valueText = (TextView) filterContainer.getChildAt(2);
        filterSeekBar = (FilterSeekBar) filterContainer.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);

        filterList = pageView.findViewById(ResourceIds2.rvFilters);
        filterList.setHasFixedSize(true);
        this.filterLayoutManager = new CenterLayoutManager(activity, 0, false);
        filterList.setLayoutManager(this.filterLayoutManager);
        filterAdapter = new IconTextAdapter(activity, new IconTextAdapter.IconSelectionListener() {
            @Override
            public void onItemSelected(int index, Filter addition) {
                selectedIndex = index;
                int intensity = FilterHelper.getProgress(addition);
                boolean adjustable = FilterHelper.isAdjustable(addition);
                // Adjustable filters get a centered bar.
                filterSeekBar.setCentered(adjustable);
                filterSeekBar.setProgress(intensity);
                // Hue uses track mode 1 with the bar's tint colors, temperature the same mode with
                // temperature colors, and any other filter mode 0.
                if ((addition instanceof HueFilter)) {
                    filterSeekBar.setTrackColors(filterSeekBar.getTintColors());
                    filterSeekBar.setTrackMode(1);
                } else if (!(addition instanceof TemperatureFilter)) {
                    filterSeekBar.setTrackMode(0);
                } else {
                    filterSeekBar.setTrackColors(filterSeekBar.getTemperatureColors());
                    filterSeekBar.setTrackMode(1);
                }
                // Posted so the scroll runs after the current pass; it reads selectedIndex when it
                // runs, not when posted.
                filterList.post(new Runnable() {
                    public void run() {
                        filterLayoutManager.smoothScrollToPosition(filterList, new RecyclerView.State(), selectedIndex);
                    }
                });
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        filterAdapter.setItems(this.filters);
        filterList.setAdapter(filterAdapter);
    }

    public void setContainerVisible(boolean visible) {
        this.filterContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The group and the activity refresh are sent only here and from the reset button, never
        // on each drag step.
        this.configure.setAdjustFilter(this.adjustFilter);
        this.activity.refreshFilter();
    }





    @Override
    public void refresh() {
        // Reads the state back from the selected filter, so the label and bar match its stored
        // progress.
        Filter filter2 = (Filter) filters.get(this.selectedIndex);
        int progress = FilterHelper.getProgress(filter2);
        boolean adjustable = FilterHelper.isAdjustable(filter2);
        valueText.setText(FilterHelper.formatProgress(progress, adjustable));
        filterSeekBar.setCentered(adjustable);
        filterSeekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean enabled) {
        // The third argument is not checked, so any reported change is written into the selected
        // filter; notifying that item rebinds its list entry.
        synchronized (this) {
            Filter currentFilter = (Filter) filters.get(selectedIndex);
            FilterHelper.setProgress(currentFilter, progress);
            this.filterAdapter.notifyItemChanged(this.selectedIndex);
            boolean adjustable = FilterHelper.isAdjustable(currentFilter);
            valueText.setText(FilterHelper.formatProgress(progress, adjustable));
        }
    }
}
