/*
 * Runs an item-processing job through ImageSetManager while a progress bar is shown, then closes
 * itself. startWork shows the dialog and processes the list synchronously. A positive result sets
 * the bar to 80 of 100 and posts message 0 to a main-looper handler, which shows a success toast
 * and dismisses 100 ms later. A result of zero or less shows an empty-result toast and dismisses
 * at once. Every dismissal, including cancel, reaches onDialogDismissed, which notifies the
 * listener and drops the pending message.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import app.base.BaseDialog;

import java.util.List;

import common.ToastUtil;
import imageset.ImageSetManager;
import app.gallery.util.ViewUtils;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

public class TaskProgressDialog extends BaseDialog {
    private final long delayMillis = 100;
    
    public interface ProgressListener {
        void onWorkFinished();
    }
    
    private final ProgressListener listener;
    private ProgressBar progressBar;

    public TaskProgressDialog(Context context, ProgressListener listener) {
        super(context);
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The success toast appears only when a listener is set.
                if (TaskProgressDialog.this.listener != null) {
                    ToastUtil.show(TaskProgressDialog.this.context, StringIds.progress_success);
                }
                TaskProgressDialog.this.dismiss();
            }
        };
        this.listener = listener;
    }

    private final Handler handler;

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.onWorkFinished();
        }
        // Removing message 0 stops a cancelled dialog from later showing the success toast and
        // dismissing again.
        this.handler.removeMessages(0);
    }

    public void startWork(List list) {
        show();
        if (ImageSetManager.getInstance().processItems(list) > 0) {
            // progressBar is assigned in createContentView, so the content view must already exist
            // at this point.
            this.progressBar.setProgress(80);
            this.handler.sendEmptyMessageDelayed(0, this.delayMillis);
            return;
        }
        ToastUtil.show(this.context, StringIds.progress_empty);
        dismiss();
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_progress, null);
        this.progressBar = (ProgressBar) inflate.findViewById(ViewIds.dialog_progress_bar);
        if (this.progressBar != null) {
            this.progressBar.setProgressDrawable(ViewUtils.createProgressDrawable(this.context));
            this.progressBar.setMax(100);
        }
        inflate.findViewById(ViewIds.dialog_button_cancel).setOnClickListener(v -> onCancelClick(v));
        setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
        return inflate;
    }
}
