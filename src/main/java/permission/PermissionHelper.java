/*
 * Drives one permission request from start to callback. requestPermissions first checks what is
 * held. It then either asks the system at once or shows a rationale dialog whose Allow button asks
 * the system. The system's answer reaches the activity's onRequestPermissionsResult, which should
 * pass it to handleResult. Every outcome ends in PermissionCallback.onPermissionsGranted with the
 * list actually granted, and the callback decides what to do about the rest.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.DialogBuilder;
import app.resources.R;
import dialogparams.DialogConfig;
import dialogs.DialogStyles;

/**
 * Runtime permissions: the check, the request (with a rationale dialog when the system says the
 * user should be told why) and the dispatch of the result to a {@link PermissionCallback}.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Receives the outcome of a request. The callback checks again which permissions it holds and
     * opens the settings prompt itself when something is missing.
     */
    public interface PermissionCallback {
        /**
         * A request ended; granted lists the permissions the user allowed (possibly none).
         */
        void onPermissionsGranted(int requestCode, List granted);

        /**
         * Shows the prompt that leads to the app's system settings for the denied permissions.
         */
        void showPermissionSettings(int requestCode, List denied);
    }

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first missing permission; an empty list counts as all granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the request's permissions. When all are held already, the activity (if it is a
     * callback) hears so at once. When the system advises an explanation, the rationale dialog
     * comes first; declining it reports the request as not granted.
     */
    public static void requestPermissions(PermissionRequest request) {
        Activity activity = request.getActivity();
        String[] permissions = request.getPermissions();
        // When everything is held already the system is not asked, and the whole list is reported
        // as granted.
        if (hasPermissions(activity, permissions)) {
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionsGranted(request.getRequestCode(), Arrays.asList(permissions));
            }
            return;
        }
        boolean rationale = false;
        for (String permission : permissions) {
            // OR over all permissions: one permission that needs an explanation is enough to show
            // the dialog first.
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!rationale) {
            // Without a rationale the system dialog is shown directly and the answer arrives later
            // through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
            return;
        }
        DialogConfig.Builder config = request.getDialog() != null ? request.getDialog() : DialogStyles.create(activity);
        // A caller's title and message are kept, while the button texts and listeners below always
        // replace whatever the config had.
        if (config.title == null) {
            config.title = activity.getString(R.string.baseui_permission_title);
        }
        if (config.message == null) {
            config.message = activity.getString(R.string.baseui_permission_rationale);
        }
        config.positiveText = activity.getString(R.string.baseui_permission_allow);
        config.negativeText = activity.getString(android.R.string.cancel);
        config.positiveListener = (dialog, which) ->
                ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
        config.negativeListener = (dialog, which) -> {
            // The list is built from the current permission state, so permissions granted before
            // this request still appear as granted after a decline.
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionsGranted(request.getRequestCode(), granted(activity, permissions));
            }
        };
        DialogBuilder.show(activity, config);
    }

    /**
     * Passes a permission result from onRequestPermissionsResult to callback.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // An empty result reaches no callback at all, unlike a result where every permission was
        // refused.
        if (callback == null || permissions == null || permissions.length == 0) {
            return;
        }
        List<String> granted = new ArrayList<>();
        // Bounded by both arrays, so mismatched lengths drop the extra entries instead of
        // throwing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        callback.onPermissionsGranted(requestCode, granted);
    }

    /**
     * Checks each permission afresh against the current state, keeping the order of the request.
     */
    private static List<String> granted(Context context, String[] permissions) {
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            }
        }
        return granted;
    }
}
