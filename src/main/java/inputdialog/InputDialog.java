/*
 * Builds the dialog's view in code: a bold title, a single-line text field and a right-aligned row
 * of borderless cancel and OK buttons. The callback is handed the field while the view is being
 * built, before BaseDialog gets it, and receives the dialog and the typed text on OK. Cancel only
 * dismisses.
 */
package inputdialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseDialog;
import app.dialogs.InputCallback;
import app.resources.R;

/**
 * One-line name input (a new album name) with cancel and OK. The callback prepares the field and
 * receives the text on OK; closing the dialog on OK is up to the callback, so it can keep the
 * dialog open for an invalid name.
 */
public class InputDialog extends BaseDialog {

    private final InputCallback callback;
    /**
     * Assigned only in createContentView, so it is null until the dialog builds its view.
     */
    private EditText editText;

    public InputDialog(Context context, InputCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected boolean isKeyboardAware() {
        return true;
    }

    @Override
    protected View createContentView() {
        // Density converts dp to pixels: at density 2.0 the padding is 40 px on the top and sides
        // and 20 px at the bottom.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView title = new TextView(context);
        title.setText(R.string.baseui_new_album);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint(R.string.baseui_album_name_hint);
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // The style attribute passed as the third argument gives flat text buttons instead of
        // raised ones.
        Button cancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context, null, android.R.attr.borderlessButtonStyle);
        ok.setText(android.R.string.ok);
        // The text is read when OK is clicked, so the callback gets the field's current contents
        // exactly as typed, with no trimming.
        ok.setOnClickListener(v -> callback.onPathConfirmed(this, editText.getText().toString()));
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Called after hint, input type and single-line mode are set, so anything the callback
        // changes on the field is applied last.
        callback.onEditTextReady(editText);
        return root;
    }
}
