/*
 * Edits the filters of either the selected collage photo or the whole collage, one filter at a
 * time, with a shared seek bar. refresh picks the FilterGroup: the selected photo's adjust filter,
 * or else the collage's group, or else a new group built from FilterFactory. The list handed to
 * the adapter comes from that group. selectedIndex is shared by the list's selection callback,
 * refresh, the reset button and the seek bar callbacks. Dragging changes the selected filter's
 * value and its label at once, but the group is applied to collageView only when the drag ends or
 * the reset button changes the value.
 */
package app.collage.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

import app.pages.ViewPagerPage;
import app.shop.IconTextAdapter;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.file.FilterFactory;
import filter.Filter;
import filter.FilterGroup;
import listener.SeekBarListener;
import filterutil.FilterUtil;
import adjust.TemperatureFilter;
import adjust.TintFilter;

public class CollageFilterPanel2 extends ViewPagerPage implements SeekBarListener {
    private CollageActivity activity3;
    private CollageView collageView;
    /**
     * Group that collageView.applyFilter receives; filters is read from it or passed to its
     * constructor.
     */
    private FilterGroup adjustFilter;

    private RecyclerView filterRecycler;
    private FilterSeekBar filterSeekBar;
    private LinearLayout seekBarLayout;
    private IconTextAdapter adapter;

    private List filters;
    /**
     * Kept across refresh calls, so it must stay a valid index into whichever filter list refresh
     * loads.
     */
    private int selectedIndex;
    private TextView valueText;
    private CenterLayoutManager layoutManager;


    public CollageFilterPanel2(CollageActivity activity, CollageView collageView) {
        super(activity);
        activity3 = activity;
        this.collageView = collageView;
        // initViews must come first, because refresh writes to the adapter, the value text and the
        // seek bar that it creates.
        initViews();
        refresh();
    }

    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.collageFilterPage, null);
        // The seek bar row lives in the activity's layout and is addressed by child index: 0 is
        // the reset control, 1 the seek bar and 2 the value text. Changing that layout order
        // breaks the casts below.
        seekBarLayout = activity.findViewById(ResourceIds2.seekBarLayout);
        seekBarLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter filter = (Filter) filters.get(selectedIndex);
                // Resets and re-applies only when the value differs from the filter's default, so
                // tapping at the default does not apply the group again.
                if (filterSeekBar.getProgress() != FilterUtil.getDefaultProgress(filter)) {
                    filterSeekBar.setProgress(FilterUtil.getDefaultProgress(filter));
                    collageView.applyFilter(adjustFilter);
                }
            }
        });
        valueText = (TextView) seekBarLayout.getChildAt(2);
        filterSeekBar = (FilterSeekBar) seekBarLayout.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);

        filterRecycler = (RecyclerView) pageView.findViewById(ResourceIds2.filterRecycler);
        filterRecycler.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(layoutManager);

        adapter = new IconTextAdapter(activity, new IconTextAdapter.IconSelectionListener() {

            @Override
            public void onItemSelected(int position, Filter item) {
                selectedIndex = position;
                int value = FilterUtil.getProgress(item);
                // Double-sided filters get a centered seek bar, so their values run on both sides
                // of a middle point.
                boolean positive = FilterUtil.isDoubleSided(item);
                filterSeekBar.setCentered(positive);
                filterSeekBar.setProgress(value);
                // Temperature and tint filters get their own track colors with track mode 1, and
                // every other filter falls back to mode 0.
                if (item instanceof TemperatureFilter) {
                    filterSeekBar.setTrackColors(filterSeekBar.getTemperatureColors());
                    filterSeekBar.setTrackMode(1);
                } else if (item instanceof TintFilter) {
                    filterSeekBar.setTrackColors(filterSeekBar.getTintColors());
                    filterSeekBar.setTrackMode(1);
                } else {
                    filterSeekBar.setTrackMode(0);
                }
                // Posted so that the scroll runs after the adapter has handled the selection,
                // bringing the chosen item into view with the centering layout manager.
                filterRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(filterRecycler, new RecyclerView.State(), selectedIndex);
                    }
                });
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        filterRecycler.setAdapter(adapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The filter group is applied to the collage only when a drag ends; onProgressChanged only
        // updates the filter's value and the label.
        collageView.applyFilter(adjustFilter);
    }

    @Override
    public void refresh() {
        // 获取滤镜
        CollagePhoto photo = collageView.getSelectedPhoto();
        // With no photo selected, the collage-wide filter group is edited, or a new one is built
        // from FilterFactory when the collage has none.
        if (photo == null) {
            if (collageView.getFilterGroup() != null) {
                adjustFilter = collageView.getFilterGroup();
                this.filters = adjustFilter.getFilters();
            } else {
                this.filters = FilterFactory.createFilters(activity);
                adjustFilter = new FilterGroup((ArrayList) this.filters);
            }
        } else {
            // With a photo selected, that photo's own adjust filter is edited, or a new group is
            // created when the photo has none yet.
            if (photo.getAdjustFilter() != null) {
                this.adjustFilter = (FilterGroup) photo.getAdjustFilter();
                this.filters = adjustFilter.getFilters();
            } else {
                this.filters = FilterFactory.createFilters(activity);
                adjustFilter = new FilterGroup((ArrayList) this.filters);
            }
        }
        adapter.setItems(filters);
        // Reads the filter at the old selectedIndex, so the seek bar and label show the same slot
        // in the newly loaded list.
        Filter filter = (Filter) filters.get(selectedIndex);
        int value = FilterUtil.getProgress(filter);
        boolean positive = FilterUtil.isDoubleSided(filter);
        valueText.setText(FilterUtil.formatProgress(value, positive));
        filterSeekBar.setCentered(positive);
        filterSeekBar.setProgress(value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Locks on the panel so that writing the value and updating the label happen together for
        // the filter at selectedIndex.
        synchronized (this) {
            Filter filter = (Filter) filters.get(selectedIndex);
            FilterUtil.setProgress(filter, progress);
            // Redraws only the selected item, so its row reflects the new value.
            adapter.notifyItemChanged(selectedIndex);
            boolean positive = FilterUtil.isDoubleSided(filter);
            valueText.setText(FilterUtil.formatProgress(progress, positive));
        }
    }

    public void setSeekBarVisible(boolean visibility) {
        seekBarLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
