/*
 * A ViewPager page for choosing a filter. Clicking a group opens a second list of that group's
 * filters, and picking one applies it to the FreeStyleView at intensity 100 and shows an intensity
 * seek bar from the activity layout. Three fields hold the state both adapters read back through
 * their listeners: the selected Filter, selectedSize and selectedIntensity. refresh reloads that
 * state from the view, and back closes the item list before letting back pass on.
 */
package freestyle.panel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.shop.FilterAdapter;
import app.shop.FilterSetAdapter;

import decoration.ColorSpacingDecoration;
import decoration.SpaceItemDecoration;

import filter.Filter;

import manager.FilterManager;

import listener.SeekBarListener;

import model.FilterSelection;

import app.pages.ViewPagerPage;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import app.file.ViewAnimator2;

import util.DensityUtil;

public class FilterTabPanel extends ViewPagerPage implements View.OnClickListener {
    private FreestyleActivity freestyleActivity;
    private FreeStyleView freeStyleView;
    private FilterManager filterHelper;
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    private FrameLayout optionsContainer;
    private RecyclerView thumbList;
    private FilterSetAdapter thumbAdapter;
    private TextView valueLabel;
    private LinearLayout seekContainer;
    private FilterSeekBar filterSeekBar;

    private Filter selectedFilter;
    /**
     * Returned to both adapters as the filter-set position and passed to setFilter with the
     * filter. It is 0 after the original is chosen.
     */
    private int selectedSize;
    /**
     * Holds the clicked group's position, which thumbAdapter receives as the filter position.
     */
    private int selectedIntensity;

    public FilterTabPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        freestyleActivity = activity;
        this.freeStyleView = freeStyleView;
        filterHelper = new FilterManager(activity);
        initViews();
        // refresh runs after initViews because it uses the adapters, seek bar and label created
        // there.
        refresh();
    }

    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.filterTabPage, null);
        // 强度进度条在 Activity 的布局里，不在本页布局里
        seekContainer = activity.findViewById(ResourceIds2.filterSeekLayout);
        // Child 1 is read as the value label and child 0 as the seek bar, so the activity layout
        // must keep that order.
        valueLabel = (TextView) seekContainer.getChildAt(1);
        filterSeekBar = (FilterSeekBar) seekContainer.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter is reapplied to the view only on release. While dragging, only the
                // label and the filter's intensity change.
                freeStyleView.setFilter(selectedFilter, selectedSize);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueLabel.setText(String.valueOf(progress));
                // selectedFilter is never null here, because refresh fills it with the default
                // when nothing else is set.
                selectedFilter.setIntensity(progress);
            }
        });
        filterList = pageView.findViewById(ResourceIds2.filterGroupList);
        int spaceSize = DensityUtil.dp2px(activity, 2f);
        SpaceItemDecoration spaceItem = new SpaceItemDecoration(spaceSize, true, false, spaceSize, spaceSize);
        filterList.addItemDecoration(spaceItem);
        filterList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(activity, filterHelper, new FilterAdapter.FilterAdapterListener() {
            @Override
            public int getFilterSetPosition() {
                return selectedSize;
            }

            @Override
            public void onOriginalSelected() {
                // Choosing the original resets the set position to 0 and applies the default
                // filter.
                selectedSize = 0;
                selectedFilter = filterHelper.getDefaultFilter();
                freeStyleView.setFilter(selectedFilter, selectedSize);
            }

            @Override
            public void onGroupClicked(int position) {
                // 打开该分组的滤镜列表
                selectedIntensity = position;
                // Loads the group's filters and scrolls back to the first before the list is
                // revealed.
                thumbAdapter.setFilters(filterHelper.getGroupFilters(selectedIntensity));
                thumbList.scrollToPosition(0);
                // Swaps the group list out for the item list.
                ViewAnimator2.toggle(filterList, optionsContainer);
            }
        });
        filterList.setAdapter(filterAdapter);

        optionsContainer = pageView.findViewById(ResourceIds2.filterItemLayout);
        thumbList = pageView.findViewById(ResourceIds2.filterItemList);
        int headerWidth = DensityUtil.dp2px(activity, 56f);
        ColorSpacingDecoration colorSpacingItem = new ColorSpacingDecoration(spaceSize, true, false, spaceSize, spaceSize, headerWidth);
        thumbList.addItemDecoration(colorSpacingItem);
        thumbList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new FilterSetAdapter(activity, filterHelper, new FilterSetAdapter.FilterSetListener() {
            @Override
            public int getFilterSetPosition() {
                return selectedSize;
            }

            @Override
            public Filter getSelectedFilter() {
                return selectedFilter;
            }

            @Override
            public int getFilterPosition() {
                return selectedIntensity;
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // Picks count only on page 0 while the item list is on screen. Each pick resets
                // intensity to 100, then syncs the seek bar, label and view.
                if (isPageSelected(0)) {
                    if (!optionsContainer.isShown()) {
                        return;
                    }
                    selectedFilter = filter;
                    selectedFilter.setIntensity(100);
                    setControlsVisible(true);
                    filterSeekBar.setProgress(selectedFilter.getIntensity());
                    valueLabel.setText(String.valueOf(selectedFilter.getIntensity()));
                    freeStyleView.setFilter(selectedFilter, selectedSize);
                }
            }

            @Override
            public void onFilterSetChanged(int filterSize) {
                // Records the new set position and redraws the group list's check marks.
                selectedSize = filterSize;
                filterAdapter.refreshCheckState();
            }

            @Override
            public void onShowIntensity() {
                setControlsVisible(true);
            }
        });
        thumbList.setAdapter(thumbAdapter);
        pageView.findViewById(ResourceIds2.filterBackButton).setOnClickListener(this);
    }

    /**
     * Shows the intensity bar only when asked and when the selected filter differs from the
     * default, so after onOriginalSelected it stays hidden even for true.
     */
    public void setControlsVisible(boolean isVisible) {
        // 默认滤镜不显示强度进度条
        seekContainer.setVisibility(isVisible && !selectedFilter.equals(filterHelper.getDefaultFilter()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean handleBack() {
        // An open item list is closed and back is consumed. Otherwise false lets the caller handle
        // back.
        if (optionsContainer.getVisibility() == View.VISIBLE) {
            ViewAnimator2.toggle(filterList, optionsContainer);
            setControlsVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        // A FilterSelection from the view takes precedence over the view's own filter and group. A
        // null filter in either case falls back to the default.
        FilterSelection selected = freeStyleView.getFilterSelection();
        if (selected == null) {
            selectedFilter = freeStyleView.getFilter() == null ? filterHelper.getDefaultFilter() : freeStyleView.getFilter();
            selectedSize = freeStyleView.getFilterGroup();
        } else {
            selectedFilter = selected.getFilter() == null ? filterHelper.getDefaultFilter() : selected.getFilter();
            selectedSize = selected.getGroup();
        }
        filterAdapter.refreshCheckState();
        thumbAdapter.refreshCheckState();
        filterSeekBar.setProgress(selectedFilter.getIntensity());
        valueLabel.setText(String.valueOf(selectedFilter.getIntensity()));
        // The intensity bar stays hidden until a filter is picked again.
        setControlsVisible(false);
    }

    @Override
    public void onClick(View v) {
        // The item list's back button behaves like the back key.
        handleBack();
    }
}
