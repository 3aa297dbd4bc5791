/*
 * Shows a single overlay view in a container and undoes it on back press, notifying the stored
 * back handler first. handleBackPress returns false when nothing is shown, so the caller can
 * handle back itself.
 */
package freestyle.panel;

import android.view.View;
import android.view.ViewGroup;

import handler.BackHandler;

public class PanelHost {
    private ViewGroup container;
    private BackHandler listener;

    public PanelHost(ViewGroup viewGroup) {
        this.container = viewGroup;
    }

    public void show(BackHandler backHandler, View view) {
        this.listener = backHandler;
        this.container.addView(view);
        // 0 is View.VISIBLE.
        this.container.setVisibility(0);
    }

    public boolean handleBackPress() {
        View childAt = this.container.getChildAt(0);
        if (childAt == null) {
            return false;
        }
        BackHandler backHandler = this.listener;
        if (backHandler != null) {
            backHandler.onBackPressed();
        }
        // Hides the container (8 is View.GONE) and removes only the first child; show does not
        // clear views added earlier.
        this.container.setVisibility(8);
        this.container.removeView(childAt);
        return true;
    }
}
