/*
 * Shows frames grouped by type: one tab and one fragment per type, built after the frame data has
 * loaded. When the data arrives, the pager also jumps to the type of the frame the activity
 * already holds. The activity's frameHolder keeps the live frame, while selectedFrame keeps the
 * frame to fall back to. onShow records it and the done button records the current one. onHide
 * restores selectedFrame if it differs, so frames that were picked but not confirmed are dropped
 * on close.
 */
package app.collage.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.file.FrameTypeNames;
import app.frame.FrameUtils;
import app.material.ui.CollageFrameFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import tab.TabMediator;
import panel.BasePanel;
import app.util.DeviceUtil;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;

/**
 * 拼图相框面板：以 Tab + ViewPager2 形式展示不同类型的相框。
 * 每个 Tab 对应一种相框类型，
 * 每个 Tab 的内容是对应类型的相框列表。
 */
public class FrameTabPanel extends BasePanel implements View.OnClickListener {
    private CollageActivity activity;           // 所属的 Activity
    private TabLayout tabLayout;                // 相框类型标签栏
    private ViewPager2 viewPager;               // 相框列表滑动面板（FragmentStateAdapter）
    private FrameBean frameBean;                // 相框数据模型，包含类型列表和各类型下的相框列表
    private FrameBean.Frame selectedFrame;      // 面板打开或确认时的相框，关闭面板时用于恢复

    public FrameTabPanel(CollageActivity activity) {
        super(activity);                        // 初始化父类
        this.activity = activity;               // 保存 Activity 引用
        initViews();                            // 初始化视图和事件监听
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btnDone) {   // 点击确认按钮
            // Copies the live frame into selectedFrame so that onHide finds them equal and keeps
            // it.
            selectedFrame = activity.frameHolder.getFrame();          // 暂存当前选中相框
            activity.hidePanel();                            // 隐藏面板
        } else if (id == ResourceIds2.btnShop) {            // 点击商店按钮
            ShopActivity.open(activity, 1, 5, false, 36); // 跳转到商店
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.framePanel;              // 返回相框面板布局ID
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getPanelHeight() {
        // For example, a 2000 px screen gives (int)(2000 * 0.4) = 800 px.
        return (int) (DeviceUtil.getScreenHeight(activity) * 0.4f);       // 面板高度占屏幕高度的 40%
    }

    @Override
    protected Object loadData(Object data) {
        // The returned bean is what onDataLoaded receives as its second argument and casts to
        // FrameBean.
        return FrameUtils.loadFrameBean(activity);               // 加载相框数据模型
    }

    @Override
    protected void onDataLoaded(Object data, Object bean) {
        // Closes the loading indicator that initViews opened before starting the load.
        activity.showLoading(false);                 // 数据加载完成，隐藏加载状态
        this.frameBean = (FrameBean) bean;           // 保存加载的相框数据模型

        // 设置 ViewPager 适配器：每个相框类型对应一个 Fragment
        viewPager.setAdapter(new FragmentStateAdapter(activity) {
            @Override
            public int getItemCount() {
                // One page per type, so the tab count and page count always match the type list.
                return frameBean.getTypes().size();    // 相框类型数量
            }

            @Override
            public Fragment createFragment(int position) {
                // 根据类型名筛选相框列表，创建对应 Fragment
                return CollageFrameFragment.newInstance(
                        FrameUtils.filterFramesByType(frameBean, frameBean.getTypes().get(position).getType()));
            }
        });

        // 绑定 TabLayout 和 ViewPager2
        new TabMediator(tabLayout, viewPager, new TabMediator.TabConfigurator() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // 加载自定义 Tab 布局（含文字标签）
                View root = LayoutInflater.from(activity).inflate(LayoutRes.frameTabItem, tab.view, false);
                ((TextView) root.findViewById(ResourceIds2.tabTitle)).setText(
                        FrameTypeNames.getName(activity, frameBean.getTypes().get(position).getType()));
                // The custom view replaces the default tab label with the display name for that
                // type.
                tab.setCustomView(root);
            }
        }).attach();

        // 如果已有选中的相框，滚动到对应类型的标签页
        if (activity.frameHolder.getFrame() != null) {
            // Stays 0 when no type matches, so the first tab is shown; with types A, B, C and a
            // held frame of type B, the loop stops at i = 1.
            int index = 0;
            for (int i = 0, size = frameBean.getTypes().size(); i < size; i++) {
                if (frameBean.getTypes().get(i).getType().equals(activity.frameHolder.getFrame().getType())) {
                    index = i;
                    break;
                }
            }
            // false switches pages without animation, so the panel opens directly on the matching
            // type.
            viewPager.setCurrentItem(index, false); // 跳转到对应类型的标签页
        }
    }

    public void initViews() {
        rootView.findViewById(ResourceIds2.btnShop).setOnClickListener(this);  // 商店按钮点击事件
        rootView.findViewById(ResourceIds2.btnDone).setOnClickListener(this);    // 确认按钮点击事件
        tabLayout = rootView.findViewById(ResourceIds2.tabLayout);        // 初始化 TabLayout（相框类型标签栏）
        viewPager = rootView.findViewById(ResourceIds2.viewPager);            // 初始化 ViewPager2（相框列表滑动面板）
        // Must come before loadData, since onDataLoaded is what turns the indicator off.
        activity.showLoading(true);                   // 显示加载状态
        loadData();                                          // 异步加载数据（调用 loadData 和 bindData）
    }

    /**
     * 关闭面板时，若相框未经确认则恢复为原相框。
     */
    @Override
    public void onHide() {
        // Compares references, not equals. If no frame was held when the panel opened,
        // selectedFrame is null and setFrame is called with null.
        if (selectedFrame != activity.frameHolder.getFrame()) {
            activity.frameHolder.setFrame(selectedFrame);
        }
    }

    /**
     * 打开面板时保存当前相框。
     */
    @Override
    public void onShow() {
        this.selectedFrame = activity.frameHolder.getFrame();
    }

    /**
     * 将 ViewPager 跳转到指定相框所在的类型标签页。
     *
     * @param frame 目标相框
     */
    private void scrollToFrame(FrameBean.Frame frame) {
        if (frame == null) {
            return;
        }
        // A negative index means the frame's type is not in the list, and the pager is left where
        // it is.
        int index = FrameUtils.indexOfType(frameBean, frame);
        if (index >= 0) {
            viewPager.setCurrentItem(index); // 跳转到对应类型的标签页
        }
    }

    /**
     * 选中指定相框并跳转到对应类型标签页。
     *
     * @param frame 目标相框
     */
    public void selectFrame(FrameBean.Frame frame) {
        // A null frame is ignored. Otherwise it becomes the live frame at once, but onHide keeps
        // it only if done was pressed afterwards.
        if (frame != null) {
            activity.frameHolder.setFrame(frame);          // 更新当前相框
            scrollToFrame(frame);                       // 跳转到对应标签页
        }
    }
}
