/*
 * A one-way flag that the worker polls through isCancelled.
 */
package util;

/**
 * A flag that one thread sets to ask work running on another thread to stop at its next check.
 */
public class CancelToken {

    /**
     * Volatile, so a cancel made on one thread is seen by the worker thread without locking.
     */
    private volatile boolean cancelled;

    /** Asks the work to stop; it cannot be undone. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
