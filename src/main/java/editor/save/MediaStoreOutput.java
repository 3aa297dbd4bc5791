/*
 * Writes a photo through a MediaStore row. open inserts the row into the images collection of a
 * volume chosen from the file path, keeps its URI in a field and opens a stream to it. commit
 * closes the stream, then updates the gallery provider on success or deletes the row on failure.
 * When the insert gave no URI, open returns null and commit does nothing more.
 */
package editor.save;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import common.AppContext;
import common.FileUtils;
import common.IoUtils;
import app.settings.EditorLauncher;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class MediaStoreOutput implements PhotoOutputTarget {

    private PhotoSaveInfo info;
    private Uri uri;
    private Context context;

    public MediaStoreOutput(PhotoSaveInfo info) {
        this.info = info;
        this.context = AppContext.getInstance().getContext();
    }

    @Override
    public OutputStream open() throws FileNotFoundException {
        ContentValues values = MediaSaveHelper.createContentValues(info);
        ContentResolver resolver = context.getContentResolver();
        uri = resolver.insert(getVolumeContentUri(context, info.getFilePath()), values);
        OutputStream stream = null;
        if (uri != null) {
            stream = resolver.openOutputStream(uri);
        }
        return stream;
    }

    @Override
    public void commit(OutputStream outputStream, boolean canSave) {
        IoUtils.close(outputStream);
        if (uri != null) {
            if (canSave) {
                ImageEntity mediaItem = MediaSaveHelper.createImageEntity(info);
                boolean addToMediaStore = info.getMode() == 1;
                EditorLauncher.getProvider().updateImage(mediaItem, addToMediaStore);
            } else {
                context.getContentResolver().delete(uri, null, null);
            }
        }
    }

    private Uri getVolumeContentUri(Context context, String filePath) {
        Uri galleryUri;
        String primaryVolume = null, nonPrimaryVolume = null;
        // A volume name containing "primary" becomes the primary volume; among the others, the
        // last one listed wins.
        for (String volumeName : MediaStore.getExternalVolumeNames(context)) {
            if (volumeName.contains("primary")) {
                primaryVolume = volumeName;
            } else {
                nonPrimaryVolume = volumeName;
            }
        }

        // A path off primary storage still goes to the primary volume when no other volume exists.
        if (isNonPrimaryPath(context, filePath) && nonPrimaryVolume != null) {
            galleryUri = MediaStore.Images.Media.getContentUri(nonPrimaryVolume);
        } else {
            galleryUri = MediaStore.Images.Media.getContentUri(primaryVolume);
        }
        return galleryUri;
    }

    private boolean isNonPrimaryPath(Context context, String filePath) {
        // Index 0 of the storage paths counts as primary here, the entry that ExternalStorageUtils
        // leaves out of its roots.
        return !filePath.startsWith((String) FileUtils.getStoragePaths(context).get(0));
    }
}
