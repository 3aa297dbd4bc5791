/*
 * Drives the lock settings screen: PIN or pattern lock, a fingerprint toggle, three lock-timing
 * choices, the security question, password change, and uninstall protection through device admin.
 * Each click writes the choice into the AppSettings singleton and then calls refreshState.
 * refreshState rebuilds every check mark from AppSettings, FingerprintAuthHelper, ImageActions and
 * the DevicePolicyManager, so the views hold no state of their own. Choices that first need a
 * password or a question open SetPasswordActivity and return early. The screen refreshes again on
 * RESULT_OK or when a PasswordResetEvent or SecuritySetFinishEvent arrives on the event bus.
 */
package com.prisario.gallery.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.SettingsDialog;
import dialog.UninstallProtectionDialog;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;

import app.gallery.util.AppSettings;
import app.gallery.util.ImageActions;
import app.gallery.util.ViewUtils;

import auth.FingerprintAuthHelper;

import event.CancelLockEvent;
import event.LockPrivateEvent;
import event.PasswordResetEvent;
import event.SecuritySetFinishEvent;

import eventbus.Subscribe;

import resources.Ids;
import resources.Layouts;
import resources.Menus;
import app.resources.Strings;

public class SecuritySettingActivity extends BaseGalleryActivity implements View.OnClickListener {
    private TextView tvLockTitle;
    private ImageView ivPatternOff;
    private ImageView ivPatternOn;
    private ImageView ivFingerprint;
    private ImageView ivLockOff;
    private ImageView ivLockAlways;
    private ImageView ivLockOnExit;
    private ImageView ivDeviceAdmin;
    /**
     * Set lazily by isDeviceAdminActive. initView calls it through refreshState, so both fields
     * are set before any click can reach toggleDeviceAdmin.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;


    /**
     * Creates the policy service and the component for UninstallProtectionReceiver on first use,
     * then asks the system whether that receiver is an active device admin.
     */
    private boolean isDeviceAdminActive() {
        if (devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        if (adminComponent == null) {
            adminComponent = new ComponentName(this, UninstallProtectionReceiver.class);
        }
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * Turning protection off while the admin is active removes it right away. Otherwise the system
     * add-admin screen is opened, and the user confirms there. Any exception from either path is
     * swallowed, so the check mark just stays as it was.
     */
    private void toggleDeviceAdmin(boolean newState, View positiveButton) {
        try {
            if (!newState && isDeviceAdminActive()) {
                devicePolicyManager.removeActiveAdmin(adminComponent);
                // The refresh runs 500 ms later on the UI thread, posted through the check view,
                // not right after the removal call.
                ivDeviceAdmin.postDelayed(this::refreshState, 500);
            } else {
                Intent intent = new Intent();
                intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                // Request code 2010 has no branch of its own in onActivityResult; it is refreshed
                // only through the general RESULT_OK path.
                startActivityForResult(intent, 2010);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lock type 1 selects the pattern mark, and any other value selects the PIN mark. For timing,
     * lockAlways wins over lockOff, and when both are false "lock on exit" is shown. So exactly
     * one of the three timing marks is ever selected.
     */
    private void refreshState() {
        if (AppSettings.getInstance().getLockType() == 1) {
            ivPatternOn.setSelected(true);
            ivPatternOff.setSelected(false);
        } else {
            ivPatternOn.setSelected(false);
            ivPatternOff.setSelected(true);
        }

        // The fingerprint mark reflects FingerprintAuthHelper.isFingerprintAvailable on every
        // refresh, not the value last written in onClick.
        ivFingerprint.setSelected(FingerprintAuthHelper.isFingerprintAvailable(this));

        if (AppSettings.getInstance().isLockAlways()) {
            ivLockAlways.setSelected(true);
            ivLockOff.setSelected(false);
            ivLockOnExit.setSelected(false);
        } else {
            ivLockAlways.setSelected(false);
            if (!AppSettings.getInstance().isLockOff()) {
                ivLockOff.setSelected(false);
                ivLockOnExit.setSelected(true);
            } else {
                ivLockOff.setSelected(true);
                ivLockOnExit.setSelected(false);
            }
        }

        if (ImageActions.hasSecurityQuestion()) {
            tvLockTitle.setText(Strings.modify_security_question);
        } else {
            tvLockTitle.setText(Strings.set_security_question);
        }

        ivDeviceAdmin.setSelected(isDeviceAdminActive());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        toolbarLayout.setTitle(getString(Strings.security_settings));
        findViewById(Ids.lock_pin_item).setOnClickListener(this);
        ivPatternOff = (ImageView) findViewById(Ids.lock_pin_check);
        findViewById(Ids.lock_pattern_item).setOnClickListener(this);
        ivPatternOn = (ImageView) findViewById(Ids.lock_pattern_check);
        ivFingerprint = (ImageView) findViewById(Ids.fingerprint_check);
        ivFingerprint.setOnClickListener(this);
        // Only the row is hidden, so ivFingerprint still exists and refreshState keeps updating it
        // without a null check.
        if (!FingerprintAuthHelper.isHardwareSupported(this)) {
            findViewById(Ids.fingerprint_item).setVisibility(View.GONE);
        }
        findViewById(Ids.lock_always_item).setOnClickListener(this);
        ivLockAlways = (ImageView) findViewById(Ids.lock_always_check);
        findViewById(Ids.lock_off_item).setOnClickListener(this);
        ivLockOff = (ImageView) findViewById(Ids.lock_off_check);
        findViewById(Ids.lock_on_exit_item).setOnClickListener(this);
        ivLockOnExit = (ImageView) findViewById(Ids.lock_on_exit_check);
        findViewById(Ids.security_question_item).setOnClickListener(this);
        tvLockTitle = (TextView) findViewById(Ids.security_question_text);
        findViewById(Ids.change_password_item).setOnClickListener(this);
        ivDeviceAdmin = (ImageView) findViewById(Ids.uninstall_protection_check);
        ivDeviceAdmin.setOnClickListener(this);
        // Must come after every findViewById above, because refreshState dereferences all the view
        // fields.
        refreshState();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_security_setting;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockScreen();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
        refreshState();
    }

    @Subscribe
    public void onSecruitySetFinish(SecuritySetFinishEvent event) {
        refreshState();
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2005 && FingerprintAuthHelper.hasEnrolledFingerprint(this)) {
            AppSettings.getInstance().setFingerprintEnabled(true);
            refreshState();
        }
        if (resultCode == RESULT_OK) {
            refreshState();
        }
    }

    @Override
    public void onClick(View paramView) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = paramView.getId();
        if (id == Ids.lock_pin_item) {
            // With no PIN stored, the user is sent to set the other password, and the lock type
            // stays unchanged for now.
            if (TextUtils.isEmpty(AppSettings.getInstance().getPinPassword())) {
                SetPasswordActivity.startSetOtherPassword(this);
                return;
            }
            AppSettings.getInstance().setLockType(0);
        } else if (id == Ids.lock_pattern_item) {
            if (TextUtils.isEmpty(AppSettings.getInstance().getPatternPassword())) {
                SetPasswordActivity.startSetOtherPassword(this);
                return;
            }
            AppSettings.getInstance().setLockType(1);
        } else if (id == Ids.fingerprint_check) {
            if (!FingerprintAuthHelper.hasEnrolledFingerprint(this)) {
                SettingsDialog dialog = new SettingsDialog(this);
                dialog.show();
                return;
            }
            // Inverts the current mark: a selected mark turns fingerprint unlock off, an
            // unselected one turns it on.
            AppSettings.getInstance().setFingerprintEnabled(!ivFingerprint.isSelected());
        } else if (id == Ids.lock_always_item) {
            // lockOff is left as it was here; refreshState still shows "always" because lockAlways
            // takes precedence.
            AppSettings.getInstance().setLockAlways(true);
        } else if (id == Ids.lock_off_item) {
            AppSettings.getInstance().setLockOff(true);
            AppSettings.getInstance().setLockAlways(false);
        } else if (id == Ids.lock_on_exit_item) {
            AppSettings.getInstance().setLockOff(false);
            AppSettings.getInstance().setLockAlways(false);
        } else if (id == Ids.security_question_item) {
            SetPasswordActivity.startSecuritySetup(this);
            return;
        } else if (id == Ids.change_password_item) {
            SetPasswordActivity.startChangePassword(this);
            return;
        } else {
            if (id == Ids.uninstall_protection_check) {
                // newState is the opposite of the current mark. The dialog's positive action
                // passes it to toggleDeviceAdmin, so nothing changes unless the user confirms.
                boolean newState = !ivDeviceAdmin.isSelected();
                new UninstallProtectionDialog(this, newState, v -> toggleDeviceAdmin(newState, v))
                        .show();
            }
            // Ids not matched above return without a refresh.
            return;
        }
        refreshState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(Menus.security_setting, paramMenu);
        return super.onCreateOptionsMenu(paramMenu);
    }
}
