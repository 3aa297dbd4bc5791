/*
 * Static helpers that carry out gallery actions on ImageEntity items. They move items into or out
 * of private storage, move or copy them to albums, rename, rotate, delete, favorite and pin them,
 * and launch editors, shares, wallpaper screens and pick results. Most file actions follow one
 * pattern: wrap each entity in a task item and build a MediaTask. Its TaskListener's prepareEntry
 * stores a target path on the entity, and its applyResult updates MediaDatabase, ImageSetManager
 * and MediaCache for each success. A CompletionListener then reports count > 0, shows a toast and
 * posts a DataChangeEvent before the task goes to TaskManager, while some lighter updates run on
 * the Executors pool.
 */
package app.gallery.util;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import app.dialogs.CollageDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.MoveCopyDialog;
import app.dialogs.MoveDialog;
import app.dialogs.PrivacyTipDialog;
import app.dialogs.SetWallpaperDialog;
import app.file.StorageUtil;
import app.gallery.album.AlbumGuard;
import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.gallery.res.StringIds;
import app.player.PlaybackManager;
import app.resources.CommonStrings;
import app.settings.EditorLauncher;

import appwall.AppWallManager;

import callback.TaskListener;

import com.prisario.appwall.GiftEntity;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.edit.PhotoEditSaveDelegate;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lb.library.AndroidUtil;

import common.CollectionUtils;
import common.FileUtils;
import common.MiuiUtil;
import common.PackageUtil;
import common.ToastUtil;

import executor.Executors;

import event.DataChangeEvent;
import event.EventBus;
import event.SortTypeChangeEvent;

import gift.GiftLauncher;

import app.file.ImageLoader;

import operation.AlbumItem;
import operation.CopyItem;
import operation.ImageItem;
import operation.MediaTask;
import operation.PlainItem;
import operation.RenameItem;
import operation.TaskEntry;

import options.TaskOptions;

import imageset.ImageSetManager;

import shortcut.ShortcutCreator;

import storage.PathUtils;
import permission.PermissionUtil;
import storage.StorageUtils;

import task.MediaCache;
import task.TaskManager;

import app.base.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract and holding only static members plus one nested callback type, so it acts as a
 * namespace and is never instantiated in this class.
 */
public abstract class ImageActions {
    /**
     * Told whether an action changed anything: task-based actions pass count > 0, while the
     * shortcut paths through notifyDone and notifyRestoreDone pass true. Some early exits, such as
     * a failed writability check, return without calling it at all.
     */
    public interface ResultCallback {
        void onFinished(boolean success);
    }

    /**
     * Runs on the MoveDialog choice: isMove picks moving over copying, and either way the activity
     * closes with RESULT_OK only when finishOnSuccess is set and at least one item succeeded.
     */
    private static void moveToAlbumThenFinish(BaseActivity activity, List<ImageEntity> list, GroupEntity groupEntity, boolean finishOnSuccess, boolean isMove) {
        if (isMove) {
            moveToAlbum(activity, list, groupEntity, success -> finishIfResult(finishOnSuccess, activity, success));
        } else {
            copyToAlbum(activity, list, groupEntity, success -> finishIfResultSecond(finishOnSuccess, activity, success));
        }
    }

    /**
     * Each successful ImageItem entry has its records dropped: it leaves the player's playlist,
     * then private or encrypted items leave the image set, while all other items leave the
     * database and the media cache. Success posts DataChangeEvent 8.
     */
    public static void refreshImages(final Context context, final List<ImageEntity> list, final ResultCallback resultCallback) {
        List items = new ArrayList<>();
        MediaTask unhideTask = new MediaTask(context, items).setOptions(new TaskOptions());
        for (ImageEntity image : list) {
            items.add(new ImageItem(image));
        }
        unhideTask.setListener(new TaskListener() {
            @Override
            public void prepareEntry(Context context, TaskEntry entry) {
            }

            @Override
            public void applyResult(Context context, TaskEntry entry, boolean success) {
                if (success) {
                    ImageEntity imageEntity = (ImageEntity) entry.getData();
                    PlaybackManager.getInstance().removeFromPlaylist(imageEntity.copy(), imageEntity);
                    // Private and encrypted items are removed from the image set by path; every
                    // other item is treated as a gallery item with a database row and a cache
                    // entry.
                    if (imageEntity.isPrivate() || imageEntity.isEncrypted()) {
                        ImageSetManager.getInstance().remove(imageEntity.getPath());
                    } else {
                        MediaDatabase.getInstance().deleteImage(imageEntity);
                        MediaCache.getInstance().remove(imageEntity.getPath());
                    }

                }
            }
        });

        unhideTask.setCompletionListener(new MediaTask.CompletionListener() {
            @Override
            public void onComplete(List entries, int successCount) {
                if (resultCallback != null) {
                    // Success means at least one entry went through; with 5 items and 2 failures
                    // the callback still gets true and the success toast shows.
                    resultCallback.onFinished(successCount > 0);
                }
                if (successCount > 0) {
                    ToastUtil.show(context, StringIds.success_removed);
                    EventBus.getDefault().post(DataChangeEvent.of(8));
                } else {
                    ToastUtil.show(context, StringIds.delete_failed);
                }
            }
        });
        TaskManager.getInstance().submit(unhideTask);
    }

    /**
     * Returns true when a password exists and the move task was submitted. Otherwise the items and
     * callback are parked on the activity, the set-password screen opens, and false is returned
     * with the callback not yet called.
     */
    public static boolean moveToPrivacy(final BaseActivity activity, final List<ImageEntity> list, final String label, final ResultCallback callback) {
        if (hasPassword()) {
            List items = new ArrayList<>();
            for (ImageEntity image : list) {
                items.add(new PlainItem(image));
            }

            MediaTask moveTask = new MediaTask(activity, items).setOptions(new TaskOptions());
            moveTask.setShowProgress(true);
            moveTask.setListener(new TaskListener() {
                @Override
                public void prepareEntry(Context context, TaskEntry entry) {
                    ImageEntity imageEntity = (ImageEntity) entry.getData();
                    // The privacy path is worked out from the current path, passing 1 for images
                    // and 3 otherwise, and stored on the entity for applyResult to read.
                    imageEntity.setTargetPath(StorageUtils.getPrivacyPath(context, imageEntity.getPath(), imageEntity.isImage() ? 1 : 3));
                }

                @Override
                public void applyResult(Context context, TaskEntry entry, boolean success) {
                    if (success) {
                        ImageEntity imageEntity = (ImageEntity) entry.getData();
                        // The gallery path is captured first because the steps below overwrite it;
                        // it becomes originalPath, which exportImages and MoveCallback later pass
                        // to getExportPath.
                        String originalPath = imageEntity.getPath();
                        PlaybackManager.getInstance().removeFromPlaylist(imageEntity.copy(), imageEntity);
                        // The database row is deleted while the entity still carries its gallery
                        // path, before setPath switches it to the private target.
                        MediaDatabase.getInstance().deleteImage(imageEntity);
                        imageEntity.setOriginalPath(originalPath);
                        // dateModified is reset to the time of the move rather than kept from the
                        // file.
                        imageEntity.setDateModified(System.currentTimeMillis());
                        imageEntity.setPath(imageEntity.getTargetPath());
                        // A null or empty label leaves the entity's existing label untouched;
                        // moveToPrivacyDefault passes null.
                        if (!TextUtils.isEmpty(label)) {
                            imageEntity.setLabel(label);
                        }
                        ImageSetManager.getInstance().update(imageEntity);
                        // The cache swaps the gallery path for the private one; both the add and
                        // the remove are needed to keep it in step.
                        MediaCache.getInstance().add(imageEntity.getTargetPath());
                        MediaCache.getInstance().remove(originalPath);
                    }
                }
            });

            moveTask.setCompletionListener(new MediaTask.CompletionListener() {
                @Override
                public void onComplete(List entries, int count) {
                    if (callback != null) {
                        callback.onFinished(count > 0);
                    }
                    if (count > 0) {
                        // A dialog is shown only when the activity is interactive and is not
                        // itself a BasePrivacyActivity; every other case falls back to the
                        // privacy_ban_share toast.
                        if (!activity.isInteractive() || (activity instanceof BasePrivacyActivity)) {
                            ToastUtil.show(activity, StringIds.privacy_ban_share);
                        } else {
                            new PrivacyTipDialog(activity).show();
                        }

                        EventBus.getDefault().post(DataChangeEvent.of(6));
                    } else {
                        ToastUtil.show(activity, StringIds.operation_failed);
                    }
                }
            });

            TaskManager.getInstance().submit(moveTask);
            return true;
        }

        activity.setPendingItems(list, callback);
        SetPasswordActivity.startSetPassword(activity);
        return false;
    }

    /**
     * Same move with no label, so entities keep whatever label they already had.
     */
    public static boolean moveToPrivacyDefault(BaseActivity activity, List<ImageEntity> list, ResultCallback callback) {
         return moveToPrivacy(activity, list, null, callback);
    }

    /**
     * If checkAlbumWritable fails the method returns at once, without calling the callback or
     * showing this method's toasts.
     */
    public static void moveToAlbum(Context context, List<ImageEntity> list, GroupEntity groupEntity, ResultCallback callback) {
        if (!MediaUtils.checkAlbumWritable(context, list, groupEntity.getAlbumPath())) {
            return;
        }

        List items = new ArrayList<>();
        for (ImageEntity image : list) {
            items.add(new AlbumItem(image));
        }

        String path = groupEntity.getAlbumPath();
        // An album folder that does not exist yet gets a trailing separator, e.g. Album becomes
        // Album/ before it reaches getMovedPath; an existing folder is passed as it is.
        if (!new File(groupEntity.getAlbumPath()).isDirectory()) {
            path = groupEntity.getAlbumPath() + File.separator;
        }

        // Copied into an effectively final local so the anonymous listener below can capture it.
        String finalPath = path;
        MediaTask moveTask = new MediaTask(context, items).setOptions(new TaskOptions());
        moveTask.setListener(new TaskListener() {
            @Override
            public void prepareEntry(Context context, TaskEntry entry) {
                ImageEntity imageEntity = (ImageEntity) entry.getData();
                imageEntity.setTargetPath(PathUtils.getMovedPath(imageEntity.getPath(), finalPath));
            }

            @Override
            public void applyResult(Context context, TaskEntry entry, boolean success) {
                if (success) {
                    ImageEntity imageEntity = (ImageEntity) entry.getData();
                    String originalPath = imageEntity.getPath();
                    String targetPath = imageEntity.getTargetPath();
                    imageEntity.setPath(targetPath);
                    MediaUtils.scanFile(imageEntity.getPath());
                    // Bucket id and name come from the target album, so the moved entity now
                    // reports that album.
                    imageEntity.setBucketId(PathUtils.getAlbumKey(groupEntity.getAlbumPath()));
                    imageEntity.setBucketName(groupEntity.getBucketName());
                    // An empty group path marks an album not yet stored; the first successful
                    // entry gives it the top sort position, album type 1 and its own target path,
                    // then inserts it. Setting the path here makes later entries skip this block.
                    if (TextUtils.isEmpty(groupEntity.getPath())) {
                        groupEntity.setSort(AlbumHelper.getMaxCount());
                        groupEntity.setDefaultSort(AlbumHelper.getMaxCount());
                        groupEntity.setAlbumType(1);
                        groupEntity.setPath(targetPath);
                        MediaDatabase.getInstance().insertAlbumIfNotEmpty(groupEntity);
                    }
                    // The hide state is read from the target album, so a moved item takes on that
                    // album's state; the row is then found by its old path, since the path has
                    // just changed.
                    imageEntity.setHideState(MediaDatabase.getInstance().getHideState(groupEntity));
                    MediaDatabase.getInstance().updateImageByPath(imageEntity, originalPath);
                    MediaCache.getInstance().move(originalPath, targetPath);
                }
            }
        });
        moveTask.setCompletionListener(new MediaTask.CompletionListener() {
            @Override
            public void onComplete(List entries, int count) {
                if (callback != null) {
                    callback.onFinished(count > 0);
                }
                if (count > 0) {
                    // The count is turned into a string with "" + count before being formatted
                    // into the message, e.g. 3 moved items give "3".
                    ToastUtil.showText(context, context.getString(StringIds.move_album_success, "" + count));
                    EventBus.getDefault().post(DataChangeEvent.of(4));
                } else {
                    ToastUtil.show(context, StringIds.nothing_to_do);
                }
            }
        });

        TaskManager.getInstance().submit(moveTask);
    }

    /**
     * Works like moveToAlbum, but the source entity keeps its path and a modified copy is stored
     * as a new gallery item at the target; success posts DataChangeEvent 5.
     */
    public static void copyToAlbum(Context context, List<ImageEntity> list, GroupEntity groupEntity, ResultCallback callback) {
        if (!MediaUtils.checkAlbumWritable(context, list, groupEntity.getAlbumPath())) {
            return;
        }

        List items = new ArrayList<>();
        for (ImageEntity image : list) {
            items.add(new CopyItem(image));
        }

        String path = groupEntity.getAlbumPath();
        if (!new File(groupEntity.getAlbumPath()).isDirectory()) {
            path = groupEntity.getAlbumPath() + File.separator;
        }

        String finalPath = path;
        MediaTask copyTask = new MediaTask(context, items).setOptions(new TaskOptions());
        copyTask.setListener(new TaskListener() {
            @Override
            public void prepareEntry(Context context, TaskEntry entry) {
                ImageEntity imageEntity = (ImageEntity) entry.getData();
                imageEntity.setTargetPath(PathUtils.getMovedPath(imageEntity.getPath(), finalPath));
            }

            @Override
            public void applyResult(Context context, TaskEntry entry, boolean success) {
                if (success) {
                    ImageEntity imageEntity = (ImageEntity) entry.getData();
                    String targetPath = imageEntity.getTargetPath();
                    // Only the copy takes the new path and album; the source entity just gains a
                    // target path.
                    ImageEntity copy = imageEntity.copy();
                    copy.setPath(targetPath);
                    copy.setBucketId(PathUtils.getAlbumKey(groupEntity.getAlbumPath()));
                    copy.setBucketName(groupEntity.getBucketName());
                    // Favorites are stored as a collect time (see updateFavorites), so zero keeps
                    // the copy out of favorites even when the source was one.
                    copy.setCollectTime(0L);
                    if (TextUtils.isEmpty(groupEntity.getPath())) {
                        groupEntity.setSort(AlbumHelper.getMaxCount());
                        groupEntity.setDefaultSort(AlbumHelper.getMaxCount());
                        groupEntity.setAlbumType(1);
                        groupEntity.setPath(targetPath);
                        MediaDatabase.getInstance().insertAlbumIfNotEmpty(groupEntity);
                    }
                    MediaDatabase.getInstance().insertOrUpdateImage(copy);
                    // The cache is keyed by the copy's path here, unlike the move path, which uses
                    // the cache's move operation.
                    MediaCache.getInstance().update(targetPath, MediaDataManager.getValues(copy));
                }
            }
        });
        copyTask.setCompletionListener(new MediaTask.CompletionListener() {
            @Override
            public void onComplete(List entries, int count) {
                if (callback != null) {
                    callback.onFinished(count > 0);
                }
                if (count > 0) {
                    ToastUtil.showText(context, context.getString(StringIds.copy_album_success, "" + count));
                    EventBus.getDefault().post(DataChangeEvent.of(5));
                } else {
                    ToastUtil.show(context, StringIds.nothing_to_do);
                }
            }
        });

        TaskManager.getInstance().submit(copyTask);
    }

    /**
     * Returns false without a task when a file with the new name already exists; otherwise submits
     * the rename and returns true before it has run. A failed rename shows no toast and only
     * passes false to the callback.
     */
    public static boolean renameImage(final Context context, ImageEntity imageEntity, final String newName, final ResultCallback callback) {
        String extension = FileUtils.getExtension(imageEntity.getPath(), true);
        // The clash check path is parent folder, separator, new name, then the string getExtension
        // returns, e.g. a file in /a renamed to c is checked at /a/c followed by that extension.
        String newFilePath = new File(imageEntity.getPath()).getParent() + File.separator + newName + extension;

        if ((new File(newFilePath)).exists()) {
            ToastUtil.show(context, StringIds.file_exist);
            return false;
        }

        List items = new ArrayList();
        // The target path is stored before the task is built, since this listener's prepareEntry
        // does nothing.
        imageEntity.setTargetPath(PathUtils.getRenamedPath(imageEntity.getPath(), newName));
        items.add(new RenameItem(imageEntity));
        MediaTask renameTask = new MediaTask(context, items).setOptions(new TaskOptions());
        renameTask.setListener(new TaskListener() {
            // Runs from the scanner's callback and assigns the new id only when a Uri came back
            // and the entity still has the scanned path, so a later path change is not given a
            // stale id. parseId reads the number at the end of the content Uri.
            private static void updateMediaId(ImageEntity imageEntity, String newPath, Uri newUri) {
                if (newUri != null && newPath.equals(imageEntity.getPath())) {
                    imageEntity.setMediaId(ContentUris.parseId(newUri));
                }
            }

            @Override
            public void prepareEntry(Context context1, TaskEntry entry) {
            }

            @Override
            public void applyResult(Context context, TaskEntry entry, boolean success) {
                if (success) {
                    ImageEntity imageEntity = (ImageEntity) entry.getData();
                    String originalPath = imageEntity.getPath();
                    imageEntity.setPath(imageEntity.getTargetPath());
                    // The row is found by the old path, then the cache entry is renamed to the new
                    // one.
                    MediaDatabase.getInstance().updateImageByPath(imageEntity, originalPath);
                    MediaCache.getInstance().rename(originalPath, imageEntity.getPath());
                    MediaUtils.scanFile(imageEntity.getPath());
                    // A second scan through MediaScannerConnection delivers the new content Uri to
                    // its callback, where updateMediaId turns it into the entity's media id.
                    MediaScannerConnection.scanFile(context, new String[]{imageEntity.getPath()}, null, (path, uri) -> updateMediaId(imageEntity, path, uri));

                }
            }
        });

        renameTask.setCompletionListener(new MediaTask.CompletionListener() {
            @Override
            public void onComplete(List entries, int count) {
                if (callback != null) {
                    callback.onFinished(count > 0);
                }
                if (count > 0) {
                    ToastUtil.showText(context, context.getString(StringIds.success_renamed));
                    EventBus.getDefault().post(DataChangeEvent.of(2));
                }
            }
        });

        TaskManager.getInstance().submit(renameTask);
        return true;
    }

    /**
     * Runs on the caller's thread and writes straight to storage; no task is involved.
     */
    public static void rotateImage(ImageEntity imageEntity, int degrees) {
        // Keeps the sum within one turn: 270 + 90 gives 0 and 180 + 270 gives 90. Java's remainder
        // keeps the sign, so 0 + -90 stays -90.
        int rotation = (imageEntity.getRotation() + degrees) % 360;
        imageEntity.setRotation(rotation);
        int width = imageEntity.getWidth();
        int height = imageEntity.getHeight();
        // 非 180 度旋转时交换宽高
        if (degrees != 180) {
            // For a 90 degree turn a 4000 x 3000 entity becomes 3000 x 4000.
            imageEntity.setWidth(height);
            imageEntity.setHeight(width);
        }
        // Private items keep their rotation in the image set, all others in the database.
        if (imageEntity.isPrivate()) {
            ImageSetManager.getInstance().updateRotation(imageEntity, rotation);
        } else {
            MediaDatabase.getInstance().updateRotation(imageEntity, rotation);
        }
        MediaUtils.scanFile(imageEntity.getPath());
        EventBus.getDefault().post(DataChangeEvent.of(3));
    }

    /**
     * The list decides the outcome: if any entry is private, the whole list goes to
     * updatePrivateImages on a background thread; if none is, each item is moved by task into the
     * image set with a delete time stamped on it.
     */
    public static void restoreFromPrivacy(final BaseActivity activity, final List<ImageEntity> list, final ResultCallback callback) {
        List items = new ArrayList<>();
        Iterator<ImageEntity> iterator = list.iterator();
        boolean flag = false;
        // Scans until the first private item; flag is overwritten on each pass, so it is true
        // after the loop only when the loop stopped on a private item. For [gallery, private,
        // gallery] it stops at the second entry and the partly filled items list is dropped.
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }

            ImageEntity imageEntity = iterator.next();
            flag = imageEntity.isPrivate();
            if (flag) {
                break;
            }
            items.add(new PlainItem(imageEntity));
        }

        if (flag) {
            Executors.get().execute(() -> updatePrivateImages(list, callback, activity));
            return;
        }

        MediaTask restoreTask = new MediaTask(activity, items).setOptions(new TaskOptions());
        restoreTask.setShowProgress(true);
        restoreTask.setListener(new TaskListener() {
            @Override
            public void prepareEntry(Context context, TaskEntry entry) {
                ImageEntity imageEntity = (ImageEntity) entry.getData();
                // The target comes from getRestorePath, passing 1 for images and 3 otherwise.
                imageEntity.setTargetPath(StorageUtils.getRestorePath(context, imageEntity.getPath(), imageEntity.isImage() ? 1 : 3));
            }

            @Override
            public void applyResult(Context context, TaskEntry entry, boolean success) {
                if (success) {
                    ImageEntity imageEntity = (ImageEntity) entry.getData();
                    String originalPath = imageEntity.getPath();
                    PlaybackManager.getInstance().removeFromPlaylist(imageEntity.copy(), imageEntity);
                    MediaDatabase.getInstance().deleteImage(imageEntity);
                    imageEntity.setOriginalPath(originalPath);
                    // Unlike moveToPrivacy, the timestamp goes into deleteTime, which
                    // refreshOldImages later compares with Config.trashDays.
                    imageEntity.setDeleteTime(System.currentTimeMillis());
                    imageEntity.setPath(imageEntity.getTargetPath());
                    ImageSetManager.getInstance().update(imageEntity);
                    MediaCache.getInstance().add(imageEntity.getTargetPath());
                    MediaCache.getInstance().remove(originalPath);
                }
            }
        });
        restoreTask.setCompletionListener(new MediaTask.CompletionListener() {
            @Override
            public void onComplete(List entries, int count) {
                if (callback != null) {
                    callback.onFinished(count > 0);
                }
                // The success toast speaks of removal, and DataChangeEvent 6 is the same event
                // moveToPrivacy posts.
                if (count > 0) {
                    ToastUtil.show(activity, StringIds.success_removed);
                    EventBus.getDefault().post(DataChangeEvent.of(6));
                } else {
                    ToastUtil.show(activity, StringIds.delete_failed);
                }
            }
        });
        TaskManager.getInstance().submit(restoreTask);
    }

    /**
     * 将隐藏的导出去隐藏
     */
    public static void exportImages(final Context context, final List<ImageEntity> list, final ResultCallback callback) {
        // Each successful item leaves the image set and becomes a gallery row at the path
        // getExportPath derives from its current and original paths; success posts DataChangeEvent
        // 7.
        List items = new ArrayList<>();
        for (ImageEntity imageEntity : list) {
            items.add(new PlainItem(imageEntity));
        }
        final MediaTask exportTask = new MediaTask(context, items).setOptions(new TaskOptions());
        exportTask.setListener(new TaskListener() {
            @Override
            public void prepareEntry(Context context2, TaskEntry entry) {
                ImageEntity imageEntity2 = (ImageEntity) entry.getData();
                imageEntity2.setTargetPath(StorageUtils.getExportPath(imageEntity2.getPath(), imageEntity2.getOriginalPath()));
            }

            @Override
            public void applyResult(Context context2, TaskEntry entry, boolean originImg) {
                if (originImg) {
                    ImageEntity imageEntity2 = (ImageEntity) entry.getData();
                    // This local holds the entity's current private path, not getOriginalPath();
                    // it is the key the image set entry is removed by.
                    String originalPath = imageEntity2.getPath();
                    String targetPath = imageEntity2.getTargetPath();
                    imageEntity2.setPath(targetPath);
                    // The gallery row is written with the new path before the image set entry
                    // under the old path is removed.
                    MediaDatabase.getInstance().insertOrUpdateImage(imageEntity2);
                    ImageSetManager.getInstance().remove(originalPath);
                    MediaCache.getInstance().update(targetPath, MediaDataManager.getValues(imageEntity2));
                }
            }
        });
        exportTask.setCompletionListener(new MediaTask.CompletionListener() {
            @Override
            public void onComplete(List entries, int count) {
                if (callback != null) {
                    callback.onFinished(count > 0);
                }
                if (count > 0) {
                    ToastUtil.show(context, StringIds.private_export_desc);
                    EventBus.getDefault().post(DataChangeEvent.of(7));
                } else {
                    ToastUtil.show(context, StringIds.operation_failed);
                }
            }
        });
        TaskManager.getInstance().submit(exportTask);
    }

    /**
     * Either a PIN or a password counts; moveToPrivacy uses this to choose between moving and
     * asking for a password to be set.
     */
    public static boolean hasPassword() {
        return !TextUtils.isEmpty(AppSettings.getInstance().getPinPassword()) || !TextUtils.isEmpty(AppSettings.getInstance().getPassword());
    }

    /**
     * Unlike hasPassword, both the question and the answer must be non-empty.
     */
    public static boolean hasSecurityQuestion() {
        return !TextUtils.isEmpty(AppSettings.getInstance().getSecurityQuestion()) && !TextUtils.isEmpty(AppSettings.getInstance().getSecurityAnswer());
    }

    /**
     * True on API 30+ without all-files access, when trashDays is exactly 0, or when free
     * space is at most 50,000,000 bytes; this picks refreshImages over restoreFromPrivacy.
     */
    private static boolean needsDocumentCopy() {
        // For example, on API 29 with trashDays 30 and 2 GB free it is false, so onMoveClick takes
        // restoreFromPrivacy; a negative trashDays does not by itself make it true.
        return (Build.VERSION.SDK_INT >= 30 && !PermissionUtil.hasAllFilesAccess())
                || Config.trashDays == 0
                || StorageUtil.getAvailableStorageBytes() <= 50000000L;
    }

    // 从应用墙列表中查找匹配的应用
    private static GiftEntity findMatchingGift(String packageName, List<GiftEntity> gifts) {
        // 优先查找 videomaker
        for (GiftEntity gift : gifts) {
            // Null URLs are skipped, and the whole list is searched for this marker before any
            // later pass, so a match further down still wins over an earlier match of another
            // kind.
            String url = gift.getUrl();
            if (url != null && url.contains("videomaker")) {
                return gift;
            }
        }
        // Second pass, reached only when no URL held the first marker.
        for (GiftEntity gift : gifts) {
            String url = gift.getUrl();
            if (url != null && url.contains("veditorMaker")) {
                return gift;
            }
        }
        // 查找包名匹配的应用
        for (GiftEntity gift : gifts) {
            String pkg = gift.getPackageName();
            // A substring match, so a package whose name contains the given one qualifies, e.g.
            // a.b.c.pro contains a.b.c. An empty list or no match gives null.
            if (pkg != null && pkg.contains(packageName)) {
                return gift;
            }
        }
        return null;
    }

    /**
     * Called from the move task's completion; -1 is Activity.RESULT_OK, and the activity ends only
     * when the move succeeded and the caller asked for it.
     */
    private static void finishIfResult(boolean finishOnSuccess, BaseActivity activity, boolean success) {
        if (success && finishOnSuccess) {
            activity.setResult(-1);
            AndroidUtil.end(activity);
        }
    }

    /**
     * Same rule for the copy choice, so both MoveDialog choices close the screen the same way.
     */
    private static void finishIfResultSecond(boolean finishOnSuccess, BaseActivity activity, boolean success) {
        if (success && finishOnSuccess) {
            activity.setResult(-1);
            AndroidUtil.end(activity);
        }
    }

    /**
     * Returns true as soon as the bucket rename is queued; the real outcome shows only through the
     * DataChangeEvent 2 posted when rows change.
     */
    public static boolean addToGroupAsync(GroupEntity groupEntity, String newName) {
        Executors.get().execute(() -> renameAlbumInBackground(groupEntity, newName));
        return true;
    }

    private static void renameAlbumInBackground(GroupEntity groupEntity, String newName) {
        // renameBucket returns a changed-row count; zero posts nothing.
        if (MediaDatabase.getInstance().renameBucket(groupEntity, newName) > 0) {
            EventBus.getDefault().post(DataChangeEvent.of(2));
        }
    }

    /**
     * Queues the collect-time update and returns true at once; the result appears later as a toast
     * and an event.
     */
    public static boolean markFavoritesAsync(Context context, List<ImageEntity> items, boolean collect) {
        Executors.get().execute(() -> updateFavorites(items, collect, context));
        return true;
    }

    private static void updateFavorites(List<ImageEntity> items, boolean collect, Context context) {
        int count = MediaDatabase.getInstance().updateCollectTime(items, collect);
        // The toast follows the requested action, not the count, so it shows even when no row
        // changed; only the event depends on the count.
        ToastUtil.show(context, collect ? StringIds.collect_success : StringIds.remove_collect_success);
        if (count > 0) {
            EventBus.getDefault().post(DataChangeEvent.of(1));
        }
    }

    /**
     * Pins or unpins the albums in the background through pinAlbums and returns true before that
     * runs.
     */
    public static boolean setFavoritesAsync(List<GroupEntity> items, boolean collect) {
        Executors.get().execute(() -> pinAlbums(items, collect));
        return true;
    }

    /**
     * Any failure, including a package with no launch intent, is swallowed so the call does
     * nothing; FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    private static void launchApp(Context context, String packageName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Chooses by needsDocumentCopy: refreshImages when it holds, restoreFromPrivacy otherwise; the
     * clicked view is not consulted.
     */
    private static void onMoveClick(BaseActivity activity, List<ImageEntity> itms, ResultCallback resultCallback, View v) {
        if (needsDocumentCopy()) {
            refreshImages(activity, itms, resultCallback);
        } else {
            restoreFromPrivacy(activity, itms, resultCallback);
        }
    }

    /**
     * The add dialog always takes the refreshImages path, with no storage or permission check.
     */
    private static void onAddClick(Context context, List<ImageEntity> imageEntityList, ResultCallback resultCallback, View v) {
        refreshImages(context, imageEntityList, resultCallback);
    }

    // 打开相机拍照
    public static void openCamera(final BaseActivity activity) {
        // Uses the still-image camera action with request code 1, so the result comes back to this
        // activity; a device with no app for it throws, which is caught and logged.
        android.content.Intent intent = new android.content.Intent();
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        try {
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 编辑图片
    public static void editImage(final BaseActivity activity, final ImageEntity imageEntity) {
        // Unsupported items stop here with a toast; supported ones reach the editor only through
        // AlbumGuard.runGuarded.
        if (!MediaUtils.canEditImage(imageEntity)) {
            ToastUtil.show(activity, StringIds.edit_image_not_supported);
            return;
        }
        AlbumGuard.runGuarded(activity, () -> editPhoto(imageEntity, activity));
    }

    private static void editPhoto(ImageEntity entity, BaseActivity activity) {
        String imgPath = entity.getPath();
        String outputDir = null;
        // The output folder stays null when the path is not valid; otherwise a private item saves
        // beside its original location rather than inside private storage.
        if (UriHelper.isValidPath(imgPath)) {
            File file = entity.isPrivate() ? new File(entity.getOriginalPath()) : new File(imgPath);
            outputDir = file.getParent();
        }
        // One delegate, built from the path being edited, serves as both the share delegate and
        // the save listener.
        PhotoEditSaveDelegate callback = new PhotoEditSaveDelegate(imgPath);
        EditorParams params = new EditorParams()
                .setOutputDir(outputDir)
                .setGoShareDelegate(callback)
                .setPhotoSaveListener(callback)
                .setImageEntity(entity);
        // Request code 3 is passed to the editor launcher.
        EditorLauncher.openEditor(activity, 3, params);
    }

    // 创建快捷方式
    public static void createShortcut(final BaseActivity activity, final ImageEntity imageEntity) {
        // The bitmap load and shortcut creation run on the executor, off the caller's thread.
        Executors.get().execute(() -> createShortcutInBackground(activity, imageEntity));
    }

    private static void createShortcutInBackground(BaseActivity activity, ImageEntity entity) {
        try {
            ShortcutCreator shortcutCreator = new ShortcutCreator(activity.baseContext);
            shortcutCreator.setType(1);
            Bitmap bitmap = ImageLoader.loadBitmap(activity, entity);
            String shortcutId = PathUtils.getShortcutId(entity.getPath());
            // When no id can be made from the path, the app's package name is used, so all such
            // shortcuts share that one id.
            if (shortcutId == null) {
                shortcutId = activity.getPackageName();
            }
            shortcutCreator.create(shortcutId, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isVideo(ImageEntity imageEntity) {
        // Anything that is not an image counts as a video here.
        return !imageEntity.isImage();
    }

    // 拼图：过滤掉视频后按数量上限进入选择页
    public static CollageDialog showCollageDialog(final BaseActivity activity, final List<ImageEntity> list) {
        // The filter's result is not assigned, so it acts on the caller's own list with isVideo as
        // the test; the listeners below size-check that same list.
        CollectionUtils.filter(list, item -> isVideo((ImageEntity) item));
        CollageDialog collageDialog = new CollageDialog(activity, new CollageDialog.Listener() {
            private static void startCollage(BaseActivity activity, List list) {
                // When started from MainActivity, AlbumGuard is told the launch is internal before
                // the picker opens.
                if (activity instanceof MainActivity) {
                    AlbumGuard.setInternalLaunch(true);
                }
                CollageSelectActivity.launchForCollage(activity, list);
            }

            private static void startStitch(BaseActivity activity, List list) {
                if (activity instanceof MainActivity) {
                    AlbumGuard.setInternalLaunch(true);
                }
                CollageSelectActivity.openStitch(activity, list);
            }

            @Override
            public boolean onCollage() {
                // Collage allows 9 items and stitch 18; over the cap a toast names the cap and
                // false is returned without launching, e.g. 10 items fail collage but pass stitch.
                if (list.size() > 9) {
                    ToastUtil.showText(activity, activity.getString(StringIds.select_max_count, Integer.valueOf(9)));
                    return false;
                }
                AlbumGuard.runGuarded(activity, () -> startCollage(activity, list));
                return true;
            }

            @Override
            public boolean onStitch() {
                if (list.size() > 18) {
                    ToastUtil.showText(activity, activity.getString(StringIds.select_max_count, Integer.valueOf(18)));
                    return false;
                }
                AlbumGuard.runGuarded(activity, () -> startStitch(activity, list));
                return true;
            }

            @Override
            public boolean onTemplate() {
                // A template holds up to nine photos; without a chosen template they fill a grid.
                if (list.size() > com.prisario.photoeditor.view.template.TemplateViewGroup.MAX_PHOTOS) {
                    ToastUtil.showText(activity, activity.getString(StringIds.select_max_count, com.prisario.photoeditor.view.template.TemplateViewGroup.MAX_PHOTOS));
                    return false;
                }
                // The cap comes from TemplateViewGroup.MAX_PHOTOS, and the template screen gets
                // the list copied into a new ArrayList.
                AlbumGuard.runGuarded(activity, () -> com.prisario.photoeditor.activity.TemplateActivity.openActivity(activity, 2, null, new ArrayList<ImageEntity>(list)));
                return true;
            }

            // Freestyle and multi-fit open the picker in their mode, which keeps to nine photos.
            @Override
            public boolean onFreestyle() {
                // These two modes launch with no size check in this listener.
                AlbumGuard.runGuarded(activity, () -> CollageSelectActivity.launchForFreestyle(activity, list));
                return true;
            }

            @Override
            public boolean onMultiFit() {
                AlbumGuard.runGuarded(activity, () -> CollageSelectActivity.openMultiFit(activity, list));
                return true;
            }
        });
        collageDialog.show();
        // Returned after show so the caller can keep or dismiss it.
        return collageDialog;
    }

    private static void openVideoCut(BaseActivity activity, ImageEntity imageEntity) {
        // Request code 4.
        VideoCutActivity.open(activity, imageEntity, 4);
    }

    public static void cutVideo(final BaseActivity activity, final ImageEntity imageEntity) {
        // Opening the cutter goes through AlbumGuard like the other editors.
        AlbumGuard.runGuarded(activity, () -> openVideoCut(activity, imageEntity));
    }

    // 用其他应用打开
    public static void openWith(final Context context, final ImageEntity imageEntity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriHelper.getProviderUri(context, imageEntity.getPath()), imageEntity.isImage() ? "image/*" : "video/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(StringIds.open_with)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设为壁纸，MIUI 上优先打开系统主题的壁纸详情页
    public static void setWallpaper(final BaseActivity activity, final ImageEntity imageEntity) {
        // Where MiuiUtil.isMiui() holds, the system theme manager's wallpaper detail screen is
        // tried first through an explicit component. If it cannot start, the exception is ignored
        // and the generic wallpaper dialog opens; a successful start returns before the dialog.
        if (MiuiUtil.isMiui()) {
            try {
                Uri uri = UriHelper.getProviderUri(activity, imageEntity.getPath());
                ComponentName componentName = new ComponentName("com.android.thememanager",
                        "com.android.thememanager.activity.WallpaperDetailActivity");
                Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.setComponent(componentName);
                activity.startActivity(intent);
                return;
            } catch (Exception e) {
            }
        }
        showWallpaperDialog(activity, imageEntity);
    }

    // 设置为
    public static void setImageAs(final BaseActivity activity, final ImageEntity imageEntity) {
        // Offers the image to other apps through ATTACH_DATA, e.g. as wallpaper or a contact
        // photo, with request code 7.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.putExtra("mimeType", "image/*");
        // The rotation travels as an extra so the receiving app can orient the image.
        intent.putExtra("image_orientation", imageEntity.getRotation());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A non-private item uses its MediaStore Uri below API 31 or with all-files access;
        // private items and every other case use the provider Uri.
        intent.setDataAndType(!imageEntity.isPrivate() && (Build.VERSION.SDK_INT < 31 || PermissionUtil.hasAllFilesAccess())
                ? UriHelper.getMediaUri(activity, imageEntity.getPath())
                : UriHelper.getProviderUri(activity, imageEntity.getPath()), "image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(StringIds.set_as)), 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set-as loops back to setImageAs; the other three choices go to SetWallpaperActivity.
     */
    private static void showWallpaperDialog(final BaseActivity activity, final ImageEntity imageEntity) {
        new SetWallpaperDialog(activity, new SetWallpaperDialog.Listener() {
            @Override
            public void onSetAs() {
                ImageActions.setImageAs(activity, imageEntity);
            }

            @Override
            public void onHomeScreen() {
                SetWallpaperActivity.setHomeScreen(activity, imageEntity);
            }

            @Override
            public void onLockScreen() {
                SetWallpaperActivity.setLockScreen(activity, imageEntity);
            }

            @Override
            public void onBoth() {
                SetWallpaperActivity.setBoth(activity, imageEntity);
            }
        }).show();
    }

    // 返回选择结果
    public static void returnPickResult(final BaseActivity activity, final ImageEntity imageEntity) {
        // Answers a pick request with a MediaStore content Uri built from the media id, falling
        // back to a file Uri for the path.
        Intent intent = new Intent();
        Uri uri = null;
        try {
            uri = ContentUris.withAppendedId(imageEntity.isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageEntity.getMediaId());
        } catch (Exception e) {
        }
        // A zero media id or a failed Uri build falls back to the file Uri; an id of 0 would build
        // a Uri ending in /0, which is not used.
        if (imageEntity.getMediaId() != 0L && uri != null) {
            intent.setData(uri);
        } else {
            intent.setData(Uri.fromFile(new File(imageEntity.getPath())));
        }
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // RESULT_OK is set with the Uri and the activity ends; if either step throws, a
            // failure toast shows instead.
            activity.setResult(-1, intent);
            AndroidUtil.end(activity);
        } catch (Exception e) {
            ToastUtil.show(activity, CommonStrings.failed);
        }
    }

    // 打开视频制作应用，未安装时引导下载
    public static void openVideoMaker(final BaseActivity activity) {
        // Looks for an app-wall entry with findMatchingGift; with none, it falls back to the fixed
        // package: launch it if installed, else open its store page, and if no store can be
        // opened, show the app wall.
        GiftEntity giftEntity = (GiftEntity) AppWallManager.getInstance().getGiftSource()
                .findGift(list -> findMatchingGift("photo.video.maker.music.slideshow", list));
        if (giftEntity != null) {
            // A found entry goes to GiftLauncher when not installed and is launched by its own
            // package name when it is.
            if (!giftEntity.isInstalled()) {
                GiftLauncher.launch(activity, giftEntity, null);
            } else {
                launchApp(activity, giftEntity.getPackageName());
            }
        } else if (PackageUtil.isInstalled(activity, "photo.video.maker.music.slideshow")) {
            launchApp(activity, "photo.video.maker.music.slideshow");
        } else if (!PackageUtil.openMarket(activity, PackageUtil.getMarketUrl("photo.video.maker.music.slideshow"))) {
            AppWallManager.getInstance().showAppWall(activity);
        }
    }

    /**
     * Always asks to finish the calling screen after a successful move or copy.
     */
    public static void moveToAlbumWithPrompt(final BaseActivity activity, final List<ImageEntity> list, final GroupEntity groupEntity) {
        checkAndMoveToAlbum(activity, list, groupEntity, true);
    }

    public static void checkAndMoveToAlbum(final BaseActivity activity, final List<ImageEntity> list, final GroupEntity groupEntity, boolean finishOnSuccess) {
        // Writability is checked before the dialog, so an unwritable album never shows it;
        // moveToAlbum and copyToAlbum check again after the choice.
        if (!MediaUtils.checkAlbumWritable(activity, list, groupEntity.getAlbumPath())) {
            return;
        }

        // MoveDialog gets the item count and album name, and its choice comes back as isMove.
        MoveDialog moveDialog = new MoveDialog(activity, list.size(), groupEntity.getBucketName(),
                isMove -> moveToAlbumThenFinish(activity, list, groupEntity, finishOnSuccess, isMove));
        moveDialog.show();
    }

    // 分享图片
    public static void shareImage(final Context context, final ImageEntity imageEntity) {
        // A null entity does nothing.
        if (imageEntity != null) {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            intent.setType(imageEntity.isImage() ? "image/*" : "video/*");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, UriHelper.getShareUri(context, imageEntity));
            // setFlags replaces all flags, so it must come before the addFlags grant below;
            // NEW_TASK lets a non-activity context start the chooser.
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            try {
                context.startActivity(android.content.Intent.createChooser(intent, context.getString(StringIds.share)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static MoveCopyDialog showCopyDialog(BaseActivity activity, List<ImageEntity> imageEntityList, final ResultCallback resultCallback) {
        // The dialog's action goes to onMoveClick; if show throws, the exception is dropped and
        // the dialog is still returned.
        MoveCopyDialog copyDialog = new MoveCopyDialog(activity, imageEntityList, v -> onMoveClick(activity,imageEntityList, resultCallback,v));
        try {
            copyDialog.show();
        } catch (Exception e) {
        }
        return copyDialog;

    }

    public static void showAddDialog(Context context, List<ImageEntity> imageEntityList, final ResultCallback resultCallback) {
        // Same dialog type as showCopyDialog, but the action always leads through onAddClick to
        // refreshImages, and the dialog is not returned.
        BaseDialog addDialog = new MoveCopyDialog(context, imageEntityList, v -> onAddClick(context, imageEntityList, resultCallback, v));
        try {
            addDialog.show();
        } catch (Exception e) {
        }
    }

    // 清理超过保留天数的图片
    public static void refreshOldImages(final Context context, final List<ImageEntity> list, final ResultCallback resultCallback) {
        // A negative Config.trashDays turns expiry off, returning with no task or callback; zero
        // expires every item whose delete time lies before now.
        if (Config.trashDays < 0) {
            return;
        }

        List items = new ArrayList();
        // Options are null here, unlike every other task in this class.
        MediaTask removeTask = new MediaTask(context, items).setOptions(null);
        long currentTime = System.currentTimeMillis();
        for (ImageEntity image : list) {
            // The limit is computed in long: 30 days is 30 × 86,400,000 = 2,592,000,000 ms, above
            // int's maximum of 2,147,483,647. An item deleted 31 days ago with trashDays 30 is
            // past it and queued.
            boolean shouldRemove = currentTime - image.getDeleteTime() > Config.trashDays * 24L * 60L * 60L * 1000L;
            if (shouldRemove) {
                items.add(new ImageItem(image));
            }
        }

        // If nothing has expired, no task runs and the callback is not called.
        if (items.size() > 0) {
            removeTask.setListener(new TaskListener() {
                @Override
                public void prepareEntry(Context context, TaskEntry entry) {
                }

                @Override
                public void applyResult(Context context, TaskEntry entry, boolean success) {
                    if (success) {
                        ImageEntity imageEntity = (ImageEntity) entry.getData();
                        // Expired items are cleared only from the image set, by path.
                        ImageSetManager.getInstance().remove(imageEntity.getPath());
                    }
                }
            });

            removeTask.setCompletionListener(new MediaTask.CompletionListener() {
                @Override
                public void onComplete(List entries, int count) {
                    if (resultCallback != null) {
                        resultCallback.onFinished(count > 0);
                    }
                    if (count > 0) {
                        // DataChangeEvent 0 is the same event delete posts.
                        EventBus.getDefault().post(DataChangeEvent.of(0));
                    }
                }
            });
            TaskManager.getInstance().submit(removeTask);

        }
    }

    /**
     * Deletes the items for good: their files, their MediaStore rows and their records in the
     * image set and the gallery database. The callback hears whether any item went; callers ask
     * for confirmation first.
     */
    public static void delete(final BaseActivity activity, final List<ImageEntity> list, final ResultCallback resultCallback) {
        // A null or empty list reports false at once without a task.
        if (list == null || list.isEmpty()) {
            if (resultCallback != null) {
                resultCallback.onFinished(false);
            }
            return;
        }
        List items = new ArrayList();
        for (ImageEntity image : list) {
            items.add(new ImageItem(image));
        }
        MediaTask deleteTask = new MediaTask(activity, items).setOptions(new TaskOptions());
        deleteTask.setListener(new TaskListener() {
            @Override
            public void prepareEntry(Context context, TaskEntry entry) {
                // A delete has no target path to work out.
            }

            @Override
            public void applyResult(Context context, TaskEntry entry, boolean success) {
                if (success) {
                    ImageEntity imageEntity = (ImageEntity) entry.getData();
                    // Both the image set and the database are asked to drop the item, so one path
                    // covers private and gallery items alike.
                    ImageSetManager.getInstance().remove(imageEntity.getPath());
                    MediaDatabase.getInstance().deleteImage(imageEntity);
                }
            }
        });
        deleteTask.setCompletionListener(new MediaTask.CompletionListener() {
            @Override
            public void onComplete(List entries, int count) {
                if (resultCallback != null) {
                    resultCallback.onFinished(count > 0);
                }
                if (count > 0) {
                    EventBus.getDefault().post(DataChangeEvent.of(0));
                } else {
                    ToastUtil.show(activity, StringIds.delete_failed);
                }
            }
        });
        TaskManager.getInstance().submit(deleteTask);
    }

    /**
     * The sort-change event is posted whatever the database call did.
     */
    private static void pinAlbums(List<GroupEntity> items, boolean pin) {
        MediaDatabase.getInstance().pinAlbums(items, pin);
        EventBus.getDefault().post(SortTypeChangeEvent.of());
    }

    public static void checkStorageAndConfirm(BaseActivity activity, List<ImageEntity> items, ResultCallback resultCallback) {
        // Under 50,000,000 bytes free a warning shows and the method returns without the dialog or
        // the callback; needsDocumentCopy uses the same limit.
        if (StorageUtil.getAvailableStorageBytes() <= 50000000L) {
            ToastUtil.showWarning(activity, StringIds.not_enough_storage);
            return;
        }
        // Confirming runs moveNonPrivateImages on the items passed in here.
        BaseDialog confirmDialog = new ConfirmDialog(activity, params -> moveNonPrivateImages(items, resultCallback, activity, params));
        try {
            confirmDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Splits the list: privacy images are flipped at once with updatePrivacy(false), while the
     * rest are moved by a task that uses MoveCallback and ResultToastListener.
     */
    private static void moveNonPrivateImages(List<ImageEntity> imageEntityList, final ResultCallback resultCallback, final BaseActivity activity, View view) {
        List items = new ArrayList<>();
        List<ImageEntity> privateImages = new ArrayList<>();
        for (ImageEntity imageEntity : imageEntityList) {
            // A private item stays in the hidden folder; a gallery item in the trash also keeps
            // its original path, but its file must move back there.
            if (MediaUtils.isPrivacyImage(imageEntity)) {
                privateImages.add(imageEntity);
            } else {
                items.add(new PlainItem(imageEntity));
            }
        }

        if (privateImages.size() > 0) {
            ImageSetManager.getInstance().updatePrivacy(privateImages, false);
            // When every item was private, the task is skipped and this branch reports success
            // itself, with the same toast and event as ResultToastListener; the callback runs on
            // the UI thread.
            if (privateImages.size() == imageEntityList.size()) {
                if (resultCallback != null) {
                    activity.runOnUiThread(() -> notifyDone(resultCallback));
                }

                ToastUtil.show(activity, StringIds.move_private_success);
                EventBus.getDefault().post(DataChangeEvent.of(10));
                return;
            }
        }

        // In a mixed list the private items are already done, so the callback reflects only the
        // task's count.
        MediaTask mediaTask = new MediaTask(activity, items).setOptions(new TaskOptions());
        mediaTask.setListener(new MoveCallback());
        mediaTask.setCompletionListener(new ResultToastListener(resultCallback, activity));
        TaskManager.getInstance().submit(mediaTask);
    }

    /**
     * Always reports true; used by the all-private shortcut, which has no count.
     */
    private static void notifyDone(ResultCallback callback) {
        callback.onFinished(true);
    }

    /**
     * Always reports true; used after updatePrivateImages.
     */
    private static void notifyRestoreDone(ResultCallback callback) {
        callback.onFinished(true);
    }

    /**
     * Runs on the executor and flags the whole list, including any non-private items in it, with
     * one updatePrivacy(true) call; the callback is posted to the UI thread while the toast and
     * event come from this thread.
     */
    private static void updatePrivateImages(List<ImageEntity> list, ResultCallback callback, BaseActivity activity) {
        ImageSetManager.getInstance().updatePrivacy(list, true);
        if (callback != null) {
            activity.runOnUiThread(() -> notifyRestoreDone(callback));
        }
        ToastUtil.show(activity, StringIds.success_removed);
        EventBus.getDefault().post(DataChangeEvent.of(6));
    }

}
