/*
 * Edits the border of the freestyle view: a seek bar sets its size and a horizontal color list
 * sets its color. In the list callback, kind 0 means no border and kind 1 opens a color picker.
 * Values are read from the view's selected style when there is one, and from the view itself
 * otherwise. onShow reloads the seek bar and list from that source every time the panel appears. A
 * border color of 0 stands for no border and disables the size bar. Every write shown goes to the
 * view.
 */
package freestyle.panel;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.TwoOptionColorListAdapter;
import item.FreestyleStyle;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import panel.BasePanel;
import util.DensityUtil;

public class SizePanel extends BasePanel implements SeekBarListener {
    private FreestyleActivity activity;
    private FreeStyleView styleView;
    private CustomSeekBar seekBar;
    private RecyclerView recyclerView;
    private TwoOptionColorListAdapter adapter;
    private CenterLayoutManager layoutManager;
    /**
     * Style reported by the view at the last onShow; null means the view's own border settings are
     * shown. It is only reassigned in onShow.
     */
    private FreestyleStyle selectedStyle;

    public SizePanel(FreestyleActivity freestyleActivity, FreeStyleView freeStyleView) {
        super(freestyleActivity);
        activity = freestyleActivity;
        styleView = freeStyleView;
        initViews();
    }

    /**
     * A value of 0 means no border, so the size bar is turned off for it. The list then refreshes
     * so its checked state follows the new color.
     */
    public void applyStyleIndex(int i) {
        seekBar.setEnabled(i != 0);
        styleView.setBorderColor(i, true);
        adapter.refreshCheckState();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dpToPx(activity, 200.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.borderPanel;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void onShow() {
        boolean enabled;

        // A selected style takes precedence over the view's own border settings.
        selectedStyle = this.styleView.getSelectedStyle();
        // With no selected style, size and color come from the view itself. The bar is disabled
        // when the color is 0 because there is no border to size.
        if (this.selectedStyle == null) {
            this.seekBar.setProgress(this.styleView.getBorderSize());
            CustomSeekBar customSeekBar = this.seekBar;
            enabled = true;
            if (this.styleView.getBorderColor() == 0) {
                enabled = false;
            }
            customSeekBar.setEnabled(enabled);
        } else {
            this.seekBar.setProgress(this.selectedStyle.getBorderSize());
            CustomSeekBar customSeekBar2 = this.seekBar;
            enabled = true;
            if (this.selectedStyle.getBorderColor() == 0) {
                enabled = false;
            }
            customSeekBar2.setEnabled(enabled);
        }
        FreestyleStyle style = this.selectedStyle;
        // The custom flag is passed along with the color, so indexOfColor can tell a custom pick
        // from a preset when finding the list position.
        int scrollPosition = (style == null ? this.adapter.indexOfColor(this.styleView.getBorderColor(), this.styleView.isBorderColorCustom()) : this.adapter.indexOfColor(style.getBorderColor(), this.selectedStyle.isBorderColorCustom()));
        // Scrolls the list so the current color's entry comes into view.
        this.layoutManager.smoothScrollToPosition(this.recyclerView, new RecyclerView.State(), scrollPosition);
        this.adapter.refreshCheckState();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags change the border. Programmatic changes, such as setProgress in onShow,
        // arrive with fromUser false and are not written back.
        if (fromUser) {
            styleView.setBorderSize(progress);
        }
    }

    public void initViews() {
        ((ImageView) rootView.findViewById(ResourceIds2.borderBackButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.hideEditPopup();
                // The back button closes the edit popup first, then the border panel.
                activity.hideBorderPanel();
            }
        });
        seekBar = rootView.findViewById(ResourceIds2.sizeSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        recyclerView = rootView.findViewById(ResourceIds2.colorList);
        int spacing = DensityUtil.dpToPx(activity, 16.0f);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        layoutManager = new CenterLayoutManager(activity, 0, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TwoOptionColorListAdapter(activity, new TwoOptionColorListAdapter.TwoOptionColorSelectionListener() {
            @Override
            public boolean isNoneSelected() {
                // Same source rule as onShow: the selected style wins when one is present.
                return selectedStyle == null ? styleView.getBorderColor() == 0 : selectedStyle.getBorderColor() == 0;
            }

            @Override
            public void onColorPicked(int viewId, int i) {
                // Kind 0 removes the border and disables the size bar. Kind 1 opens the color
                // picker and returns without a refresh, since nothing has changed yet. Any other
                // kind applies color i and re-enables the bar.
                if (viewId == 0) {
                    activity.hideEditPopup();
                    styleView.setBorderColor(0, false);
                    seekBar.setEnabled(false);
                } else if (viewId == 1) {
                    activity.openColorPicker();
                    return;
                } else {
                    activity.hideEditPopup();
                    styleView.setBorderColor(i, false);
                    seekBar.setEnabled(true);
                }
                // Refreshes so the checked state moves to the new choice.
                adapter.refreshCheckState();
            }

            @Override
            public boolean isSpecialSelected() {
                return selectedStyle == null ? styleView.isBorderColorCustom() : selectedStyle.isBorderColorCustom();
            }

            @Override
            public int getSelectedColor() {
                return selectedStyle == null ? styleView.getBorderColor() : selectedStyle.getBorderColor();
            }
        });
        recyclerView.setAdapter(adapter);
    }

}
