/*
 * Page that edits collage borders: a seek bar sets the border width, and a horizontal color list
 * chooses the border color. Both write straight to the shared CollageView. The list holds a none
 * entry at index 0, a color-picker entry at index 1 and preset colors after that, and the adapter
 * reads its checked state back from the view through the listener callbacks. A border color of 0
 * means no border, and the width bar is disabled whenever the color is 0. applySpacing receives a
 * color chosen outside the list.
 */
package app.collage.panel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.TwoOptionColorListAdapter;
import util.DensityUtil;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;

/**
 * Collage spacing panel
 */
public class CollageSpacingPanel extends ViewPagerPage implements SeekBarListener {
    private CustomSeekBar seekBar;
    private RecyclerView recyclerView;
    private CollageActivity activity;
    private CollageView collageView;
    private TwoOptionColorListAdapter adapter;

    /**
     * Create spacing panel
     */
    public CollageSpacingPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
        // refresh runs only after initViews has inflated pageView and built the adapter.
        refresh();
    }

    /**
     * Initialize views
     */
    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.collage_spacing_page, null);

        seekBar = (CustomSeekBar) pageView.findViewById(ResourceIds2.spacing_seek_bar);
        // The seek bar starts from the view's current width and is disabled when the color is 0,
        // so reopening the page shows the existing border.
        seekBar.setProgress(collageView.getBorderWidth());
        seekBar.setEnabled(collageView.getBorderColor() != 0);
        seekBar.setOnSeekBarChangeListener(this);
        recyclerView = (RecyclerView) pageView.findViewById(ResourceIds2.spacing_color_recycler);
        int margin = DensityUtil.dp2px(activity, 16.0f);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, margin, margin));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        adapter = new TwoOptionColorListAdapter(activity, new TwoOptionColorListAdapter.TwoOptionColorSelectionListener() {
            public void onColorPicked(int index, int color) {
                // The none entry writes color 0 with the second argument false; applySpacing
                // passes true, and isSpecialSelected reads isCustomBorderColor back from the view.
                if (index == 0) {
                    // None
                    activity.hideColorPicker();
                    collageView.setBorderColor(0, false);
                    seekBar.setEnabled(false);
                } else if (index == 1) {
                    // Color picker
                    activity.showColorPicker();
                    // The early return skips refreshCheckState, so the checked entry stays where
                    // it was until applySpacing delivers a color.
                    return;
                } else {
                    // Color selected
                    activity.hideColorPicker();
                    collageView.setBorderColor(color, false);
                    seekBar.setEnabled(true);
                }
                adapter.refreshCheckState();

            }

            @Override
            public int getSelectedColor() {
                return collageView.getBorderColor();
            }

            @Override
            public boolean isSpecialSelected() {
                return collageView.isCustomBorderColor();
            }

            @Override
            public boolean isNoneSelected() {
                return collageView.getBorderColor() == 0;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, whether from the user or from setProgress, goes straight to the
        // view; fromUser is ignored.
        collageView.setBorderWidth(progress);
    }

    /**
     * Apply a color picked outside the list
     */
    public void applySpacing(int value) {
        // Mirrors the list entries: 0 disables the width bar like the none entry, and any other
        // value enables it. The color is stored with the second argument true.
        seekBar.setEnabled(value != 0);
        collageView.setBorderColor(value, true);
        adapter.refreshCheckState(); // Refresh selection based on state from view
    }
}
