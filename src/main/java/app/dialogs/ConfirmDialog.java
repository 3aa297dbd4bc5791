/*
 * Shows a confirm/cancel prompt whose title and message can be replaced by caller text. The four
 * constructors chain down to the five-argument one and fill in a null title, a null message and a
 * visible cancel button where these are not given. createContentView applies the texts and wires
 * the buttons. Confirm dismisses and then forwards the click to the optional listener, while
 * cancel only dismisses.
 */
package app.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class ConfirmDialog extends BaseDialog {

    private final String title;
    private final String message;
    private final View.OnClickListener clickListener;
    private final boolean hideCancel;

    /**
     * Both title and message stay null, so the layout's own texts are shown.
     */
    public ConfirmDialog(Context context, View.OnClickListener clickListener) {
        this(context, null, clickListener);
    }

    public ConfirmDialog(Context context, String message, View.OnClickListener clickListener) {
        this(context, null, message, clickListener);
    }

    public ConfirmDialog(Context context, String title, String message, View.OnClickListener clickListener) {
        this(context, title, message, false, clickListener);
    }

    public ConfirmDialog(Context context, String title, String message, boolean hideCancel, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        this.title = title;
        this.message = message;
        this.hideCancel = hideCancel;
    }

    private void onConfirm(View view) {
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void onCancel(View view) {
        dismiss();
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_confirm, null);
        
        // A null or empty string leaves the layout's default text in place rather than blanking
        // it.
        if (!TextUtils.isEmpty(title)) {
            TextView titleText = (TextView) view.findViewById(ViewIds.dialog_title);
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageText = (TextView) view.findViewById(ViewIds.dialog_message);
            messageText.setText(message);
        }
        
        TextView btnConfirm = (TextView) view.findViewById(ViewIds.dialog_button_confirm);
        TextView btnCancel = (TextView) view.findViewById(ViewIds.dialog_button_cancel);
        
        // GONE removes the cancel button from the layout space, so confirm is the only button
        // left.
        if (hideCancel) {
            btnCancel.setVisibility(View.GONE);
        }
        
        btnConfirm.setOnClickListener(v -> onConfirm(v));
        btnCancel.setOnClickListener(v -> onCancel(v));
        
        return view;
    }
}
