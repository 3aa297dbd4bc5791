/*
 * Overlay that previews shader backgrounds from BackgroundAdapter while it is open. A tap writes
 * the item's drawable id as a shader background, redraws and records the position. show snapshots
 * the background parameters and, when the current background is a Shader, finds its position by
 * matching the drawable id against FilterFactory.shaderIds. onBackPressed restores the snapshot
 * unless confirm cleared changed, and confirm tells the controller to highlight the shader tile
 * only when a position is known.
 */
package app.effects.multifit;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import app.shop.BackgroundAdapter;
import decoration.SpaceItemDecoration;
import handler.BackHandler;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.file.FilterFactory;
import util.DensityUtil;

/**
 * 背景
 *
 */
public class ShaderPanel implements View.OnClickListener, BackHandler {
    private MultiFitConfigure configure;
    private BackgroundController controller;
    private MultiFitActivity activity;
    private final View rootView;
    private BackgroundAdapter adapter;
    /**
     * Position in FilterFactory.shaderIds of the marked shader, or -1.
     */
    private int selectedIndex = -1;
    /**
     * Taken in show; put back on back or cancel.
     */
    private BgParams savedParams;
    /**
     * True from show until confirm.
     */
    private boolean changed;

    public ShaderPanel(MultiFitActivity activity, MultiFitConfigure configure, BackgroundController controller) {
        this.activity = activity;
        this.configure = configure;
        this.controller = controller;
        rootView = activity.getLayoutInflater().inflate(LayoutRes.shaderPanel, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirmButton).setOnClickListener(this);

        RecyclerView recyclerView = rootView.findViewById(ViewIds.shaderRecycler);
        // 4dp in pixels, used as the item spacing.
        int offset = DensityUtil.dp2px(activity, 4f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(offset, true,false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new BackgroundAdapter(activity, new BackgroundAdapter.BackgroundSelectionListener() {
            @Override
            public void onItemSelected(int pos, int bgId) {
                // Written as a preview straight away; only confirm keeps it.
                configure.setShaderBg(bgId);
                activity.refreshBackground();
                // Recorded so that confirm knows a shader was chosen.
                selectedIndex = pos;
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void show(OverlayHost overlayHost) {
        overlayHost.show(this, rootView);
        savedParams = configure.getBgParams();
        changed = true;
        if(configure.getBgObject() instanceof Shader) {
            // No break: if an id appears twice in shaderIds, the last matching index wins; with no
            // match the index stays at -1.
            for(int i = 0;i < FilterFactory.shaderIds.length;i ++) {
                if(configure.getShaderDrawableId() == FilterFactory.shaderIds[i]) {
                    selectedIndex = i;
                }
            }
        }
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
        // Cancel falls through to the back action with changed still set, which restores the
        // snapshot.
        if (vid != ViewIds.cancelButton) {
            if (vid != ViewIds.confirmButton) {
                return;
            }
            changed = false;
            // A shader matched in show counts as well, so confirming without a tap still
            // highlights the shader tile.
            if (selectedIndex >= 0) {
                controller.selectShader();
            }
        }
        activity.onBackPressed();
    }
}
