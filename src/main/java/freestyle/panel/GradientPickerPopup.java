/*
 * Lets the user preview gradient backgrounds and either keep or discard the choice. The gradient
 * list comes once from ColorConfigLoader, and a tap on a row sets that gradient on the parent view
 * right away. show snapshots the background params and raises the applied flag. Confirm clears the
 * flag, so the later back press keeps the new gradient; cancel or a plain back press restores the
 * snapshot.
 */
package freestyle.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.ColorAdapter;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import gradient.ColorConfigLoader;
import gradient.ConfigType;
import gradient.GradientConfig;

import java.util.List;

import handler.BackHandler;

import decoration.SpaceItemDecoration;

import util.DensityUtil;

// Horizontal-scroll picker of gradient configs. The list is loaded from
// ColorConfigLoader filtered by ConfigType.GRADIENT_COLOR. Selecting a config
// applies it as the parent view's background gradient.
public class GradientPickerPopup implements View.OnClickListener, BackHandler {

    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private FreestyleTabsPanel editor;
    // gradient strip + cancel/confirm buttons
    private View rootView;
    // Loaded from ColorConfigLoader with ConfigType.GRADIENT_COLOR filter
    private List gradients;
    private ColorAdapter gradientAdapter;
    // Snapshot taken on show(); BackHandler reverts here unless the choice was confirmed
    private BgParams savedParams;
    /**
     * True from show until confirm. While it is true, a back press restores savedParams.
     */
    private boolean applied;

    public GradientPickerPopup(FreestyleActivity activity, FreestyleParentView parentView, FreestyleTabsPanel editor) {
        this.activity = activity;
        this.parentView = parentView;
        this.editor = editor;
        this.rootView = activity.getLayoutInflater().inflate(LayoutRes.N2, null);
        // Returning true consumes every touch on the popup, so nothing reaches the views
        // underneath.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.rootView.findViewById(ResourceIds2.J1).setOnClickListener(this);
        this.rootView.findViewById(ResourceIds2.Ya).setOnClickListener(this);
        this.gradients = ColorConfigLoader.getInstance(activity).getConfigsByType(ConfigType.GRADIENT_COLOR);
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(ResourceIds2.R5);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(activity, 4.0f), true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        this.gradientAdapter = new ColorAdapter(activity, this.gradients, new ColorAdapter.ColorSelectionListener() {
            @Override
            public GradientConfig getSelectedColor() {
                return GradientPickerPopup.this.parentView.getBgGradient();
            }

            @Override
            public void onColorSelected(int i, GradientConfig gradientConfig) {
                // Applies the gradient as soon as it is tapped. Only the confirm button decides
                // whether it survives closing.
                GradientPickerPopup.this.parentView.setBgGradient(gradientConfig);
            }
        });
        recyclerView.setAdapter(this.gradientAdapter);
    }

    @Override
    public void onBackPressed() {
        // If show was never called, applied stays false and nothing is restored.
        if (this.applied) {
            this.parentView.setBgParams(this.savedParams);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The cancel id skips this block and falls through to the back press with applied still
        // true, so it restores. Confirm clears the flag first. Any other id returns without
        // closing.
        if (id != ResourceIds2.J1) {
            if (id == ResourceIds2.Ya) {
                // Confirm — keep the chosen gradient before closing.
                this.applied = false;
                // The editor switches only when a gradient is actually set. Confirming without one
                // just closes.
                if (this.parentView.getBgGradient() != null) {
                    this.editor.showAlternate();
                }
            } else {
                return;
            }
        }
        this.activity.onBackPressed();
    }

    public void show(PanelHost callback) {
        // The snapshot is taken after the host shows the popup and before any tap, so it holds the
        // background as it was on opening.
        callback.show(this, this.rootView);
        this.savedParams = this.parentView.getBgParams();
        this.applied = true;
    }
}
