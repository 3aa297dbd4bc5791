/*
 * Moves one entity's file from its path to its target path. It fails when either path is null or
 * the move fails. When MediaStore is synced and the path changed, the old row is deleted first and
 * the target is then scanned.
 */
package operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import options.TaskOptions;

import java.io.File;
import java.io.IOException;

/**
 * Moves the entity's file to its target path between private, trash and public folders. With
 * options the old MediaStore row is dropped and the target is handed to the scanner, which
 * indexes it only where the system may see it.
 */
public class PlainItem extends TaskEntry {
    public PlainItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    protected boolean execute(Context context, TaskOptions options) throws IOException {
        String source = entity.getPath();
        String target = entity.getTargetPath();
        if (source == null || target == null) {
            return false;
        }
        if (!moveFile(new File(source), new File(target), keepsTime(options))) {
            return false;
        }
        // Compared as strings; equal paths mean moveFile left the file in place, so there is no
        // row to drop and nothing new to scan.
        if (syncs(options) && !source.equals(target)) {
            deleteMediaRow(context, source);
            scanPath(context, target);
        }
        return true;
    }
}
