/*
 * Runs on the UI thread to pass a background result to onDataLoaded. The result is dropped if the
 * view was destroyed after it was posted.
 */
package app.fragment;

class UiCallback implements Runnable {

    final BackgroundTask task;
    final Object result;

    UiCallback(BackgroundTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (task.fragment.isViewDestroyed()) return;
        task.fragment.onDataLoaded(task.input, result);
    }
}
