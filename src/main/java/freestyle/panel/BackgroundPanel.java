/*
 * Shows a horizontal list of background image paths for the freestyle canvas and applies each pick
 * to it straight away. The constructor builds the view and list, and bind must run before the
 * panel is used: it shows the view in a PanelHost, snapshots the current background parameters and
 * marks the edit as unconfirmed. While the edit is unconfirmed, onBackPressed restores that
 * snapshot. Confirm clears the mark and hands this panel's index to the tabs panel as the resource
 * page's selected position.
 */
package freestyle.panel;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.PathAdapter;
import app.file.ImageLoader;
import command.BackgroundEditCommand;
import handler.BackHandler;
import util.DensityUtil;
import decoration.SpaceItemDecoration;

import java.util.List;

public class BackgroundPanel implements View.OnClickListener, BackHandler {
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private FreestyleTabsPanel tabsPanel;
    /**
     * Value passed to tabsPanel.selectIndex on confirm, where it becomes the resource page's
     * selected position.
     */
    private int index;
    private List items;
    private PathAdapter adapter;
    private View rootView;
    /**
     * Position of the current pick in items, or -1 when there is none; the adapter reads it back
     * through getSelectedIndex.
     */
    private int selectedIndex = -1;
    private BgParams backgroundParams;
    /**
     * True from bind until confirm; while it is true, onBackPressed rolls the view back to
     * backgroundParams.
     */
    private boolean applied;

    public BackgroundPanel(FreestyleActivity freestyleActivity, FreestyleParentView freestyleParentView,
                           FreestyleTabsPanel freestyleTabsPanel, int tabIndex, List list,
                           String title) {
        activity = freestyleActivity;
        parentView = freestyleParentView;
        tabsPanel = freestyleTabsPanel;
        index = tabIndex;
        items = list;
        rootView = activity.getLayoutInflater().inflate(LayoutRes.backgroundPicker, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they do not reach the views underneath.
                return true;
            }
        });
        rootView.findViewById(ResourceIds2.cancelButton).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.confirmButton).setOnClickListener(this);
        ((TextView) rootView.findViewById(ResourceIds2.titleText)).setText(title);
        RecyclerView recyclerView = rootView.findViewById(ResourceIds2.backgroundList);
        int spacing = DensityUtil.dpToPx(activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        // Orientation 0 is horizontal, so the items scroll sideways in one row.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        adapter = new PathAdapter(activity, items, new PathAdapter.PathSelectionListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int position, String imagePath) {
                // The path is also stored on the view so that bind can later match it back to a
                // list position with indexOf.
                ImageLoader.load(activity, imagePath, new BackgroundEditCommand(parentView));
                parentView.setBgImagePath(imagePath);
                selectedIndex = position;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void bind(PanelHost panelHost) {
        panelHost.show(this, rootView);
        backgroundParams = parentView.getBgParams();
        applied = true;
        // Only a bitmap background can come from this list. indexOf gives -1 when the stored path
        // is not in items, so nothing is highlighted. For any other background, selectedIndex
        // keeps whatever it held before.
        if (parentView.getBgValue() instanceof Bitmap) {
            selectedIndex = items.indexOf(parentView.getBgImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        // While the edit is unconfirmed, the snapshot taken in bind is put back, undoing every
        // pick made since.
        if (applied) {
            parentView.setBgParams(backgroundParams);
        }
    }

    public void onClick(View view) {
        int viewId = view.getId();
        // Cancel goes straight to activity.onBackPressed with applied still true. Confirm clears
        // applied first. Any other view id does nothing.
        if (viewId != ResourceIds2.cancelButton) {
            if (viewId != ResourceIds2.confirmButton) {
                return;
            }
            applied = false;
            // A negative index means nothing was picked, so the tabs panel's highlights stay as
            // they were.
            if (selectedIndex >= 0) {
                tabsPanel.selectIndex(index);
            }
        }
        activity.onBackPressed();
    }

}
