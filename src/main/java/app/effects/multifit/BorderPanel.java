/*
 * Builds the border tool panel, which has a seek bar for border width and a horizontal list of
 * border colors. Each change is written into the shared configure object, and then the activity
 * refreshes its preview. The panel owns its inflated view but not the container that holds it.
 * Callers add it once with addTo and later raise it with bringToFront. The color adapter reads the
 * current color back from the configure object to decide which item shows as checked.
 */
package app.effects.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.ColorListAdapter;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import decoration.SpaceItemDecoration;

import listener.SeekBarListener;

import util.DensityUtil;

public class BorderPanel {
    private View view;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private CustomSeekBar borderSeekBar;
    private TextView valueText;
    private RecyclerView colorList;
    private ColorListAdapter colorAdapter;
    private int[] colors;

    public BorderPanel(MultiFitActivity multiFitActivity, MultiFitConfigure multiFitConfigure) {
        this.activity = multiFitActivity;
        this.configure = multiFitConfigure;
        // Inflated without a parent, so the view joins the hierarchy only when addTo adds it to a
        // frame layout.
        this.view = multiFitActivity.getLayoutInflater().inflate(LayoutRes.multifit_border, null);
        // Consume touches so they do not reach the views underneath the panel
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true marks every touch on the panel's background as handled.
                return true;
            }
        });
        this.borderSeekBar = (CustomSeekBar) this.view.findViewById(ViewIds.border_seek_bar);
        this.valueText = (TextView) this.view.findViewById(ViewIds.border_value);
        this.borderSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label, the configure value and the preview are all updated on every progress
                // step, not only when the thumb is released. The progress is passed unchanged as
                // the width ratio, so progress 20 sets a ratio of 20.
                BorderPanel.this.valueText.setText(String.valueOf(progress));
                configure.setBorderWidthRatio(progress);
                activity.refreshPreview();
            }
        });
        this.colors = multiFitActivity.getResources().getIntArray(ArrayRes.border_colors);
        // 16 dp is converted to pixels once and used for both edge spacings of the color list
        // decoration.
        int dpToPx = DensityUtil.dpToPx(multiFitActivity, 16.0f);
        this.colorList = (RecyclerView) this.view.findViewById(ViewIds.border_color_list);
        this.colorList.setHasFixedSize(true);
        this.colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, dpToPx, dpToPx));
        this.colorList.setLayoutManager(new LinearLayoutManager(multiFitActivity, RecyclerView.HORIZONTAL, false));
        ColorListAdapter colorListAdapter = new ColorListAdapter(multiFitActivity, this.colors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public void onColorPicked(int colorIndex, int itemPosition) {
                // colorIndex is used as an index into the colors array loaded above, so the
                // adapter must report indices inside that array.
                configure.setBorderColor(colors[colorIndex]);
                activity.refreshPreview();
                // Runs after the new color is stored, so getSelectedColor already returns it when
                // the check marks are redrawn. The colorAdapter field is assigned right after
                // construction, before any pick can arrive.
                BorderPanel.this.colorAdapter.refreshCheckState();
            }

            @Override
            public int getSelectedColor() {
                return configure.getBorderColor();
            }
        });
        this.colorAdapter = colorListAdapter;
        this.colorList.setAdapter(colorListAdapter);
    }

    public void addTo(FrameLayout frameLayout) {
        frameLayout.addView(this.view);
    }

    public void bringToFront(FrameLayout frameLayout) {
        frameLayout.bringChildToFront(this.view);
    }
}
