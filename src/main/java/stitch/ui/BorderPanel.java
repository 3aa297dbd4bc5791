/*
 * Lets the user choose a border colour and a border ratio for the stitched image. Colour picks
 * from the horizontal list go straight to the stitch view, and the adapter reads the colour back
 * from it to draw its check marks, so the border state is kept only in the stitch view. The ratio
 * seek bar lives in the activity's layout rather than in this panel, so showing and hiding the
 * panel toggles its visibility by hand. Its progress is forwarded unchanged as the border ratio.
 */
package stitch.ui;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.NoneColorListAdapter;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.stitch.StitchView;

import panel.BasePanel;
import util.DensityUtil;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;

public class BorderPanel extends BasePanel implements View.OnClickListener, SeekBarListener {
    private StitchActivity activity;
    private StitchView stitchView;
    private RecyclerView colorList;
    private NoneColorListAdapter colorAdapter;
    private CustomSeekBar borderSeekBar;
    private int[] borderColors;
    private CenterLayoutManager layoutManager;

    public BorderPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // Fixed height of 152 dp, converted to pixels for the current screen density.
        return DensityUtil.toPx(activity, 152);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.borderPanel;
    }

    @Override
    public void onHide() {
        // The seek bar sits outside this panel's root view, so it has to be hidden together with
        // the panel.
        borderSeekBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Close button handler; dismissing the panel is left to the activity.
        activity.closePanel();
    }

    @Override
    public void onShow() {
        // Shown again with the panel, matching onHide.
        borderSeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each progress value is passed to the stitch view as the border ratio with no scaling.
        stitchView.setBorderRatio(progress);
    }

    public void initViews() {
        rootView.findViewById(ViewIds.borderCloseButton).setOnClickListener(this);
        colorList = rootView.findViewById(ViewIds.colorRecycler);
        borderColors = activity.getResources().getIntArray(ArrayRes.borderColors);
        int padding = DensityUtil.toPx(activity, 16);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, padding, padding));
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorAdapter = new NoneColorListAdapter(activity, new NoneColorListAdapter.NoneColorSelectionListener() {

            @Override
            public int getSelectedColor() {
                return stitchView.getBorderColor();
            }

            @Override
            public boolean isNoneSelected() {
                // A transparent border colour is how "no border" is stored, so the none entry
                // shows as checked exactly when the colour is transparent.
                return (stitchView.getBorderColor() == Color.TRANSPARENT);
            }

            @Override
            public void onColorPicked(int position, int color) {
                // Entry 0 is the none entry: it clears the border to transparent and disables the
                // ratio seek bar, and picking any other entry enables it again.
                if (position == 0) {
                    stitchView.setBorderColor(Color.TRANSPARENT);
                    borderSeekBar.setEnabled(false);
                } else {
                    stitchView.setBorderColor(color);
                    borderSeekBar.setEnabled(true);
                }
                // Redraws the check marks, which the adapter derives from the stitch view's
                // updated colour.
                colorAdapter.refreshCheckState();
            }
        });
        colorList.setAdapter(colorAdapter);

        // Looked up in the activity, not rootView, because the seek bar belongs to the activity
        // layout.
        borderSeekBar = activity.findViewById(ViewIds.borderSeekBar);
        borderSeekBar.setOnSeekBarChangeListener(this);
        // Starts from the stitch view's current ratio but stays disabled until a colour other than
        // entry 0 is picked.
        borderSeekBar.setProgress(stitchView.getBorderRatio());
        borderSeekBar.setEnabled(false);
    }
}
