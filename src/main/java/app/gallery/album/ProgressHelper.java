/*
 * Delays a centred indeterminate ProgressBar behind a main-looper handler, so it appears only for
 * work that outlasts the delay. start posts the show task, and finish cancels that task and
 * detaches any bar already shown. The show task checks again, when it runs, that the work is still
 * running and the screen is not finishing. The running flag and the bar reference have no locking,
 * and the task runs on the main thread, so start and finish belong on that thread too.
 */
package app.gallery.album;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A busy indicator over a screen while work runs: a spinner in the middle of the content, shown
 * only when the work takes longer than {@link #SHOW_DELAY} ms, so quick results do not flash it.
 */
public class ProgressHelper {

    /** The screen the indicator covers. */
    public interface ProgressCallback {
        Window getWindow();

        boolean isFinishing();
    }

    /**
     * Milliseconds: work that ends within 300 ms never shows the spinner.
     */
    private static final long SHOW_DELAY = 300L;

    private final ProgressCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The Runnable is stored once so that removeCallbacks in finish can match and cancel exactly
     * the task that start posted.
     */
    private final Runnable showTask = this::showIndicator;
    private ProgressBar progressBar;
    private boolean running;

    public ProgressHelper(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * Work started: the spinner shows unless {@link #finish()} comes first. Starting again while
     * running keeps the one spinner.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(showTask, SHOW_DELAY);
    }

    /**
     * Work ended: the spinner is removed, or never shown.
     */
    public void finish() {
        running = false;
        handler.removeCallbacks(showTask);
        // Checking the parent lets finish be called when the bar was never shown or has already
        // been detached; finish without start is also harmless.
        if (progressBar != null && progressBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        }
        progressBar = null;
    }

    private void showIndicator() {
        // Guards against a late run: the work has ended, the screen is closing, or a bar is
        // already on screen.
        if (!running || callback.isFinishing() || progressBar != null) {
            return;
        }
        Window window = callback.getWindow();
        View content = window == null ? null : window.getDecorView().findViewById(android.R.id.content);
        // The bar is added only when the content root is a FrameLayout, so the Gravity.CENTER
        // layout params apply; otherwise nothing is shown and progressBar stays null.
        if (!(content instanceof FrameLayout)) {
            return;
        }
        progressBar = new ProgressBar(content.getContext());
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((FrameLayout) content).addView(progressBar, params);
    }
}
