/*
 * Non-instantiable alias whose two getters both return the background pool from Executors.get().
 */
package executor;

import java.util.concurrent.Executor;

/**
 * Access to the background pool of {@link Executors} under the name some screens use.
 */
public class ThreadPool {

    private ThreadPool() {
    }

    public static Executor get() {
        return Executors.get();
    }

    /**
     * Same pool as get().
     */
    public static Executor getExecutor() {
        return Executors.get();
    }
}
