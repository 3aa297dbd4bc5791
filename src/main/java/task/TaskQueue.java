/*
 * current holds the running job from the moment it is handed to the worker until complete() is
 * called; while it is set, enqueue only adds to the queue. Queue state is changed only inside
 * synchronized methods, and jobs run on one daemon thread outside that lock.
 */
package task;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A serial queue of background jobs. A job holds the queue until complete() is called, which
 * may happen after its run() returns (for example once results reach the main thread); the next
 * job then starts on the worker thread.
 */
public class TaskQueue {
    private static volatile TaskQueue instance;

    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "task-queue");
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });
    private Runnable current;

    public static TaskQueue getInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    instance = new TaskQueue();
                }
            }
        }
        return instance;
    }

    private TaskQueue() {
    }

    /**
     * Adds a job; it runs at once when the queue is idle.
     */
    public synchronized void enqueue(Runnable job) {
        pending.add(job);
        if (current == null) {
            startNext();
        }
    }

    /**
     * Marks the running job as finished and starts the next one, if any.
     */
    public synchronized void complete() {
        current = null;
        // complete() may be called from any thread, including the main thread; the next job still
        // runs on the worker.
        startNext();
    }

    private void startNext() {
        current = pending.poll();
        if (current != null) {
            worker.execute(current);
        }
    }
}
