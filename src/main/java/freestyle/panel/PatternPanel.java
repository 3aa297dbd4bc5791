/*
 * Lets the user pick a pattern as the freestyle background and applies each pick to the view
 * straight away. bind shows the view in a PanelHost, snapshots the background parameters and marks
 * the edit as unconfirmed. While the edit is unconfirmed, onBackPressed restores that snapshot.
 * Confirm keeps the pattern and moves the tabs panel's highlight to the fill page's texture entry.
 */
package freestyle.panel;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.BackgroundAdapter;
import app.file.FilterFactory;
import handler.BackHandler;
import util.DensityUtil;
import decoration.SpaceItemDecoration;

public class PatternPanel implements View.OnClickListener, BackHandler {

    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private FreestyleTabsPanel tabsPanel;
    private BackgroundAdapter adapter;
    private View rootView;
    /**
     * Position of the current choice in FilterFactory.patterns, or -1 when there is none; the
     * adapter reads it back through getSelectedIndex.
     */
    private int selectedIndex = -1;
    private BgParams savedParams;
    private boolean applied;

    public PatternPanel(FreestyleActivity freestyleActivity, FreestyleParentView freestyleParentView,
                        FreestyleTabsPanel freestyleTabsPanel) {
        activity = freestyleActivity;
        parentView = freestyleParentView;
        tabsPanel = freestyleTabsPanel;
        rootView = activity.getLayoutInflater().inflate(LayoutRes.patternPicker, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they do not reach the views underneath.
                return true;
            }
        });
        rootView.findViewById(ResourceIds2.cancelButton).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.confirmButton).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(ResourceIds2.patternList);
        int spacing = DensityUtil.dpToPx(activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        adapter = new BackgroundAdapter(activity, new BackgroundAdapter.BackgroundSelectionListener() {
            @Override
            public void onItemSelected(int position, int patternId) {
                // Only the pattern id goes to the view; the position is kept so the list can mark
                // the entry.
                parentView.setBgPatternId(patternId);
                selectedIndex = position;
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void bind(PanelHost panelHost) {
        panelHost.show(this, rootView);
        savedParams = parentView.getBgParams();
        applied = true;
        // A Shader background means a pattern is active, so its id is looked up in
        // FilterFactory.patterns. The loop never stops early, so if an id appears twice, the later
        // position wins. With no match, or a non-Shader background, selectedIndex keeps its
        // previous value.
        if (parentView.getBgValue() instanceof Shader) {
            for (int i = 0; i < FilterFactory.patterns.length; i++) {
                if (parentView.getBgPatternId() == FilterFactory.patterns[i]) {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Until confirm clears applied, a back press puts back the parameters saved in bind.
        if (applied) {
            parentView.setBgParams(savedParams);
        }
    }

    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId != ResourceIds2.cancelButton) {
            if (viewId != ResourceIds2.confirmButton) {
                return;
            }
            // Clearing applied first means a later onBackPressed keeps the chosen pattern instead
            // of restoring the snapshot.
            applied = false;
            // If nothing was picked, the tabs panel's highlights stay unchanged.
            if (selectedIndex >= 0) {
                tabsPanel.showPreset();
            }
        }
        activity.onBackPressed();
    }

}
