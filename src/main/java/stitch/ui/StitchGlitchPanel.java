/*
 * Bottom panel offering glitch effects for the stitch editor, taken from a list built by
 * FilterFactory and shown in a horizontal FilterAdapter2 row. Selecting an effect resets it to its
 * default intensity when it is not the first entry, applies it through stitchView.setGlitchFilter
 * and shows the intensity seek bar, which sits in the activity's layout. Dragging the bar changes
 * the intensity of currentFilter as it moves and applies the effect again when the drag ends.
 * onShow reloads the effect from the selected photo, or from the StitchView when none is selected,
 * falling back to the first list entry.
 */
package stitch.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpaceItemDecoration;
import app.file.FilterFactory;
import filter.Filter;
import adjust.AdjustableFilter;
import listener.SeekBarListener;
import panel.BasePanel;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter2;
import util.DensityUtil;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.stitch.StitchView;

import java.util.List;

public class StitchGlitchPanel extends BasePanel implements View.OnClickListener {
    private StitchActivity activity;
    /**
     * Untyped list of Filter objects; entry 0 is the fallback in onShow and the only position
     * whose selection skips the AdjustableFilter casts.
     */
    private List glitchFilters;
    private RecyclerView filterRecycler;
    private FilterAdapter2 filterAdapter;
    private StitchView stitchView;

    private LinearLayout seekBarContainer;
    private TextView valueText;
    private FilterSeekBar seekBar;
    private Filter currentFilter;

    @Override
    public int getPanelHeight() {
        // A fixed 152 dp, converted to pixels for the current screen density.
        return DensityUtil.dp2px(activity, 152);
    }


    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_glitch;
    }

    public void initViews() {
        rootView.findViewById(ResourceIds2.glitch_close).setOnClickListener(this);
        glitchFilters = FilterFactory.createGlitchFilters(activity);

        // Looked up on the activity, so this row must be in the activity's layout, with the seek
        // bar as child 0 and the value label as child 1.
        seekBarContainer = (LinearLayout) activity.findViewById(ResourceIds2.glitch_seek_bar_layout);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        seekBar = (FilterSeekBar) seekBarContainer.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stitchView.setGlitchFilter(currentFilter);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Effects that are not adjustable ignore the bar and leave the label unchanged.
                if (currentFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) currentFilter).setIntensity(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }
        });

        filterRecycler = (RecyclerView) rootView.findViewById(ResourceIds2.glitch_recycler);
        int dp2px = DensityUtil.dp2px(activity, 2);
        filterRecycler.addItemDecoration(new SpaceItemDecoration(dp2px, true, false, dp2px, dp2px));
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter2(activity, glitchFilters, new FilterAdapter2.FilterAdapterListener() {
            @Override
            public void onFilterSelected(int position, Filter filter) {
                currentFilter = filter;
                // Every position other than 0 must hold an AdjustableFilter, or the casts below
                // throw ClassCastException; the effect restarts from getDefaultIntensity, and the
                // filter, the bar and the label all get that same value.
                if (position != 0) {
                    ((AdjustableFilter) currentFilter).setIntensity(((AdjustableFilter) currentFilter).getDefaultIntensity());
                    seekBar.setProgress(((AdjustableFilter) currentFilter).getDefaultIntensity());
                    valueText.setText(String.valueOf(((AdjustableFilter) currentFilter).getDefaultIntensity()));
                }
                stitchView.setGlitchFilter(currentFilter);
                setPanelVisible(true);
            }

            @Override
            public Filter getSelectedFilter() {
                return currentFilter;
            }
        });
        filterRecycler.setAdapter(filterAdapter);
    }


    public StitchGlitchPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        // initViews reads rootView and the two fields set above, so it has to run after
        // super(activity) and those assignments.
        initViews();
    }


    public void setPanelVisible(boolean visible) {
        // Shown only when asked for and the current effect is an AdjustableFilter; any other
        // effect leaves the row INVISIBLE even when visible is true.
        seekBarContainer.setVisibility(visible && currentFilter instanceof AdjustableFilter ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onShow() {
        StitchPhoto currentPhoto = stitchView.getCurrentPhoto();
        if (currentPhoto == null) {
            // With no selected photo, the effect on the whole StitchView is used, or the first
            // list entry when there is none.
            currentFilter = stitchView.getGlitchFilter() != null ? stitchView.getGlitchFilter() : (Filter) glitchFilters.get(0);
        } else {
            currentFilter = currentPhoto.getGlitchFilter() != null ? currentPhoto.getGlitchFilter() : (Filter) glitchFilters.get(0);
        }
        filterAdapter.refreshSelection();
        // Only adjustable effects have an intensity to copy into the label and the bar; for other
        // effects both keep their previous values.
        if (currentFilter instanceof AdjustableFilter) {
            valueText.setText(String.valueOf(((AdjustableFilter) currentFilter).getIntensity()));
            seekBar.setProgress(((AdjustableFilter) currentFilter).getIntensity());
        }
        setPanelVisible(true);
    }


    @Override
    public void onHide() {
        setPanelVisible(false);
    }

    @Override
    public void onClick(View v) {
        // The close button closes the whole menu through the activity.
        activity.closeMenu();
    }

}
