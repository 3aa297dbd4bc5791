/*
 * A ConfirmDialog whose message depends on whether protection is being turned on or off. The
 * caller's click listener is what runs on confirm.
 */
package dialog;

import android.content.Context;
import android.view.View;

import app.dialogs.ConfirmDialog;
import app.resources.R;

/**
 * Explains what turning the uninstall protection on or off does; confirm hands the click to the
 * listener, which changes it.
 */
public class UninstallProtectionDialog extends ConfirmDialog {

    public UninstallProtectionDialog(Context context, boolean enable, View.OnClickListener listener) {
        super(context, context.getString(R.string.dialogs_uninstall_title),
                context.getString(enable ? R.string.dialogs_uninstall_on : R.string.dialogs_uninstall_off), listener);
    }
}
