/*
 * Shows a two-button confirmation whose header background, title and message come from one of two
 * fixed resource sets, picked by the constructor flag. The layout is built in createContentView,
 * which wires the confirm button to onConfirm and the cancel button to onCancel. Both buttons
 * dismiss the dialog, and only confirm forwards the click to the caller's listener.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class ActionDialog extends BaseDialog {

    private final View.OnClickListener clickListener;
    private final boolean alternateStyle;

    public ActionDialog(Context context, boolean alternateStyle, View.OnClickListener clickListener) {
        super(context);
        this.alternateStyle = alternateStyle;
        this.clickListener = clickListener;
    }

    /**
     * Dismisses before calling back, so the listener runs while the dialog is already closing; a
     * null listener makes confirm behave like cancel.
     */
    private void onConfirm(View view) {
        dismiss();
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    private void onCancel(View view) {
        dismiss();
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_action, null);
        View findViewById = inflate.findViewById(ViewIds.dialog_header);
        TextView textView = (TextView) inflate.findViewById(ViewIds.dialog_title);
        TextView textView2 = (TextView) inflate.findViewById(ViewIds.dialog_message);
        // true selects the alternate header, title and message resources; false selects the
        // default set.
        if (this.alternateStyle) {
            findViewById.setBackgroundResource(ResourceIds.action_header_alternate);
            textView.setText(this.context.getString(StringIds.action_title_alternate));
            textView2.setText(this.context.getString(StringIds.action_message_alternate));
        } else {
            findViewById.setBackgroundResource(ResourceIds.action_header_default);
            textView.setText(this.context.getString(StringIds.action_title_default));
            textView2.setText(this.context.getString(StringIds.action_message_default));
        }
        inflate.findViewById(ViewIds.dialog_button_confirm).setOnClickListener(v -> onConfirm(v));
        inflate.findViewById(ViewIds.dialog_button_cancel).setOnClickListener(v -> onCancel(v));
        return inflate;
    }
}
