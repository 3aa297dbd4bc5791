/*
 * Base for the settings dialogs. It inflates a title-and-list layout, asks the subclass for the
 * title, labels and checked index, and builds one radio button per label. Subclasses only map
 * indexes to values. A tap dismisses the dialog and then calls onChosen with the row's index;
 * cancel only dismisses.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.base.BaseDialog;
import app.resources.R;

/**
 * A settings choice: a title and one radio row per value, the current value checked. Tapping a
 * row closes the dialog and reports its index through {@link #onChosen(int)}; cancel changes
 * nothing.
 */
abstract class SingleChoiceDialog extends BaseDialog {

    SingleChoiceDialog(Context context) {
        super(context);
    }

    /** The title's string resource. */
    protected abstract int getTitleId();

    /** The row labels, in order. */
    protected abstract CharSequence[] getLabels();

    /** Index of the row to check, or -1 for none. */
    protected abstract int getCheckedIndex();

    /** The row at index was tapped; the dialog is already closing. */
    protected abstract void onChosen(int index);

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialogs_options, null);
        ((TextView) view.findViewById(R.id.dialogs_options_title)).setText(getTitleId());
        LinearLayout list = view.findViewById(R.id.dialogs_options_list);
        // Sizes are in dp and are turned into pixels by density: 48 dp rows and 16 dp padding
        // become 96 and 32 pixels at density 2.
        float density = context.getResources().getDisplayMetrics().density;
        CharSequence[] labels = getLabels();
        // The checked index is read once per build, so the check shows the value as it was when
        // the content was created.
        int checked = getCheckedIndex();
        for (int i = 0; i < labels.length; i++) {
            // The lambda needs a final copy of i so that each row reports its own index.
            final int index = i;
            RadioButton row = new RadioButton(context);
            row.setText(labels[i]);
            // The rows are separate RadioButtons, not a RadioGroup, so their checked states are
            // not linked; any tap closes the dialog anyway.
            row.setChecked(i == checked);
            row.setMinHeight((int) (48 * density));
            int padding = (int) (16 * density);
            row.setPadding(padding, 0, padding, 0);
            row.setOnClickListener(v -> {
                // onChosen runs after dismiss, so any work it starts, such as recreating the
                // Activity, begins with the dialog already closing.
                dismiss();
                onChosen(index);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The left margin indents each row by the same amount as its inner padding.
            params.leftMargin = padding;
            list.addView(row, params);
        }
        view.findViewById(R.id.dialogs_options_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
