/*
 * Runs the fragment's loadInBackground on the calling worker thread. If the view still exists and
 * an activity is attached, it posts the result to the UI thread through UiCallback.
 */
package app.fragment;

class BackgroundTask implements Runnable {

    final BaseFragment fragment;
    final Object input;

    BackgroundTask(BaseFragment fragment, Object input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void run() {
        // Skips the load when the view has already been destroyed. The check repeats after loading
        // because the view can go away while loadInBackground runs.
        if (fragment.isViewDestroyed()) return;

        Object result = fragment.loadInBackground(input);
        if (!fragment.isViewDestroyed() && fragment.activity != null) {
            fragment.activity.runOnUiThread(new UiCallback(this, result));
        }
    }
}
