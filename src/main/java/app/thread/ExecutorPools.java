package app.thread;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides lazily-initialized shared ThreadPoolExecutor instances for different workloads.
 */
public abstract class ExecutorPools {

    private static ThreadPoolExecutor netImageExecutor;

    private static ThreadPoolExecutor netExecutor;

    private static ThreadPoolExecutor ioExecutor;

    private static ThreadPoolExecutor executor;

    /**
     * Returns a singleton ThreadPoolExecutor configured for network image tasks.
     *
     * @return an Executor configured to run network image-related runnables using a shared thread pool.
     */
    public static Executor getNetImageExecutor() {
        // Double-checked locking. All three getters share the class lock, so creating one pool
        // briefly blocks the others. The fields are not volatile.
        if (netImageExecutor == null) {
            synchronized (ExecutorPools.class) {
                if (netImageExecutor == null) {
                    netImageExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-netImage"));
                }
            }
        }
        return netImageExecutor;
    }

    /**
     * Get a shared ThreadPoolExecutor configured for general network tasks.
     *
     * The executor is lazily initialized on first access and reused for subsequent calls.
     *
     * @return a ThreadPoolExecutor for executing network-related tasks
     */
    public static Executor getNetExecutor() {
        if (netExecutor == null) {
            synchronized (ExecutorPools.class) {
                if (netExecutor == null) {
                    netExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-net"));
                }
            }
        }
        return netExecutor;
    }

    /**
     * Get a shared ThreadPoolExecutor configured for IO tasks.
     *
     * @return the shared ThreadPoolExecutor configured with 3 core/maximum threads, 1-minute idle timeout, an unbounded queue, and thread names prefixed with "l-io".
     */
    public static Executor getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (ExecutorPools.class) {
                if (ioExecutor == null) {
                    ioExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-io"));
                }
            }
        }
        return ioExecutor;
    }

    /**
     * Get a shared ThreadPoolExecutor for general work such as rendering a picture.
     *
     * @return the shared ThreadPoolExecutor with 2 core/maximum threads, 1-minute idle timeout, an unbounded queue, and thread names prefixed with "l-work".
     */
    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (ExecutorPools.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(2, 2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-work"));
                }
            }
        }
        return executor;
    }

    /**
     * Determine whether the current thread is the application's main (UI) thread.
     *
     * @return `true` if the current thread is the main thread, `false` otherwise
     */
    public static boolean isMainThread() {
        // Compares against the main looper's thread; this is true only on the UI thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
