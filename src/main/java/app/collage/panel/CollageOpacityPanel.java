/*
 * Bottom panel that rotates and flips the selected collage item. onShow hides borders and handles,
 * turns off dragging and moves the cursor seek bar to the item's rotation; onHide undoes all of
 * these and clears the selection. Dragging the seek bar sets the item's rotation directly, while
 * the buttons reset it, turn it by 90 degrees, flip it or close the panel. If no item is selected,
 * both the seek bar and the buttons hide the edit menu.
 */
package app.collage.panel;

import android.view.View;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.collage.CollageView;

import app.file.TabStyler;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import util.DensityUtil;
import panel.BasePanel;
import model.CollageItem;

public class CollageOpacityPanel extends BasePanel implements View.OnClickListener, CursorSeekBar.CursorSeekBarListener {

    private CollageActivity activity;
    private CollageView collageView;
    private CursorSeekBar cursorSeekBar;

    public CollageOpacityPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // Fixed panel height of 180dp, converted to pixels for the current screen density.
        return DensityUtil.dpToPx(activity, 180);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.collageOpacityPanel;
    }

    @Override
    public void onHide() {
        // Restores what onShow turned off, clears the selection, and puts the cursor back at 0 so
        // that a later show without a selected item starts there.
        collageView.setBorderVisible(true);
        collageView.setHandleVisible(true);
        collageView.setDragEnabled(true);
        collageView.invalidate();
        collageView.clearSelection();
        cursorSeekBar.setProgress(0, false);
    }

    @Override
    public void onStartTrackingTouch(CursorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CursorSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
        // Only user drags change the rotation. If the selection is gone, the menu is hidden
        // instead, because there is no item to rotate.
        if (fromUser) {
            if (collageView.getSelectedItem() != null) {
                collageView.getSelectedItem().setRotation(progress);
                collageView.invalidate();
            } else {
                activity.hideEditMenu();
            }
        }
    }

    @Override
    public void onClick(View v) {
        CollageItem configuration = collageView.getSelectedItem();
        // Every button needs a selected item; without one the edit menu is hidden and the click is
        // dropped.
        if (configuration == null) {
            activity.hideEditMenu();
            return;
        }

        int i = v.getId();
        if (i == ResourceIds2.reset) {
            configuration.resetRotation();
            collageView.invalidate();
            // After the item's rotation is reset, the cursor is moved back to 0 so that it
            // matches.
            cursorSeekBar.setProgress(0, true);
        } else if (i == ResourceIds2.confirm) {
            activity.hideEditMenu();
        } else if (i == ResourceIds2.rotate) {
            configuration.rotate90();
            collageView.invalidate();
        } else if (i == ResourceIds2.flipHorizontal) {
            configuration.flipHorizontal();
            collageView.invalidate();
        } else if (i == ResourceIds2.flipVertical) {
            configuration.flipVertical();
            collageView.invalidate();
        }
    }

    @Override
    public void onShow() {
        // Borders, handles and dragging are turned off while the panel is open, so that touches on
        // the collage cannot move the item being rotated.
        collageView.setBorderVisible(false);
        collageView.setHandleVisible(false);
        collageView.setDragEnabled(false);
        collageView.invalidate();

        // The cursor starts at the selected item's rotation; with no selection it keeps the 0 set
        // by onHide.
        if (collageView.getSelectedItem() != null) {
            cursorSeekBar.setProgress(collageView.getSelectedItem().getRotation(), false);
        }
    }

    public void initViews() {
        // Reset and confirm get plain click listeners, while rotate and both flips are set up as
        // icon-and-text tabs that also call back to onClick.
        rootView.findViewById(ResourceIds2.reset).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.confirm).setOnClickListener(this);
        cursorSeekBar = rootView.findViewById(ResourceIds2.cursorSeekBar);
        cursorSeekBar.setOnSeekBarChangeListener(this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.rotate), ResourceIds.iconRotate, ResourceIds3.textRotate90, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.flipHorizontal), ResourceIds.iconFlipHorizontal, ResourceIds3.textFlipHorizontal, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.flipVertical), ResourceIds.iconFlipVertical, ResourceIds3.textFlipVertical, this);
    }
}
