// Stand-in for the maker's com.lb.library.permission.PermissionSettingsDialog (closed library, no
// registry serves it): a small working replacement written from the app's calls.
package com.lb.library.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.dialog.DialogBuilder;
import app.resources.R;
import dialogparams.DialogConfig;

/**
 * Prompt shown after a permission was denied: it leads to the app's page in the system settings.
 * The return from settings reaches the activity's onActivityResult with the request code.
 */
public final class PermissionSettingsDialog {

    private final Activity activity;
    private final DialogConfig.Builder config;
    private final int requestCode;

    private PermissionSettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.config = builder.config != null ? builder.config : DialogConfig.Builder.create(builder.activity);
        this.requestCode = builder.requestCode;
    }

    /**
     * Shows the prompt; the positive button opens the app's settings page.
     */
    public void show() {
        if (config.title == null) {
            config.title = activity.getString(R.string.baseui_permission_title);
        }
        if (config.message == null) {
            config.message = activity.getString(R.string.baseui_permission_settings);
        }
        config.positiveText = activity.getString(R.string.baseui_open_settings);
        config.negativeText = activity.getString(android.R.string.cancel);
        config.positiveListener = (dialog, which) -> openSettings();
        DialogBuilder.show(activity, config);
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }

    public static final class Builder {
        private final Activity activity;
        private DialogConfig.Builder config;
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialog(DialogConfig.Builder config) {
            this.config = config;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            return new PermissionSettingsDialog(this);
        }
    }
}
