/*
 * Lets the user pick an image effect from a horizontal list and, for adjustable effects, set its
 * strength with a seek bar that belongs to the activity's layout rather than to the panel's own
 * view. selectedItem is the shared state. onShow seeds it from the selected item's config or the
 * view-wide filter, the adapter's listener hands it back through getSelectedFilter, and both list
 * taps and seek-bar releases pass it to FreeStyleView.setFilter. Moving the seek bar only updates
 * the filter object and its label; the view gets the filter again when the drag ends.
 */
package freestyle.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.List;

import app.file.FilterFactory;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter2;

import item.ViewConfig;

import filter.Filter;

import decoration.SpaceItemDecoration;

import adjust.AdjustableFilter;

import listener.SeekBarListener;

import util.DensityUtil;

import panel.BasePanel;

public class EffectPanel extends BasePanel implements View.OnClickListener {

    private LinearLayout layoutSeekBar;
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private FilterAdapter2 adapter;
    private List filters;
    private RecyclerView recycleView;
    private FilterSeekBar seekBar;
    private TextView tv;
    /**
     * Filter currently treated as chosen. While it is null, setSeekBarVisible hides the seek-bar
     * row.
     */
    private Filter selectedItem;

    public EffectPanel(FreestyleActivity baseActivity, FreeStyleView freeStyleView) {
        super(baseActivity);
        activity = baseActivity;
        this.freeStyleView = freeStyleView;
        initView();
    }

    public void initView() {
        rootView.findViewById(ResourceIds2.btn_done).setOnClickListener(this);
        filters = FilterFactory.getFilters(activity);
        // Looked up on the activity, not on rootView, so this row sits outside the panel and is
        // shared with the activity layout.
        layoutSeekBar = activity.findViewById(ResourceIds2.layout_seek_bar);
        // Children are fetched by index, so the layout must keep the label at 1 and the seek bar
        // at 0, or these casts fail.
        tv = (TextView) layoutSeekBar.getChildAt(1);
        seekBar = (FilterSeekBar) layoutSeekBar.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The view is told about the filter only once the drag ends, so intermediate
                // progress values are not pushed to FreeStyleView on every tick.
                freeStyleView.setFilter(selectedItem);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Non-adjustable filters ignore progress, and the label is left as it was for
                // them.
                if (selectedItem instanceof AdjustableFilter) {
                    ((AdjustableFilter) selectedItem).setProgress(progress);
                    tv.setText(String.valueOf(progress));
                }
            }
        });
        // A 2dp gap for list items, converted to pixels for the screen density.
        int space = DensityUtil.dp2px(activity, 2.0f);
        recycleView = (RecyclerView) rootView.findViewById(ResourceIds2.recycler_filter);
        this.recycleView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        this.recycleView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        adapter = new FilterAdapter2(activity, filters, new FilterAdapter2.FilterAdapterListener() {
            @Override
            public void onFilterSelected(int position, Filter filter) {
                selectedItem = filter;
                // Position 0 is handled as the entry with no strength. Any other entry is cast to
                // AdjustableFilter and reset to its default progress, and the seek bar and label
                // are synced to that value.
                if (position != 0) {
                    ((AdjustableFilter) selectedItem).setProgress(((AdjustableFilter) selectedItem).getDefaultProgress());
                    seekBar.setProgress(((AdjustableFilter) selectedItem).getDefaultProgress());
                    tv.setText(String.valueOf(((AdjustableFilter) selectedItem).getDefaultProgress()));
                }
                // Applied at once on a tap, unlike seek-bar moves, which wait for the touch to be
                // released.
                freeStyleView.setFilter(selectedItem);
                setSeekBarVisible(true);
            }

            @Override
            public Filter getSelectedFilter() {
                return selectedItem;
            }
        });
        recycleView.setAdapter(adapter);
    }

    public void setSeekBarVisible(boolean visible) {
        // The row shows only when visible is true and the selection is adjustable. For example, a
        // tap on a non-adjustable filter passes true, yet the row stays GONE.
        layoutSeekBar.setVisibility((!visible || !(selectedItem instanceof AdjustableFilter)) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 152.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_effect_panel;
    }

    @Override
    public void onHide() {
        // Hides the shared row so it does not stay over the activity after the panel closes.
        setSeekBarVisible(false);
    }

    @Override
    public void onClick(View v) {
        activity.closePanel();
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }

    @Override
    public void onShow() {
        // Priority: the selected item's own filter first. With no item selected, the view-wide
        // filter is used. Otherwise the first list entry is used.
        ViewConfig config = freeStyleView.getSelectedConfig();
        if (config == null) {
            if (freeStyleView.getFilter() != null) {
                selectedItem = freeStyleView.getFilter();
            } else {
                selectedItem = (Filter) filters.get(0);
            }
        } else if (config.getFilter() != null) {
            selectedItem = config.getFilter();
        } else {
            selectedItem = (Filter) filters.get(0);
        }
        // Runs after selectedItem is settled, since the adapter's listener returns selectedItem
        // from getSelectedFilter.
        adapter.refreshSelection();
        if (selectedItem instanceof AdjustableFilter) {
            // Restores the filter's stored progress rather than its default, so reopening the
            // panel shows the last value set.
            tv.setText(String.valueOf(((AdjustableFilter) selectedItem).getProgress()));
            seekBar.setProgress(((AdjustableFilter) selectedItem).getProgress());
        }
        setSeekBarVisible(true);
    }
}
