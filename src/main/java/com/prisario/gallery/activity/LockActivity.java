/*
 * Shows the app lock screen, with a LockView whose dialog callbacks come to this activity, which
 * also listens to LockManager for countdown updates. Unlocking, through onShow or a
 * FingerprintSuccessEvent, posts UnlockEvent and closes the screen. A password reset just closes
 * it, and back posts CancelLockEvent, which DetailPrivacyActivity answers by closing itself.
 * finish releases the LockView before the activity goes away.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import event.CancelLockEvent;
import event.EventManager;
import event.FingerprintErrorEvent;
import event.FingerprintSuccessEvent;
import event.PasswordResetEvent;
import events.UnlockEvent;

import app.util.DeviceUtil;

import util.LockManager;

import auth.DialogListener;

import eventbus.Subscribe;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

public class LockActivity extends BaseActivity implements DialogListener, LockManager.LockListener {
    private LockView lockView;

    public static void launch(BaseActivity baseActivity) {
        baseActivity.startActivity(new Intent(baseActivity, LockActivity.class));
    }

    @Override
    protected void initView(View view, Bundle arg1) {
        ((CustomToolbarLayout) findViewById(ResourceIds2.toolbar)).setup(this, ResourceIds3.app_lock);
        lockView = findViewById(ResourceIds2.lock_view);
        lockView.setListener(this);
        // The listener is added to LockManager's shared instance, so updateTime and onStartLock
        // calls arrive from there.
        LockManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_lock;
    }

    @Override
    public void updateTime(long leftTime) {
        // The null check and the empty catch let a countdown tick never throw into LockManager,
        // even before the view exists.
        try {
            if (lockView != null) {
                lockView.updateTime(leftTime);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onShow() {
        // UnlockEvent is posted before finishing, so subscribers learn of the unlock while this
        // screen is still closing.
        EventManager.getInstance().post(new UnlockEvent());
        finish();
    }

    @Override
    public void onDismiss() {

    }

    @Subscribe
    public void onFingerprintError(FingerprintErrorEvent fingerprintErrorEvent) {
        if (lockView != null)
            lockView.onFingerprintError();
    }

    @Subscribe
    public void onFingerprintSuccess(FingerprintSuccessEvent fingerprintSuccessEvent) {
        // A fingerprint success takes the same path as onShow: post the unlock event, then close.
        onShow();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent passwordResetEvent) {
        finish();
    }

    private void resetLockView() {
        lockView.reset();
    }


    @Override
    public void onStartLock() {
        // The view switches into its locked state first, and then LockManager starts the lock.
        lockView.onStartLock();
        LockManager.getInstance().startLock();
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    public void finish() {
        // lockView is null-checked because finish can run before initView has assigned it.
        if (lockView != null) {
            lockView.release();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The cancel event goes out before the default back handling closes the activity.
        EventManager.getInstance().post(new CancelLockEvent());
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            // Orientation is read again on each resume, and the reset is posted to the view's
            // message queue so it runs after the view has processed the landscape change.
            lockView.setLandscape(DeviceUtil.isLandscape(this));
            lockView.post(() -> resetLockView());
        }
    }
}
