/*
 * Lets the user pick a gradient background from the configs loaded for ConfigType.GRADIENT_COLOR
 * and applies each choice to the FitView immediately. The panel keeps no selection of its own; the
 * adapter learns the current choice from fitView.getGradient. showIn takes a snapshot of the
 * background parameters, and onBackPressed restores them while changed is still true. done clears
 * that flag before stepping back.
 */
package app.editor.background;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.ColorAdapter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import gradient.ColorConfigLoader;
import gradient.ConfigType;
import gradient.GradientConfig;

import decoration.SpaceItemDecoration;

import util.DensityUtil;

import handler.BackHandler;

import java.util.List;

public class GradientPanel implements View.OnClickListener, BackHandler {

    private PhotoEditorActivity activity;

    private EditorListener listener;
    private FitView fitView;
    private boolean changed;
    private BgParams savedParams;
    private View contentView;

    /**
     * The raw list from the loader, handed to ColorAdapter unchanged.
     */
    private List colorList;
    private ColorAdapter adapter;

    public GradientPanel(PhotoEditorActivity activity, FitView fitView, EditorListener listener) {
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;
        this.contentView = activity.getLayoutInflater().inflate(LayoutRes.gradient_panel, null);

        // Consuming every touch on the root keeps taps from reaching the views under the panel.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        contentView.findViewById(ResourceIds2.panel_root).setBackgroundColor(0);//fillTransparent
        contentView.findViewById(ResourceIds2.btn_cancel).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.btn_done).setOnClickListener(this);

        colorList = ColorConfigLoader.getInstance(activity).getConfigsByType(ConfigType.GRADIENT_COLOR);
        RecyclerView rvColor = (RecyclerView)contentView.findViewById(ResourceIds2.gradient_list);
        int p4 = DensityUtil.dp2px(activity, 4);
        rvColor.addItemDecoration(new SpaceItemDecoration(p4, true, false));
        rvColor.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter(activity, colorList, new ColorAdapter.ColorSelectionListener() {
            @Override
            public GradientConfig getSelectedColor() {
                return fitView.getGradient();
            }

            @Override
            public void onColorSelected(int position, GradientConfig config) {
                // The gradient replaces the background at once; back restores it from savedParams
                // while changed is true.
                fitView.setGradient(config);
            }
        });
        rvColor.setAdapter(adapter);
    }

    public void showIn(PanelHost panelHost) {
        panelHost.showPanel(this, contentView);
        savedParams = fitView.getBgParams();
        // Set after the snapshot, so a later back press restores the background as it was when the
        // panel opened.
        changed = true;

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
            // The FitView's current gradient decides whether to continue, not a tap in this panel,
            // so a gradient that was set before the panel opened also counts.
            if (this.fitView.getGradient() != null) {
                this.listener.showBorderPanel();
            }
        } else {
            return;
        }

        // Cancel comes straight here with changed still true.
        this.activity.onBackPressed();
    }
}
