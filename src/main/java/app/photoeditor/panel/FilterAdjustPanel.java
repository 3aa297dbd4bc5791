/*
 * Lets the user pick one adjustment filter from a list and edit its value with a seek bar, then
 * hands the whole filter group to the template view. refresh decides which group is edited: the
 * current photo's own group, the template view's group when no photo is current, or a freshly
 * created set. Selecting a list item points selectedIndex at that filter and reconfigures the seek
 * bar. Each progress change writes into that filter and updates the value text, while the template
 * view only receives the group when a drag ends or the reset control is tapped.
 */
package app.photoeditor.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.pages.ViewPagerPage;
import app.file.FilterFactory;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.IconTextAdapter;

import adjust.TemperatureFilter;
import adjust.TintFilter;

import filter.Filter;
import filter.FilterGroup;

import listener.SeekBarListener;

import filtertool.FilterValues;

public class FilterAdjustPanel extends ViewPagerPage implements SeekBarListener {
    private LinearLayout controlsLayout;
    private FilterSeekBar intensitySeekBar;
    private TextView valueText;
    private RecyclerView filterList;
    private IconTextAdapter filterAdapter;
    private CenterLayoutManager filterLayoutManager;
    /**
     * Group passed to templateView.applyAdjustFilter; refresh replaces it, so reset and drag-end
     * apply the group chosen by the latest refresh.
     */
    private FilterGroup filterGroup;
    /**
     * Filters shown in the list and edited by the seek bar; refresh either takes them from
     * filterGroup or builds filterGroup from them.
     */
    private List<Filter> filters;
    /**
     * Position in filters of the filter the seek bar edits; starts at 0 and is kept across
     * refresh, so it must stay below the size of whatever list refresh loads.
     */
    private int selectedIndex;
    private TemplateViewGroup templateView;
    private TemplateActivity templateActivity;

    public FilterAdjustPanel(TemplateActivity templateActivity, TemplateViewGroup templateViewGroup) {
        super(templateActivity);
        this.templateActivity = templateActivity;
        this.templateView = templateViewGroup;
        // initViews must run before refresh, because refresh writes into the adapter, value text
        // and seek bar that initViews creates.
        initViews();
        refresh();
    }

    private void initViews() {
        this.pageView = this.activity.getLayoutInflater().inflate(LayoutRes.template_filter_panel, null);
        // The controls row is looked up in the activity's view hierarchy, and its children are
        // taken by position: 0 is the reset control, 1 the seek bar, 2 the value text, so the
        // layout order must match.
        this.controlsLayout = this.activity.findViewById(ViewIds.seekbar_layout);
        this.controlsLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Filter filter = filters.get(selectedIndex);
                // Resets to the filter's default and reapplies the group only when the value
                // differs, so a tap at the default triggers no extra apply.
                if (intensitySeekBar.getProgress() != FilterValues.getDefaultValue(filter)) {
                    intensitySeekBar.setProgress(FilterValues.getDefaultValue(filter));
                    templateView.applyAdjustFilter(filterGroup);
                }
            }
        });
        this.valueText = (TextView) this.controlsLayout.getChildAt(2);
        this.intensitySeekBar = (FilterSeekBar) this.controlsLayout.getChildAt(1);
        this.intensitySeekBar.setOnSeekBarChangeListener(this);
        this.filterList = (RecyclerView) this.pageView.findViewById(ViewIds.filter_list);
        this.filterList.setHasFixedSize(true);
        this.filterLayoutManager = new CenterLayoutManager(this.activity, 0, false);
        this.filterList.setLayoutManager(this.filterLayoutManager);
        this.filterAdapter = new IconTextAdapter(this.activity, new IconTextAdapter.IconSelectionListener() {
            @Override
            public void onItemSelected(int position, Filter filter) {
                selectedIndex = position;
                int originalValue = FilterValues.getValue(filter);
                boolean isEnabled = FilterValues.isEnabled(filter);
                // Centering follows the filter's enabled flag, and the stored value is loaded so
                // the bar shows the selected filter's current setting.
                intensitySeekBar.setCentered(isEnabled);
                intensitySeekBar.setProgress(originalValue);
                // Temperature and tint filters get their own colour tracks in track mode 1; every
                // other filter uses mode 0.
                if (filter instanceof TemperatureFilter) {
                    intensitySeekBar.setTrackColors(intensitySeekBar.getTemperatureColors());
                    intensitySeekBar.setTrackMode(1);
                } else if (filter instanceof TintFilter) {
                    intensitySeekBar.setTrackColors(intensitySeekBar.getTintColors());
                    intensitySeekBar.setTrackMode(1);
                } else {
                    intensitySeekBar.setTrackMode(0);
                }
                // Posted so the smooth scroll runs after this callback returns; it reads
                // selectedIndex at that later time.
                filterList.post(new Runnable() {
                    @Override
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
        this.filterList.setAdapter(this.filterAdapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The adjustments are only rendered when the user releases the bar; intermediate values
        // are stored in the filter but not applied.
        this.templateView.applyAdjustFilter(this.filterGroup);
    }

    @Override
    public void refresh() {
        TemplatePhoto photo = this.templateView.getCurrentPhoto();
        // With no current photo, the template view's group is edited, or a new default set if it
        // has none; a photo with its own group gets that group, otherwise a new default set.
        if (photo == null) {
            if (this.templateView.getAdjustFilter() != null) {
                this.filterGroup = this.templateView.getAdjustFilter();
                this.filters = this.filterGroup.getFilters();
            } else {
                this.filters = FilterFactory.createAdjustFilters(this.activity);
                // The cast requires createAdjustFilters to return an ArrayList; any other List
                // type throws ClassCastException here.
                this.filterGroup = new FilterGroup((ArrayList<Filter>) this.filters);
            }
        } else if (photo.getAdjustFilter() != null) {
            // The photo's adjust filter must be a FilterGroup, or this cast throws
            // ClassCastException.
            this.filterGroup = (FilterGroup) photo.getAdjustFilter();
            this.filters = this.filterGroup.getFilters();
        } else {
            this.filters = FilterFactory.createAdjustFilters(this.activity);
            this.filterGroup = new FilterGroup((ArrayList<Filter>) this.filters);
        }

        this.filterAdapter.setItems(this.filters);
        // Uses the retained selectedIndex, so after a reload the text and bar show that position's
        // value in the new list.
        Filter filter = this.filters.get(this.selectedIndex);
        int value = FilterValues.getValue(filter);
        boolean enabled = FilterValues.isEnabled(filter);
        this.valueText.setText(FilterValues.formatValue(value, enabled));
        this.intensitySeekBar.setCentered(enabled);
        this.intensitySeekBar.setProgress(value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Holds the panel's monitor across the read of selectedIndex and the write into that
        // filter.
        synchronized (this) {
            Filter filter = this.filters.get(this.selectedIndex);
            FilterValues.setValue(filter, progress);
            // Redraws only the selected list item so its entry reflects the new value.
            this.filterAdapter.notifyItemChanged(this.selectedIndex);
            boolean isActive = FilterValues.isEnabled(filter);
            this.valueText.setText(FilterValues.formatValue(progress, isActive));
        }
    }

    public void setControlsVisible(boolean visible) {
        // GONE removes the row from layout as well as hiding it.
        this.controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
