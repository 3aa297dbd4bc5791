/*
 * Shows a row of preset background colours over the editor and applies each tap to the FitView at
 * once. showIn records the current background parameters so that onBackPressed can restore them
 * while changed is true. Pressing done clears that flag, after which onBackPressed no longer
 * restores anything. The adapter marks the current colour through getSelectedColor, and when the
 * panel opens the list scrolls to the preset that matches the background.
 */
package app.editor.background;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.ColorListAdapter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;

import decoration.SpaceItemDecoration;

import util.DensityUtil;

import handler.BackHandler;

public class ColorPanel implements BackHandler, View.OnClickListener {

    private PhotoEditorActivity activity;
    private EditorListener listener;
    private FitView fitView;
    /**
     * True from showIn until done is pressed; while it is true, onBackPressed puts savedParams
     * back.
     */
    private boolean changed;
    private BgParams savedParams;
    private View contentView;

    private int[] colors;
    /**
     * The index in colors of the chosen preset, or -1 when there is none; done forwards to the
     * filter panel only when this is 0 or more.
     */
    private int selectedIndex = -1;

    private RecyclerView rvColor;
    private ColorListAdapter adapter;
    private CenterLayoutManager layoutManager;

    public ColorPanel(PhotoEditorActivity activity, FitView fitView, EditorListener listener) {
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;
        this.contentView = activity.getLayoutInflater().inflate(LayoutRes.color_panel, null);

        // Returning true consumes the touches that reach the panel's root, so they do not pass to
        // views behind it.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        contentView.findViewById(ResourceIds2.panel_root).setBackgroundColor(0);//fillTransparent
        contentView.findViewById(ResourceIds2.btn_cancel).setOnClickListener(this);// 【取消背景颜色】
        contentView.findViewById(ResourceIds2.btn_done).setOnClickListener(this);// 【完成背景颜色】

        rvColor = (RecyclerView) contentView.findViewById(ResourceIds2.color_list);
        colors = activity.getResources().getIntArray(ArrayRes.background_colors);
        int p10 = DensityUtil.dp2px(activity, 16);
        rvColor.setHasFixedSize(true);
        rvColor.addItemDecoration(new SpaceItemDecoration(0, true, false, p10, p10));
        layoutManager = new CenterLayoutManager(activity, CenterLayoutManager.HORIZONTAL, false);
        rvColor.setLayoutManager(layoutManager);
        adapter = new ColorListAdapter(activity, colors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public int getSelectedColor() {
                // A picked colour, or a background that is not a colour, is reported as white
                // instead.
                if (fitView.getBgObject() instanceof Integer && !fitView.isPickedColor()) {
                    return (Integer) fitView.getBgObject();
                }
                return Color.WHITE;
            }

            @Override
            public void onColorPicked(int index, int color) {
                // Applies the colour at once, with false as the second argument, and records the
                // index so done can tell that a preset was chosen.
                fitView.setBgColor(color, false);
                selectedIndex = index;
                adapter.refreshCheckState();
            }
        });
        rvColor.setAdapter(adapter);
    }

    public void showIn(PanelHost panelHost) {
        panelHost.showPanel(this, contentView);
        savedParams = fitView.getBgParams();
        changed = true;

        if (fitView.getBgObject() instanceof Integer && !fitView.isPickedColor()) {
            // There is no break, so with duplicate presets the last match wins: colours {A, B, A}
            // with background A give index 2.
            for (int i = 0; i < colors.length; i++) {
                if ((Integer) fitView.getBgObject() == colors[i]) {
                    selectedIndex = i;
                }
            }
        }

        adapter.refreshCheckState();
        // Posted so the scroll runs after the current UI work, once the panel's view has been
        // handed to the host.
        rvColor.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex != -1) {
                    layoutManager.smoothScrollToPosition(rvColor, new RecyclerView.State(), selectedIndex);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        if (this.changed) {
            this.fitView.setBgParams(this.savedParams);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btn_cancel) {
        } else if (id == ResourceIds2.btn_done) {
            this.changed = false;
            if (this.selectedIndex >= 0) {
                this.listener.showFilterPanel();
            }
        } else {
            return;
        }

        // Both buttons end here; cancel leaves changed true, so the restore in onBackPressed still
        // applies if it runs.
        this.activity.onBackPressed();
    }
}
