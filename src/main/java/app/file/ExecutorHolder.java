/*
 * Lazily builds one shared executor, using double-checked locking on the ExecutorPools class lock
 * so concurrent first callers get the same pool.
 */
package app.file;

import app.thread.ExecutorPools;
import app.thread.NamedThreadFactory;
import app.thread.UniqueTaskQueue;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorHolder extends ExecutorPools {

    private static ThreadPoolExecutor executor;

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (ExecutorPools.class) {
                if (executor == null) {
                    // Core and maximum size are both one, so queued tasks run one after another on
                    // threads made by the "l-sync" factory.
                    executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES,
                            new UniqueTaskQueue(), new NamedThreadFactory("l-sync"));
                }
            }
        }
        return executor;
    }
}
