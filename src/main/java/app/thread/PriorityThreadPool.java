package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import common.AppLog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple priority-aware executor backed by a dedicated handler thread.
 * <p>
 * Tasks may be submitted as {@link PriorityRunnable} instances. Submitting a
 * PriorityRunnable with a priority different from the default will cancel queued
 * tasks with lower or equal priority and place the new task at the end of the queue.
 */
public class PriorityThreadPool implements Executor, TaskCallback {
    private volatile Handler handler;

    private final List<PriorityRunnable> queue = new LinkedList<>();
    private final byte[] handlerLock = new byte[0];
    private final byte[] queueLock = new byte[0];

    /**
     * Handle completion of the given priority task by removing it from the internal queue.
     *
     * @param task the PriorityRunnable that has finished
     */
    @Override
    public void onTaskFinished(PriorityRunnable task) {
        synchronized (this.queueLock) {
            // Removes the task from the list used for cancel checks, whether it ran or was
            // skipped.
            this.queue.remove(task);
        }
    }

    /**
     * Returns a Handler bound to a dedicated background thread for post-ing tasks.
     *
     * @return the handler backed by a lazily-initialized background thread
     */
    public Handler getHandler() {
        if (this.handler == null) {
            synchronized (this.handlerLock) {
                if (this.handler == null) {
                    // -19 is passed as the thread priority. The thread is never quit, so it lives
                    // as long as the process.
                    HandlerThread handlerThread = new HandlerThread("PlayerThread", -19) {
                        @Override
                        public void run() {
                            if (AppLog.DEBUG) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": start");
                            }
                            super.run();
                            if (AppLog.DEBUG) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": end");
                            }
                        }
                    };
                    handlerThread.start();
                    // A nested lock on the same monitor is re-entrant, so this adds no extra
                    // protection.
                    synchronized (this.handlerLock) {
                        this.handler = new Handler(handlerThread.getLooper());
                    }
                }
            }
        }
        return this.handler;
    }

    /**
     * Submit a task for asynchronous execution.
     * <p>
     * If the provided {@code runnable} is a {@code PriorityRunnable}, it is used as-is;
     * otherwise it is wrapped with priority {@code -1}. When a newly submitted task's priority
     * is not {@code -1}, any currently queued tasks whose priority is also not {@code -1} and
     * whose priority is less than or equal to the new task's priority will be cancelled.
     * The task is appended to the internal queue and scheduled via the executor's handler.
     *
     * @param runnable the task to execute; may be a {@code PriorityRunnable} with an assigned priority
     */
    @Override
    public void execute(Runnable runnable) {
        PriorityRunnable priorityRunnable;
        if (runnable instanceof PriorityRunnable) {
            priorityRunnable = (PriorityRunnable) runnable;
        } else {
            // Default priority not set
            priorityRunnable = new PriorityRunnable(-1, runnable);
        }
        priorityRunnable.setListener(this);
        synchronized (this.queueLock) {
            // Priority -1 means "no priority". Such tasks never cancel others and are never
            // cancelled.
            if (priorityRunnable.getPriority() != -1) {
                for (PriorityRunnable pRunnable : this.queue) {
                    // Queued tasks with priority less than or equal to the new one are cancelled,
                    // including ones of equal priority, so the newest task of a given level wins.
                    if (pRunnable.getPriority() != -1 && pRunnable.getPriority() <= priorityRunnable.getPriority()) {
                        pRunnable.cancel();
                    }
                }
            }
            this.queue.add(priorityRunnable);
        }
        // Posted even when cancelled tasks are ahead of it; those are skipped when the thread
        // reaches them.
        getHandler().post(priorityRunnable);
    }

    public static class PriorityRunnable implements Runnable {
        private final Runnable task;
        private final int priority;
        private final AtomicBoolean cancelled;
        private TaskCallback listener;

        public PriorityRunnable(int priority, Runnable task) {
            this.priority = priority;
            this.task = task;
            this.cancelled = new AtomicBoolean(false);
        }

        /**
         * Mark this task as cancelled so it will not execute if it has not started.
         */
        public void cancel() {
            this.cancelled.set(true);
        }

        /**
         * Called after the wrapped task has run, only if this task was not cancelled.
         *
         * <p>Default implementation is a no-op; override in subclasses to perform follow-up work.
         */
        public void onCancelled() {
        }

        /**
         * Return the priority assigned to this task.
         *
         * @return the priority value
         */
        public int getPriority() {
            return this.priority;
        }

        /**
         * Indicates whether this task has been cancelled.
         *
         * @return true if the task has been cancelled, false otherwise.
         */
        public boolean isCancelled() {
            return this.cancelled.get();
        }

        /**
         * Sets the callback listener that is notified when the task finishes.
         *
         * The listener is invoked once this PriorityRunnable completes (after execution or cancellation).
         *
         * @param listener the TaskCallback to notify upon task completion
         */
        public void setListener(TaskCallback listener) {
            this.listener = listener;
        }

        /**
         * Executes the task unless it has been cancelled, then notifies the configured listener if present.
         *
         * If the task is not cancelled, invokes the underlying Runnable's run() followed by {@link #onCancelled()}. After execution or cancellation, if a TaskCallback listener is set it will be called with this PriorityRunnable instance.
         */
        @Override
        public final void run() {
            if (!isCancelled()) {
                if (this.task != null) {
                    this.task.run();
                }
                // Despite its name, this hook runs only after a task that was not cancelled.
                onCancelled();
            }
            // The listener is called whether or not the task ran, so the queue entry is always
            // removed.
            if (this.listener != null) {
                this.listener.onTaskFinished(this);
            }
            if (AppLog.DEBUG) {
                Log.d("PriorityRunnable", "PlayerThread " + Thread.currentThread().getId() + ": priority " + this.priority + " end");
            }
        }
    }
}
