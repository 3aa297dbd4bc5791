/*
 * Extends MediaController with a loading flag that VideoController switches on while preparing or
 * buffering and off once playback is ready or fails. The flag is mirrored to one ShowHideListener,
 * which only ever sees real changes.
 */
package com.prisario.gallery.module.video;

import android.content.Context;
import android.widget.MediaController;

/**
 * The old player's media controls (play/pause, seek bar, times), which also report when the
 * video is loading so the screen can show its loading view.
 */
public class MyController extends MediaController {

    /** Told when loading starts (show) and ends (hide). */
    public interface ShowHideListener {
        void show();

        void hide();
    }

    private ShowHideListener showHideListener;
    private boolean loading;

    public MyController(Context context) {
        super(context);
    }

    public void setShowHideListener(ShowHideListener listener) {
        this.showHideListener = listener;
        if (listener != null) {
            // A listener set after loading began would otherwise miss the show() call and never
            // display the loading view.
            if (loading) {
                listener.show();
            } else {
                listener.hide();
            }
        }
    }

    /** Marks the video as loading or ready and tells the listener when that changes. */
    public void setLoading(boolean loading) {
        // Calls with the unchanged value return early, so show() and hide() always alternate and
        // are never repeated.
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        if (showHideListener != null) {
            if (loading) {
                showHideListener.show();
            } else {
                showHideListener.hide();
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }
}
