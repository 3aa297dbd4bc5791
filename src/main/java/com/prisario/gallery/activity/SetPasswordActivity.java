/*
 * Hosts the LockView for five flows, chosen by the boolean extras that the static start methods
 * set, each with its own request code from 0 to 4. Reset goes straight to entering a new password.
 * Change, set-other and security first make the user verify the current password, and during that
 * step the activity listens to LockTimer to show the countdown. LockView reports back through
 * DialogListener: onShow after verification (also reached from a fingerprint success event),
 * onDismiss once a new password is saved, and onCancel. Finishing posts a PasswordResetEvent,
 * which other screens use to refresh.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;

import event.CancelLockEvent;
import event.EventManager;
import event.FingerprintErrorEvent;
import event.FingerprintSuccessEvent;
import event.LockPrivateEvent;
import event.PasswordResetEvent;

import app.util.DeviceUtil;
import common.ToastUtil;

import app.gallery.util.AppSettings;
import app.gallery.util.ImageActions;
import util.LockTimer;

import eventbus.Subscribe;

import auth.DialogListener;

import resources.Ids;
import resources.Layouts;
import app.resources.Strings;

public class SetPasswordActivity extends BaseActivity implements DialogListener, LockTimer.Listener {
    private boolean isChange;
    private boolean isReset;
    private boolean isSecurity;
    private boolean isSetOther;
    private LockView lockView;
    private CustomToolbarLayout toolbarLayout;

    /**
     * Static accessor used by the anonymous Runnable in onResume to reach lockView.
     */
    static LockView getLockView(SetPasswordActivity activity) {
        return activity.lockView;
    }

    public static void startChangePassword(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_change", true);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Security mode decides the title first. Otherwise reset picks reset_pattern when the lock
     * type is 1 and reset_pin for any other type, and change picks change_password for both. A
     * plain set keeps set_password.
     */
    private void updateTitle() {
        int titleId = Strings.set_password;
        if (isSecurity) {
            if (ImageActions.hasSecurityQuestion()) {
                titleId = Strings.modify_security_question;
            } else {
                titleId = Strings.set_security_question;
            }
        } else if (AppSettings.getInstance().getLockType() == 1) {
            if (isReset) {
                titleId = Strings.reset_pattern;
            } else if (isChange) {
                titleId = Strings.change_password;
            }
        } else if (isReset) {
            titleId = Strings.reset_pin;
        } else if (isChange) {
            titleId = Strings.change_password;
        }
        toolbarLayout.setTitle(getString(titleId));
    }

    public static void startSecuritySetup(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_security", true);
        activity.startActivityForResult(intent, 1);
    }

    public static void startResetPassword(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_reset", true);
        activity.startActivityForResult(intent, 2);
    }

    public static void startSetOtherPassword(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_set_other", true);
        activity.startActivityForResult(intent, 4);
    }

    public static void startSetPassword(BaseActivity activity) {
        activity.startActivityForResult(new Intent(activity, SetPasswordActivity.class), 0);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        isReset = getIntent().getBooleanExtra("is_reset", false);
        isChange = getIntent().getBooleanExtra("is_change", false);
        isSetOther = getIntent().getBooleanExtra("is_set_other", false);
        isSecurity = getIntent().getBooleanExtra("is_security", false);

        toolbarLayout = (CustomToolbarLayout) findViewById(Ids.toolbar_layout);
        toolbarLayout.setup(this, Strings.set_password);

        updateTitle();

        lockView = (LockView) findViewById(Ids.lock_view);
        lockView.setListener(this);
        // A plain set calls neither method, so the LockView is left in the state it starts in.
        if (isReset) {
            lockView.startSetNewPassword();
        } else if (isChange || isSetOther || isSecurity) {
            lockView.startVerify();
        }
        // Only the flows that verify first register with LockTimer. The listener is removed in
        // onShow and onDestroy.
        if (isChange || isSetOther || isSecurity) {
            LockTimer.getInstance().addListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_set_password;
    }

    @Override
    public void onTick(long leftTime) {
        try {
            if (lockView == null) {
                return;
            }
            lockView.showCountdown(leftTime);
        } catch (Exception exception) {
            // Ignore
        }
    }

    @Override
    public void onShow() {
        LockTimer.getInstance().removeListener(this);
        if (isChange) {
            lockView.startSetNewPassword();
        } else if (isSetOther) {
            lockView.startSetOtherPassword();
        } else if (isSecurity) {
            if (ImageActions.hasSecurityQuestion()) {
                SetSecurityActivity.startReset(this);
            } else {
                startActivityForResult(new Intent(this, SetSecurityActivity.class), 0);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    @Subscribe
    public void onFingerprintError(FingerprintErrorEvent fingerprintErrorEvent) {
        if (lockView != null) {
            lockView.onFingerprintError();
        }
    }

    @Subscribe
    public void onFingerprintSuccess(FingerprintSuccessEvent fingerprintVerifyEvent) {
        onShow();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        showLockScreen();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent passwordResetEvent) {
        finish();
    }

    @Override
    public void onCancel() {
        lockView.reset();
        LockTimer.getInstance().reset();
    }

    @Override
    public void onDismiss() {
        ToastUtil.show(this, isChange ? Strings.password_changed : Strings.password_set);
        if (isReset || isChange || isSetOther) {
            LockTimer.getInstance().reset();
            setResult(RESULT_OK);
        } else {
            AndroidUtil.start(this, SetSecurityActivity.class);
        }
        EventManager.getInstance().post(PasswordResetEvent.create());
        finish();
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    public void finish() {
        if (lockView != null) {
            lockView.release();
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            lockView.setLandscape(DeviceUtil.isLandscape(this));
            // Every flow except reset activates the LockView after layout, through a posted
            // Runnable.
            if (!isReset) {
                lockView.post(new Runnable() {
                    @Override
                    public void run() {
                        SetPasswordActivity.getLockView(SetPasswordActivity.this).activate();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the LockTimer singleton stops calling back into a destroyed activity.
        LockTimer.getInstance().removeListener(this);
        super.onDestroy();
    }
}
