package app.thread;

/**
 * Callback used to notify that a PriorityRunnable task has finished execution.
 */
public interface TaskCallback {
    /**
     * Called when a PriorityRunnable task has finished executing.
     *
     * @param task the PriorityRunnable task that completed
     */
    void onTaskFinished(PriorityThreadPool.PriorityRunnable task);
}
