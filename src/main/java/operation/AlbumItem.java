/*
 * Moves the file, then keeps MediaStore in step: the existing row is pointed at the target path,
 * and the target is scanned only when no row was updated.
 */
package operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import options.TaskOptions;

import java.io.File;
import java.io.IOException;

/**
 * Moves the entity's file into another album folder. With options its MediaStore row is
 * pointed at the new path so the media id stays; without a row the target is scanned.
 */
public class AlbumItem extends TaskEntry {
    public AlbumItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    protected boolean execute(Context context, TaskOptions options) throws IOException {
        return moveKeepingRow(context, options);
    }

    /**
     * Shared with RenameItem: moves the file, then moves its MediaStore row along.
     */
    boolean moveKeepingRow(Context context, TaskOptions options) throws IOException {
        String source = entity.getPath();
        String target = entity.getTargetPath();
        // If either path is missing, the move fails without touching any files.
        if (source == null || target == null) {
            return false;
        }
        if (!moveFile(new File(source), new File(target), keepsTime(options))) {
            return false;
        }
        // When the paths are equal there is nothing to sync; updateMediaRow returning 0 means no
        // row had the source path, so a scan adds one.
        if (syncs(options) && !source.equals(target) && updateMediaRow(context, source, target) == 0) {
            scanPath(context, target);
        }
        return true;
    }
}
