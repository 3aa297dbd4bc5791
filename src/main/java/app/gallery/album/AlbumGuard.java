/*
 * Runs actions that touch media files only while the storage permissions are held. Otherwise it
 * starts a permission request with a dialog instead. A one-shot static flag lets the caller that
 * opens a screen mark the launch, and the opened screen reads and clears that mark. All members
 * are static, and the private constructor keeps the class from being instantiated.
 */
package app.gallery.album;

import com.prisario.gallery.base.BaseActivity;

import dialog.PermissionDialog;
import permission.PermissionHelper;
import permission.PermissionRequest;

/**
 * Gate in front of the screens that read and write the media files (editor, collage, video cut,
 * recent photos): they open only while the app holds the storage permissions. Otherwise the
 * permissions are asked for (request code 2000, which {@link BaseActivity} answers), and the user
 * opens the screen again once they are granted.
 */
public final class AlbumGuard {

    /** The storage request code that BaseActivity handles. */
    private static final int REQUEST_STORAGE = 2000;

    /** Set while a screen is being opened from the gallery itself rather than from outside. */
    private static volatile boolean internalLaunch;

    private AlbumGuard() {
    }

    /**
     * Runs action at once when the storage permissions are held; otherwise asks for them and
     * leaves action unrun. Returns whether action ran.
     */
    public static boolean runGuarded(BaseActivity activity, Runnable action) {
        // A missing or finishing activity gets no request and no action, and the call returns
        // false.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (PermissionHelper.hasPermissions(activity, BaseActivity.getStoragePermissions())) {
            action.run();
            return true;
        }
        // The action is not kept, so nothing runs after the grant; the caller must start it again.
        PermissionHelper.requestPermissions(new PermissionRequest.Builder(activity, REQUEST_STORAGE,
                BaseActivity.getStoragePermissions()).setDialog(PermissionDialog.create(activity)).build());
        return false;
    }

    /**
     * Marks whether the next screen is opened from within the gallery.
     */
    public static void setInternalLaunch(boolean internal) {
        // The field is volatile, so a mark set on one thread is visible to the thread that later
        // consumes it.
        internalLaunch = internal;
    }

    /**
     * Whether the screen being opened was started from within the gallery; reading clears the
     * mark, so it applies to one launch only.
     */
    public static boolean consumeInternalLaunch() {
        boolean internal = internalLaunch;
        internalLaunch = false;
        return internal;
    }
}
