/*
 * Deletes the file and, when syncing, its MediaStore row.
 */
package operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import options.TaskOptions;

import java.io.File;

/**
 * Deletes the entity's file for good, and with options its MediaStore row; succeeds when the
 * file is gone afterwards.
 */
public class ImageItem extends TaskEntry {
    public ImageItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    protected boolean execute(Context context, TaskOptions options) {
        File file = new File(entity.getPath());
        // A file that is already missing is not an error: the row is still removed and the result
        // is true.
        if (file.exists() && !file.delete()) {
            return false;
        }
        if (syncs(options)) {
            deleteMediaRow(context, entity.getPath());
        }
        // Success is judged only by the file being gone, not by whether the row was deleted.
        return !file.exists();
    }
}
