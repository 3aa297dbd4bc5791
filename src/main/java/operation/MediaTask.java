/*
 * Runs a batch of TaskEntry items on whatever worker thread calls run() and reports to the UI
 * through one main-looper Handler. For each entry it calls listener.prepareEntry, entry.run and
 * listener.applyResult in that order, then posts a progress update. At the end it posts finish,
 * which closes the dialog, calls the completion listener and releases TaskQueue. All posts go to
 * the same Handler and run in posting order, so the dialog exists before its first update and is
 * gone before onComplete.
 */
package operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callback.TaskListener;

import task.TaskQueue;

import options.TaskOptions;

import java.util.List;

/**
 * A batch file operation over TaskEntry items, run by TaskManager on its worker thread. Each
 * entry is prepared by the listener, executed, and handed back with its outcome; when all are
 * done the completion listener gets the entries and the success count on the main thread.
 */
public class MediaTask implements Runnable {
    /**
     * Called once on the main thread after every entry has run.
     */
    public abstract static class CompletionListener {
        public abstract void onComplete(List entries, int successCount);
    }

    /**
     * Bound to the main looper, so dialog work and onComplete run on the UI thread whichever
     * thread calls run().
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final List entries;
    private TaskOptions options;
    private TaskListener listener;
    private CompletionListener completionListener;
    private boolean showProgress;
    /**
     * Set and cleared only on the main thread; it stays null when no dialog is shown, and
     * updateProgress and finish rely on that.
     */
    private ProgressDialog progressDialog;

    /**
     * The list is read when the task runs, so entries added after construction are included.
     */
    public MediaTask(Context context, List entries) {
        this.context = context;
        this.entries = entries;
    }

    /**
     * Null options move files only and leave MediaStore alone.
     */
    public MediaTask setOptions(TaskOptions options) {
        this.options = options;
        return this;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Shows a progress dialog over the activity while the task runs; ignored for a non-activity
     * context.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    public void run() {
        MAIN.post(this::showProgressDialog);
        int successCount = 0;
        int done = 0;
        try {
            for (Object item : entries) {
                // Each element must be a TaskEntry; anything else throws ClassCastException, which
                // ends the loop but still reaches the finally block.
                TaskEntry entry = (TaskEntry) item;
                if (listener != null) {
                    listener.prepareEntry(context, entry);
                }
                // entry.run catches its own exceptions, so a failing file only counts as a failure
                // and the loop goes on.
                boolean success = entry.run(context, options);
                if (success) {
                    successCount++;
                }
                if (listener != null) {
                    listener.applyResult(context, entry, success);
                }
                done++;
                // Copied to a final local because the lambda runs later, after done has moved on;
                // with three entries the posts carry 1, 2 and 3.
                final int progress = done;
                MAIN.post(() -> updateProgress(progress));
            }
        } finally {
            // Posted even when a listener throws, so the queue is always released.
            final int count = successCount;
            MAIN.post(() -> finish(count));
        }
    }

    private void showProgressDialog() {
        if (!showProgress || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // The maximum is the entry count and each update carries the number of entries done, so
        // the bar is full when the last update arrives.
        progressDialog.setMax(entries.size());
        progressDialog.show();
    }

    private void updateProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void finish(int successCount) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            if (completionListener != null) {
                completionListener.onComplete(entries, successCount);
            }
        } finally {
            // Releases the queue even when the listener throws, so later tasks still run.
            TaskQueue.getInstance().complete();
        }
    }
}
