/*
 * Callback pair that a task invokes around each entry's file operation; both run off the main
 * thread, so implementations must not touch views directly.
 */
package callback;

import android.content.Context;

import operation.TaskEntry;

/**
 * Per-entry hooks of a MediaTask, both called on the task's worker thread: prepareEntry before
 * the file operation (usually to set the target path), applyResult after it with its outcome.
 */
public interface TaskListener {
    void prepareEntry(Context context, TaskEntry entry);

    void applyResult(Context context, TaskEntry entry, boolean success);
}
