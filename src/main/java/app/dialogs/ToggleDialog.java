/*
 * Presents an on/off choice for a setting held by the caller's ToggleListener, on a theme-colored
 * background. The pair of labels depends on the mode passed in. The pending state starts from
 * listener.isChecked() when the content view is built, and the two item taps change it and redraw
 * the icons. The positive button reports the new state only if it differs from the listener's
 * current one, then closes; the negative button closes without reporting.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseDialog;

import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;
import theme.ThemeManager;

public class ToggleDialog extends BaseDialog implements View.OnClickListener {
    private final ToggleListener toggleListener;
    /**
     * 1 uses the alternate on label, 2 uses the alternate off label, and any other value uses both
     * default labels.
     */
    private final int mode;
    /**
     * Pending state, copied from the listener in createContentView and sent back only on confirm.
     */
    private boolean checked;
    private ImageView onIcon;
    private ImageView offIcon;

    public interface ToggleListener {
        boolean isChecked();

        void onValueChanged(boolean checked);
    }

    public ToggleDialog(Context context, int mode, ToggleListener toggleListener) {
        super(context);
        this.mode = mode;
        this.toggleListener = toggleListener;
    }

    private void updateSelection() {
        // The two icons are always selected opposite to each other.
        onIcon.setSelected(checked);
        offIcon.setSelected(!checked);
    }

    @Override
    protected boolean useCustomBackground() {
        return true;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DialogHelper.createBackground(ThemeManager.getInstance().getTheme().getDialogColor());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_toggle, null);
        view.findViewById(ViewIds.toggle_on_item).setOnClickListener(this);
        view.findViewById(ViewIds.toggle_off_item).setOnClickListener(this);
        view.findViewById(ViewIds.dialog_button_positive).setOnClickListener(this);
        view.findViewById(ViewIds.dialog_button_negative).setOnClickListener(this);
        onIcon = (ImageView) view.findViewById(ViewIds.toggle_on_check);
        offIcon = (ImageView) view.findViewById(ViewIds.toggle_off_check);
        TextView onText = (TextView) view.findViewById(ViewIds.toggle_on_label);
        TextView offText = (TextView) view.findViewById(ViewIds.toggle_off_label);
        int i = this.mode;
        if (i == 1) {
            onText.setText(this.context.getString(StringIds.toggle_on_alternate));
            offText.setText(this.context.getString(StringIds.toggle_off_default));
        } else if (i == 2) {
            onText.setText(this.context.getString(StringIds.toggle_on_default));
            offText.setText(this.context.getString(StringIds.toggle_off_alternate));
        } else {
            onText.setText(this.context.getString(StringIds.toggle_on_default));
            offText.setText(this.context.getString(StringIds.toggle_off_default));
        }
        // The listener is queried directly here and again on confirm, so it must be non-null.
        this.checked = this.toggleListener.isChecked();
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.toggle_on_item) {
            this.checked = true;
        } else if (id == ViewIds.toggle_off_item) {
            this.checked = false;
        } else if (id == ViewIds.dialog_button_positive) {
            // Example: the listener reports true and the user taps off, then confirms. false
            // differs from true, so onValueChanged(false) is called. Tapping off and then on again
            // sends nothing.
            if (this.checked != this.toggleListener.isChecked()) {
                this.toggleListener.onValueChanged(this.checked);
            }
            dismiss();
            return;
        } else if (id != ViewIds.dialog_button_negative) {
            return;
        } else {
            dismiss();
            return;
        }
        updateSelection();
    }
}
