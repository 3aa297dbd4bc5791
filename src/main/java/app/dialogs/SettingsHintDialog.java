/*
 * Shows a hint with two buttons: the negative button closes the dialog and opens SettingActivity,
 * and the positive button only closes it.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import com.prisario.gallery.activity.SettingActivity;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class SettingsHintDialog extends BaseDialog {

    /**
     * Protected, so only code in this package or a subclass can create it, as PromoDialog does.
     */
    protected SettingsHintDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        // Create the settings hint dialog view
        View inflate = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_settings_hint, null);
        
        // Set click listeners
        inflate.findViewById(ViewIds.dialog_button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the activity starts, and the dialog's context is
                // used to launch it.
                SettingsHintDialog.this.dismiss();
                // Navigate to settings activity
                SettingActivity.start(SettingsHintDialog.this.context);
            }
        });
        inflate.findViewById(ViewIds.dialog_button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHintDialog.this.dismiss();
            }
        });
        return inflate;
    }
}
