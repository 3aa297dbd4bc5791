/*
 * Hosts a two-tab filter panel, with FilterEffectPanel on page 0 and FilterPanel on page 1 of a
 * view pager that cannot be swiped. currentPanel follows the visible page and receives back
 * presses. The page-change listener decides which page's intensity container is visible. onShow
 * refreshes both pages. onHide closes the effect page's list, or hides the other page's container.
 * The done button closes the panel through the activity.
 */
package app.effects.multifit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.file.TabStyler;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.shop.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import panel.BasePanel;

import util.DensityUtil;

import drawable.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class FilterTabPanel extends BasePanel implements View.OnClickListener {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private ViewPagerPage currentPanel;
    private List<ViewPagerPage> panels;
    private List<String> titles;

    public FilterTabPanel(MultiFitActivity multiFitActivity, MultiFitConfigure multiFitConfigure) {
        super(multiFitActivity);
        this.activity = multiFitActivity;
        this.configure = multiFitConfigure;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dpToPx(this.activity, 148.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.multifit_filter;
    }

    @Override
    public void onHide() {
        ViewPagerPage viewPagerPage = this.currentPanel;
        if (viewPagerPage instanceof FilterEffectPanel) {
            // For the effect page, handleBack closes its filter list if it is open and hides the
            // intensity bar; the result is ignored.
            viewPagerPage.handleBack();
            return;
        }
        if (viewPagerPage instanceof FilterPanel) {
            FilterPanel filterPanel = (FilterPanel) viewPagerPage;
            filterPanel.setContainerVisible(false);
        }
    }

    @Override
    public void onClick(View view) {
        this.activity.closePanel();
    }

    @Override
    public boolean handleBack() {
        // Back handling goes entirely to the page that is currently selected.
        return this.currentPanel.handleBack();
    }

    @Override
    public void onShow() {
        for (ViewPagerPage viewPagerPage : this.panels) {
            viewPagerPage.refresh();
        }
        ViewPagerPage currentPage = this.currentPanel;
        if (currentPage instanceof FilterPanel) {
            FilterPanel filterPanel = (FilterPanel) currentPage;
            // Only the filter page restores its container on show; refresh has already hidden the
            // effect page's bar.
            filterPanel.setContainerVisible(true);
        }
    }

    public void initViews() {
        // 8 is View.GONE, so the extra header button takes no space.
        this.rootView.findViewById(ViewIds.header_extra_button).setVisibility(8);
        View doneView = this.rootView.findViewById(ViewIds.done_button);
        ((ImageView) doneView).setImageResource(ResourceIds.ic_done);
        doneView.setOnClickListener(this);
        this.tabLayout = (TabLayout) this.rootView.findViewById(ViewIds.tab_layout);
        this.viewPager = (NoScrollViewPager) this.rootView.findViewById(ViewIds.view_pager);
        FilterEffectPanel filterEffectPanel = new FilterEffectPanel(this.activity, this.configure);
        FilterPanel filterPanel = new FilterPanel(this.activity, this.configure);
        // The list order fixes the tab indices, 0 for effect and 1 for filter. onPageSelected
        // casts panels by these indices, so the order must stay the same.
        this.panels = new ArrayList();
        this.panels.add(filterEffectPanel);
        this.panels.add(filterPanel);
        this.titles = new ArrayList();
        this.titles.add(this.activity.getString(StringIds.tab_filter_effect));
        this.titles.add(this.activity.getString(StringIds.tab_filter));
        this.viewPager.setAdapter(new TabPagerAdapter(this.activity, this.panels, this.titles));
        // Swiping and smooth scrolling are off, so pages change only through the tabs or
        // selectTab.
        this.viewPager.setScrollEnabled(false);
        this.viewPager.setSmoothScrollEnabled(false);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // The tab indicator is 60 dp wide and 2 dp high.
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DensityUtil.dpToPx(this.activity, 60.0f), DensityUtil.dpToPx(this.activity, 2.0f)));
        TabStyler.applyStyle(this.tabLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.tabLayout.getLayoutParams();
        // 60 dp margins on each side narrow the tab strip.
        layoutParams.leftMargin = DensityUtil.dpToPx(this.activity, 60.0f);
        layoutParams.rightMargin = DensityUtil.dpToPx(this.activity, 60.0f);
        this.tabLayout.setLayoutParams(layoutParams);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                FilterTabPanel filterPanel = FilterTabPanel.this;
                filterPanel.currentPanel = (ViewPagerPage) filterPanel.panels.get(position);
                // Moving to page 1 hides the effect page's bar. Moving back to page 0 only hides
                // the filter page's container and does not show the effect bar again.
                if (position == 1) {
                    ((FilterEffectPanel) FilterTabPanel.this.panels.get(0)).setContainerVisible(false);
                }
                FilterPanel filterPanel2 = (FilterPanel) FilterTabPanel.this.panels.get(1);
                filterPanel2.setContainerVisible(position == 1);
            }
        });
        // Set directly because the listener does not fire for the page shown at start.
        this.currentPanel = this.panels.get(0);
    }

    public void selectTab(int position) {
        // Switches pages without animation, because smooth scrolling is disabled.
        this.viewPager.setCurrentItem(position);
    }
}
