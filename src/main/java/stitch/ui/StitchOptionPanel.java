/*
 * Hosts the filter and adjust pages in a tabbed pager that changes page only through the tabs or
 * selectPage. currentPanel tracks the visible page, and back presses are forwarded to it. The
 * adjust page's controls sit in the activity layout and the filter page has its own visibility
 * switch, so page changes, onShow and onHide toggle them by hand. onShow also refreshes both pages
 * so they reflect the stitch view's current photo and filters.
 */
package stitch.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import app.file.TabStyler;
import app.pages.ViewPagerPage;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.shop.TabPagerAdapter;
import drawable.TabIndicatorDrawable;
import panel.BasePanel;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class StitchOptionPanel extends BasePanel implements View.OnClickListener {

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List pages;
    private List titles;

    private StitchActivity activity;
    private StitchView stitchView;
    private ViewPagerPage currentPanel;

    public StitchOptionPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // Fixed height of 148 dp in pixels.
        return DensityUtil.toPx(activity, 148);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.optionPanel;
    }

    @Override
    public void onHide() {
        // When the panel hides, the filter page is sent a back press and the adjust page hides its
        // container.
        if (currentPanel instanceof StitchFilterPanel) {
            currentPanel.handleBack();
        } else if (currentPanel instanceof FilterAdjustPanel) {
            ((FilterAdjustPanel) currentPanel).setContainerVisible(false);
        }
    }

    @Override
    public void onClick(View view) {
        activity.closePanel();
    }

    @Override
    public boolean handleBack() {
        // Back is handled by the current page; currentPanel is assigned in initViews, so it is set
        // before this can run.
        return currentPanel.handleBack();
    }

    @Override
    public void onShow() {
        // Refreshes every page, not only the visible one, so switching tabs later shows current
        // data.
        for (ViewPagerPage panel : (List<ViewPagerPage>) pages) {
            panel.refresh();
        }
        // The adjust controls come back only if that page was the one showing.
        if (currentPanel instanceof FilterAdjustPanel) {
            ((FilterAdjustPanel) currentPanel).setContainerVisible(true);
        }
    }

    public void initViews() {
        // The extra view of the shared panel layout is not used here.
        rootView.findViewById(ViewIds.panelExtraView).setVisibility(View.GONE);

        ImageView closeImage = rootView.findViewById(ViewIds.closeButton);
        closeImage.setImageResource(DrawableIds.optionCloseIcon);
        closeImage.setOnClickListener(this);

        tabLayout = rootView.findViewById(ViewIds.tabLayout);
        viewPager = rootView.findViewById(ViewIds.viewPager);

        // Page order matters: index 0 must be the filter page and index 1 the adjust page, as the
        // casts in onPageSelected assume.
        StitchFilterPanel filterPanel = new StitchFilterPanel(activity, stitchView);
        FilterAdjustPanel adjustPanel = new FilterAdjustPanel(activity, stitchView);
        pages = new ArrayList();
        pages.add(filterPanel);
        pages.add(adjustPanel);
        titles = new ArrayList();
        titles.add(activity.getString(StringIds.filterTitle));
        titles.add(activity.getString(StringIds.adjustTitle));
        TabPagerAdapter adapter = new TabPagerAdapter(activity, pages, titles);
        viewPager.setAdapter(adapter);
        // Swiping and smooth scrolling are off, so pages change only through tab taps or
        // selectPage, with no animation.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        // Custom indicator built with 60 dp and 2 dp, and below it the tab strip is inset 60 dp on
        // each side.
        tabLayout
                .setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.toPx(activity, 60), DensityUtil.toPx(activity, 2)));
        TabStyler.applyStyle(tabLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        params.leftMargin = DensityUtil.toPx(activity, 60);
        params.rightMargin = DensityUtil.toPx(activity, 60);
        tabLayout.setLayoutParams(params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPanel = (ViewPagerPage) pages.get(position);
                // Moving to the adjust page turns the filter page's panel off; the adjust
                // container is shown only on page 1 and hidden on any other page.
                if (position == 1) {
                    ((StitchFilterPanel) pages.get(0)).setPanelVisible(false);
                }
                ((FilterAdjustPanel) pages.get(1)).setContainerVisible(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Set here because the listener fires only when the page changes, not for the initial page
        // 0.
        currentPanel = (ViewPagerPage) pages.get(0);
    }

    public void selectPage(int index) {
        // When the index differs from the current page, this goes through the listener, which
        // updates currentPanel and the visibility toggles.
        viewPager.setCurrentItem(index);
    }
}
