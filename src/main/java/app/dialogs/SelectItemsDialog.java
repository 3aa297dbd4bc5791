/*
 * Confirms an action on a number of items and offers a checkbox whose state is passed back on
 * confirm. The summary text comes from one of four format strings, chosen by whether the count is
 * above one and whether the box is checked, and each is filled with the count and the label.
 * Tapping the box updates its color and the summary in place. Confirm dismisses and reports
 * toggle.isSelected() to onDestroy; cancel only dismisses.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

public class SelectItemsDialog extends BaseDialog {

    public interface OnSelectedListener {
        void onDestroy(boolean checked);
    }
    
    private final OnSelectedListener listener;

    private final int count;
    private final String label;

    public SelectItemsDialog(Context context, int count, String label, OnSelectedListener listener) {
        super(context);
        this.count = count;
        this.label = label;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_select_items, null);

        final TextView summary = (TextView) view.findViewById(ViewIds.dialog_summary);
        TextView title = (TextView) view.findViewById(ViewIds.dialog_check_title);
        title.setText(context.getString(StringIds.select_items_check_title));
        // The plural string is used only for a count above one, so a count of 0 or 1 uses the
        // single string. For example, a count of 3 fills the plural format with 3 and the label.
        summary.setText(context.getString(count > 1 ? StringIds.select_items_plural : StringIds.select_items_single, count, label));

        final ColorImageView toggle = (ColorImageView) view.findViewById(ViewIds.dialog_check_box);
        // The box starts unchecked, so its theme color starts off to match.
        toggle.setThemeColorEnabled(false);
        toggle.setOnClickListener(v -> {
            boolean selected = !toggle.isSelected();
            toggle.setSelected(selected);
            toggle.setThemeColorEnabled(selected);
            summary.setText(selected ? context.getString(count > 1 ? StringIds.select_items_checked_plural : StringIds.select_items_checked_single, count, label) : context.getString(count > 1 ? StringIds.select_items_plural : StringIds.select_items_single, count, label));
        });

        view.findViewById(ViewIds.dialog_button_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onDestroy(toggle.isSelected());
            }
        });
        view.findViewById(ViewIds.dialog_button_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
