/*
 * Bottom panel that shows a filter page and an adjust page behind a tab bar. Swiping the pager is
 * turned off, so pages change only through the tabs or selectPage. initViews builds both pages
 * once in the constructor and stores them in panels in the same order as titles. currentPanel
 * tracks the page last selected, so handleBack, onShow and onHide can act on it. onShow hides the
 * collage selection and brings back the adjust page's seek bar; onHide shows the selection again
 * and resets whichever page is current.
 */
package app.collage.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.file.TabStyler;
import app.shop.TabPagerAdapter;
import drawable.TabIndicatorDrawable;
import panel.BasePanel;
import util.DensityUtil;

/**
 * 拼图效果主面板，包含两个Tab
 */
public class CollageEffectPanel extends BasePanel implements View.OnClickListener {
    private CollageActivity activity;
    private CollageView collageView;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;

    private List panels;
    private List titles;
    /**
     * Starts as the filter page at index 0 and is then changed only by the page listener, so it is
     * non-null once initViews has run and handleBack can call it directly.
     */
    private ViewPagerPage currentPanel;

    /**
     * 创建面板
     */
    public CollageEffectPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(this.activity, 148.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.collage_effect_panel;
    }

    @Override
    public void onHide() {
        // The selection outline comes back before the page reset, and invalidate makes the collage
        // redraw so the change shows at once.
        this.collageView.setSelectionVisible(true);
        this.collageView.invalidate();
        // 隐藏面板时重置页面状态
        if (currentPanel instanceof CollageFilterPanel3) {
            ((CollageFilterPanel3) currentPanel).handleBack();
        } else if (currentPanel instanceof CollageFilterPanel2) {
            ((CollageFilterPanel2) currentPanel).setSeekBarVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        // 返回拼图主菜单，关闭当前面板
        this.activity.backToMainMenu();
    }

    @Override
    public boolean handleBack() {
        // Back is handed entirely to the visible page, so that page's return value decides whether
        // the press is consumed.
        return currentPanel.handleBack();
    }

    @Override
    public void onShow() {
        this.collageView.setSelectionVisible(false);
        this.collageView.invalidate();
        // 刷新列表，确保选中状态正确
        for (ViewPagerPage panel : (List<ViewPagerPage>) panels) {
            panel.refresh();
        }
        // 恢复进度条状态
        if (currentPanel instanceof CollageFilterPanel2) {
            ((CollageFilterPanel2) currentPanel).setSeekBarVisible(true);
        }
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // 隐藏默认返回按钮
        rootView.findViewById(ResourceIds2.btn_cancel).setVisibility(View.GONE);
        // 修改关闭按钮
        ImageView ivClose = (ImageView) rootView.findViewById(ResourceIds2.btn_done);
        // The layout's done button becomes a close button: it gets a close icon, and onClick only
        // returns to the main menu.
        ivClose.setImageResource(ResourceIds.ic_close);
        ivClose.setOnClickListener(this);

        tabLayout = (TabLayout) rootView.findViewById(ResourceIds2.tab_layout);
        viewPager = (NoScrollViewPager) rootView.findViewById(ResourceIds2.view_pager);

        // Creation order must match the titles below: index 0 is the filter page and index 1 the
        // adjust page, and the page listener casts by these indexes.
        CollageFilterPanel3 f3 = new CollageFilterPanel3(this.activity, this.collageView);
        CollageFilterPanel2 f2 = new CollageFilterPanel2(this.activity, this.collageView);

        this.panels = new ArrayList();
        this.panels.add(f3);
        this.panels.add(f2);

        this.titles = new ArrayList();
        this.titles.add(this.activity.getString(ResourceIds3.tab_filter));
        this.titles.add(this.activity.getString(ResourceIds3.tab_adjust));

        TabPagerAdapter adapter = new TabPagerAdapter(this.activity, this.panels, this.titles);
        this.viewPager.setAdapter(adapter);
        // With scrolling and smooth scrolling off, a tab tap or selectPage switches the page
        // instantly.
        this.viewPager.setScrollEnabled(false);
        this.viewPager.setSmoothScrollEnabled(false);

        // The tabs are created from the pager's adapter, so the indicator and styling are applied
        // only after this call.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DensityUtil.dp2px(this.activity, 60.0f), DensityUtil.dp2px(this.activity, 2.0f)));
        TabStyler.applyStyle(this.tabLayout);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.tabLayout.getLayoutParams();
        // The 60 dp side margins pull the tab strip toward the center; the cast assumes the tab
        // layout sits in a LinearLayout.
        params.leftMargin = DensityUtil.dp2px(this.activity, 60.0f);
        params.rightMargin = DensityUtil.dp2px(this.activity, 60.0f);
        this.tabLayout.setLayoutParams(params);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            public void onPageSelected(int position) {
                // position indexes panels directly, so this listener relies on the two-page order
                // set above.
                currentPanel = (ViewPagerPage) panels.get(position);
                // 切换到第二页时，收起第一页的面板
                if (position == 1) {
                    ((CollageFilterPanel3) panels.get(0)).setPanelVisible(false);
                }
                // 第二页的进度条仅在该页选中时显示
                ((CollageFilterPanel2) panels.get(1)).setSeekBarVisible(position == 1);
            }
        });

        // The listener was added after the adapter and has not run for the first page, so
        // currentPanel is set here to match it.
        currentPanel = (ViewPagerPage) this.panels.get(0);
    }

    /**
     * 选择页面
     */
    public void selectPage(int index) {
        // Changing the item runs the page listener, which updates currentPanel and the seek bar;
        // ViewPager clamps an index outside 0..1 to the first or last page.
        this.viewPager.setCurrentItem(index);
    }
}
