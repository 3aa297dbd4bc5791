package app.thread;

import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactory that produces threads named using the configured prefix and an incrementing counter.
 */
public class NamedThreadFactory implements ThreadFactory {
    private int count = 0;
    private String prefix;

    public NamedThreadFactory(String name) {
        this.prefix = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Names take the form prefix-0, prefix-1 and so on. The counter is not thread-safe.
        return new Thread(r, this.prefix + "-" + this.count++);
    }
}
