/*
 * Static view-placement helper; the private constructor keeps the class from being instantiated.
 */
package app.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Helpers for placing views inside containers.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Moves view into container (out of any other parent), filling the container's width and/or
     * height and centred otherwise. With asFirstChild it goes below the container's other children.
     */
    public static void attachToContainer(FrameLayout container, View view, boolean fillWidth, boolean fillHeight, boolean asFirstChild) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // Already in container: only the params change and the child order stays as it was, so
        // asFirstChild has no effect.
        if (view.getParent() == container) {
            view.setLayoutParams(params);
            return;
        }
        // A view may have only one parent, and addView throws IllegalStateException while it still
        // has one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (asFirstChild) {
            // Index 0 is drawn first, so the view ends up behind its siblings.
            container.addView(view, 0, params);
        } else {
            container.addView(view, params);
        }
    }
}
