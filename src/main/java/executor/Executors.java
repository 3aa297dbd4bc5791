/*
 * Holds one lazily built background ThreadPoolExecutor and forwards IO work to the shared IO pool.
 * get() builds the pool under double-checked locking the first time it is called.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.thread.ExecutorPools;
import app.thread.NamedThreadFactory;

/**
 * The app's shared executors: one background pool for loading lists and running small jobs off
 * the main thread, and the shared IO pool for database and file writes.
 */
public class Executors {

    /**
     * volatile makes the double-checked locking in get() publish a fully configured pool.
     */
    private static volatile ThreadPoolExecutor background;

    private Executors() {
    }

    /** The background pool: as many threads as cores (at least 2), idle threads end after a minute. */
    public static Executor get() {
        if (background == null) {
            synchronized (Executors.class) {
                if (background == null) {
                    // Example: 8 cores give 8 threads; a single core still gets 2.
                    int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
                    // The queue is unbounded, so the pool never grows past its core size and never
                    // rejects a task.
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 1, TimeUnit.MINUTES,
                            new LinkedBlockingQueue<>(), new NamedThreadFactory("l-bg"));
                    // Core threads also end after a minute idle, so an unused pool holds no
                    // threads.
                    pool.allowCoreThreadTimeOut(true);
                    background = pool;
                }
            }
        }
        return background;
    }

    /** The shared IO pool for database and file work. */
    public static Executor io() {
        return ExecutorPools.getIoExecutor();
    }
}
