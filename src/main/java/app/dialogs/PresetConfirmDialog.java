/*
 * Asks the user to confirm a preset action, with a fixed title, message and button labels taken
 * from string resources. Confirm dismisses and then forwards the click to the optional listener;
 * cancel only dismisses.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

public class PresetConfirmDialog extends BaseDialog {
    
    /**
     * Optional callback for the confirm button; null is allowed and skipped.
     */
    private final View.OnClickListener clickListener;

    public PresetConfirmDialog(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected View createContentView() {
        // Create confirmation dialog layout
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_preset_confirm, null);
        
        // Set title
        ((TextView) view.findViewById(ViewIds.dialog_title)).setText(StringIds.preset_confirm_title);
        // Set message
        ((TextView) view.findViewById(ViewIds.dialog_message)).setText(context.getString(StringIds.preset_confirm_message));
        
        // Set confirm button
        TextView btnConfirm = (TextView) view.findViewById(ViewIds.dialog_button_confirm);
        // The confirm button reuses the title string resource as its label.
        btnConfirm.setText(StringIds.preset_confirm_title);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes first, so the listener runs after the dialog starts closing; a
                // null listener turns confirm into a plain close.
                PresetConfirmDialog.this.dismiss();
                if (PresetConfirmDialog.this.clickListener != null) {
                    PresetConfirmDialog.this.clickListener.onClick(view);
                }
            }
        });
        // Set cancel button
        view.findViewById(ViewIds.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without calling the listener.
                PresetConfirmDialog.this.dismiss();
            }
        });
        return view;
    }
}
