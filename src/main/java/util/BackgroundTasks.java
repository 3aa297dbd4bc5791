/*
 * Keeps a process-wide flag so that the editor cache cleanup is queued only once; the work runs on
 * the shared executor and never blocks the caller.
 */
package util;

import android.util.Log;

import app.file.StorageUtil;
import executor.Executors;

/**
 * Start-up housekeeping run once per process on the background pool: the editor's leftover
 * working copies (mosaic, crop and cutout caches of an earlier session) are deleted.
 */
public class BackgroundTasks {

    private static final String TAG = "BackgroundTasks";
    private static final BackgroundTasks instance = new BackgroundTasks();

    /**
     * Guarded by the instance lock. It is set before queueing, so a failed cleanup is not retried
     * in the same process.
     */
    private boolean started;

    private BackgroundTasks() {
    }

    public static BackgroundTasks getInstance() {
        return instance;
    }

    /** Queues the housekeeping; later calls in the same process do nothing. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Executors.get().execute(() -> {
            try {
                StorageUtil.clearEditorCaches();
            } catch (RuntimeException e) {
                Log.w(TAG, "clearing editor caches failed", e);
            }
        });
    }
}
