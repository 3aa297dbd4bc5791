/*
 * Keeps one process-wide instance that an Application registers with attach; from then on the
 * system drives the lifecycle callbacks. They maintain a started-activity counter that flips the
 * visible state between background and foreground. They also keep a weak list of created
 * activities and a weak reference to the resumed one, used by getCurrentActivity and
 * getTopActivity. Every callback also passes an ActivityEvent to the registered listeners. Weak
 * references let finished activities be collected even if a destroy callback is never seen.
 */
package common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Application and follows the app's activities through
 * {@link Application.ActivityLifecycleCallbacks}: the started-activity count gives the
 * foreground/background state (1 visible, 0 hidden) and every lifecycle step is passed on to the
 * registered {@link ActivityLifecycleListener}s as an {@link ActivityEvent}.
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {

    /** App state given to visible listeners: no activity started. */
    public static final int STATE_BACKGROUND = 0;
    /** App state given to visible listeners: at least one activity started. */
    public static final int STATE_FOREGROUND = 1;

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile AppContext instance;

    private Application application;
    private boolean initialized;
    /**
     * Activities between start and stop; only its steps from 0 to 1 and from 1 to 0 change
     * visibleState.
     */
    private int startedCount;
    /**
     * Starts as background so the first started activity reports a real change to foreground.
     */
    private int visibleState = STATE_BACKGROUND;
    /** Created activities, oldest first; the last one is the top activity. */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * Cleared on pause only when it still points to the pausing activity, so a resume of another
     * activity that came first is not lost.
     */
    private WeakReference<Activity> resumedActivity;
    /**
     * Copy-on-write lists let a listener add others during a dispatch without a
     * ConcurrentModificationException; each loop walks a snapshot.
     */
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private final List<OnVisibleChangedListener> visibleListeners = new CopyOnWriteArrayList<>();

    private AppContext() {
    }

    public static AppContext getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application and starts tracking its activities. Later calls with the same
     * application do nothing, so Application.onCreate and each activity (in case the app skipped
     * it) can both call it.
     */
    public synchronized void attach(Application app) {
        // A null app is ignored, and the same app again returns early, so the callbacks are never
        // registered twice and events never arrive doubled.
        if (app == null || app == application) {
            return;
        }
        // Switching to a different application unregisters from the old one first, so only one
        // source feeds the counters.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    /** The application context, or null before {@link #attach(Application)}. */
    public Context getContext() {
        return application == null ? null : application.getApplicationContext();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** The resumed activity, or the top created one when none is resumed. */
    public synchronized Activity getCurrentActivity() {
        // Example: A is resumed and B is created but not yet resumed, which gives A; after A
        // pauses and before B resumes, resumedActivity is null, so the newest created, B, is
        // returned.
        Activity resumed = resumedActivity == null ? null : resumedActivity.get();
        return resumed != null ? resumed : getTopActivity();
    }

    /** The most recently created activity that is not destroyed yet. */
    public synchronized Activity getTopActivity() {
        // Walks newest to oldest, skipping entries whose activity was already collected; null when
        // the list is empty or every entry is gone.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /** Adds a lifecycle listener once; registering the same listener again does nothing. */
    public void registerListener(ActivityLifecycleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Adds a listener for foreground/background changes. */
    public void addVisibleListener(OnVisibleChangedListener listener) {
        if (listener != null && !visibleListeners.contains(listener)) {
            visibleListeners.add(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (this) {
            // Appended at the end, which keeps the list in creation order for getTopActivity.
            activities.add(new WeakReference<>(activity));
        }
        dispatch(ActivityEvent.CREATED, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from 0 to 1 signals foreground; further started activities just raise the
        // count.
        if (startedCount == 1) {
            setVisibleState(STATE_FOREGROUND);
        }
        dispatch(ActivityEvent.STARTED, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            resumedActivity = new WeakReference<>(activity);
        }
        dispatch(ActivityEvent.RESUMED, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (this) {
            if (resumedActivity != null && resumedActivity.get() == activity) {
                resumedActivity = null;
            }
        }
        dispatch(ActivityEvent.PAUSED, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guarded so a stop without a matching start, such as one for an activity started before
        // attach, cannot drive the count negative.
        if (startedCount > 0) {
            startedCount--;
        }
        // Because the count never drops below 0, a stop that leaves no started activity reports
        // background; setVisibleState drops repeats.
        if (startedCount == 0) {
            setVisibleState(STATE_BACKGROUND);
        }
        dispatch(ActivityEvent.STOPPED, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        dispatch(ActivityEvent.SAVE_STATE, activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this) {
            // Backward loop so removing index i does not shift entries still to visit; entries
            // whose activity was collected are pruned in the same pass.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a == null || a == activity) {
                    activities.remove(i);
                }
            }
        }
        dispatch(ActivityEvent.DESTROYED, activity);
    }

    private void setVisibleState(int state) {
        // Repeated states are dropped, so listeners hear only real changes.
        if (visibleState == state) {
            return;
        }
        visibleState = state;
        for (OnVisibleChangedListener listener : visibleListeners) {
            listener.onVisibleChanged(state);
        }
    }

    private void dispatch(int type, Activity activity) {
        // Skips building an event when nobody listens.
        if (listeners.isEmpty()) {
            return;
        }
        // One event object is shared by all listeners of this step.
        ActivityEvent event = new ActivityEvent(type, activity);
        for (ActivityLifecycleListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /** Told about every activity lifecycle step. */
    public interface ActivityLifecycleListener {
        void onEvent(ActivityEvent event);
    }

    /** Told when the app goes to the foreground (1) or the background (0). */
    public interface OnVisibleChangedListener {
        void onVisibleChanged(int state);
    }

    /** One lifecycle step of one activity. */
    public static class ActivityEvent {
        public static final int CREATED = 1;
        public static final int STARTED = 2;
        public static final int RESUMED = 3;
        public static final int PAUSED = 4;
        public static final int STOPPED = 5;
        public static final int DESTROYED = 6;
        public static final int SAVE_STATE = 7;

        private final int type;
        private final Activity activity;

        public ActivityEvent(int type, Activity activity) {
            this.type = type;
            this.activity = activity;
        }

        /** 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed, 7 state saved. */
        public int getType() {
            return type;
        }

        public Activity getActivity() {
            return activity;
        }
    }
}
