/*
 * Subclass of the platform SeekBar whose own listener interface receives this subclass in every
 * callback, instead of android.widget.SeekBar.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player's seek bar. Its listener is told with this class, so overlays can keep one
 * type for their bars.
 */
public class SeekBar extends android.widget.SeekBar {

    /** Progress and touch callbacks of a {@link SeekBar}. */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        // Wraps the listener in a platform adapter that forwards each callback with SeekBar.this,
        // so handlers get this type without casting. A null listener clears the platform listener
        // rather than wrapping null. Each call replaces the earlier adapter, so only one listener
        // is active.
        super.setOnSeekBarChangeListener(listener == null ? null : new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar bar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar bar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }
}
