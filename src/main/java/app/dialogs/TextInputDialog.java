/*
 * Shows a single-line text prompt, retitled for renaming when type is 2, and hands the typed text
 * to an InputCallback. An input filter rejects characters that StringUtils reports as illegal, and
 * a TextWatcher trims text past 120 characters with a toast. OK passes the text and the dialog to
 * the callback without dismissing, so the callback decides when to close; dismissing hides the
 * keyboard.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseDialog;

import app.gallery.util.StringUtils;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import common.KeyboardUtil;
import common.ToastUtil;

import theme.ThemeManager;

public class TextInputDialog extends BaseDialog {
    private final int maxLength = 120;
    private EditText inputView;
    /**
     * 1 by default; 2 sets the rename title; 3 skips the illegal-character and leading-dot checks.
     */
    private final int type;
    private final InputCallback listener;

    public TextInputDialog(Context context, int type, InputCallback listener) {
        super(context);
        this.listener = listener;
        this.type = type;
    }

    public TextInputDialog(Context context, InputCallback listener) {
        this(context, 1, listener);
    }

    /**
     * Returning an empty string drops the whole inserted chunk, while null keeps it as typed; the
     * illegal characters found are shown in the toast.
     */
    private CharSequence filterInput(CharSequence input, int start, int end, Spanned dest, int destStart, int destEnd) {
        String invalidChars = StringUtils.findIllegalChars(input.toString());
        if (type != 3 && invalidChars != null && !"".equals(invalidChars)) {
            ToastUtil.showText(context, String.format(context.getString(StringIds.invalidCharsMessage), invalidChars));
            return "";
        }
        return null;
    }

    private void onOkClick(View v) {
        String inputText = inputView.getText().toString();
        if (type != 3 && inputText.startsWith(".")) {
            ToastUtil.showTextRes(context, StringIds.nameStartsWithDotMessage);
            return;
        }
        // The dialog is passed along and not dismissed here, so the callback must close it once it
        // accepts the text.
        listener.onPathConfirmed(this, inputText);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onDismissed(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(inputView, context);
    }

    @Override
    protected boolean isKeyboardAware() {
        return true;
    }

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.dialogTextInput, null);
        TextView titleView = (TextView) rootView.findViewById(ViewIds.dialogTitle);
        if (type == 2) {
            titleView.setText(StringIds.renameTitle);
        }
        inputView = (EditText) rootView.findViewById(ViewIds.dialogEditText);

        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            inputView.setHighlightColor(inputView.getResources().getColor(ColorIds.textHighlightDark));
        } else {
            inputView.setHighlightColor(inputView.getResources().getColor(ColorIds.textHighlightLight));
        }
        inputView.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with 120 characters and the cursor at the end, typing one more makes
                // 121, which the length filter allows. start is 121, so characters 120 to 121 are
                // deleted and the cursor moves to the end at 120. The setText call runs the
                // watcher again, but the text is then 120 long and nothing more is removed.
                int start = inputView.getSelectionStart();
                int end = inputView.getSelectionEnd();
                // Remove the character just typed once the text exceeds the limit
                if (lastText.length() > maxLength && start != 0) {
                    ToastUtil.showText(context, context.getString(StringIds.maxLengthMessage, maxLength));
                    s.delete(start - 1, end);
                    inputView.setText(s);
                    inputView.setSelection(s.length());
                }
            }
        });
        // The length filter allows maxLength + 1 characters so the watcher can see an overflow of
        // one and show the limit toast before trimming.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength + 1), (source, start, end, dest, destStart, destEnd) -> filterInput(source, start, end, dest, destStart, destEnd)});
        // Gives the callback the field once its highlight colour, watcher and filters are set.
        listener.onEditTextReady(inputView);
        rootView.findViewById(ViewIds.dialogConfirm).setOnClickListener(v -> onOkClick(v));
        rootView.findViewById(ViewIds.dialogCancel).setOnClickListener(v -> onCancelClick(v));
        setOnDismissListener(dialog -> onDismissed(dialog));
        return rootView;
    }
}
