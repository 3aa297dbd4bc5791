/*
 * Overlay panel that previews pattern backgrounds supplied by BackgroundAdapter. A pick passes the
 * pattern id to the parent view's setBgShader and remembers the item's index for the adapter's
 * check mark. show records the background params and, when the background is a Shader, finds the
 * matching index in FilterFactory.shaderIds. Back restores the params unless confirm cleared
 * applied; confirm moves the tab menu to opacity controls when a pattern is selected.
 */
package app.collage.panel;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.collage.CollageParentView;

import app.file.FilterFactory;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.BackgroundAdapter;
import util.DensityUtil;

import handler.BackHandler;

import decoration.SpaceItemDecoration;

public class PatternPanel implements View.OnClickListener, BackHandler {
    private final CollageActivity activity;
    private final CollageParentView parentView;
    private CollageTabsPanel menu;
    private final View rootView;
    private BackgroundAdapter patternAdapter;
    private BgParams params;
    /**
     * True from show until confirm; while it is true, onBackPressed restores the recorded params.
     */
    private boolean applied;
    /**
     * Index of the chosen pattern; -1 means none. It is read by the adapter through
     * getSelectedIndex and checked on confirm.
     */
    private int selectedIndex = -1;

    public PatternPanel(CollageActivity collageActivity, CollageParentView collageView,
                        CollageTabsPanel collageTabsPanel) {

        this.activity = collageActivity;
        this.parentView = collageView;
        this.menu = collageTabsPanel;

        this.rootView = this.activity.getLayoutInflater().inflate(LayoutRes.panel_collage_bg_pattern, null);

        // Consume touches so they don't reach the views underneath the panel.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.rootView.findViewById(ViewIds.cancel_tv).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.confirm_tv).setOnClickListener(this);

        RecyclerView patternRecyclerView = this.rootView.findViewById(ViewIds.pattern_list);
        int spacing = DensityUtil.dpToPx(this.activity, 4.0f);
        patternRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        patternRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));

        this.patternAdapter = new BackgroundAdapter(this.activity, new BackgroundAdapter.BackgroundSelectionListener(){
            @Override
            public void onItemSelected(int index, int pattern) {

                // The pattern is applied as a preview at once; the stored index only drives the
                // adapter's check mark.
                PatternPanel.this.parentView.setBgShader(pattern);
                PatternPanel.this.selectedIndex = index;
            }

            @Override
            public int getSelectedIndex() {
                return PatternPanel.this.selectedIndex;
            }
        });
        patternRecyclerView.setAdapter(this.patternAdapter);
    }

    public void show(OverlayContainer overlayContainer) {

        overlayContainer.show(this, this.rootView);
        this.params = this.parentView.getBgParams();
        this.applied = true;
        // The shader id is compared against every entry, so the last match wins. With no match, or
        // with a non-Shader background, the index keeps its earlier value.
        if (this.parentView.getBgObject() instanceof Shader) {

                    for (int idx = 0; idx < FilterFactory.shaderIds.length; idx += 1) {

                        if (this.parentView.getBgShaderId() == FilterFactory.shaderIds[idx]) {
                            this.selectedIndex = idx;
                        }
                    }

                }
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
            // Clearing the flag before the back press below keeps the chosen pattern.
            this.applied = false;
            if (this.selectedIndex >= 0) {

                // Opacity controls appear only after a pattern has been picked or matched in this
                // panel.
                this.menu.showOpacityItems();
            }
        } else if (viewId != ViewIds.cancel_tv) {
            // Only the confirm and cancel buttons close the panel.
            return;
        }

        this.activity.onBackPressed();
    }

}
