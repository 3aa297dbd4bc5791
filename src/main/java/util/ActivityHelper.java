/*
 * Builds the result intent for an outside app's pick request, then closes the picking activity.
 */
package util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.prisario.gallery.entity.ImageEntity;

import app.gallery.util.UriHelper;

/**
 * Activity results shared by the pick screens.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Hands the picked image back to the app that asked for it: RESULT_OK with the image's uri
     * (readable by the caller) and its mime type, then closes the picker.
     */
    public static void pickImageResult(Activity activity, ImageEntity image) {
        if (activity == null || image == null) {
            return;
        }
        Uri uri = UriHelper.getShareUri(activity, image);
        Intent data = new Intent();
        data.setDataAndType(uri, image.isImage() ? "image/*" : "video/*");
        // The uri is also placed in ClipData, so the read grant below reaches the receiving app
        // along with it.
        data.setClipData(ClipData.newRawUri(null, uri));
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, data);
        // Finishing right after setResult delivers the result to the caller.
        activity.finish();
    }
}
