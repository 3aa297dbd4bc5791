/*
 * Shows the image patterns of one background group and applies a tapped pattern to the FitView as
 * its background image. BackgroundGroupPanel builds it with the group's position and its list of
 * file paths. When done is pressed after a choice, that position is passed back through
 * listener.showColorIndex. As with the other background panels, showIn saves the background
 * parameters, onBackPressed restores them while changed is true, and done clears the flag.
 */
package app.editor.background;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.PathAdapter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import command.BackgroundEditCommand;

import decoration.SpaceItemDecoration;

import util.DensityUtil;

import handler.BackHandler;

import java.util.List;

public class PatternPanel implements View.OnClickListener, BackHandler {

    private PhotoEditorActivity activity;
    private EditorListener listener;
    private FitView fitView;
    /**
     * The group's position in BackgroundGroupPanel's list, where 0 is the shop placeholder, so
     * real groups arrive here as 1 or more.
     */
    private int groupIndex;
    private List<String> items;
    private boolean changed;
    private BgParams savedParams;
    private View contentView;

    /**
     * Stays -1 until an item is tapped or showIn finds the current image in items.
     */
    private int selectedIndex = -1;
    private PathAdapter adapter;

    public PatternPanel(PhotoEditorActivity activity, FitView fitView, EditorListener listener,
                        int groupIndex, List<String> items, String title) {
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;
        this.groupIndex = groupIndex;
        this.items = items;

        this.contentView = activity.getLayoutInflater().inflate(LayoutRes.pattern_panel, null);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        contentView.findViewById(ResourceIds2.panel_root).setBackgroundColor(0);
        contentView.findViewById(ResourceIds2.btn_cancel).setOnClickListener(this);// 取消
        contentView.findViewById(ResourceIds2.btn_done).setOnClickListener(this);// 完成

        ((TextView) contentView.findViewById(ResourceIds2.panel_title)).setText(title);

        RecyclerView rvPattern = (RecyclerView) contentView.findViewById(ResourceIds2.pattern_list);
        int m4 = DensityUtil.dp2px(this.activity, 4);
        rvPattern.addItemDecoration(new SpaceItemDecoration(m4, true, false));
        rvPattern.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));

        this.adapter = new PathAdapter(this.activity, items, new PathAdapter.PathSelectionListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int position, String path) {
                // The bitmap load is given a BackgroundEditCommand for this FitView, and
                // setBgImage stores the path on the FitView right after the load is started.
                BackgroundEditCommand command = new BackgroundEditCommand(fitView);
                ImageLoader.loadBitmap(activity, path, command);
                fitView.setBgImage(path);
                selectedIndex = position;
            }
        });
        rvPattern.setAdapter(this.adapter);

    }

    public void showIn(PanelHost panelHost) {
        panelHost.showPanel(this, contentView);
        savedParams = fitView.getBgParams();
        changed = true;

        // Only a bitmap background is looked up; indexOf gives -1 when the current path is not in
        // this group, which leaves nothing marked.
        if (fitView.getBgObject() instanceof Bitmap) {
            selectedIndex = items.indexOf(fitView.getBgImage());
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
        if (id == ResourceIds2.btn_cancel) {//取消

        } else if (id == ResourceIds2.btn_done) {//完成
            changed = false;
            // showColorIndex is skipped when no pattern was tapped or matched.
            if (selectedIndex >= 0) {
                listener.showColorIndex(this.groupIndex);
            }
        } else {
            return;
        }
        activity.onBackPressed();
    }
}
