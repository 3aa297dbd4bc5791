/*
 * Builds a filter page with two horizontal lists that share one slot: a group list and, after a
 * group is tapped, the effects of that group. It also drives an intensity bar that lives in the
 * activity's layout rather than in this page. Three fields hold the shared state: currentFilter,
 * selectedIndex and filterSetPosition. Both adapters read these back through their listener
 * callbacks to draw check marks. Picking an effect resets its intensity to 100, applies it to the
 * canvas and shows the bar, while dragging changes intensity but updates the canvas only on
 * release. refresh pulls state from the selected photo, or from the canvas when none is selected.
 */
package app.collage.panel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ViewAnimator2;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter;
import app.shop.FilterSetAdapter;
import util.DensityUtil;
import filter.Filter;
import decoration.ColorSpacingDecoration;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import manager.FilterManager;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

/**
 * 拼图滤镜面板：
 * 包含滤镜分类列表、具体滤镜效果列表和滤镜强度调节条。
 */
public class CollageFilterPanel3 extends ViewPagerPage implements View.OnClickListener {
    private CollageActivity collageActivity;         // 所属的 Activity
    private CollageView collageView;                 // 拼图画布视图
    private FilterManager filterManager;             // 滤镜管理器

    private RecyclerView filterList;                 // 滤镜分类列表
    private FilterAdapter filterAdapter;             // 滤镜分类适配器
    private RecyclerView frameList;                  // 滤镜效果列表（具体效果）
    private FilterSetAdapter frameAdapter;           // 滤镜效果适配器
    private FrameLayout adjustContainer;             // 滤镜效果列表容器

    private LinearLayout controlLayout;              // 调节控制区（SeekBar + 文字）
    private FilterSeekBar seekBar;                    // 滤镜强度滑动条
    private TextView valueText;                       // 滤镜强度数值文字

    /**
     * Read by the effect adapter through getSelectedFilter; refresh substitutes the manager's
     * default filter when the photo or canvas has none, so after construction it holds an object.
     */
    private Filter currentFilter;                    // 当前选中的滤镜（具体效果）
    /**
     * Passed to filterManager.getFilters to fill the effect list, and returned to the effect
     * adapter through getFilterPosition.
     */
    private int selectedIndex;                       // 当前选中的滤镜大分类索引
    /**
     * Always sent to collageView.setFilter together with currentFilter; it is set to 0 for the
     * original filter and to the adapter's position in onFilterSetChanged.
     */
    private int filterSetPosition;                    // 当前选中的滤镜效果位置

    public CollageFilterPanel3(CollageActivity activity, CollageView collageView) {
        super(activity);                             // 初始化父类
        this.collageActivity = activity;             // 保存 Activity 引用
        this.collageView = collageView;              // 保存画布视图引用
        this.filterManager = new FilterManager(activity);         // 创建滤镜管理器
        // Must follow initViews, because refresh calls both adapters, the seek bar and the value
        // text that initViews creates.
        initViews();                                 // 初始化视图
        refresh();                                   // 加载初始滤镜状态
    }

    @Override
    public void onClick(View v) {
        handleBack();                                // 点击返回滤镜分类列表
    }

    private void initViews() {
        // 加载布局
        pageView = activity.getLayoutInflater().inflate(LayoutRes.collageFilterPanel, null);
        // Found on the activity, not on pageView, so this row must already be in the activity's
        // view tree; its children are taken by position, with the bar at 0 and the text at 1.
        controlLayout = activity.findViewById(ResourceIds2.filterSeekBarLayout);     // 获取控制布局
        valueText = (TextView) controlLayout.getChildAt(1);          // 获取数值 TextView

        // 初始化滤镜强度调节条
        seekBar = (FilterSeekBar) controlLayout.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖动时不处理
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress)); // 更新数值显示
                // Intensity is written to the filter on every step, but the canvas is told only in
                // onStopTrackingTouch, so a drag causes one apply when the finger lifts.
                currentFilter.setIntensity(progress);          // 设置滤镜强度
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 松手时应用滤镜到画布
                collageView.setFilter(currentFilter, filterSetPosition);
            }
        });

        // 初始化滤镜分类列表（大分类）
        filterList = pageView.findViewById(ResourceIds2.filterGroupList);
        // The same 2dp spacing is reused for the effect list decoration further down.
        final int space = DensityUtil.dp2px(activity, 2);         // 2dp 间距
        filterList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        filterList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(activity, filterManager, new FilterAdapter.FilterAdapterListener() {
            @Override
            public int getFilterSetPosition() {
                return filterSetPosition;               // 返回当前效果索引
            }

            @Override
            public void onGroupClicked(int index) {
                // The new group index is stored before the effect list is refilled from it. The
                // list is then scrolled back to 0 so a long group starts at its first item, and
                // the slot toggles from groups to effects.
                selectedIndex = index;                   // 更新选中的滤镜分类
                // 同步更新效果列表
                frameAdapter.setFilters(filterManager.getFilters(selectedIndex));
                frameList.scrollToPosition(0);           // 滚动效果列表到起始位置
                ViewAnimator2.toggle(filterList, adjustContainer); // 切换到效果列表
            }

            @Override
            public void onOriginalSelected() {
                // 选择默认滤镜
                filterSetPosition = 0;
                // The intensity bar stays hidden for this choice, because setPanelVisible hides it
                // whenever currentFilter equals the default filter.
                currentFilter = filterManager.getDefaultFilter();
                collageView.setFilter(currentFilter, filterSetPosition);
            }
        });
        filterList.setAdapter(filterAdapter);

        // 初始化滤镜效果列表容器
        adjustContainer = pageView.findViewById(ResourceIds2.filterListLayout);

        // 初始化滤镜效果列表（具体效果）
        frameList = pageView.findViewById(ResourceIds2.filterList);
        frameList.addItemDecoration(new ColorSpacingDecoration(space, true, false, space, space,
                DensityUtil.dp2px(activity, 56)));
        frameList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        frameAdapter = new FilterSetAdapter(activity, filterManager, new FilterSetAdapter.FilterSetListener() {
            @Override
            public int getFilterSetPosition() {
                return filterSetPosition;               // 返回当前效果索引
            }

            @Override
            public Filter getSelectedFilter() {
                return currentFilter;                   // 返回当前滤镜
            }

            @Override
            public int getFilterPosition() {
                return selectedIndex;                   // 返回当前分类索引
            }

            @Override
            public void onFilterSetChanged(int position) {
                filterSetPosition = position;           // 更新效果位置
                // The group list redraws its check mark by reading filterSetPosition back through
                // its own getFilterSetPosition callback.
                filterAdapter.refreshCheckState(); // 刷新滤镜分类列表的选中状态
            }

            @Override
            public void onShowIntensity() {
                setPanelVisible(true);                   // 显示调节控制区
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // 仅在面板可见时处理点击事件
                if (isPageSelected(0) && adjustContainer.isShown()) {
                    currentFilter = filter;
                    // Every new pick starts at 100, whatever value the filter held before. The bar
                    // and text are then set from the filter, so all three show the same number.
                    currentFilter.setIntensity(100);     // 重置强度为100
                    setPanelVisible(true);               // 显示调节控制区
                    // 同步 SeekBar 和文字显示
                    seekBar.setProgress(currentFilter.getIntensity());
                    valueText.setText(String.valueOf(currentFilter.getIntensity()));
                    collageView.setFilter(currentFilter, filterSetPosition); // 应用滤镜到画布
                }
            }
        });
        frameList.setAdapter(frameAdapter);

        // 返回按钮点击事件
        pageView.findViewById(ResourceIds2.filterBack).setOnClickListener(this);
    }

    /**
     * 设置调节控制区可见性
     * @param visible 是否可见
     */
    public void setPanelVisible(boolean visible) {
        // 控制区可见，但当前滤镜为默认滤镜时隐藏
        controlLayout.setVisibility(visible && !currentFilter.equals(filterManager.getDefaultFilter()) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 处理返回键
     * @return true 表示已处理，false 表示交由上层处理
     */
    @Override
    public boolean handleBack() {
        // Returns true after switching back from effects to groups, so the back press is consumed.
        // It returns false when the group list is already showing.
        if (adjustContainer.getVisibility() == View.VISIBLE) {
            // 效果列表正在显示，切换回分类列表
            ViewAnimator2.toggle(filterList, adjustContainer);
            // INVISIBLE rather than GONE keeps the row's layout space while hiding it.
            setPanelVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        // Settings of the selected photo take priority; with no photo selected, the canvas-wide
        // filter and position are used instead.
        CollagePhoto photo = collageView.getSelectedPhoto();
        if (photo == null) {
            // 未选中图片，使用全局滤镜设置
            currentFilter = collageView.getFilter() == null ? filterManager.getDefaultFilter() : collageView.getFilter();
            filterSetPosition = collageView.getFilterSetPosition();
        } else {
            // 选中图片，使用该图片的滤镜设置
            currentFilter = photo.getFilter() == null ? filterManager.getDefaultFilter() : photo.getFilter();
            filterSetPosition = photo.getFilterSetPosition();
        }
        // Both adapters redraw their check state from the fields that were just set above.
        filterAdapter.refreshCheckState();   // 刷新滤镜分类列表
        frameAdapter.refreshCheckState();   // 刷新滤镜效果列表
        seekBar.setProgress(currentFilter.getIntensity());
        valueText.setText(String.valueOf(currentFilter.getIntensity()));
        // The bar is always hidden after a refresh and only reappears through onShowIntensity or a
        // new effect selection.
        setPanelVisible(false);              // 隐藏调节控制区
    }
}
