/*
 * Two-tab panel hosting the ratio page and the template page in a NoScrollViewPager, with tabs
 * bound through setupWithViewPager and a custom indicator. Page order is fixed: index 0 is
 * RatioPanel and index 1 is TemplateGridPanel, which refreshTemplates casts to. Swiping is turned
 * off, so the page changes only through the tabs or setPage. The confirm button just closes the
 * panel.
 */
package freestyle.panel;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.file.TabStyler;
import app.pages.ViewPagerPage;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.shop.TabPagerAdapter;

import drawable.TabIndicatorDrawable;

import util.DensityUtil;

import panel.BasePanel;

public class ShapeTabPanel extends BasePanel {

    private List<String> titles;
    private List<ViewPagerPage> pages;
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    public ShapeTabPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initView();
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 200.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_tab_panel;
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }

    public void initView() {
        // There is no cancel here; the confirm button is reused as a done icon that closes the
        // panel.
        rootView.findViewById(ResourceIds2.btn_cancel).setVisibility(View.GONE);
        ImageView mIvClose = rootView.findViewById(ResourceIds2.btn_confirm);
        mIvClose.setImageResource(DrawableIds.ic_done);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closePanel();
            }
        });
        tabLayout = rootView.findViewById(ResourceIds2.tab_layout);
        viewPager = rootView.findViewById(ResourceIds2.view_pager);

        RatioPanel ratioPanel = new RatioPanel(activity);
        TemplateGridPanel templateGridPanel = new TemplateGridPanel(activity, freeStyleView);
        // With a limit of 2 and two pages, both pages stay alive, so the template list is kept
        // while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        pages = new ArrayList<>();
        // Must follow the same order as titles, since titles at index i labels pages at index i.
        pages.add(ratioPanel);
        pages.add(templateGridPanel);

        titles = new ArrayList<>();
        titles.add(activity.getString(StringIds.ratio));
        titles.add(activity.getString(StringIds.template));
        TabPagerAdapter tabPagerAdapter=new TabPagerAdapter(activity,pages,titles);
        viewPager.setAdapter(tabPagerAdapter);

        // Swiping and smooth scrolling are both off, so page changes jump directly.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        // Indicator sizes are pixels converted from 60dp and 2dp.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity,DensityUtil.dp2px(activity,60.0f),DensityUtil.dp2px(activity,2.0f)));
        TabStyler.applyStyle(tabLayout);
    }

    /**
     * Depends on the template page sitting at index 1. It starts a new template load for the
     * current photo count.
     */
    public void refreshTemplates() {
        ((TemplateGridPanel)pages.get(1)).refresh();
    }

    public void setPage(int index) {
        // 0 shows the ratio page and 1 the template page.
        viewPager.setCurrentItem(index);
    }
}
