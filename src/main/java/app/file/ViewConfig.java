/*
 * Rejects photos that MediaUtils reports as unsupported and tells the user with a toast.
 */
package app.file;

import android.content.Context;

import app.gallery.util.MediaUtils;
import app.resources.StringRes;
import common.ToastUtil;

/**
 * Checks a picked photo before an editor takes it in.
 */
public final class ViewConfig {

    private ViewConfig() {
    }

    /**
     * True when the file is a still image the editors can decode; otherwise a toast says so and
     * the photo is left out.
     */
    public static boolean isImageValid(Context context, String path) {
        // Only MediaUtils decides: every other path is accepted, and the toast shows on each
        // rejection.
        if (MediaUtils.isUnsupported(path)) {
            ToastUtil.show(context, StringRes.image_not_supported);
            return false;
        }
        return true;
    }
}
