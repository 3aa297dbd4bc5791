/*
 * Copies the file to the target path and, when the options ask for syncing, scans the copy into
 * MediaStore; a null target or a failed copy returns false before any scan.
 */
package operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import options.TaskOptions;

import java.io.File;
import java.io.IOException;

/**
 * Copies the entity's file to its target path and leaves the source alone; with options the
 * copy is scanned so MediaStore gets its own row.
 */
public class CopyItem extends TaskEntry {
    public CopyItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    protected boolean execute(Context context, TaskOptions options) throws IOException {
        String target = entity.getTargetPath();
        // A null target fails without reading the source.
        if (target == null) {
            return false;
        }
        if (!copyFile(new File(entity.getPath()), new File(target), keepsTime(options))) {
            return false;
        }
        if (syncs(options)) {
            scanPath(context, target);
        }
        return true;
    }
}
