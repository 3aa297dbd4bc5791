/*
 * Start screen that gets the storage or media permission before opening MainActivity. Once the
 * permission is held, startDelayedMain prepares StartupHelper, refreshes the media data and posts
 * message 9527 with a delay of 1500 ms. Handling that message waits on StartupHelper.runWhenReady,
 * then starts MainActivity and ends this screen. A denied request leads to the settings dialog
 * with request code 2000, and onActivityResult either continues or finishes.
 */
package com.prisario.gallery.activity;

import album.StartupHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionSettingsDialog;

import dialogs.DialogStyles;

import java.util.List;

import app.gallery.album2.MediaDataManager;

import permission.PermissionHelper;
import permission.PermissionRequest;

import app.resources.LayoutRes;

import common.StatusBarUtil;

/**
 * 开屏页面
 */
public class WelcomeActivity extends BaseGalleryActivity {
    /**
     * Handler on the looper of the creating thread; it only reacts to the 9527 message posted by
     * startDelayedMain.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        private void jump() {
            WelcomeActivity.this.openMainActivity();
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            if (message.what == 9527) {
                // Opening is deferred until StartupHelper reports it is ready, so a delay of 1500
                // ms is a minimum, not an exact time.
                StartupHelper.runWhenReady(WelcomeActivity.this, new Runnable() {
                    @Override
                    public final void run() {
                        jump();
                    }
                });
            }
        }
    };

    private void requestStoragePermission() {
        // When permissions are missing, the request uses code 2000 and the flow resumes in
        // onPermissionsGranted; otherwise startup continues at once.
        if (!PermissionHelper.hasPermissions(this, getStoragePermissions())) {
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, 2000, getStoragePermissions())
                    .setDialog(DialogStyles.create(this)).build());
            return;
        }
        startDelayedMain();
    }

    private void openMainActivity() {
        // Clears every queued message, so a 9527 still waiting cannot open MainActivity a second
        // time.
        this.handler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    private void startDelayedMain() {
        // Order matters: StartupHelper is prepared and the media refresh is started before the
        // timed jump is queued.
        StartupHelper.prepare(getApplicationContext());
        MediaDataManager.getInstance().refresh();
        this.handler.sendEmptyMessageDelayed(9527, 1500L);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        StatusBarUtil.apply(this);
        hideSystemBars();
        // Starts the permission flow from initView, because shouldRequestPermission disables the
        // base class's own request.
        requestStoragePermission();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.WELCOME;
    }

    @Override
    protected boolean checkTaskRoot(Bundle bundle) {
        // When this activity is not the root of its task, it ends itself and returns true without
        // running the base check.
        if (isTaskRoot()) {
            return super.checkTaskRoot(bundle);
        }
        AndroidUtil.end(this);
        return true;
    }

    @Override
    public void onPermissionsGranted(int i, List list) {
        // Re-checks the whole permission set, since the callback can report a partial grant.
        if (PermissionHelper.hasPermissions(this, getStoragePermissions())) {
            startDelayedMain();
        } else {
            showPermissionSettings(i, list);
        }
    }

    @Override
    protected boolean shouldRequestPermission() {
        // Returning false stops BaseActivity.requestPermissionsIfNeeded from making a second
        // request alongside requestStoragePermission.
        return false;
    }

    @Override
    public void showPermissionSettings(int i, List list) {
        // Ignores the arguments and always uses request code 2000, so the return from settings
        // reaches onActivityResult below.
        new PermissionSettingsDialog.Builder(this).setDialog(DialogStyles.create(this)).setRequestCode(2000).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen, startup continues only with the permissions
        // granted; otherwise the screen closes.
        if (requestCode == 2000) {
            if (PermissionHelper.hasPermissions(this, getStoragePermissions())) {
                startDelayedMain();
            } else {
                finish();
            }
        }
    }
}
