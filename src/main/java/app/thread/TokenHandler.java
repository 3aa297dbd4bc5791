/*
 * Schedules Runnables on the main looper as Messages whose what field is an int id mapped from a
 * string key in a static registry. postDelayed queues another task under a key. replaceDelayed
 * first removes pending messages with that key's id. cancel removes them and drops the mapping.
 * When a message is handled, its task runs and its id is released, so the next lookup of that key
 * creates a new entry with a new id.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import common.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * A Handler that associates string keys with handler message ids, allowing removal or replacement of delayed tasks by key.
 *
 * <p>Tasks are executed on the main looper. Keys allow callers to cancel or replace previously scheduled work.</p>
 */
public class TokenHandler extends Handler {
    /**
     * One shared instance backs all the static methods, so every keyed task runs on the main
     * thread.
     */
    private static final TokenHandler instance = new TokenHandler();
    private static final KeyRegistry registry = new KeyRegistry();

    private TokenHandler() {
        super(Looper.getMainLooper());
    }

    public static void cancel(String key) {
        // If the key is not registered, an entry is created here and then released right away;
        // only the removeMessages call has an effect.
        int id = registry.getOrCreateId(key);
        registry.release(id);
        instance.removeMessages(id);
    }

    public static void replaceDelayed(String key, Runnable task, long delayMillis) {
        int id = registry.getOrCreateId(key);
        // Removing messages before sending leaves at most one pending message under this id.
        instance.removeMessages(id);

        Message message = instance.obtainMessage(id, task);
        instance.sendMessageDelayed(message, delayMillis);
    }

    public static void postDelayed(String key, Runnable task, long delayMillis) {
        int id = registry.getOrCreateId(key);

        // No removal happens here, so several tasks can be pending under the same key at once.
        Message message = instance.obtainMessage(id, task);
        instance.sendMessageDelayed(message, delayMillis);
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Runnable) {
            Runnable task = (Runnable)msg.obj;
            task.run();
        }

        // The id is released even when obj is not a Runnable.
        registry.release(msg.what);
    }

    private static class KeyRegistry {
        private final List<KeyEntry> keyEntries = new LinkedList<>();
        public int getOrCreateId(String key) {
            // A null key gets the id -2. KeyEntry ids start at 0 and count up, so -2 is never
            // assigned, and all null keys share it.
            if (key == null) {
                return -2;
            }
            synchronized (keyEntries) {
                // Lookup is a linear scan of the list under the lock.
                KeyEntry entry = CollectionUtils.findFirst(keyEntries, new CollectionUtils.Predicate<KeyEntry>() {
                    @Override
                    public boolean matches(KeyEntry entry) {
                        return key.equals(entry.getKey());
                    }
                });
                if (entry == null) {
                    entry = new KeyEntry(key);
                    keyEntries.add(entry);
                }
                return entry.getId();
            }
        }

        public void release(int id) {
            synchronized (keyEntries) {
                CollectionUtils.removeMatching(keyEntries, new CollectionUtils.Condition<KeyEntry>() {
                    @Override
                    public boolean matches(KeyEntry entry) {
                        return entry.getId() == id;
                    }
                });
            }
        }
    }


    private static class KeyEntry {
        private final int id;
        private final String key;
        /**
         * The counter is static and shared by all entries. It is only advanced from getOrCreateId,
         * inside the registry lock.
         */
        private static int nextId = 0;

        public KeyEntry(String key) {
            this.key = key;
            this.id = nextId++;
        }

        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }
    }
}
