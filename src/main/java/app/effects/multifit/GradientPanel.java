/*
 * Overlay that previews gradient backgrounds while open, using the gradient configs that
 * ColorConfigLoader returns for ConfigType.GRADIENT_COLOR. It follows the same snapshot pattern as
 * the other overlays: show saves the background parameters and sets changed, and a tap writes the
 * gradient and redraws. onBackPressed restores the snapshot unless confirm has cleared changed.
 * Unlike the index-based panels, the current choice is read straight from the configuration, so no
 * selected index is kept here.
 */
package app.effects.multifit;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import app.shop.ColorAdapter;
import decoration.SpaceItemDecoration;
import gradient.ColorConfigLoader;
import gradient.ConfigType;
import gradient.GradientConfig;
import handler.BackHandler;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import util.DensityUtil;

import java.util.List;

/**
 * 渐变背景
 *
 */
public class GradientPanel implements View.OnClickListener, BackHandler {
    private MultiFitConfigure configure;
    private BackgroundController controller;
    private MultiFitActivity activity;
    private final View rootView;
    private List gradients;
    private ColorAdapter adapter;
    /**
     * Taken in show; put back by onBackPressed unless the user confirmed.
     */
    private BgParams savedParams;
    /**
     * True from show until confirm.
     */
    private boolean changed;

    public GradientPanel(MultiFitActivity activity, MultiFitConfigure configure, BackgroundController controller) {
        this.activity = activity;
        this.configure = configure;
        this.controller = controller;
        rootView = activity.getLayoutInflater().inflate(LayoutRes.gradientPanel, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirmButton).setOnClickListener(this);
        gradients = ColorConfigLoader.getInstance(activity).getConfigsByType(ConfigType.GRADIENT_COLOR);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.gradientRecycler);
        // 4dp in pixels, used as the item spacing.
        int offset = DensityUtil.dp2px(activity, 4f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(offset, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        adapter = new ColorAdapter(activity, gradients, new ColorAdapter.ColorSelectionListener() {
            @Override
            public GradientConfig getSelectedColor() {
                // The adapter marks whichever gradient the configuration holds, so the mark
                // follows the live preview without any local state.
                return configure.getGradientColorEntity();
            }

            @Override
            public void onColorSelected(int pos, GradientConfig color) {
                // Applied immediately as a preview; only confirm keeps it.
                configure.setGradientBg(color);
                activity.refreshBackground();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void show(OverlayHost host) {
        host.show(this, rootView);
        savedParams = configure.getBgParams();
        changed = true;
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
        // Cancel goes straight to the back action with changed still set, so the snapshot is
        // restored.
        if (vid != ViewIds.cancelButton) {
            if (vid != ViewIds.confirmButton) {
                return;
            }
            changed = false;
            // Any gradient entity in the configuration, even one set before the panel opened, is
            // enough to highlight the gradient tile on confirm.
            if (configure.getGradientColorEntity() != null) {
                controller.selectGradient();
            }
        }
        activity.onBackPressed();
    }
}
