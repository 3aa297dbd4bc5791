/*
 * Callback interface with a single back-key hook for whatever is shown.
 */
package handler;

/**
 * A panel or popup that handles the back key while it is shown, e.g. to undo an unconfirmed
 * choice before its host closes it.
 */
public interface BackHandler {

    void onBackPressed();
}
