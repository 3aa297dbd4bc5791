/*
 * Drives the glitch filter strip of the template editor: a horizontal list of filters built by
 * FilterFactory, and an intensity seek bar row taken from the activity's layout. Picking a filter
 * applies it to the template view at once. Dragging the bar changes the filter's progress live and
 * re-applies the filter when the drag ends. On show, the panel picks up the filter already on the
 * selected photo, or on the whole template when no photo is selected, and otherwise uses the first
 * list entry. The seek bar row is shown only while the current filter is an AdjustableFilter.
 */
package app.photoeditor.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.LayoutRes;
import app.shop.FilterAdapter2;
import app.file.FilterFactory;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import panel.BasePanel;

import util.DensityUtil;

import filter.Filter;

import decoration.SpaceItemDecoration;

import adjust.AdjustableFilter;

import listener.SeekBarListener;

import java.util.List;

public class TemplateFilterPanel2 extends BasePanel implements View.OnClickListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;
    private TextView valueText;
    private LinearLayout container;
    private FilterSeekBar filterSeekBar;
    private Filter currentFilter;
    /**
     * Filters from FilterFactory in display order. The first entry is the fallback in onShow and
     * the one position that onFilterSelected leaves without a progress reset.
     */
    private List filters;
    private RecyclerView recyclerView;
    private FilterAdapter2 filterAdapter;

    public TemplateFilterPanel2(TemplateActivity templateActivity1, TemplateViewGroup siteViewGroup) {
        super(templateActivity1);
        activity = templateActivity1;
        templateView = siteViewGroup;
        initViews();
    }

    public void setContainerVisible(boolean visible) {
        // Both conditions must hold, so a non-adjustable filter keeps the row hidden even when
        // visible is true. INVISIBLE rather than GONE keeps the row's space in the layout.
        container.setVisibility(visible && currentFilter instanceof AdjustableFilter ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dip2px(activity, 152.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_template_glitch;
    }

    @Override
    public void onHide() {
        templateView.setPanelHidden(true);
        setContainerVisible(false);
    }

    @Override
    public void onClick(View view) {
        activity.closeMenu();
    }

    @Override
    public void onShow() {
        Filter filter;

        templateView.setPanelHidden(false);
        TemplatePhoto photo = templateView.getSelectedPhoto();

        // Fallback order is the selected photo's glitch filter, then the template-wide one when
        // nothing is selected, then filters.get(0), which needs a non-empty list.
        if (photo == null) {
            if (templateView.getGlitchFilter() != null) {
                filter = templateView.getGlitchFilter();
            } else {
                filter = (Filter) filters.get(0);
            }
        } else if (photo.getGlitchFilter() != null) {
            filter = photo.getGlitchFilter();
        } else {
            filter = (Filter) filters.get(0);
        }
        // currentFilter is set before refreshSelection, so the adapter's getSelectedFilter
        // callback reports the new choice.
        currentFilter = filter;
        filterAdapter.refreshSelection();
        Filter current = currentFilter;
        // The bar and label are synced only for adjustable filters. For other filters they keep
        // their old values, but setContainerVisible keeps the row hidden.
        if (current instanceof AdjustableFilter) {
            valueText.setText(String.valueOf(((AdjustableFilter) current).getProgress()));
            filterSeekBar.setProgress(((AdjustableFilter) currentFilter).getProgress());
        }
        setContainerVisible(true);
    }

    public void initViews() {

        rootView.findViewById(ResourceIds2.glitch_close).setOnClickListener(this);
        filters = FilterFactory.getFilters(activity);
        // the seek bar layout lives in the activity, not in this panel
        container = (LinearLayout) activity.findViewById(ResourceIds2.glitch_seek_layout);
        // Relies on the row's child order: index 0 is the FilterSeekBar and index 1 is the value
        // label.
        valueText = (TextView) container.getChildAt(1);

        filterSeekBar = (FilterSeekBar) container.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The template view gets the filter only when the drag ends, so values during the
                // drag update just the filter object and the label.
                templateView.setGlitchFilter(currentFilter);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on any progress change, whether or not it comes from the user, writing the
                // value into the filter and mirroring it in the label.
                if (currentFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) currentFilter).setProgress(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }
        });
        int dip2px = DensityUtil.dip2px(activity, 2.0f);
        this.recyclerView = (RecyclerView) rootView.findViewById(ResourceIds2.glitch_recycler);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(dip2px, true, false, dip2px, dip2px));
        // Horizontal, non-reversed list, with 2 dp spacing from the item decoration above.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        filterAdapter = new FilterAdapter2(activity, filters, new FilterAdapter2.FilterAdapterListener() {
            @Override
            public void onFilterSelected(int position, Filter filter) {
                currentFilter = filter;
                // every filter but the first one is adjustable
                if (position != 0) {
                    ((AdjustableFilter) currentFilter).setProgress((((AdjustableFilter) currentFilter).getDefaultProgress()));
                    filterSeekBar.setProgress(((AdjustableFilter) currentFilter).getDefaultProgress());
                    valueText.setText(String.valueOf(((AdjustableFilter) currentFilter).getDefaultProgress()));
                }
                templateView.setGlitchFilter(currentFilter);
                setContainerVisible(true);
            }

            @Override
            public Filter getSelectedFilter() {
                return currentFilter;
            }
        });
        this.recyclerView.setAdapter(filterAdapter);

    }
}
