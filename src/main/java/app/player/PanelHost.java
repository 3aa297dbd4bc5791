/*
 * The instanceof check turns the call into nothing for any other activity, and for null, so
 * callers need not know which screen they are on.
 */
package app.player;

import android.app.Activity;

import com.prisario.gallery.activity.VideoPlayActivity;

/**
 * Shows or hides the control panel of the player screen from outside it, e.g. while a dialog
 * covers the video. Other activities have no such panel and are left as they are.
 */
public final class PanelHost {
    private PanelHost() {
    }

    public static void setVisible(Activity activity, boolean visible) {
        if (activity instanceof VideoPlayActivity) {
            ((VideoPlayActivity) activity).setControlsVisible(visible);
        }
    }
}
