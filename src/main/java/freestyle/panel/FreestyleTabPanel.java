/*
 * Hosts a FilterTabPanel and a FilterPanel as two tabs over a pager with scrolling and smooth
 * scrolling turned off. currentPanel tracks the selected page, and back and hide go through it.
 * The FilterPanel is told it is visible only while its tab is selected. The done button closes the
 * panel through the activity, and the close button is hidden.
 */
package freestyle.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import app.shop.TabPagerAdapter;

import panel.BasePanel;

import drawable.TabIndicatorDrawable;

import app.pages.ViewPagerPage;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import app.file.TabStyler;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FreestyleTabPanel extends BasePanel implements View.OnClickListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private TabLayout tabLayout;
    private NoScrollViewPager tabPager;
    private List<ViewPagerPage> tabPanels;
    private List<String> tabTitles;
    private ViewPagerPage currentPanel;

    public FreestyleTabPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 148f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.freestyleTabPanel;
    }

    public void initViews() {
        rootView.findViewById(ResourceIds2.closeButton).setVisibility(View.GONE);
        ImageView apply = rootView.findViewById(ResourceIds2.doneButton);
        apply.setImageResource(ResourceIds.doneIcon);
        apply.setOnClickListener(this);

        tabLayout = rootView.findViewById(ResourceIds2.tabLayout);
        tabPager = rootView.findViewById(ResourceIds2.viewPager);

        FilterTabPanel filterPanel = new FilterTabPanel(activity, freeStyleView);
        FilterPanel filterSetPanel = new FilterPanel(activity, freeStyleView);
        tabPanels = new ArrayList<>();
        tabPanels.add(filterPanel);
        tabPanels.add(filterSetPanel);

        tabTitles = new ArrayList<>();
        tabTitles.add(activity.getString(ResourceIds3.filterTabTitle));
        tabTitles.add(activity.getString(ResourceIds3.filterPanelTitle));
        // Pages and titles pair by index: 0 is the FilterTabPanel and 1 the FilterPanel.
        // onPageSelected casts by those indices.
        TabPagerAdapter tabAdapter = new TabPagerAdapter(activity, tabPanels, tabTitles);
        tabPager.setAdapter(tabAdapter);
        tabPager.setScrollEnabled(false);
        tabPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(tabPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dp2px(activity, 60f), DensityUtil.dp2px(activity, 2f)));
        TabStyler.applyStyle(tabLayout);
        // The cast requires the tab layout's parent to be a LinearLayout. Margins of 60 dp on each
        // side narrow the tab strip.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.leftMargin = DensityUtil.dp2px(activity, 60f);
        layoutParams.rightMargin = DensityUtil.dp2px(activity, 60f);
        tabLayout.setLayoutParams(layoutParams);
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPanel = tabPanels.get(position);
                // The intensity bar lives in the activity layout rather than in either page, so
                // moving to tab 1 hides it explicitly.
                if (position == 1) {
                    ((FilterTabPanel) tabPanels.get(0)).setControlsVisible(false);
                }
                ((FilterPanel) tabPanels.get(1)).setVisible(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tab 0 is taken as current at start, without waiting for a page-selected callback.
        currentPanel = tabPanels.get(0);
    }

    @Override
    public void onHide() {
        // Hiding closes the filter item list on tab 0, or marks the FilterPanel not visible on tab
        // 1.
        if (currentPanel instanceof FilterTabPanel) {
            currentPanel.handleBack();
        } else if (currentPanel instanceof FilterPanel) {
            ((FilterPanel) currentPanel).setVisible(false);
        }
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }

    @Override
    public boolean handleBack() {
        // Returns whatever the current page's handleBack returns.
        return currentPanel.handleBack();
    }

    @Override
    public void onShow() {
        // Both pages reload their state on show, not only the current one.
        for (ViewPagerPage panel : tabPanels) {
            panel.refresh();
        }

        if (currentPanel instanceof FilterPanel) {
            ((FilterPanel) currentPanel).setVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        activity.closeCurrentPanel();
    }

    /**
     * Selecting a different position goes through onPageSelected, which updates currentPanel and
     * the FilterPanel's visibility.
     */
    public void setCurrentTab(int position) {
        tabPager.setCurrentItem(position);
    }
}
