/*
 * Device admin receiver whose only override supplies the text the system shows when the user asks
 * to deactivate the admin.
 */
package com.prisario.gallery.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import app.resources.R;

/**
 * The device admin of the uninstall protection: while it is active the system refuses to
 * uninstall the app. Turning it off in the system settings first shows a warning about the
 * private album.
 */
public class UninstallProtectionReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The returned text appears in the system's confirmation before deactivation goes ahead.
        return context.getString(R.string.dialogs_uninstall_disable_warning);
    }
}
