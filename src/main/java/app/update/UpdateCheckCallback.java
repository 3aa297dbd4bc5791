/*
 * Has a single method, so a lambda can serve as the callback.
 */
package app.update;

/**
 * Receives the outcome of the update check that the settings screen starts with
 * UpdateController.checkUpdateForSettings; called on the main thread.
 */
public interface UpdateCheckCallback {
    void onResult(UpdateCheckResult result);
}
