/*
 * A single reflection-based bus shared by the whole process. register() scans a subscriber's class
 * once, caching the result per class, and stores one Subscription per handler method. post() takes
 * a snapshot of the matching subscriptions under the bus lock, then invokes them on the main
 * thread. unregister() removes the subscriber and clears each Subscription's active flag, which
 * deliver() checks, so delivery that is already queued skips it. The identity map and the order
 * list must change together, always under the bus lock.
 */
package event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide publish/subscribe bus. register() collects the subscriber's methods that carry one
 * of the handler marks (Subscribe, OnEvent, EventHandler, EventReceiver) and take one
 * argument; post() hands an event to every registered method whose parameter type the event is an
 * instance of. Delivery always happens on the main thread: a post from the main thread is
 * delivered before post() returns, a post from another thread is queued to the main looper.
 */
public class EventBus {

    private static final String TAG = "EventBus";

    /**
     * A method counts as a handler if any one of these marks is present; the order only changes
     * how soon isMarked stops.
     */
    @SuppressWarnings("unchecked")
    private static final List<Class<? extends Annotation>> MARKS = Arrays.asList(
            eventbus.Subscribe.class, bus.OnEvent.class, annotation.EventHandler.class,
            annotation.EventReceiver.class);

    /**
     * volatile makes the double-checked locking in getDefault() hand every thread a fully built
     * bus.
     */
    private static volatile EventBus defaultInstance;

    /** Handler methods found per subscriber class, so each class is scanned once. */
    private final Map<Class<?>, List<Method>> methodCache = new ConcurrentHashMap<>();
    /** Registered subscribers in registration order, each with its live subscriptions. */
    private final Map<Object, List<Subscription>> subscriptions = new IdentityHashMap<>();
    /**
     * Kept beside the identity map, which has no iteration order, so post() offers events in
     * registration order.
     */
    private final List<Object> order = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public static EventBus getInstance() {
        return getDefault();
    }

    /**
     * Registers every handler method of the subscriber. Registering the same object twice keeps
     * a single set of subscriptions.
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        // Scanned outside the lock because the cache is a ConcurrentHashMap; two threads that scan
        // a new class at once store equal lists.
        List<Method> methods = findHandlers(subscriber.getClass());
        synchronized (this) {
            // Matching is by identity, so an equal but distinct object registers its own set of
            // subscriptions.
            if (subscriptions.containsKey(subscriber)) {
                return;
            }
            List<Subscription> list = new ArrayList<>(methods.size());
            for (Method method : methods) {
                list.add(new Subscription(subscriber, method));
            }
            subscriptions.put(subscriber, list);
            order.add(subscriber);
        }
    }

    /**
     * Removes the subscriber; events queued for it but not yet delivered are dropped.
     */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscription> list;
        synchronized (this) {
            // An unknown or already-removed subscriber returns here without changes.
            list = subscriptions.remove(subscriber);
            if (list == null) {
                return;
            }
            for (int i = 0; i < order.size(); i++) {
                if (order.get(i) == subscriber) {
                    order.remove(i);
                    break;
                }
            }
        }
        // Done outside the lock; the volatile flag makes deliver() skip these even for events
        // queued before this call.
        for (Subscription subscription : list) {
            subscription.active = false;
        }
    }

    /**
     * Delivers the event to every matching handler on the main thread.
     */
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        // The snapshot lets handlers register, unregister or post during delivery without changing
        // the current pass.
        final List<Subscription> targets = new ArrayList<>();
        synchronized (this) {
            for (Object subscriber : order) {
                for (Subscription subscription : subscriptions.get(subscriber)) {
                    // isInstance also matches supertypes: a FingerprintFailedEvent reaches
                    // FingerprintErrorEvent handlers, and an Object parameter receives every
                    // event.
                    if (subscription.eventType.isInstance(event)) {
                        targets.add(subscription);
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // On the main thread delivery is synchronous, so a post made inside a handler completes
        // before the outer delivery continues.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(targets, event);
        } else {
            // Only the snapshot is queued; subscribers registered after this post do not receive
            // it.
            mainHandler.post(() -> deliver(targets, event));
        }
    }

    private void deliver(List<Subscription> targets, Object event) {
        for (Subscription subscription : targets) {
            if (!subscription.active) {
                continue;
            }
            try {
                subscription.method.invoke(subscription.subscriber, event);
            } catch (InvocationTargetException e) {
                // A failing handler is logged with its own exception, and the remaining handlers
                // still run.
                Log.e(TAG, "Handler " + subscription.method + " failed for " + event.getClass().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Handler " + subscription.method + " is not accessible", e);
            }
        }
    }

    /**
     * Scans the class and its own superclasses (framework classes excluded) for marked
     * one-argument methods. A method overridden in a subclass is taken once, from the subclass.
     */
    private List<Method> findHandlers(Class<?> type) {
        List<Method> cached = methodCache.get(type);
        if (cached != null) {
            return cached;
        }
        List<Method> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Walks from the class upward and stops at the first framework class, so neither it nor
        // anything above it is scanned.
        for (Class<?> c = type; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Bridge and synthetic methods are skipped so generic overrides are not taken
                // twice; primitive parameters can never match a posted object.
                if (method.isBridge() || method.isSynthetic() || Modifier.isStatic(method.getModifiers())
                        || method.getParameterTypes().length != 1 || method.getParameterTypes()[0].isPrimitive()
                        || !isMarked(method)) {
                    continue;
                }
                // The subclass is visited first, so its marked override wins; if the override is
                // unmarked, the superclass's marked method is taken and invoke still runs the
                // override through virtual dispatch.
                String key = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")";
                if (seen.add(key)) {
                    // Lets private and package-private handlers be invoked.
                    method.setAccessible(true);
                    found.add(method);
                }
            }
        }
        methodCache.put(type, found);
        return found;
    }

    private static boolean isMarked(Method method) {
        for (Class<? extends Annotation> mark : MARKS) {
            if (method.isAnnotationPresent(mark)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        // Matched by name prefix, so app classes whose names start with these packages are also
        // skipped.
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("com.google.android.");
    }

    /**
     * active is volatile because unregister() may clear it off the main thread while deliver()
     * reads it on the main thread.
     */
    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
        }
    }
}
