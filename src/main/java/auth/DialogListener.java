/*
 * Callbacks fired when a dialog is shown and when it is dismissed.
 */
package auth;

public interface DialogListener {

	void onShow();

	void onDismiss();
}
