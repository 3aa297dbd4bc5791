/*
 * Offers two choices and lets the caller decide whether each one closes the dialog. Both item
 * views share this class's onClick, which routes the first item to onFirstAction and any other
 * view to onSecondAction. The dialog is dismissed only when that callback returns true.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import theme.ThemeManager;

public class ChoiceDialog extends BaseDialog implements View.OnClickListener {

    private final ChoiceListener choiceListener;

    public interface ChoiceListener {
        boolean onFirstAction();
        boolean onSecondAction();
    }

    public ChoiceDialog(Context context, ChoiceListener choiceListener) {
        super(context);
        this.choiceListener = choiceListener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_choice, null);
        
        view.findViewById(ViewIds.choice_second_item).setOnClickListener(this);
        view.findViewById(ViewIds.choice_first_item).setOnClickListener(this);
        
        ColorLinearLayout ll1 = (ColorLinearLayout) view.findViewById(ViewIds.choice_second_layout);
        ColorLinearLayout ll2 = (ColorLinearLayout) view.findViewById(ViewIds.choice_first_layout);
        
        // Under a dark theme both option layouts drop their theme color.
        if (ThemeManager.getInstance().getTheme().isDark()) {
            ll1.setThemeColorEnabled(false);
            ll2.setThemeColorEnabled(false);
        }
        
        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored and the dialog stays open.
        if (choiceListener == null) {
            return;
        }
        // Only two views are registered here, so any id other than the first item means the second
        // item.
        boolean shouldDismiss = v.getId() == ViewIds.choice_first_item 
            ? choiceListener.onFirstAction() 
            : choiceListener.onSecondAction();
        if (shouldDismiss) {
            dismiss();
        }
    }
}
