/*
 * Lets the user pick a glitch effect from a list and, for AdjustableFilter effects, set its
 * strength with a bar in the activity's layout. The effects come from FilterFactory, and the first
 * entry is the fallback when neither the canvas nor the selected photo has one. While the panel is
 * shown, photo selection on the canvas is turned off. onShow loads the current effect into the
 * list and bar; onHide turns selection back on and hides the bar.
 */
package app.collage.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.FilterFactory;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter2;
import panel.BasePanel;
import util.DensityUtil;
import filter.Filter;
import decoration.SpaceItemDecoration;
import adjust.AdjustableFilter;
import listener.SeekBarListener;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.List;

/**
 * 拼图故障效果面板：
 * 包含故障效果列表和效果强度调节条。
 */
public class GlitchPanel extends BasePanel implements View.OnClickListener {
    private CollageActivity activity;  // 所属的 Activity
    private CollageView collageView;   // 拼图画布视图

    private RecyclerView glitchList;          // 故障效果列表
    private FilterAdapter2 glitchAdapter;     // 故障效果列表适配器

    private LinearLayout controlLayout;       // 调节控制区（SeekBar + 数值）
    private FilterSeekBar seekBar;            // 强度调节滑动条
    private TextView valueText;               // 强度数值显示

    /**
     * Entry 0 is the fallback in onShow, and onFilterSelected skips the AdjustableFilter cast only
     * for index 0.
     */
    private List glitchFilters;   // 故障滤镜列表（从 FilterFactory 加载）
    private Filter currentGlitch;  // 当前选中的故障效果

    public GlitchPanel(CollageActivity activity, CollageView collageView) {
        super(activity);               // 初始化父类
        this.activity = activity;          // 保存 Activity 引用
        this.collageView = collageView;  // 保存画布视图引用
        initViews();                    // 初始化视图和事件监听
    }

    @Override
    public void onClick(View v) {
        activity.hidePanel();  // 隐藏面板
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.glitchPanel;  // 布局
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 152); // 故障面板高度
    }

    /**
     * 初始化故障效果列表和强度调节控件。
     */
    public void initViews() {
        rootView.findViewById(ResourceIds2.btnGlitchClose).setOnClickListener(this); // 点击关闭面板

        glitchFilters = FilterFactory.getGlitchFilters(activity);  // 加载故障滤镜列表

        // Found on the activity rather than rootView, with children taken by position: the bar at
        // 0 and the text at 1.
        controlLayout = activity.findViewById(ResourceIds2.glitchSeekBarLayout);   // 获取调节控制区
        valueText = (TextView) controlLayout.getChildAt(1); // 获取数值 TextView

        // 初始化故障强度调节条
        seekBar = (FilterSeekBar) controlLayout.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Effects that are not adjustable ignore bar movement, and their text is left
                // unchanged.
                if (currentGlitch instanceof AdjustableFilter) {
                    AdjustableFilter adjustable = (AdjustableFilter) currentGlitch;
                    adjustable.setProgress(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The canvas is updated only on release, so a drag triggers one apply.
                collageView.setGlitchFilter(currentGlitch);   // 松手时应用到画布
            }
        });

        // 初始化故障效果列表
        final int space = DensityUtil.dp2px(activity, 2);
        glitchList = rootView.findViewById(ResourceIds2.glitchList);
        glitchList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        glitchList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        glitchAdapter = new FilterAdapter2(activity, glitchFilters, new FilterAdapter2.FilterAdapterListener() {
            @Override
            public void onFilterSelected(int index, Filter filter) {
                // Any pick other than index 0 resets the effect to its default progress,
                // discarding an earlier value. Unlike drags, the result is applied to the canvas
                // right away.
                currentGlitch = filter;  // 更新当前故障效果
                // 非第一项：重置并同步强度调节条
                if (index != 0) {
                    ((AdjustableFilter) currentGlitch).setProgress(((AdjustableFilter) currentGlitch).getDefaultProgress());
                    seekBar.setProgress(((AdjustableFilter) currentGlitch).getDefaultProgress());
                    valueText.setText(String.valueOf(((AdjustableFilter) currentGlitch).getDefaultProgress()));
                }
                collageView.setGlitchFilter(currentGlitch);  // 实时应用效果
                // Shows the bar only when the picked effect is adjustable; see setPanelVisible.
                setPanelVisible(true);               // 显示调节控制区
            }

            @Override
            public Filter getSelectedFilter() {
                return currentGlitch;  // 返回当前选中故障效果
            }
        });
        glitchList.setAdapter(glitchAdapter);
    }

    /**
     * 设置调节控制区可见性。
     * @param visible 是否可见
     */
    public void setPanelVisible(boolean visible) {
        // 只允许调整 AdjustableFilter 类型的滤镜
        controlLayout.setVisibility(visible && currentGlitch instanceof AdjustableFilter ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 将画布当前故障效果状态加载到面板（面板打开时调用）。
     */
    @Override
    public void onShow() {
        // 禁止选择图片
        collageView.setPhotoSelectable(false);
        // Schedules a redraw after photo selection has been switched off.
        collageView.invalidate();
        CollagePhoto photo = collageView.getSelectedPhoto();

        // Settings of the selected photo take priority; otherwise the canvas-wide effect is used.
        if (photo == null) {
            // 未选中图片，使用全局故障效果设置
            currentGlitch = collageView.getGlitchFilter() != null ? collageView.getGlitchFilter() : (Filter) glitchFilters.get(0);
        } else {
            // 选中图片，使用该图片的故障效果设置
            currentGlitch = photo.getGlitchFilter() != null ? photo.getGlitchFilter() : (Filter) glitchFilters.get(0);
        }

        // The adapter reads the new currentGlitch back through getSelectedFilter to mark the
        // selected row.
        glitchAdapter.refreshSelection();  // 刷新适配器以更新选中状态

        // 同步调节控件显示
        if (currentGlitch instanceof AdjustableFilter) {
            AdjustableFilter adjustable = (AdjustableFilter) currentGlitch;
            valueText.setText(String.valueOf(adjustable.getProgress()));
            seekBar.setProgress(adjustable.getProgress());
        }

        setPanelVisible(true);  // 显示调节控制区
    }

    /**
     * 面板关闭时调用。
     */
    @Override
    public void onHide() {
        // Reverses the two steps from onShow; the bar is hidden as well.
        collageView.setPhotoSelectable(true);  // 启用图片选择
        collageView.invalidate();  // 重绘
        setPanelVisible(false);  // 隐藏调节控制区
    }
}
