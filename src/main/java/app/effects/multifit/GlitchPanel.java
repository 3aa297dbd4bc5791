package app.effects.multifit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import panel.BasePanel;

import app.file.FilterFactory;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter2;
import util.DensityUtil;
import filter.Filter;
import decoration.SpaceItemDecoration;
import adjust.AdjustableFilter;
import listener.SeekBarListener;

import java.util.List;

/**
 * Panel for picking a glitch filter and tuning its strength. The seek bar row lives in the
 * activity's layout, not in this panel's root view, so this panel only shows or hides it.
 */
public class GlitchPanel extends BasePanel implements View.OnClickListener {
    private Filter currentFilter;
    private List<Filter> filters;
    private FilterAdapter2 filterAdapter;
    private LinearLayout seekBarLayout;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;
    private RecyclerView recyclerView;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;

    /**
     * Constructs a GlitchPanel associated with the given activity and configuration.
     *
     * @param activity  the hosting MultiFitActivity used for context, view lookups, and callbacks
     * @param configure the MultiFitConfigure instance used to apply glitch filter settings
     */
    public GlitchPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        initViews();
    }

    /**
     * Initializes and configures the panel's UI components and their listeners.
     *
     * <p>Sets up the click handler, loads the glitch filter list, configures the
     * FilterSeekBar listener which applies adjustments and updates the UI and the
     * MultiFitConfigure, and prepares the RecyclerView with a spacing decoration and an
     * adapter that updates the current glitch filter and UI on selection.</p>
     */
    public void initViews() {
        this.rootView.findViewById(ResourceIds2.btn_close).setOnClickListener(this);
        this.filters = FilterFactory.getGlitchFilters(this.activity);
        this.seekBarLayout = (LinearLayout) this.activity.findViewById(ResourceIds2.seek_bar_layout);
        // Assumes the seek bar layout holds the bar at child 0 and the value label at child 1;
        // reordering that layout breaks these casts.
        this.valueText = (TextView) this.seekBarLayout.getChildAt(1);
        this.filterSeekBar = (FilterSeekBar) this.seekBarLayout.getChildAt(0);
        this.filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only adjustable filters have a progress, so other filters ignore the bar and
                // leave the label untouched.
                if (GlitchPanel.this.currentFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) GlitchPanel.this.currentFilter).setProgress(progress);
                    GlitchPanel.this.valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter is pushed to the configuration once per drag, when the finger lifts,
                // not on every progress step.
                GlitchPanel.this.configure.setGlitchFilter(GlitchPanel.this.currentFilter);
                GlitchPanel.this.activity.onGlitchChanged();
            }
        });
        // The same 2 dp gap is used for the item spacing and both edge values.
        int a2 = DensityUtil.dpToPx(this.activity, 2.0f);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(ResourceIds2.filter_recycler);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(a2, true, false, a2, a2));
        // Orientation 0 is horizontal, so the filters scroll sideways.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.filterAdapter = new FilterAdapter2(this.activity, this.filters, new FilterAdapter2.FilterAdapterListener() {

            @Override
            public Filter getSelectedFilter() {
                return GlitchPanel.this.currentFilter;
            }

            @Override
            public void onFilterSelected(int pos, Filter filter) {
                GlitchPanel.this.currentFilter = filter;
                // Position 0 is treated as the filter with no strength; every other position is
                // cast to AdjustableFilter and would throw if the list held anything else there.
                if (pos != 0) {
                    ((AdjustableFilter) GlitchPanel.this.currentFilter).setProgress(((AdjustableFilter) GlitchPanel.this.currentFilter).getDefaultProgress());
                    GlitchPanel.this.filterSeekBar.setProgress(((AdjustableFilter) GlitchPanel.this.currentFilter).getDefaultProgress());
                    GlitchPanel.this.valueText.setText(String.valueOf(((AdjustableFilter) GlitchPanel.this.currentFilter).getDefaultProgress()));
                }
                GlitchPanel.this.configure.setGlitchFilter(GlitchPanel.this.currentFilter);
                GlitchPanel.this.activity.onGlitchChanged();
                // Visibility is still decided by setSeekBarVisible, so position 0 hides the bar.
                GlitchPanel.this.setSeekBarVisible(true);
            }
        });
        this.recyclerView.setAdapter(this.filterAdapter);
    }

    /**
     * Shows or hides the seek bar container based on the visibility argument and current glitch filter.
     *
     * <p>If {@code visible} is true and the current filter is an {@link AdjustableFilter}, the seek bar container is shown; otherwise it is hidden.
     *
     * @param visible `true` to show the seek bar for adjustable filters, `false` to hide it
     */
    public void setSeekBarVisible(boolean visible) {
        View view;
        int visibility;
        if (!visible || !(this.currentFilter instanceof AdjustableFilter)) {
            view = this.seekBarLayout;
            // 4 is View.INVISIBLE and 0 is View.VISIBLE; INVISIBLE keeps the row's space, so the
            // panel layout does not shift.
            visibility = 4;
        } else {
            view = this.seekBarLayout;
            visibility = 0;
        }
        view.setVisibility(visibility);
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dpToPx(this.activity, 152.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.multifit_panel_glitch;
    }

    @Override
    public void onHide() {
        // The activity is told first; the seek bar is then hidden because it lives outside this
        // panel's root view and would otherwise stay on screen.
        this.activity.onPanelClosed();
        setSeekBarVisible(false);
    }

    @Override
    public void onClick(View v) {
        this.activity.closePanel();
    }

    /**
     * Refreshes the panel UI to reflect the current glitch filter, seek bar, and adapter state.
     *
     * <p>If no glitch filter is set, selects the first filter from the available list,
     * updates the adapter, and for an {@code AdjustableFilter} synchronizes the seek bar progress and value display;
     * also makes the seek bar visible.</p>
     */
    @Override
    public void refresh() {
        // With no glitch filter configured yet, the first list entry is shown as selected. This
        // assumes the list is never empty, or get(0) throws.
        this.currentFilter = this.configure.getGlitchFilter() == null ? this.filters.get(0) : this.configure.getGlitchFilter();
        // The adapter reads the selection through getSelectedFilter, so currentFilter must be set
        // before this call.
        this.filterAdapter.refreshSelection();
        Filter filter = this.currentFilter;
        if (filter instanceof AdjustableFilter) {
            this.valueText.setText(String.valueOf(((AdjustableFilter) filter).getProgress()));
            this.filterSeekBar.setProgress(((AdjustableFilter) this.currentFilter).getProgress());
        }
        setSeekBarVisible(true);
    }
}
