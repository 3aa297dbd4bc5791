/*
 * Shows a fixed informational ConfirmDialog whose title and message come from resources, with no
 * click listener passed.
 */
package app.dialogs;

import android.content.Context;

import app.resources.R;

/**
 * Tells the user where items went after they were moved into the private album. Only an OK
 * button; it closes.
 */
public class PrivacyTipDialog extends ConfirmDialog {

    public PrivacyTipDialog(Context context) {
        super(context, context.getString(R.string.dialogs_privacy_tip_title),
                context.getString(R.string.dialogs_privacy_tip_message), true, null);
    }
}
