/*
 * Overlay that previews solid colours from an array resource while it is open and restores the
 * earlier background on cancel or back. show snapshots the current background parameters and sets
 * changed; each tap writes the colour and redraws at once. onBackPressed restores the snapshot
 * only while changed is still true, so confirm clears the flag before it calls the activity's back
 * action, which keeps the preview. Cancel calls that action with the flag left set, so the
 * snapshot comes back.
 */
package app.effects.multifit;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;

import app.shop.ColorListAdapter;
import decoration.SpaceItemDecoration;
import handler.BackHandler;
import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import util.DensityUtil;

/**
 * 纯色面板
 *
 */
public class ColorListPanel implements View.OnClickListener, BackHandler {
    private View rootView;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private RecyclerView recyclerView;
    private int[] colors;
    private CenterLayoutManager layoutManager;
    /**
     * Position in colors of the marked colour, or -1 for none; set by show when the current colour
     * matches and by taps.
     */
    private int selectedIndex = -1;
    private BackgroundController controller;
    private ColorListAdapter adapter;
    /**
     * Background state taken in show, put back by onBackPressed.
     */
    private BgParams savedParams;
    /**
     * True from show until confirm; it decides whether going back undoes the preview.
     */
    private boolean changed;

    public ColorListPanel(MultiFitActivity activity, MultiFitConfigure configure, BackgroundController controller) {
        this.activity = activity;
        this.configure = configure;
        this.controller = controller;
        rootView = activity.getLayoutInflater().inflate(LayoutRes.colorListPanel, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirmButton).setOnClickListener(this);
        recyclerView = rootView.findViewById(ViewIds.colorRecycler);
        colors = activity.getResources().getIntArray(ArrayRes.bgColors);
        // 16dp in pixels, passed to the item decoration twice.
        int offset = DensityUtil.dp2px(activity, 16f);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, offset, offset));
        layoutManager = new CenterLayoutManager(activity, 0, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColorListAdapter(activity, colors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public int getSelectedColor() {
                // A colour counts only when the background is a plain Integer that did not come
                // from the picker; otherwise -1 is returned.
                if (configure.getBgObject() instanceof Integer && !configure.isPickerColor()) {
                    return (int)configure.getBgObject();
                }
                return -1;
            }

            @Override
            public void onColorPicked(int pos, int color) {
                configure.setColorBg(color, false);
                activity.refreshBackground();
                // Recorded so that confirm knows a colour from the list was chosen.
                selectedIndex = pos;
                adapter.refreshCheckState();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void show(OverlayHost host) {
        host.show(this, rootView);
        savedParams = configure.getBgParams();
        changed = true;
        if (configure.getBgObject() instanceof Integer && !configure.isPickerColor()) {
            // No break: if the same colour appears twice in the array, the last matching index
            // wins.
            for (int i = 0; i < colors.length; i++) {
                if ((int)configure.getBgObject() == colors[i]) {
                    selectedIndex = i;
                }
            }
        }
        adapter.refreshCheckState();
        // Posted so the scroll runs later on the UI thread, after the list has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex != -1) {
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            configure.setBgParams(savedParams);
            activity.refreshBackground();
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // Cancel falls straight through to the back action; confirm clears changed first; any
        // other id is ignored.
        if (vid != ViewIds.cancelButton) {
            if (vid != ViewIds.confirmButton) {
                return;
            }
            changed = false;
            // If show already matched the current colour, selectedIndex is non-negative, so
            // confirming without a tap still highlights the colour tile.
            if (selectedIndex >= 0) {
                controller.selectColorList();
            }
        }
        activity.onBackPressed();
    }
}
