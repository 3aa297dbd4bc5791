/*
 * Drives the editor's filter page: a list of filters with one intensity seek bar and value label,
 * applied to the first sticker in stickerView. refresh loads the filter set, reusing the
 * FilterGroup already on that sticker or building a fresh one. Choosing a filter points the seek
 * bar at it, dragging writes the value into the selected filter, and the sticker is re-filtered
 * only when the drag ends or the reset control is used. The constructor runs initViews before
 * refresh because refresh needs the adapter, seek bar and label.
 */
package editor.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.file.FilterFactory;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.IconTextAdapter;

import java.util.ArrayList;
import java.util.List;

import app.effect.PosterizeFilter;
import app.effect.SharpenFilter;

import filter.Filter;
import filter.FilterGroup;

import listener.SeekBarListener;

import helper.FilterHelper;

public class FilterPanel extends ViewPagerPage implements SeekBarListener {

    private PhotoEditorActivity activity;
    private View parentView;
    private StickerView stickerView;
    private LinearLayout optionsLayout;
    private TextView valueText;
    private FilterSeekBar seekBar;
    private RecyclerView recyclerView;
    private IconTextAdapter adapter;
    /**
     * Filters shown in the list, either taken from filterData or used to build it.
     */
    private List stickerItems;
    /**
     * Index into stickerItems; kept across refresh, so it must stay below the size of any list
     * refresh loads.
     */
    private int selectedIndex = 0;
    private FilterGroup filterData;
    private CenterLayoutManager layoutManager;

    public FilterPanel(PhotoEditorActivity activity, View parentView, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        this.stickerView = stickerView;
        initViews();
        refresh();
    }

    private void initViews() {
        pageView = this.activity.getLayoutInflater().inflate(LayoutRes.layout_filter_page, null);
        // optionsLayout comes from parentView, not pageView, and its children are found by
        // position: 0 resets, 1 is the seek bar, 2 is the value label.
        optionsLayout = (LinearLayout) parentView.findViewById(ResourceIds2.filter_seekbar_layout);
        optionsLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter item = (Filter) stickerItems.get(selectedIndex);
                // Acts only when the value differs from the filter's default, which avoids
                // re-rendering the sticker for a reset that changes nothing.
                if (seekBar.getProgress() != FilterHelper.getDefaultProgress(item)) {
                    seekBar.setProgress(FilterHelper.getDefaultProgress(item));
                    // Works on sticker 0, so at least one sticker must exist.
                    stickerView.applyFilter(activity, (StickerItem) stickerView.getStickers().get(0), filterData);
                }
            }
        });
        valueText = (TextView) optionsLayout.getChildAt(2);
        seekBar = (FilterSeekBar) optionsLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);
        recyclerView = (RecyclerView) pageView.findViewById(ResourceIds2.filter_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, 0, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IconTextAdapter(activity, new IconTextAdapter.IconSelectionListener() {
            @Override
            public void onItemSelected(int index, Filter filter) {
                selectedIndex = index;
                int intensity = FilterHelper.getProgress(filter);
                boolean unable = FilterHelper.isBidirectional(filter);
                // Bidirectional filters get a centered seek bar.
                seekBar.setCentered(unable);
                seekBar.setProgress(intensity);
                // Sharpen and posterize use coloured tracks in mode 1; every other filter uses
                // mode 0.
                if (filter instanceof SharpenFilter) {
                    seekBar.setTrackColors(seekBar.getTemperatureColors());
                    seekBar.setTrackMode(1);
                } else if (filter instanceof PosterizeFilter) {
                    seekBar.setTrackColors(seekBar.getTintColors());
                    seekBar.setTrackMode(1);
                } else {
                    seekBar.setTrackMode(0);
                }
                // Posted so the scroll runs after the current layout pass; it reads selectedIndex
                // at the moment it runs.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                    }
                });
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setOptionsVisible(boolean isVisible) {
        // 0 and 8 are View.VISIBLE and View.GONE.
        optionsLayout.setVisibility(isVisible ? 0 : 8);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        StickerView stickerView = this.stickerView;
        // Rendering happens once per drag, on release, rather than on each progress step.
        stickerView.applyFilter(this.activity, (StickerItem) stickerView.getStickers().get(0), this.filterData);
    }

    @Override
    public void refresh() {
        StickerItem item = (StickerItem) stickerView.getStickers().get(0);
        // A sticker with no FilterGroup gets a new filter set; refresh does not store it on the
        // sticker, and it reaches the sticker only through later applyFilter calls.
        if (item.getFilterGroup() == null) {
            stickerItems = FilterFactory.createFilters(activity);
            filterData = new FilterGroup((ArrayList) stickerItems);
        } else {
            filterData = (FilterGroup) item.getFilterGroup();
            stickerItems = filterData.getFilters();
        }
        adapter.setItems(stickerItems);
        Filter f = (Filter) stickerItems.get(selectedIndex);
        int intensity = FilterHelper.getProgress(f);
        boolean unabel = FilterHelper.isBidirectional(f);
        valueText.setText(FilterHelper.formatProgress(intensity, unabel));
        seekBar.setCentered(unabel);
        seekBar.setProgress(intensity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int percent, boolean fromUser) {
        synchronized (this) {
            Filter f = (Filter) stickerItems.get(selectedIndex);
            // Updates only the filter's value, its list cell and the label; the sticker image
            // waits for onStopTrackingTouch.
            FilterHelper.setProgress(f, percent);
            adapter.notifyItemChanged(selectedIndex);
            boolean unabel = FilterHelper.isBidirectional(f);
            valueText.setText(FilterHelper.formatProgress(percent, unabel));
        }
    }
}
