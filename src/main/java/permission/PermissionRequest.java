/*
 * Carries the inputs of one permission request, built through Builder and read by
 * PermissionHelper.requestPermissions. The permission array is copied on build and on every read,
 * so later changes to an array outside never alter a built request.
 */
package permission;

import android.app.Activity;

import dialogparams.DialogConfig;

/**
 * One runtime permission request: the activity that asks, the request code the result comes back
 * with, the permissions, and the look of the rationale dialog.
 */
public final class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogConfig.Builder dialog;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        // Copies the builder's array, so changes made to the caller's varargs array after build
        // leave the request as it was.
        this.permissions = builder.permissions.clone();
        this.dialog = builder.dialog;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        // Returns a fresh copy each time; callers can modify it freely.
        return permissions.clone();
    }

    /**
     * Rationale dialog config; null for the default look.
     */
    public DialogConfig.Builder getDialog() {
        return dialog;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private DialogConfig.Builder dialog;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            // Kept by reference until build, so changes to the array before build are still picked
            // up.
            this.permissions = permissions;
        }

        public Builder setDialog(DialogConfig.Builder dialog) {
            this.dialog = dialog;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
