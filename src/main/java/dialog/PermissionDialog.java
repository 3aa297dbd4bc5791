/*
 * Builds the config shown before asking for storage permission, starting from DialogStyles' themed
 * defaults and setting only the title and message.
 */
package dialog;

import android.content.Context;

import app.resources.R;
import dialogparams.DialogConfig;
import dialogs.DialogStyles;

/**
 * Rationale dialog config for the storage permission request.
 */
public final class PermissionDialog {

    private PermissionDialog() {
    }

    /**
     * Themed config with the permission title and the reason the gallery needs the permission.
     */
    public static DialogConfig.Builder create(Context context) {
        DialogConfig.Builder builder = DialogStyles.create(context);
        builder.title = context.getString(R.string.baseui_permission_title);
        builder.message = context.getString(R.string.baseui_permission_rationale);
        return builder;
    }
}
