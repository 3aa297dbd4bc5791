/*
 * Process-wide holder for the most recently started save task. execute records the task and
 * submits it to the IO executor, and the query methods read only that task. Starting a new task
 * does not cancel an earlier one; the earlier task simply stops being tracked.
 */
package editor.save;

import java.util.List;

import app.thread.ExecutorPools;

public class SaveTaskManager {
    private static volatile SaveTaskManager instance;
    private SaveTask task;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still create a single
     * instance.
     */
    public static SaveTaskManager getInstance() {
        if (instance == null) {
            synchronized (SaveTaskManager.class) {
                if (instance == null) {
                    instance = new SaveTaskManager();
                }
            }
        }
        return instance;
    }

    private SaveTaskManager() {
    }

    public void cancel() {
        SaveTask current = this.task;
        if (current != null) {
            current.cancel();
        }
    }

    public void execute(SaveTask saveTask) {
        this.task = saveTask;
        ExecutorPools.getIoExecutor().execute(saveTask);
    }

    public int getProgress() {
        SaveTask current = this.task;
        if (current == null) {
            return 0;
        }
        return current.getProgress();
    }

    /**
     * Returns null, not an empty list, when no task has been executed.
     */
    public List getResults() {
        SaveTask current = this.task;
        if (current == null) {
            return null;
        }
        return current.getResults();
    }

    public boolean isFinished() {
        SaveTask current = this.task;
        // Counts as finished when no task exists yet; otherwise done means progress reached
        // exactly 100.
        return current == null || current.getProgress() == 100;
    }

    public void setListener(SaveProgressListener saveProgressListener) {
        SaveTask current = this.task;
        if (current != null) {
            current.setListener(saveProgressListener);
        }
    }
}
