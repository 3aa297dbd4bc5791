/*
 * Lists background filter types and applies a tapped type to the FitView as its shader background.
 * The selection is kept as a position in selectedIndex, which the adapter reads back to mark the
 * row. showIn saves the background parameters and, when the background is already a Shader, finds
 * the current type's position in FilterFactory.types. onBackPressed restores the saved parameters
 * while changed is true. done clears the flag and, if a type is selected, moves on to the overlay
 * panel.
 */
package app.editor.background;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.FilterFactory;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.BackgroundAdapter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import decoration.SpaceItemDecoration;

import util.DensityUtil;

import handler.BackHandler;

public class ShaderPanel implements View.OnClickListener, BackHandler {
    private PhotoEditorActivity activity;

    private EditorListener listener;
    private FitView fitView;
    private boolean changed;
    private BgParams savedParams;// 旧参数
    private View contentView;

    private int selectedIndex = -1;

    private BackgroundAdapter adapter;

    public ShaderPanel(PhotoEditorActivity activity, FitView fitView, EditorListener listener) {
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;
        this.contentView = activity.getLayoutInflater().inflate(LayoutRes.shader_panel, null);

        // Returning true consumes touches on the root, so they stay inside the panel.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        contentView.findViewById(ResourceIds2.panel_root).setBackgroundColor(0);//fillTransparent
        contentView.findViewById(ResourceIds2.btn_cancel).setOnClickListener(this);// 【取消Shader背景】
        contentView.findViewById(ResourceIds2.btn_done).setOnClickListener(this);// 【完成Shader背景】

        RecyclerView rvBgFilter = (RecyclerView) contentView.findViewById(ResourceIds2.shader_list);
        int p4 = DensityUtil.dp2px(activity, 4);
        rvBgFilter.addItemDecoration(new SpaceItemDecoration(p4, true, false));

        rvBgFilter.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BackgroundAdapter(this.activity, new BackgroundAdapter.BackgroundSelectionListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int position, int filterType) {
                // The FitView receives the filter type, not the position; the position is kept
                // only for marking the row and for the check in onClick.
                fitView.setShaderType(filterType);
                selectedIndex = position;
                }
        });
        rvBgFilter.setAdapter(adapter);
    }

    public void showIn(PanelHost panelHost) {
        panelHost.showPanel(this, contentView);
        savedParams = fitView.getBgParams();
        changed = true;

        if (fitView.getBgObject() instanceof Shader) {
            // Every entry is scanned with no break, so if a type appears twice the later index is
            // kept; if none matches, selectedIndex keeps its previous value.
            for (int i = 0; i < FilterFactory.types.length; i++) {
                if (fitView.getShaderType() == FilterFactory.types[i]) {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            fitView.setBgParams(savedParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btn_cancel) {
        } else if (id == ResourceIds2.btn_done) {
            changed = false;
            if (selectedIndex >= 0) {
                listener.showOverlayPanel();
            }
        } else {
            return;
        }

        // Cancel reaches here with changed still true, so the saved parameters can still be
        // restored.
        this.activity.onBackPressed();
    }
}
