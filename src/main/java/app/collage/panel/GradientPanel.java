/*
 * Overlay panel that previews gradient backgrounds from the GRADIENT_COLOR configs supplied by
 * ColorConfigLoader. Choosing an item sets it on the parent view at once. The adapter reads the
 * current selection back from the parent view rather than from an index kept here. show records
 * the background params; back restores them unless confirm cleared applied, and confirm moves the
 * tab menu to its hue controls when a gradient is set.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.collage.CollageParentView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.ColorAdapter;
import gradient.ColorConfigLoader;
import gradient.ConfigType;
import gradient.GradientConfig;
import util.DensityUtil;

import handler.BackHandler;

import java.util.List;

import decoration.SpaceItemDecoration;

public class GradientPanel implements View.OnClickListener, BackHandler {
    private final CollageActivity activity;
    private final CollageParentView parentView;
    private CollageTabsPanel menu;
    private final View rootView;
    private ColorAdapter gradientAdapter;
    /**
     * Configs handed to the adapter as they are; positions in the list are the indexes the adapter
     * reports.
     */
    private List gradientList;
    private BgParams params;
    /**
     * True from show until confirm; while it is true, onBackPressed restores the recorded params.
     */
    private boolean applied;

    public GradientPanel(CollageActivity collageActivity, CollageParentView collageView,
                         CollageTabsPanel collageTabsPanel) {
        this.activity = collageActivity;
        this.parentView = collageView;
        this.menu = collageTabsPanel;

        this.rootView =  this.activity.getLayoutInflater().inflate(LayoutRes.panel_collage_bg_drawable, null);

        // Consume touches so they don't reach the views underneath the panel.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.rootView.findViewById(ViewIds.cancel_tv).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.confirm_tv).setOnClickListener(this);

        // Loaded once per panel instance, and a new instance is built on each click in
        // BackgroundPanel.
        this.gradientList = ColorConfigLoader.getInstance(collageActivity).getConfigsByType(ConfigType.GRADIENT_COLOR);

        RecyclerView gradientRecyclerView =  this.rootView.findViewById(ViewIds.gradient_list);
        int spacing = DensityUtil.dpToPx(this.activity, 4.0f);

        gradientRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        gradientRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));

        this.gradientAdapter = new ColorAdapter(this.activity, this.gradientList,
                new ColorAdapter.ColorSelectionListener(){
            @Override
            public void onColorSelected(int index, GradientConfig config) {

                // The gradient is applied as a preview at once; no index is stored, because
                // getSelectedColor reads the selection back from the parent view.
                GradientPanel.this.parentView.setBgGradient(config);
            }

            @Override
            public GradientConfig getSelectedColor() {
                return GradientPanel.this.parentView.getBgGradient();
            }
        });
        gradientRecyclerView.setAdapter(this.gradientAdapter);
    }

    public void show(OverlayContainer overlayContainer) {

        overlayContainer.show(this, this.rootView);
        // Snapshot taken after the panel is shown and before any pick, so restoring it undoes
        // every preview made while the panel was open.
        this.params = this.parentView.getBgParams();
        this.applied = true;
    }

    @Override
    public void onBackPressed() {

        if (this.applied) {
            this.parentView.setBgParams(this.params);
        }
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == ViewIds.confirm_tv) {

            this.applied = false;

            // The test is on the parent view's gradient, not on a pick made in this panel, so a
            // gradient already set before opening also moves the menu to hue items.
            if (this.parentView.getBgGradient() != null) {

                this.menu.showHueItems();
            }
        } else if (viewId != ViewIds.cancel_tv) {
            // Only the confirm and cancel buttons close the panel.
            return;
        }

        this.activity.onBackPressed();
    }
}
