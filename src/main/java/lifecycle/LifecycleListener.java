package lifecycle;

/**
 * Receives the lifecycle steps of a page (fragment) that outside helpers need to follow, such as
 * pausing work when the view goes away.
 */
public interface LifecycleListener {

    /**
     * Called after the page has come to the foreground.
     */
    void onResume();

    /**
     * Called when the page's view is destroyed; views held by the listener must be released.
     */
    void onDestroyView();
}
