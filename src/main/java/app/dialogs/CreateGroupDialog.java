/*
 * Asks for a new album's folder path in a single-line text field. The callback gets the field
 * first so it can prefill or configure it, and gets the final path once the last path part passes
 * three checks. A refused name shows a toast and leaves the dialog open, while closing the dialog
 * in any way hides the keyboard.
 */
package app.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import app.base.BaseDialog;
import app.gallery.util.StringUtils;
import app.resources.LayoutRes;
import app.resources.R;
import app.resources.StringIds;
import app.resources.ViewIds;
import common.KeyboardUtil;
import common.ToastUtil;

/**
 * Asks for the folder of a new album. The input is a path; its last part, the album name, must
 * not be empty, hold characters a file name cannot hold, or start with a dot. A refused name
 * keeps the dialog open; an accepted path goes to the callback, which closes the dialog.
 */
public class CreateGroupDialog extends BaseDialog {

    private final InputCallback callback;
    private EditText inputView;

    public CreateGroupDialog(Context context, InputCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected boolean isKeyboardAware() {
        return true;
    }

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.dialogTextInput, null);
        ((TextView) rootView.findViewById(ViewIds.dialogTitle)).setText(R.string.new_album);
        inputView = (EditText) rootView.findViewById(ViewIds.dialogEditText);
        inputView.setSingleLine(true);
        // Called after the field is set to single line, so the callback's own settings on the
        // field come last.
        callback.onEditTextReady(inputView);
        rootView.findViewById(ViewIds.dialogConfirm).setOnClickListener(v -> onOkClick());
        rootView.findViewById(ViewIds.dialogCancel).setOnClickListener(v -> dismiss());
        // Hides the keyboard however the dialog closes, whether by cancel, back or the callback.
        setOnDismissListener(dialog -> KeyboardUtil.hideKeyboard(inputView, context));
        return rootView;
    }

    private void onOkClick() {
        String path = inputView.getText().toString().trim();
        // Drops trailing separators but keeps at least one character, so "/sdcard/Pics//" becomes
        // "/sdcard/Pics" while "/" stays "/".
        while (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        // "/sdcard/Pics" gives the name "Pics"; "/" gives an empty name, which the next check
        // refuses.
        String name = new File(path).getName().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(context, R.string.please_input_group_name);
            return;
        }
        String invalidChars = StringUtils.findIllegalChars(name);
        if (!TextUtils.isEmpty(invalidChars)) {
            ToastUtil.showText(context, String.format(context.getString(StringIds.invalidCharsMessage), invalidChars));
            return;
        }
        if (name.startsWith(".")) {
            ToastUtil.showTextRes(context, StringIds.nameStartsWithDotMessage);
            return;
        }
        // The checked path is passed untrimmed of inner spaces, and the dialog goes along with it
        // for the callback to close.
        callback.onPathConfirmed(this, path);
    }
}
