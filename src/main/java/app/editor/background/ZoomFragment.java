/*
 * Holds at most one open panel and its BackHandler in a container frame. showPanel swaps the
 * container's content for the new view and makes it visible; handleBack calls the handler, then
 * empties and hides the container. Unlike the background host, it leaves the canvas padding alone.
 */
package app.editor.background;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import handler.BackHandler;

/**
 * Shows the adjusting panel of an effect template over the editor; back hands the panel its
 * back key and closes it.
 */
public class ZoomFragment implements TemplateHost {
    private final FrameLayout container;
    private BackHandler current;

    public ZoomFragment(FrameLayout container) {
        this.container = container;
    }

    @Override
    public void showPanel(BackHandler panel, View contentView) {
        current = panel;
        container.removeAllViews();
        // A reused content view is detached first, since addView throws on a view that already has
        // a parent.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        container.addView(contentView);
        container.setVisibility(View.VISIBLE);
    }

    /** Closes the open panel; false when none is open. */
    public boolean handleBack() {
        if (current == null) {
            return false;
        }
        BackHandler panel = current;
        // Cleared before the handler runs, so a back press raised from within it returns false
        // here.
        current = null;
        panel.onBackPressed();
        container.removeAllViews();
        container.setVisibility(View.GONE);
        return true;
    }
}
