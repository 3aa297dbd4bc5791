/*
 * Builds the filter page of the freestyle editor: a horizontal icon list of filters above a shared
 * adjustment row whose seek bar edits the selected filter's value. The filter set comes from the
 * selected canvas item, else from the view's own list, else is created fresh; it is held as
 * currentFilter. Dragging updates the filter value, its icon and its label live. The view
 * re-applies currentFilter only when a drag ends or the reset button restores a default.
 * selectedIndex is the single index that links the adapter, the seek bar and the filter list.
 */
package freestyle.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.pages.ViewPagerPage;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import app.file.FilterFactory;

import app.shop.IconTextAdapter;

import filter.Filter;
import filter.FilterList;

import filtertool.FilterValues;

import effects.PaintFilter;
import effects.ShadowFilter;

import item.ImageAction;

import listener.SeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜面板实现类
 */
public class FilterPanel extends ViewPagerPage implements SeekBarListener {
    private IconTextAdapter filterAdapter;
    private FilterSeekBar seekBar;
    private int selectedIndex;
    private List filters;
    private RecyclerView filterList;
    private CenterLayoutManager layoutManager;
    private LinearLayout filterRow;
    private TextView valueText;
    private FreeStyleView freeStyleView;
    private FilterList currentFilter;
    private FreestyleActivity freestyleActivity;

    public FilterPanel(FreestyleActivity activity, FreeStyleView view) {
        super(activity);
        this.freestyleActivity = activity;
        this.freeStyleView = view;
        initViews();
        refresh();
    }

    // 绑定图标处理
    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.freestyle_filter_panel, null);
        // The adjustment row is looked up in the activity, not the inflated page, and its children
        // are used by position: 0 reset, 1 seek bar, 2 value label.
        filterRow = activity.findViewById(ViewIds.seek_bar_layout);
        filterRow.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Filter filter = (Filter) filters.get(selectedIndex);
                // Reset writes the default back only when the value differs, then re-applies the
                // whole list to the view.
                if (seekBar.getProgress() != FilterValues.getDefaultValue(filter)) {
                    seekBar.setProgress(FilterValues.getDefaultValue(filter));
                    freeStyleView.applyFilter( currentFilter);
                }
            }
        });
        valueText = (TextView) filterRow.getChildAt(2);
        seekBar = (FilterSeekBar) filterRow.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);
        // 指定图标绑定视图
        filterList = pageView.findViewById(ViewIds.filter_recycler_view);
        filterList.setHasFixedSize(true);
        // 设置布局样式
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);

        // 初始化滤镜列表适配器
        filterAdapter = new IconTextAdapter(activity,
                new IconTextAdapter.IconSelectionListener() {
            @Override
            public void onItemSelected(int position, Filter filter) {
                // Moves the seek bar to the chosen filter's stored value and centering. Paint
                // filters get the temperature track colours and shadow filters the tint colours,
                // both in track mode 1; every other filter uses mode 0.
                selectedIndex = position;
                int value = FilterValues.getValue(filter);
                boolean centered = FilterValues.isCentered(filter);
                seekBar.setCentered(centered);
                seekBar.setProgress(value);
                if (filter instanceof PaintFilter) {
                    seekBar.setTrackColors(seekBar.getTemperatureColors());
                    seekBar.setTrackMode(1);
                } else if (filter instanceof ShadowFilter) {
                    seekBar.setTrackColors(seekBar.getTintColors());
                    seekBar.setTrackMode(1);
                } else {
                    seekBar.setTrackMode(0);
                }
                // The scroll is posted, so it runs after the current selection handling has
                // returned.
                filterList.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(filterList, new RecyclerView.State(), selectedIndex);
                    }
                });
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writes the value into the filter, refreshes its icon and sets the label under one lock;
        // the image itself is not re-rendered here.
        synchronized (this) {
            Filter filter = (Filter) filters.get(selectedIndex);
            FilterValues.setValue(filter, progress);
            filterAdapter.notifyItemChanged(selectedIndex);
            boolean centered = FilterValues.isCentered(filter);
            valueText.setText(FilterValues.formatValue(progress, centered));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Re-renders only when the finger lifts, so a whole drag costs one filter pass on the
        // view.
        freeStyleView.applyFilter( currentFilter);
    }


    @Override
    public void refresh() {
        // With no selected item, the view's own filter list is reused if it exists; with a
        // selected item, that item's filters are used. In either case a missing list is replaced
        // by a fresh set from FilterFactory, and this method does not store the new FilterList
        // back into the view or the item.
        ImageAction project = freeStyleView.getSelectedItem();

        if (project==null) {

            if (freeStyleView.getFilterList()!=null) {
                currentFilter =freeStyleView.getFilterList();
                filters=currentFilter.getFilters();
            } else {
                filters = FilterFactory.createFilters(activity);
                currentFilter=new FilterList((ArrayList) filters);

            }
        } else {
            if (project.getFilters()!=null) {
                currentFilter = (FilterList) project.getFilters();
                filters = currentFilter.getFilters();
            } else {
                // 根据配置 会获取对应滤镜
                filters = FilterFactory.createFilters(activity);
                // 获取滤镜列表信息
                currentFilter = new FilterList((ArrayList) filters);
            }
        }
        // 设置资源,刷新页面
        filterAdapter.setItems(filters);
        // selectedIndex keeps its value from the previous list, starting at 0, and the label and
        // seek bar are synced to that filter's value.
        Filter filter = (Filter) filters.get(selectedIndex);
        int value = FilterValues.getValue(filter);
        boolean centered = FilterValues.isCentered(filter);
        valueText.setText(FilterValues.formatValue(value, centered));
        seekBar.setCentered(centered);
        seekBar.setProgress(value);
    }

    /**
     * 设置滤镜调节栏是否可见
     *
     * @param visible true 显示 false 隐藏
     */
    public void setVisible(boolean visible) {
        // 设置seekbar界面可见性
        filterRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
