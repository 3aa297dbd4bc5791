/*
 * Renames a file inside its own folder. It refuses a null target or a target under another parent,
 * then leaves the move and the row update to moveKeepingRow.
 */
package operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import options.TaskOptions;

import java.io.File;
import java.io.IOException;

/**
 * Renames the entity's file within its folder to the target path set before the task; the
 * MediaStore row takes the new path and display name when the task has options.
 */
public class RenameItem extends AlbumItem {
    public RenameItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    protected boolean execute(Context context, TaskOptions options) throws IOException {
        String target = entity.getTargetPath();
        if (target == null) {
            return false;
        }
        // A rename never leaves the folder; a target elsewhere is refused.
        File source = new File(entity.getPath());
        String sourceParent = source.getParent();
        // Parents are compared as strings: a/b/x.jpg to a/b/y.jpg passes, a/c/y.jpg is refused,
        // and a bare name with no parent is always refused.
        if (sourceParent == null || !sourceParent.equals(new File(target).getParent())) {
            return false;
        }
        return moveKeepingRow(context, options);
    }
}
