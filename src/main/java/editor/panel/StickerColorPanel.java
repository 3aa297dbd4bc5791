/*
 * Provides a pager page that picks a colour filter for the first sticker and sets its intensity.
 * Both horizontal lists share one FilterManager. The style list shows groups plus an original
 * entry, and tapping a group fills the colour list with that group's filters and swaps the two
 * lists with ViewAnimator2. The intensity seek bar row is looked up in rootView, outside the page
 * layout, and shows only for a non-original selection. selectedStyle, alphaProgress and colorIndex
 * are read back by the adapters through their listeners; refresh reloads them from the sticker,
 * and handleBack returns from the colour list to the style list.
 */
package editor.panel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.StickerItem;

import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter;
import app.shop.FilterSetAdapter;
import app.file.ViewAnimator2;

import filter.Filter;

import decoration.ColorSpacingDecoration;
import decoration.SpaceItemDecoration;

import listener.SeekBarListener;

import manager.FilterManager;

import util.DensityUtil;

public class StickerColorPanel extends ViewPagerPage implements View.OnClickListener {
    private FilterAdapter styleAdapter;
    private FilterSetAdapter colorAdapter;
    private PhotoEditorActivity activity;
    private View rootView;
    private FilterSeekBar alphaSeekBar;
    private LinearLayout colorLayout;
    private FrameLayout colorFrame;
    /**
     * Position reported by the colour adapter's onFilterSetChanged and loaded from the sticker's
     * colour alpha; it is passed as the last argument of every applyColorFilter and reset to 0 by
     * the original entry.
     */
    private int alphaProgress;
    private RecyclerView colorRecycler;
    private RecyclerView styleRecycler;
    private Filter selectedStyle;
    /**
     * Group last opened from the style list, reported to the colour adapter through
     * getFilterPosition.
     */
    private int colorIndex;
    private StickerView stickerView;
    private FilterManager colorHelper;
    private TextView alphaValue;

    public StickerColorPanel(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.rootView = rootView;
        this.stickerView = stickerView;
        colorHelper = new FilterManager(activity);
        // initViews must run first, because refresh uses both adapters and the seek bar row it
        // sets up.
        initViews();
        refresh();
    }

    private void initViews() {
        // The page content is inflated here, while the seek bar row below is taken from rootView.
        pageView = activity.getLayoutInflater().inflate(LayoutRes.sticker_filter_color_panel, null);
        colorLayout = (LinearLayout) rootView.findViewById(ResourceIds2.colorSeekBarLayout);
        alphaValue = (TextView) colorLayout.getChildAt(1);
        alphaSeekBar = (FilterSeekBar) colorLayout.getChildAt(0);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alphaValue.setText(String.valueOf(progress));
                // Intensity is written to the filter on every step, but the sticker is repainted
                // only when the drag ends.
                selectedStyle.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The last argument is alphaProgress, the colour list position, not the bar value;
                // the intensity travels inside selectedStyle.
                stickerView.applyColorFilter(activity, (StickerItem) stickerView.getStickers().get(0), selectedStyle, alphaProgress);
            }
        });

        styleRecycler = (RecyclerView) pageView.findViewById(ResourceIds2.styleRecyclerView);
        int spacing = DensityUtil.dp2px(activity, 2.0F);
        styleRecycler.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        styleRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        styleAdapter = new FilterAdapter(activity, colorHelper, new FilterAdapter.FilterAdapterListener() {
            @Override
            public void onGroupClicked(int index) {
                colorIndex = index;
                // Loads the tapped group into the colour list and scrolls it to its first item
                // before the lists are swapped.
                colorAdapter.setFilters(colorHelper.getFilterGroup(index));
                colorRecycler.scrollToPosition(0);
                ViewAnimator2.toggle(styleRecycler, colorFrame);
            }

            @Override
            public void onOriginalSelected() {
                // Choosing the original resets the position to 0 and applies the manager's
                // original filter at once; the seek bar row is left as it is.
                alphaProgress = 0;
                selectedStyle = colorHelper.getOriginalFilter();
                stickerView.applyColorFilter(activity, (StickerItem) stickerView.getStickers().get(0), selectedStyle, alphaProgress);
            }

            @Override
            public int getFilterSetPosition() {
                return alphaProgress;
            }
        });
        styleRecycler.setAdapter(styleAdapter);

        colorFrame = (FrameLayout) pageView.findViewById(ResourceIds2.colorFrameLayout);
        colorRecycler = (RecyclerView) pageView.findViewById(ResourceIds2.colorRecyclerView);
        colorRecycler.addItemDecoration(new ColorSpacingDecoration(spacing, true, false, spacing, spacing, DensityUtil.dp2px(activity, 56.0F)));
        colorRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorAdapter = new FilterSetAdapter(activity, colorHelper, new FilterSetAdapter.FilterSetListener() {
            @Override
            public void onFilterSelected(Filter filter) {
                // Ignores picks unless isPageSelected(0) holds and the colour list is on screen.
                if (isPageSelected(0) && colorFrame.isShown()) {
                    selectedStyle = filter;
                    // Each new colour starts at intensity 100, so both the bar and the label show
                    // 100 after the tap.
                    selectedStyle.setIntensity(100);
                    setColorPanelVisible(true);
                    alphaSeekBar.setProgress(selectedStyle.getIntensity());
                    alphaValue.setText(String.valueOf(selectedStyle.getIntensity()));
                    stickerView.applyColorFilter(activity, (StickerItem) stickerView.getStickers().get(0), selectedStyle, alphaProgress);
                }
            }

            @Override
            public void onFilterSetChanged(int progress) {
                alphaProgress = progress;
                // The style adapter reads alphaProgress through its own getFilterSetPosition, so
                // it is redrawn after the position changes.
                styleAdapter.refreshCheckState();
            }

            @Override
            public int getFilterSetPosition() {
                return alphaProgress;
            }

            @Override
            public Filter getSelectedFilter() {
                return selectedStyle;
            }

            @Override
            public int getFilterPosition() {
                return colorIndex;
            }

            @Override
            public void onShowIntensity() {
                setColorPanelVisible(true);
            }
        });
        colorRecycler.setAdapter(colorAdapter);

        pageView.findViewById(ResourceIds2.colorBack).setOnClickListener(this);
    }

    // The seek bar is hidden while the original (unfiltered) style is selected
    public void setColorPanelVisible(boolean visible) {
        // Compared with equals against the manager's original filter; after onOriginalSelected the
        // row stays INVISIBLE even when visible is true.
        colorLayout.setVisibility(visible && !selectedStyle.equals(colorHelper.getOriginalFilter()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean handleBack() {
        // Consumes the back press only while the colour list is open, swapping back to the style
        // list and hiding the seek bar row.
        if (colorFrame.getVisibility() == View.VISIBLE) {
            ViewAnimator2.toggle(styleRecycler, colorFrame);
            setColorPanelVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        StickerItem stickerItem = (StickerItem) stickerView.getStickers().get(0);
        // A sticker with no colour filter maps to the original filter, which keeps the seek bar
        // row hidden.
        selectedStyle = stickerItem.getColorFilter() == null ? colorHelper.getOriginalFilter() : stickerItem.getColorFilter();
        alphaProgress = stickerItem.getColorAlpha();
        styleAdapter.refreshCheckState();
        colorAdapter.refreshCheckState();
        // The row starts hidden after each refresh and comes back when a colour is picked or the
        // adapter calls onShowIntensity.
        setColorPanelVisible(false);
    }

    @Override
    public void onClick(View v) {
        // The back arrow in the colour list reuses handleBack and ignores its result.
        handleBack();
    }
}
