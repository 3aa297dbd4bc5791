/*
 * Hosts four sub-pages (ratio, template, border and spacing) in a pager that cannot be swiped and
 * is tied to a tab bar; all of them are created once in initViews. The order in which they are
 * added fixes each page's index. refreshPanels, selectPage and setPanelIndex depend on that order:
 * template is at 1, border at 2 and spacing at 3. Every page change and the done button clear the
 * activity's selection.
 */
package app.collage.panel;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.file.TabStyler;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.shop.TabPagerAdapter;
import drawable.TabIndicatorDrawable;
import panel.BasePanel;
import util.DensityUtil;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图多标签面板：统一管理拼图编辑器的四个功能标签页。
 * 包含：比例面板、模板面板、边框面板、间距面板。
 */
public class CollageTabsPanel2 extends BasePanel {
    private CollageActivity activity;              // 所属的 Activity
    private CollageView collageView;               // 拼图画布视图
    private CollageParentView parentView;         // 父容器视图
    private TabLayout tabLayout;                    // 标签栏
    private NoScrollViewPager pager;                // 不可滑动的 ViewPager

    // 四个子面板的容器
    private List panels;   // 子面板列表：[ratioPanel, templatePanel, borderPanel, spacingPanel]
    /**
     * Kept in the same order as panels; the two lists are handed together to TabPagerAdapter.
     */
    private List titles;   // 标签标题列表

    public CollageTabsPanel2(CollageActivity activity, CollageView collageView, CollageParentView parentView) {
        super(activity);                               // 初始化父类
        this.activity = activity;                          // 保存 Activity 引用
        this.collageView = collageView;                  // 保存画布视图引用
        this.parentView = parentView;                    // 保存父容器引用
        initViews();                                     // 初始化视图和事件监听
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 200); // 面板高度
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.collageTabsPanel;  // 布局
    }

    /**
     * 初始化标签栏和 ViewPager。
     */
    public void initViews() {
        // The extra header button is not used by this panel and is removed from layout.
        rootView.findViewById(ResourceIds2.btnExtra).setVisibility(View.GONE);

        // 关闭按钮点击事件
        ImageView cancelButton = rootView.findViewById(ResourceIds2.btnDone);
        cancelButton.setImageResource(ResourceIds.icDone);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.clearSelection();
                activity.hidePanel();    // 隐藏面板
            }
        });

        tabLayout = rootView.findViewById(ResourceIds2.tabLayout);       // 初始化标签栏
        pager = rootView.findViewById(ResourceIds2.viewPager);           // 初始化 ViewPager

        // 创建四个子面板实例
        final CollageRatioPanel ratioPanel = new CollageRatioPanel(activity);
        final TemplatePanel templatePanel = new TemplatePanel(activity, collageView);
        final CollageBorderPanel borderPanel = new CollageBorderPanel(activity, collageView);
        final CollageSpacingPanel spacingPanel = new CollageSpacingPanel(activity, collageView);

        pager.setOffscreenPageLimit(3);  // 设置 ViewPager 缓存页数为 3（保留 4 个面板不销毁）

        // 管理所有子面板
        panels = new ArrayList();
        panels.add(ratioPanel);
        panels.add(templatePanel);
        panels.add(borderPanel);
        panels.add(spacingPanel);

        // 设置标签标题
        titles = new ArrayList();
        titles.add(activity.getString(ResourceIds3.ratio));
        titles.add(activity.getString(ResourceIds3.template));
        titles.add(activity.getString(ResourceIds3.border));
        titles.add(activity.getString(ResourceIds3.spacing));

        // 设置适配器和禁用滑动
        pager.setAdapter(new TabPagerAdapter(activity, panels, titles));
        // With swiping and smooth scrolling off, pages change only through the tabs or selectPage.
        pager.setScrollEnabled(false);
        pager.setSmoothScrollEnabled(false);

        // 绑定标签栏和 ViewPager
        tabLayout.setupWithViewPager(pager);

        // 设置选中标签的下划线样式
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dp2px(activity, 60), DensityUtil.dp2px(activity, 2)));
        TabStyler.applyStyle(tabLayout);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {}
            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, so a photo selected under one tab does not stay
                // selected under the next.
                activity.clearSelection();
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * 刷新相关子面板以同步状态。
     */
    public void refreshPanels() {
         ((ViewPagerPage) panels.get(1)).refresh();   // 刷新模板面板
         ((ViewPagerPage) panels.get(2)).refresh();   // 刷新边框面板
    }

    /**
     * 选中指定索引的标签。
     *
     * @param index 标签索引（0-3）
     */
    public void selectPage(int index) {
        // Goes through the same listener as a tab tap, so an actual page change also clears the
        // selection.
        pager.setCurrentItem(index);  // 直接跳转到目标页
    }

    /**
     * 设置间距面板的当前间距索引。
     *
     * @param index 间距索引
     */
    public void setPanelIndex(int index) {
        ((CollageSpacingPanel) this.panels.get(3)).applySpacing(index);
    }
}
