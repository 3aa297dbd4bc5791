package app.thread;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A blocking queue variant that ensures elements are unique by removing an existing equal element before adding a new one.
 */
public class UniqueTaskQueue extends LinkedBlockingQueue {

    @Override
    public boolean add(Object e) {
        remove(e);
        return super.add(e);
    }

    @Override
    public boolean addAll(Collection c) {
        // Removes any queued equals of the incoming items, so each one is re-queued at the tail in
        // its new order.
        removeAll(c);
        return super.addAll(c);
    }

    @Override
    public boolean offer(Object e) {
        remove(e);
        return super.offer(e);
    }

    @Override
    public void put(Object e) throws InterruptedException {
        remove(e);
        super.put(e);
    }

    @Override
    public boolean offer(Object e, long timeout, TimeUnit unit) throws InterruptedException {
        remove(e);
        return super.offer(e, timeout, unit);
    }
}
