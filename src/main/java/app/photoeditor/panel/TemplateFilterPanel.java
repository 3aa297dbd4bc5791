/*
 * Builds the filter page of the template editor: a list of filter groups, a list of the filters in
 * the chosen group, and an intensity slider, all applying the current choice to the
 * TemplateViewGroup. The current state lives in filter, filterSetPosition and filterPosition, and
 * both adapters read it back through their listener callbacks. refresh loads that state from the
 * selected photo, or from the view group when no photo is selected, and falls back to the
 * manager's original filter when neither has one. Clicking a group swaps the group list for the
 * filter-set panel with ViewAnimator2.toggle, and back or the filterSetBack button swaps it back.
 */
package app.photoeditor.panel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import app.shop.FilterAdapter;
import app.shop.FilterSetAdapter;
import app.pages.ViewPagerPage;
import app.file.ViewAnimator2;
import app.resources.LayoutRes;
import app.resources.IdRes;
import util.DensityUtil;
import filter.Filter;
import decoration.ColorSpacingDecoration;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import manager.FilterManager;

public class TemplateFilterPanel extends ViewPagerPage implements View.OnClickListener
{
    private TemplateActivity templateActivity;
    private LinearLayout panelLayout;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;
    private RecyclerView filterView;
    private FilterAdapter filterAdapter;
    private RecyclerView filterSetView;
    private FrameLayout filterPanel;
    private FilterSetAdapter filterSetAdapter;
    /**
     * Passed with the filter to applyFilter. It is set by onFilterSetChanged, reset to 0 for the
     * original filter and reloaded by refresh.
     */
    private int filterSetPosition;
    /**
     * Index of the group whose filters fill the filter-set list.
     */
    private int filterPosition;
    private TemplateViewGroup templateViewGroup;
    private Filter filter;
    private FilterManager filterManager;

    public TemplateFilterPanel(TemplateActivity activity, TemplateViewGroup templateViewGroup)
    {
        super(activity);
        this.templateActivity = activity;
        this.templateViewGroup = templateViewGroup;
        filterManager = new FilterManager(activity);
        // refresh must follow initViews, because it uses the adapters and the slider created
        // there.
        initViews();
        refresh();
    }

    private void initViews()
    {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.filterPage, null);
        // The slider row is looked up in the activity, not in pageView. Child 0 must be the seek
        // bar and child 1 the value label.
        panelLayout = activity.findViewById(IdRes.filterSeekLayout);
        valueText = (TextView) panelLayout.getChildAt(1);
        filterSeekBar = (FilterSeekBar) panelLayout.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener()
        {
            @Override
            public void onStartTrackingTouch(com.prisario.photoeditor.view.seekbar.SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(com.prisario.photoeditor.view.seekbar.SeekBar seekBar)
            {
                // The filter is applied to the view group only when the drag ends.
                // onProgressChanged only changes the intensity and the label.
                templateViewGroup.applyFilter(filter, filterSetPosition);
            }

            @Override
            public void onProgressChanged(com.prisario.photoeditor.view.seekbar.SeekBar seekBar, int progress, boolean fromUser)
            {
                valueText.setText(String.valueOf(progress));
                filter.setIntensity(progress);
            }
        });

        filterView = pageView.findViewById(IdRes.filterGroupList);
        int px2 = DensityUtil.dp2px(activity, 2);
        filterView.addItemDecoration(new SpaceItemDecoration(px2, true, false, px2, px2));
        filterView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(activity, filterManager, new FilterAdapter.FilterAdapterListener()
        {
            @Override
            public int getFilterSetPosition()
            {
                return filterSetPosition;
            }

            @Override
            public void onOriginalSelected()
            {
                // Choosing the original filter resets the set position to 0 and applies it
                // straight away.
                filterSetPosition = 0;
                filter = filterManager.getOriginalFilter();
                templateViewGroup.applyFilter(filter, filterSetPosition);
            }

            @Override
            public void onGroupClicked(int position)
            {
                // Loads the clicked group's filters, scrolls back to the first one, then slides
                // the filter-set panel in place of the group list.
                filterPosition = position;
                filterSetAdapter.setFilters(filterManager.getFilters(filterPosition));
                filterSetView.scrollToPosition(0);
                ViewAnimator2.toggle(filterView, filterPanel);
            }
        });
        filterView.setAdapter(filterAdapter);

        filterPanel = pageView.findViewById(IdRes.filterSetLayout);
        filterSetView = pageView.findViewById(IdRes.filterSetList);
        filterSetView.addItemDecoration(new ColorSpacingDecoration(px2, true, false, px2, px2, DensityUtil.dp2px(activity, 56)));
        filterSetView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterSetAdapter = new FilterSetAdapter(activity, filterManager, new FilterSetAdapter.FilterSetListener()
        {
            @Override
            public int getFilterSetPosition()
            {
                return filterSetPosition;
            }

            @Override
            public Filter getSelectedFilter()
            {
                return filter;
            }

            @Override
            public int getFilterPosition()
            {
                return filterPosition;
            }

            @Override
            public void onFilterSelected(Filter item)
            {
                // Acts only when page 0 is selected and the filter-set panel is on screen, so a
                // pick at any other time is ignored.
                if (isPageSelected(0) && filterPanel.isShown())
                {
                    filter = item;
                    // Each newly picked filter starts at intensity 100, and the slider and label
                    // are synced to it before it is applied.
                    filter.setIntensity(100);
                    setPanelVisible(true);
                    filterSeekBar.setProgress(filter.getIntensity());
                    valueText.setText(String.valueOf(filter.getIntensity()));
                    templateViewGroup.applyFilter(filter, filterSetPosition);
                }
            }

            @Override
            public void onFilterSetChanged(int position)
            {
                filterSetPosition = position;
                // Refreshes the group list so its check state follows the new set position.
                filterAdapter.refreshCheckState();
            }

            @Override
            public void onShowIntensity()
            {
                setPanelVisible(true);
            }
        });
        filterSetView.setAdapter(filterSetAdapter);
        pageView.findViewById(IdRes.filterSetBack).setOnClickListener(this);
    }

    public void setPanelVisible(boolean visible)
    {
        // The slider shows only when asked and the current filter is not the original one. filter
        // must be non-null here. INVISIBLE keeps the row's layout space.
        if (visible && !filter.equals(filterManager.getOriginalFilter()))
        {
            panelLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            panelLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean handleBack()
    {
        // Returns true after collapsing the filter-set panel and hiding the slider; returns false
        // when there was nothing to collapse.
        if (filterPanel.getVisibility() == View.VISIBLE)
        {
            ViewAnimator2.toggle(filterView, filterPanel);
            setPanelVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh()
    {
        // A null selected photo means the view group's own filter and set position are used
        // instead of a photo's.
        TemplatePhoto templatePhoto = templateViewGroup.getSelectedPhoto();
        if (templatePhoto == null)
        {
            if (templateViewGroup.getFilter() == null)
            {
                filter = filterManager.getOriginalFilter();
            }
            else
            {
                filter = templateViewGroup.getFilter();
            }
            filterSetPosition = templateViewGroup.getFilterSetPosition();
        }
        else
        {
            if (templatePhoto.getFilter() == null)
            {
                this.filter = filterManager.getOriginalFilter();
            }
            else
            {
                this.filter = templatePhoto.getFilter();
            }
            filterSetPosition = templatePhoto.getFilterSetPosition();
        }
        filterAdapter.refreshCheckState();
        filterSetAdapter.refreshCheckState();
        filterSeekBar.setProgress(filter.getIntensity());
        valueText.setText(String.valueOf(filter.getIntensity()));
        // The slider always starts hidden after a refresh, even for a non-original filter, until a
        // filter is picked or onShowIntensity asks for it.
        setPanelVisible(false);
    }

    @Override
    public void onClick(View v)
    {
        // Only filterSetBack uses this listener, and it does the same as a back press.
        handleBack();
    }
}
