/*
 * Single-method callback that ExportOptionDialog calls when confirm is tapped.
 */
package app.dialog;

public abstract class ConfirmCallback {
    public abstract void onConfirm();
}
