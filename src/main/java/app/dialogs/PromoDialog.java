/*
 * Shows a floating promotional dialog that closes itself three seconds after it is shown. show
 * posts autoDismissTask on the content view, and the dismiss listener set in createContentView
 * removes it, so a manual close cancels the pending timer. The action button closes the dialog and
 * then opens either SettingsHintDialog or the upgrade flow, depending on Config.showSettingsHint.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.util.Config;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class PromoDialog extends BaseDialog {

    @Override
    protected boolean isFloatingStyle() {
        return true;
    }

    public PromoDialog(Context context) {
        super(context);
        this.autoDismissTask = () -> dismissQuietly();
    }

    private final Runnable autoDismissTask;

    @Override
    public void show() {
        super.show();
        if (this.contentView != null) {
            // 3000 ms delay. The task is posted only when a content view exists, because it runs
            // on that view's message queue.
            this.contentView.postDelayed(this.autoDismissTask, 3000);
        }
    }

    private void cancelAutoDismiss(DialogInterface dialogInterface) {
        if (this.contentView != null) {
            this.contentView.removeCallbacks(this.autoDismissTask);
        }
    }

    private void dismissQuietly() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUpgradeClick(View view) {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Config.showSettingsHint) {
            new SettingsHintDialog(this.context).show();
        } else {
            // This branch casts the context to BaseActivity, so the dialog must have been created
            // with a BaseActivity for this path to work.
            DialogHelper.startUpgrade((BaseActivity) this.context);
        }
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_promo, null);
        inflate.findViewById(ViewIds.promo_action).setOnClickListener(v -> onUpgradeClick(v));
        setOnDismissListener(dialogInterface -> cancelAutoDismiss(dialogInterface));
        return inflate;
    }
}
