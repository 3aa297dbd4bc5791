/*
 * Provides the first filter page, with a horizontal list of filter groups and a second list of the
 * chosen group's filters that is toggled in over it. The intensity seek bar and its label live in
 * the activity layout, not in this page. The selected filter and two positions are kept in fields
 * that both adapters read through their listener callbacks. Changes are pushed to the configure
 * object and followed by activity.refreshImage. refresh reloads these fields from the configure
 * object, and both the back key and the list's back button return from the filter list to the
 * group list.
 */
package app.effects.multifit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ViewAnimator2;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.FilterAdapter;
import app.shop.FilterSetAdapter;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import decoration.ColorSpacingDecoration;
import decoration.SpaceItemDecoration;

import listener.SeekBarListener;

import manager.FilterManager;

import filter.Filter;

import util.DensityUtil;

public class FilterEffectPanel extends ViewPagerPage implements View.OnClickListener {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private FrameLayout listContainer;
    private FilterSetAdapter effectAdapter;
    private FilterAdapter filterAdapter;
    private FilterManager filterManager;
    private RecyclerView filterList;
    private LinearLayout filterContainer;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;
    private RecyclerView effectList;
    private int filterSetPosition;
    private int filterPosition;
    private Filter filter;

    public FilterEffectPanel(MultiFitActivity multiFitActivity, MultiFitConfigure multiFitConfigure) {
        super(multiFitActivity);
        this.activity = multiFitActivity;
        this.configure = multiFitConfigure;
        this.filterManager = new FilterManager(multiFitActivity);
        // initViews must run first because refresh uses the adapters, seek bar and label that
        // initViews creates.
        initViews();
        refresh();
    }

    private void initViews() {
        this.pageView = this.activity.getLayoutInflater().inflate(LayoutRes.multifit_filter_page, null);
        // The intensity container is looked up in the activity, not in pageView. Its child 0 must
        // be the seek bar and child 1 the value label.
        this.filterContainer = (LinearLayout) this.activity.findViewById(ViewIds.filter_value_layout);
        this.valueText = (TextView) this.filterContainer.getChildAt(1);
        this.filterSeekBar = (FilterSeekBar) this.filterContainer.getChildAt(0);
        this.filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging only updates the filter value and label. The configure object and the
                // image are updated once, when the thumb is released.
                configure.setFilter(filter, filterSetPosition);
                activity.refreshImage();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FilterEffectPanel.this.valueText.setText(String.valueOf(progress));
                // The filter is changed in place; it is the same object that is later handed to
                // the configure object.
                filter.setValue(progress);
            }
        });
        this.filterList = (RecyclerView) this.pageView.findViewById(ViewIds.filter_group_list);
        // 2 dp is used as the spacing for both the group list and the filter list.
        int dpToPx = DensityUtil.dpToPx(this.activity, 2.0f);
        this.filterList.addItemDecoration(new SpaceItemDecoration(dpToPx, true, false, dpToPx, dpToPx));
        this.filterList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        FilterAdapter filterAdapter = new FilterAdapter(this.activity, this.filterManager, new FilterAdapter.FilterAdapterListener() {
            @Override
            public int getFilterSetPosition() {
                return filterSetPosition;
            }

            @Override
            public void onOriginalSelected() {
                // Choosing the original resets the position to 0 and the filter to the manager's
                // default, and applies them at once.
                filterSetPosition = 0;
                filter = filterManager.getDefaultFilter();
                configure.setFilter(filter, filterSetPosition);
                activity.refreshImage();
            }

            @Override
            public void onGroupClicked(int position) {
                // A group tap loads that group's filters into the filter list, scrolls it back to
                // the start, and then toggles from the group list to the filter list.
                filterPosition = position;
                effectAdapter.setFilters(filterManager.getFilterSet(filterPosition));
                effectList.scrollToPosition(0);
                ViewAnimator2.toggle(filterList, listContainer);
            }
        });
        this.filterAdapter = filterAdapter;
        this.filterList.setAdapter(filterAdapter);
        this.listContainer = (FrameLayout) this.pageView.findViewById(ViewIds.filter_list_layout);
        this.effectList = (RecyclerView) this.pageView.findViewById(ViewIds.filter_list);
        this.effectList.addItemDecoration(new ColorSpacingDecoration(dpToPx, true, false, dpToPx, dpToPx, DensityUtil.dpToPx(this.activity, 56.0f)));
        this.effectList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        FilterSetAdapter filterSetAdapter = new FilterSetAdapter(this.activity, this.filterManager, new FilterSetAdapter.FilterSetListener() {
            @Override
            public int getFilterSetPosition() {
                return filterSetPosition;
            }

            @Override
            public Filter getSelectedFilter() {
                return filter;
            }

            @Override
            public int getFilterPosition() {
                return filterPosition;
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // A pick is applied only while this is page 0 and the filter list is visible;
                // otherwise it is ignored.
                if (isPageSelected(0) && listContainer.isShown()) {
                    FilterEffectPanel.this.filter = filter;
                    // A newly picked filter starts at intensity 100. The seek bar and label are
                    // then synced to that value before the filter is applied.
                    FilterEffectPanel.this.filter.setValue(100);
                    FilterEffectPanel.this.setContainerVisible(true);
                    filterSeekBar.setProgress(filter.getValue());
                    valueText.setText(String.valueOf(filter.getValue()));
                    configure.setFilter(FilterEffectPanel.this.filter, filterSetPosition);
                    activity.refreshImage();
                }
            }

            @Override
            public void onFilterSetChanged(int position) {
                filterSetPosition = position;
                // The group list's check marks are redrawn after the position changes.
                FilterEffectPanel.this.filterAdapter.refreshCheckState();
            }

            @Override
            public void onShowIntensity() {
                setContainerVisible(true);
            }
        });
        this.effectAdapter = filterSetAdapter;
        this.effectList.setAdapter(filterSetAdapter);
        this.pageView.findViewById(ViewIds.filter_list_back).setOnClickListener(this);
    }

    // The intensity bar is only shown when a non-default filter is applied
    public void setContainerVisible(boolean visible) {
        // View.INVISIBLE keeps the bar's layout space. Because the filter is compared with equals
        // against the default, the bar stays hidden after the original is selected even when
        // visible is true.
        this.filterContainer.setVisibility((visible && !this.filter.equals(this.filterManager.getDefaultFilter())) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean handleBack() {
        // Returns false when the filter list is not showing, so the caller handles back itself.
        if (this.listContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Toggles back to the group list and hides the intensity bar.
        ViewAnimator2.toggle(this.filterList, this.listContainer);
        setContainerVisible(false);
        return true;
    }

    @Override
    public void refresh() {
        // The configure object may hold no filter; the manager's default filter is used in that
        // case.
        this.filter = this.configure.getFilter() == null ? this.filterManager.getDefaultFilter() : this.configure.getFilter();
        this.filterSetPosition = this.configure.getFilterSetPosition();
        this.filterAdapter.refreshCheckState();
        this.effectAdapter.refreshCheckState();
        this.filterSeekBar.setProgress(this.filter.getValue());
        this.valueText.setText(String.valueOf(this.filter.getValue()));
        // A refresh always leaves the intensity bar hidden.
        setContainerVisible(false);
    }

    @Override
    public void onClick(View view) {
        // The only click listener set here is the filter list's back button, so every click acts
        // as back.
        handleBack();
    }
}
