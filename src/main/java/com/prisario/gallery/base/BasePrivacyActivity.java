/*
 * Asks for the privacy password when the user comes back to a screen after leaving it, if either
 * lock setting is on. onStop records the stop time, and onRestart compares it with the current
 * elapsed time before launching LockActivity.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.os.SystemClock;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.LockActivity;

import common.AppContext;

import app.gallery.util.AppSettings;
import app.gallery.util.ImageActions;

public abstract class BasePrivacyActivity extends BasePreviewActivity {

    private long lastStopTime;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppSettings.getInstance().isPrivacyLockEnabled() || AppSettings.getInstance().isLockWhenLeaveFolder()) {
            long now = SystemClock.elapsedRealtime();
            long deltaTime = now - lastStopTime;
            // A zero lastStopTime means no stop was recorded. A stop at 10,000 ms and a restart at
            // 10,400 ms gives 400, too short to lock.
            if (lastStopTime > 0 && deltaTime > 500) {
                // Ask for the password again when coming back to this screen
                Activity topActivity = AppContext.getInstance().getCurrentActivity();
                if ((topActivity == this || topActivity.getClass().toString().contains(AlbumImageActivity.class.toString()))
                        && ImageActions.hasPassword()) {
                    LockActivity.launch(this);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppSettings.getInstance().isPrivacyLockEnabled() || AppSettings.getInstance().isLockWhenLeaveFolder()) {
            lastStopTime = SystemClock.elapsedRealtime();
        }
    }
}
