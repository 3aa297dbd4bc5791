/*
 * Runs tasks one at a time in the order they were submitted. execute queues a wrapper for each
 * task, and only one wrapper at a time is passed to the Executors.get() pool. Each wrapper starts
 * the next one when it ends.
 */
package app.gallery.thread;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import executor.Executors;

/**
 * Runs tasks one after another, in the order given, on the background pool, so tasks that touch
 * the same album data never run at the same time.
 */
public class TaskExecutor implements Executor {

    private static final TaskExecutor instance = new TaskExecutor();

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    @Override
    public synchronized void execute(final Runnable task) {
        tasks.offer(() -> {
            try {
                task.run();
            } finally {
                // This is in finally so that a task that throws still passes the turn on, instead
                // of leaving the queue stalled.
                scheduleNext();
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            Executors.get().execute(active);
        }
    }
}
