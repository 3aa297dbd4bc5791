/*
 * Asks for a line of text in a full-width dialog and hands it to an InputCallback. The callback
 * first gets the EditText through onEditTextReady to set it up, and later receives the dialog and
 * the text when confirm is tapped; the dialog does not close itself on confirm. A TextWatcher
 * trims input past 500 characters, and every dismissal hides the soft keyboard.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseDialog;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import common.ToastUtil;
import common.KeyboardUtil;

import theme.ThemeManager;

public class TextInputDialog2 extends BaseDialog {
    private final int maxLength = 500;
    /**
     * 1 for text and 0 for numeric input; it only chooses the title string.
     */
    private final int inputMode;
    private final InputCallback callback;
    private EditText inputField;

    public TextInputDialog2(Context context, boolean isNumericInput, InputCallback callback) {
        super(context);
        this.callback = callback;
        this.inputMode = !isNumericInput ? 1 : 0;
    }

    private void onConfirm(View confirmButton) {
        String userInput = this.inputField.getText().toString();
        // Empty input and any text with a non-space character are passed on; text made only of
        // whitespace is refused with a toast.
        if (userInput.length() == 0 || !TextUtils.isEmpty(userInput.trim())) {
            // The dialog itself is passed along, so the callback decides whether to dismiss it.
            this.callback.onPathConfirmed(this, userInput);
        } else {
            ToastUtil.show(this.context, ResourceIds3.input_blank);
        }
    }

    private void onCancelClick(View cancelButton) {
        this.dismiss();
    }

    private void onDialogDismiss(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(this.inputField, this.context);
    }

    @Override
    protected View onCreateView() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View dialogView = inflater.inflate(LayoutRes.dialog_text_input, null);
        TextView titleView = (TextView) dialogView.findViewById(ResourceIds2.dialog_title);
        if (this.inputMode == 1) {
            titleView.setText(ResourceIds3.input_title_text);
        } else if (this.inputMode == 0) {
            titleView.setText(ResourceIds3.input_title_number);
        }

        EditText inputField = (EditText) dialogView.findViewById(ResourceIds2.dialog_edit_text);
        this.inputField = inputField;
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            this.inputField.setHighlightColor(inputField.getResources().getColor(ColorIds.highlight_dark));
        } else {
            this.inputField.setHighlightColor(inputField.getResources().getColor(ColorIds.highlight_light));
        }
        this.inputField.addTextChangedListener(
                new TextWatcher() {
                    private CharSequence lastText;

                    public void afterTextChanged(Editable editable) {
                        int selectionStart = TextInputDialog2.this.inputField.getSelectionStart();
                        int selectionEnd = TextInputDialog2.this.inputField.getSelectionEnd();
                        // Reads the text captured in onTextChanged; past 500 characters it deletes
                        // the excess characters just before the cursor, through the selection end,
                        // and reports the limit.
                        if (this.lastText.length() > 500 && selectionStart != 0) {
                            ToastUtil.showText(
                                    TextInputDialog2.this.context,
                                    TextInputDialog2.this.context.getString(ResourceIds3.input_max_length, 500));
                            // Example: a paste that brings the text to 505 characters with the
                            // cursor at 300 gives excess 5 and deletes characters 295 to 300.
                            // setText fires the watcher again, but the text is then 500 long, so
                            // the trim runs once, and the cursor moves to the end.
                            int excess = this.lastText.length() - 500;
                            editable.delete(Math.max(0, selectionStart - excess), selectionEnd);
                            TextInputDialog2.this.inputField.setText(editable);
                            TextInputDialog2.this.inputField.setSelection(editable.length());
                        }
                    }

                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {}

                    // Keeps the changed text for afterTextChanged, which compares its length with
                    // the limit.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        this.lastText = s;
                    }
                });
        // Runs while the view is being built, so the callback can set the input type or starting
        // text before the user sees the field.
        this.callback.onEditTextReady(this.inputField);
        dialogView.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this::onConfirm);
        dialogView.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this::onCancelClick);
        this.setOnDismissListener(this::onDialogDismiss);
        return dialogView;
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }
}
