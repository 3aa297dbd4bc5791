/*
 * A lazily created singleton that hands each MediaTask to the shared TaskQueue. The next task
 * starts when complete() is called on that queue, not when the previous task's run() returns.
 */
package task;

import operation.MediaTask;

/**
 * Runs file operation tasks one after another, in the order they were submitted.
 */
public class TaskManager {
    private static volatile TaskManager instance;

    public static TaskManager getInstance() {
        // Double-checked locking on the volatile field creates the instance once.
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    private TaskManager() {
    }

    /**
     * Queues the task; it starts once every earlier task has completed.
     */
    public void submit(MediaTask task) {
        TaskQueue.getInstance().enqueue(task);
    }
}
