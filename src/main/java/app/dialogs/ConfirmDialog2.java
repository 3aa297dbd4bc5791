/*
 * Confirms moving private items back out of the private album, using ConfirmDialog with the
 * move-out title and message.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;

import app.resources.R;

/**
 * Asks before private items are moved out of the private album, back to their original folders.
 * Confirm forwards the click; cancel only closes.
 */
public class ConfirmDialog2 extends ConfirmDialog {

    public ConfirmDialog2(Context context, View.OnClickListener clickListener) {
        // The strings are read from context when the dialog is built.
        super(context, context.getString(R.string.dialogs_move_out_title),
                context.getString(R.string.dialogs_move_out_message), clickListener);
    }
}
