/*
 * Keeps at most one open sub-panel together with its BackHandler. showPanel replaces whatever the
 * container held, and handleBack undoes it. The canvas is lifted by padding its bottom with the
 * container's measured height, and that padding is cleared on close.
 */
package app.editor.background;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import handler.BackHandler;

/**
 * Shows the background sub-panels (colours, gradients, textures, a group's pictures) in the
 * editor's bottom panel area. While one is open the canvas is lifted by the panel's height so
 * the photo stays in view; back hands the panel its back key and closes it.
 */
public class EditCropFragment implements PanelHost {
    private final FrameLayout container;
    private final FrameLayout canvasArea;
    private BackHandler current;

    public EditCropFragment(FrameLayout container, FrameLayout canvasArea) {
        this.container = container;
        this.canvasArea = canvasArea;
    }

    @Override
    public void showPanel(BackHandler panel, View contentView) {
        current = panel;
        container.removeAllViews();
        // A content view reused from an earlier show may still be attached somewhere; addView
        // throws when the view already has a parent.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        container.addView(contentView);
        container.setVisibility(View.VISIBLE);
        // Posted so the height is read after the container has been laid out with the new content.
        // Read at once, it would still be the old height, or zero.
        container.post(new Runnable() {
            @Override
            public void run() {
                canvasArea.setPadding(0, 0, 0, container.getHeight());
            }
        });
    }

    /** Closes the open sub-panel; false when none is open. */
    public boolean handleBack() {
        if (current == null) {
            return false;
        }
        // current is cleared before the panel's onBackPressed runs, so a back press raised from
        // inside that handler finds no panel and returns false instead of closing twice.
        BackHandler panel = current;
        current = null;
        panel.onBackPressed();
        container.removeAllViews();
        container.setVisibility(View.GONE);
        canvasArea.setPadding(0, 0, 0, 0);
        return true;
    }
}
