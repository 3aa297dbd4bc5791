/*
 * Builds the stitch editor's filter page: a horizontal row of filter groups, a second horizontal
 * list of the filters in the chosen group, and an intensity seek bar that lives in the activity's
 * layout rather than in this page. Tapping a group loads that group's filters into the second list
 * and calls ViewAnimator2.toggle on the two lists. Picking a filter sets its progress to 100 and
 * sends it to the StitchView together with filterPosition. refresh reads the current filter and
 * position from the selected photo, or from the StitchView when no photo is selected. It must run
 * after initViews because it uses the adapters and the seek bar, and it leaves currentFilter
 * non-null for every callback that reads it.
 */
package stitch.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.ColorSpacingDecoration;
import decoration.SpaceItemDecoration;
import app.file.ViewAnimator2;
import filter.Filter;
import listener.SeekBarListener;
import manager.FilterManager;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter;
import app.shop.FilterSetAdapter;
import util.DensityUtil;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.stitch.StitchView;

public class StitchFilterPanel extends ViewPagerPage implements View.OnClickListener {
    /**
     * Created per panel and passed to both adapters, so groups, group filters and the default
     * filter all come from one source.
     */
    private FilterManager filterManager;
    private StitchActivity stitchActivity;

    private RecyclerView filterRecycler;
    private LinearLayout seekBarContainer;
    private TextView valueText;
    private FilterSeekBar seekBar;
    /**
     * The filter being edited and shared by all the callbacks; refresh never leaves it null,
     * because a missing filter falls back to the manager's default, and setPanelVisible depends on
     * that.
     */
    private Filter currentFilter;
    /**
     * Index of the group last opened through onGroupClicked; it chooses which group's filters fill
     * the second list.
     */
    private int filterSetPosition;
    /**
     * Position sent to stitchView.setFilter along with the filter: 0 for the original, the value
     * from onFilterSetChanged, or the value read back in refresh.
     */
    private int filterPosition;
    private StitchView stitchView;
    private FilterAdapter filterAdapter;
    private FrameLayout filterSetContainer;
    private RecyclerView filterSetRecycler;
    private FilterSetAdapter filterSetAdapter;

    public StitchFilterPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.stitchActivity = activity;
        this.stitchView = stitchView;
        filterManager = new FilterManager(activity);
        initViews();
        // refresh runs last because it reads the adapters and the seek bar that initViews creates.
        refresh();
    }

    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.layout_filter, null);
        // Looked up on the activity, not on pageView, so this row must be in the activity's
        // layout, with the FilterSeekBar as child 0 and the value label as child 1.
        seekBarContainer = (LinearLayout) activity.findViewById(ResourceIds2.filter_seek_bar_layout);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        seekBar = (FilterSeekBar) seekBarContainer.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress changes only update the filter object; the image is filtered again
                // once, when the drag ends.
                stitchView.setFilter(currentFilter, filterPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // Writes straight to currentFilter, which the constructor's refresh has already
                // set.
                currentFilter.setProgress(progress);
            }
        });
        filterRecycler = (RecyclerView) pageView.findViewById(ResourceIds2.filter_group_recycler);
        int spacing = DensityUtil.dp2px(activity, 2);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(spacing, true, false, spacing, spacing);
        filterRecycler.addItemDecoration(spaceItemDecoration);
        // 0 is RecyclerView.HORIZONTAL, so the groups scroll sideways.
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        filterAdapter = new FilterAdapter(activity, filterManager, new FilterAdapter.FilterAdapterListener() {
            @Override
            public void onOriginalSelected() {
                // The original entry always pairs position 0 with the default filter, and the
                // default filter also keeps the seek bar hidden in setPanelVisible.
                filterPosition = 0;
                currentFilter = filterManager.getDefaultFilter();
                stitchView.setFilter(currentFilter, filterPosition);
            }

            @Override
            public void onGroupClicked(int position) {
                filterSetPosition = position;
                filterSetAdapter.setFilters(filterManager.getGroupFilters(filterSetPosition));
                // Starts the new group's list at its first item instead of at the scroll left over
                // from the previous group.
                filterSetRecycler.scrollToPosition(0);
                ViewAnimator2.toggle(filterRecycler, filterSetContainer);
            }

            @Override
            public int getFilterSetPosition() {
                // Returns filterPosition, which is also the value the filter list adapter reads as
                // its filter set position, so both adapters mark the same selection.
                return filterPosition;
            }
        });
        filterRecycler.setAdapter(filterAdapter);
        filterSetContainer = (FrameLayout) pageView.findViewById(ResourceIds2.filter_list_layout);
        filterSetRecycler = (RecyclerView) pageView.findViewById(ResourceIds2.filter_list_recycler);
        filterSetRecycler.addItemDecoration(
                new ColorSpacingDecoration(spacing, true, false, spacing, spacing, DensityUtil.dp2px(activity, 56)));
        filterSetRecycler.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        filterSetAdapter = new FilterSetAdapter(activity, filterManager, new FilterSetAdapter.FilterSetListener() {
            @Override
            public void onFilterSetChanged(int position) {
                filterPosition = position;
                // The group row redraws its checked state from the filterPosition just stored.
                filterAdapter.refreshCheckState();
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // Ignored unless page 0 is selected and the filter list is on screen, so a
                // selection callback arriving while the list is hidden does not change the image.
                if (isPageSelected(0)) {
                    if (filterSetContainer.isShown()) {
                        currentFilter = filter;
                        // Each pick starts at full strength, 100, even if the same filter object
                        // was weakened before.
                        currentFilter.setProgress(100);
                        setPanelVisible(true);
                        seekBar.setProgress(currentFilter.getProgress());
                        valueText.setText(String.valueOf(currentFilter.getProgress()));
                        stitchView.setFilter(currentFilter, filterPosition);
                    }
                }
            }

            @Override
            public void onShowIntensity() {
                setPanelVisible(true);
            }

            @Override
            public Filter getSelectedFilter() {
                return currentFilter;
            }

            @Override
            public int getFilterSetPosition() {
                return filterPosition;
            }

            @Override
            public int getFilterPosition() {
                // Returns filterSetPosition, the opened group index, under this name.
                return filterSetPosition;
            }


        });
        filterSetRecycler.setAdapter(filterSetAdapter);
        pageView.findViewById(ResourceIds2.filter_list_close).setOnClickListener(this);

    }

    public void setPanelVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the row's space. For example, passing true while the
        // default filter is current still hides the row, because there is no intensity to adjust.
        seekBarContainer.setVisibility(visible && !currentFilter.equals(filterManager.getDefaultFilter()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean handleBack() {
        // 0 equals View.VISIBLE. While the filter list is showing, back toggles it away, hides the
        // seek bar and returns true to consume the event; otherwise it returns false so the caller
        // handles back.
        if (filterSetContainer.getVisibility() == 0) {
            ViewAnimator2.toggle(filterRecycler, filterSetContainer);
            setPanelVisible(false);
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // The close button on the filter list behaves like the back key.
        handleBack();
    }


    @Override
    public void refresh() {
        StitchPhoto currentPhoto = stitchView.getCurrentPhoto();
        // With no selected photo, the panel shows the filter applied to the whole StitchView;
        // otherwise it shows the selected photo's own filter and position.
        if (currentPhoto == null) {
            currentFilter = stitchView.getFilter() == null ? filterManager.getDefaultFilter() : stitchView.getFilter();
            filterPosition = stitchView.getFilterSetPosition();
        } else {
            currentFilter = currentPhoto.getFilter() == null ? filterManager.getDefaultFilter() : currentPhoto.getFilter();
            filterPosition = currentPhoto.getFilterSetPosition();
        }
        filterAdapter.refreshCheckState();
        filterSetAdapter.refreshCheckState();
        seekBar.setProgress(currentFilter.getProgress());
        valueText.setText(String.valueOf(currentFilter.getProgress()));
        // The seek bar stays hidden until a filter is picked or intensity is asked for.
        setPanelVisible(false);
    }

}
