package app.collage.panel;

import android.view.View;
import android.view.ViewGroup;

import handler.BackHandler;

/**
 * Hosts a panel view inside a container and dismisses it on back.
 */
public class OverlayContainer {

    private ViewGroup container;
    /**
     * Only the most recent handler is kept, so with several shown panels earlier handlers are
     * never called.
     */
    private BackHandler backHandler;

    public OverlayContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Adds a panel view to the container and makes the container visible.
     */
    public void show(BackHandler handler, View view) {
        this.backHandler = handler;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the first panel in the container, invoking its back-handler.
     * Returns true if a panel was dismissed, false if nothing was shown.
     */
    public boolean dismissTop() {
        // Index 0 is the oldest child, so with several panels this removes the first one added,
        // not the newest.
        View topView = container.getChildAt(0);
        if (topView != null) {
            if (backHandler != null) {
                // The handler runs before the view is removed, so it can still reach the panel.
                backHandler.onBackPressed();
            }
            // The container is hidden even when more children remain.
            container.setVisibility(View.GONE);
            container.removeView(topView);
            return true;
        }
        return false;
    }
}
