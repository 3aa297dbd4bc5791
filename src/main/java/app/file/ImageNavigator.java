/*
 * Starts the editor's image screens and external pickers for a result, passing the source path as
 * an intent extra under a screen-specific key. openCamera and copyPendingImage share one static
 * pending entry: openCamera fills it with the file the camera is told to write, and
 * copyPendingImage later returns a detached copy, so the copy reflects the most recent openCamera
 * call. Results return to the caller under the request code each method is given, or under fixed
 * codes for the pickers and the camera.
 */
package app.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.pages.BaseEventFragment;
import app.resources.ResourceIds3;
import common.ToastUtil;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.CutoutActivity;
import com.prisario.photoeditor.activity.MosaicActivity;

import java.io.File;
import java.util.Date;

public abstract class ImageNavigator {

    /**
     * Describes the photo the last openCamera call asked the camera to save; the same object is
     * refilled on each call and stays null until a call finds a camera app.
     */
    private static ImageEntity pendingCameraImage;

    public static void startCrop(Activity activity, String path, int code) {
        Intent in = new Intent(activity, CropActivity.class);
        in.putExtra("CROP_PATH", path);
        activity.startActivityForResult(in, code);
    }

    /**
     * Builds the intent from the fragment's host activity but starts it through the fragment's own
     * startActivityForResult.
     */
    public static void startCropFromFragment(BaseEventFragment fragment, String path, int code) {
        Intent in = new Intent(fragment.getActivity(), CropActivity.class);
        in.putExtra("CROP_PATH", path);
        fragment.startActivityForResult(in, code);
    }

    /**
     * type is passed through unchanged as the CUTOUT_TYPE extra.
     */
    public static void startCutout(Activity activity, String path, int type, int code) {
        Intent in = new Intent(activity, CutoutActivity.class);
        in.putExtra("CUTOUT_PATH", path);
        in.putExtra("CUTOUT_TYPE", type);
        activity.startActivityForResult(in, code);
    }

    /**
     * Returns a field-by-field copy so callers can change it without touching the shared pending
     * entry; null if openCamera never recorded one.
     */
    public static ImageEntity copyPendingImage() {
        if (pendingCameraImage == null) {
            return null;
        }
        ImageEntity copy = new ImageEntity();
        copy.setPath(pendingCameraImage.getPath());
        copy.setDateTaken(pendingCameraImage.getDateTaken());
        copy.setLastModified(pendingCameraImage.getLastModified());
        copy.setBucketId(pendingCameraImage.getBucketId());
        copy.setBucketName(pendingCameraImage.getBucketName());
        return copy;
    }

    public static void startMosaic(Activity activity, String path, int code) {
        Intent in = new Intent(activity, MosaicActivity.class);
        in.putExtra("MOSAIC_PATH", path);
        activity.startActivityForResult(in, code);
    }

    /** Opens the Google Photos photo picker. */
    public static void pickFromGooglePhotos(Activity activity) {
        // Any exception from starting the picker, such as when the target app is not installed, is
        // caught and reported with a toast instead of propagating.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Pins the intent to one app's picker activity, so no chooser appears and no other
            // gallery can answer it.
            intent.setClassName("com.google.android.apps.photos", "com.google.android.apps.photos.picker.external.ExternalPickerActivity");
            activity.startActivityForResult(intent, 52);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, activity.getString(ResourceIds3.can_not_find_app_tint));
        }
    }

    /** Opens the Google Photos multi-photo picker. */
    public static void pickMultipleFromGooglePhotos(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Asks for multiple selection; otherwise the same as the single picker, including
            // request code 52, so both pickers' results arrive under one code.
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            intent.setClassName("com.google.android.apps.photos", "com.google.android.apps.photos.picker.external.ExternalPickerActivity");
            activity.startActivityForResult(intent, 52);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, activity.getString(ResourceIds3.can_not_find_app_tint));
        }
    }

    public static void openCamera(AppCompatActivity activity) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns silently when no app can handle the capture intent, leaving the pending entry
        // unchanged.
        if (captureIntent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        // The photo goes to DCIM/Camera in public storage, named by the launch time in the app's
        // file-name date format plus ".jpg".
        String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
        File dcim = new File(dcimDir);
        long timestamp = System.currentTimeMillis();
        String imageName = DateUtil.getFileNameFormat().format(new Date(timestamp)) + ".jpg";
        File imageFile = new File(dcim, imageName);
        // The folder is created before the camera starts so the camera app has somewhere to write
        // the file.
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
        // The entry is filled before the camera runs, so it describes a file that does not exist
        // yet.
        if (pendingCameraImage == null) {
            pendingCameraImage = new ImageEntity();
        }
        pendingCameraImage.setPath(imageFile.getAbsolutePath());
        pendingCameraImage.setDateTaken(timestamp);
        pendingCameraImage.setLastModified(timestamp);
        // Bucket id is the hash of the lowercased folder path, so every photo taken here gets the
        // same value.
        pendingCameraImage.setBucketId(dcimDir.toLowerCase().hashCode());
        pendingCameraImage.setBucketName("Camera");
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= 24) {
            photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".authorities.fileprovider", imageFile);
            captureIntent.addFlags(1);
        } else {
            photoUri = Uri.fromFile(imageFile);
        }
        // "output" is the extra the capture intent reads for where to write the full-size image;
        // the result arrives under request code 16.
        captureIntent.putExtra("output", photoUri);
        activity.startActivityForResult(captureIntent, 16);
    }
}
