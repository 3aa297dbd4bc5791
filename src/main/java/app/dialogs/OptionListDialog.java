/*
 * Builds the shared content for list-style dialogs. createContentView inflates the layout, fills
 * the title and the optional message, then calls the subclass's addOptions, whose addOption calls
 * append rows in call order. Each row runs its Option and dismisses only when run returns true;
 * the cancel button always dismisses.
 */
package app.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseDialog;
import app.resources.R;

/**
 * A dialog with a title, an optional message and one row per choice, plus a cancel button.
 * Subclasses add their choices in {@link #addOptions()}; a tapped row closes the dialog unless
 * its action says to stay open.
 */
abstract class OptionListDialog extends BaseDialog {

    /** What a row does; returns false to keep the dialog open. */
    interface Option {
        boolean run();
    }

    /**
     * It is null until createContentView runs, so addOption works only from addOptions onward.
     */
    private LinearLayout listView;

    OptionListDialog(Context context) {
        super(context);
    }

    /** The title's string resource. */
    protected abstract int getTitleId();

    /** The message below the title, or null for none. */
    protected CharSequence getMessage() {
        return null;
    }

    /** Adds the rows through {@link #addOption(int, Option)}. */
    protected abstract void addOptions();

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialogs_options, null);
        ((TextView) view.findViewById(R.id.dialogs_options_title)).setText(getTitleId());
        CharSequence message = getMessage();
        if (message != null) {
            TextView messageView = view.findViewById(R.id.dialogs_options_message);
            messageView.setText(message);
            // Only this line makes the message view visible, so a null message leaves the view as
            // the layout defines it.
            messageView.setVisibility(View.VISIBLE);
        }
        // This must come before addOptions, because every addOption call appends to listView.
        listView = view.findViewById(R.id.dialogs_options_list);
        addOptions();
        view.findViewById(R.id.dialogs_options_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /** Adds a row titled by labelId that runs option when tapped. */
    protected void addOption(int labelId, Option option) {
        // Sizes are given in dp and converted here: at density 3.0 a row is at least 144 px tall
        // and has 72 px padding on each side.
        float density = context.getResources().getDisplayMetrics().density;
        TextView row = new TextView(context);
        row.setText(labelId);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight((int) (48 * density));
        int padding = (int) (24 * density);
        row.setPadding(padding, 0, padding, 0);
        TypedValue background = new TypedValue();
        // The theme's selectable background gives the row touch feedback; if the theme doesn't
        // resolve it, the row keeps no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            row.setBackgroundResource(background.resourceId);
        }
        row.setOnClickListener(v -> {
            if (option.run()) {
                dismiss();
            }
        });
        listView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
