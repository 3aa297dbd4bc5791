/*
 * Writes a photo to a file path, then publishes it or rolls it back. open uses a tree-document
 * stream below Android R for paths under an ExternalStorageUtils root, and a plain
 * FileOutputStream otherwise. commit closes the stream, then either inserts a MediaStore row and
 * updates the gallery provider, or deletes the file by the same route it was written.
 */
package editor.save;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import common.AppContext;
import common.FileUtils;
import common.IoUtils;
import app.settings.EditorLauncher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileSystemOutput implements PhotoOutputTarget {

    private PhotoSaveInfo info;
    private Uri uri;
    private Context context;

    public FileSystemOutput(PhotoSaveInfo info) {
        this.info = info;
        this.context = AppContext.getInstance().getContext();
    }

    @Override
    public OutputStream open() throws FileNotFoundException {
        OutputStream stream = null;
        File file = new File(info.getFilePath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ExternalStorageUtils.isInStorageRoot(context, file)) {
            // The result is not used; the call resolves the tree document, which creates the
            // missing folders and file before openOutputStream2 opens it. The stream may be null.
            ExternalStorageUtils.canWriteFile(context, file);
            stream = ExternalStorageUtils.openOutputStream2(context, file);
        } else {
            FileUtils.createFile(info.getFilePath(), true);
            stream = new FileOutputStream(info.getFilePath());
        }

        return stream;
    }

    @Override
    public void commit(OutputStream outputStream, boolean canSave) {
        IoUtils.close(outputStream);
        if (canSave) {
            ImageEntity mediaItem = MediaSaveHelper.createImageEntity(info);
            // Private entities get neither a MediaStore row nor a media scan, but the provider is
            // still updated.
            if (!mediaItem.isPrivate()) {
                try {
                    ContentValues values = MediaSaveHelper.createContentValues(info);
                    uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Mode 1 is the bindEntity case where the output path is the entity's own path.
            boolean addToMediaStore = info.getMode() == 1;
            EditorLauncher.getProvider().updateImage(mediaItem, addToMediaStore);
            // If the insert failed for a non-private entity, a media scan is used instead so the file still
            // appears in galleries.
            if (uri == null && !mediaItem.isPrivate()) {
                MediaScannerConnection.scanFile(context, new String[]{info.getFilePath()}, null, null);
            }
        } else {
            // Chooses the same storage route as open, so a partial file is deleted the way it was
            // created.
            File file = new File(info.getFilePath());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ExternalStorageUtils.isInStorageRoot(context, file)) {
                ExternalStorageUtils.deleteFile(context, file);
            } else {
                FileUtils.delete(file);
            }
        }
    }
}
