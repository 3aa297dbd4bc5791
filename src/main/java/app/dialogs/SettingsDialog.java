/*
 * Shows a two-button prompt that sends the user to a system settings screen. The confirm button
 * dismisses the dialog, then starts the security settings screen, or the general one when
 * SystemUtil asks for it. If that launch throws, it retries with the general settings screen, and
 * if the retry also throws it only prints the stack trace. The cancel button only dismisses.
 */
package app.dialogs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.gallery.base.BaseActivity;

import common.SystemUtil;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class SettingsDialog extends BaseDialog {
    /**
     * Kept as the activity rather than a plain context because launching settings needs
     * startActivityForResult.
     */
    private final BaseActivity activity;

    public SettingsDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.dialogOpenSettings, null);
        TextView settingsButton = (TextView) rootView.findViewById(ViewIds.openSettingsButton);
        TextView cancelButton = (TextView) rootView.findViewById(ViewIds.openSettingsCancel);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                try {
                    Intent intent = new Intent(SystemUtil.useGeneralSettings() ? "android.settings.SETTINGS" : "android.settings.SECURITY_SETTINGS");
                    // Both launches use request code 2005, so the activity sees the same result
                    // code whichever settings screen opened.
                    activity.startActivityForResult(intent, 2005);
                } catch (Exception e) {
                    // Fall back to the general settings screen
                    try {
                        Intent intent2 = new Intent("android.settings.SETTINGS");
                        activity.startActivityForResult(intent2, 2005);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }
}
