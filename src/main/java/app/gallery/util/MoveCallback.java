/*
 * TaskListener for the task in ImageActions.moveNonPrivateImages that takes items out of the image
 * set: prepareEntry stores the target from getExportPath, and applyResult turns each success into
 * a gallery row, clears its delete time and drops its image-set record.
 */
package app.gallery.util;

import android.content.Context;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;

import callback.TaskListener;

import com.prisario.gallery.entity.ImageEntity;

import operation.TaskEntry;

import imageset.ImageSetManager;

import storage.StorageUtils;

import task.MediaCache;

/**
 * 移动图片回调
 */
class MoveCallback implements TaskListener {
    @Override
    public void prepareEntry(Context context, TaskEntry taskEntity) {
        ImageEntity image = (ImageEntity) taskEntity.getData();
        image.setTargetPath(StorageUtils.getExportPath(image.getPath(), image.getOriginalPath()));
    }

    @Override
    public void applyResult(Context context, TaskEntry taskEntity, boolean success) {
        if (success) {
            ImageEntity image = (ImageEntity) taskEntity.getData();
            String path = image.getPath();
            String targetPath = image.getTargetPath();
            image.setPath(targetPath);
            // Back in the gallery, out of the trash.
            image.setDeleteTime(0);
            MediaDatabase.getInstance().insertOrUpdateImage(image);
            // Removal is by the old path, captured before setPath, which is the key the image set
            // holds.
            ImageSetManager.getInstance().remove(path);
            MediaCache.getInstance().update(targetPath, MediaDataManager.getValues(image));
        }
    }
}
