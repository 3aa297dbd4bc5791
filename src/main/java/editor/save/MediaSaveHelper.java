/*
 * Builds the data that describes a saved photo. createSaveInfo names the file and fills a
 * PhotoSaveInfo from the bitmap and the target folder. createContentValues turns that into a
 * MediaStore row, and createImageEntity turns it into a gallery ImageEntity. On Android R and
 * later without legacy or all-files storage, rows carry a path relative to its storage root
 * instead of the absolute path.
 */
package editor.save;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import common.FileUtils;
import app.gallery.util.StringUtils;

import java.io.File;

import app.file.DateUtil;
import app.file.SettingsPrefs;

public abstract class MediaSaveHelper {

    public static ContentValues createContentValues(PhotoSaveInfo photoSaveInfo) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photoSaveInfo.getDisplayName());
        values.put(MediaStore.Images.Media.MIME_TYPE, photoSaveInfo.getMimeType());
        // 加入图片宽高
        values.put(MediaStore.Images.Media.WIDTH, photoSaveInfo.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, photoSaveInfo.getHeight());

        ImageEntity entity = photoSaveInfo.getEntity();
        if (entity != null) {
            // DATE_ADDED and DATE_MODIFIED are in seconds while DATE_TAKEN stays in milliseconds,
            // so 5500 ms becomes 5; a bound entity keeps its own taken time.
            values.put(MediaStore.Images.Media.DATE_ADDED, entity.getDateTaken() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, entity.getDateTaken());
        } else {
            values.put(MediaStore.Images.Media.DATE_ADDED, photoSaveInfo.getDateModified() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, photoSaveInfo.getDateModified());
        }

        values.put(MediaStore.Images.Media.DATE_MODIFIED, photoSaveInfo.getDateModified() / 1000);

        String pathName = MediaStore.Images.Media.DATA;
        String pathValue = photoSaveInfo.getFilePath();

        // The same condition under which createSaveInfo fills relativePath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isLegacyStorage()) {
            pathName = MediaStore.Images.Media.RELATIVE_PATH;
            pathValue = photoSaveInfo.getRelativePath();
        }
        values.put(pathName, pathValue);
        return values;
    }

    public static ImageEntity createImageEntity(PhotoSaveInfo info) {
        ImageEntity originEntity = info.getEntity();
        ImageEntity targetEntity;
        if (originEntity != null) {
            targetEntity = originEntity.copy();
            // Mode 2 resets mediaId to 0 on the copy; other modes keep the original's.
            if (info.getMode() == 2) {
                targetEntity.setMediaId(0L);
            }
        } else {
            targetEntity = new ImageEntity();
        }
        // id and bucketId hash the lowercased path and folder, so paths that differ only in case
        // share them; filePath and folder must be non-null.
        targetEntity.setId(info.getFilePath().toLowerCase().hashCode());
        targetEntity.setPath(info.getFilePath());
        File file = new File(targetEntity.getPath());
        // A missing or empty file leaves the size as copied or as the default.
        if (file.exists() && file.length() > 0) {
            targetEntity.setSize(file.length());
        }
        targetEntity.setMediaType(1);
        targetEntity.setDateModified(System.currentTimeMillis());
        targetEntity.setWidth(info.getWidth());
        targetEntity.setHeight(info.getHeight());
        targetEntity.setBucketId(info.getFolder().toLowerCase().hashCode());
        targetEntity.setBucketName(new File(info.getFolder()).getName());
        // 如果是第一次插入，则把时间更新为插入时的时间，防止时间为0
        if (originEntity == null || originEntity.getDateTaken() == 0) {
            targetEntity.setDateTaken(info.getDateModified());
            targetEntity.setDateModified(info.getDateModified());
        }
        return targetEntity;
    }

    private static String getRelativePath(Context context, String folder) {
        String relativePath = null;
        // The last matching storage path wins, e.g. root /storage/emulated/0 and folder
        // /storage/emulated/0/Pictures/Edit give "Pictures/Edit"; no match, including a folder
        // equal to a root with no trailing separator, gives Pictures.
        for (Object root : FileUtils.getStoragePaths(context)) {
            String prefix = (String) root + File.separator;
            if (folder.startsWith(prefix)) {
                relativePath = folder.substring(prefix.length());
            }
        }
        return relativePath == null ? Environment.DIRECTORY_PICTURES : relativePath;
    }

    public static PhotoSaveInfo createSaveInfo(Context context, Bitmap bitmap, String folder, String format, String suffix) {
        String name;
        StringBuilder builder;
        long currentTimeMillis = System.currentTimeMillis();
        // Suffix 3 and format fmt give "<timestamp>_3.fmt"; an empty suffix gives
        // "<timestamp>.fmt". A null folder is read from settings and created when missing.
        if (StringUtils.isEmpty(suffix)) {
            name = DateUtil.getFileNameFormat().format(Long.valueOf(currentTimeMillis));
            builder = new StringBuilder();
        } else {
            name = DateUtil.getFileNameFormat().format(Long.valueOf(currentTimeMillis)).concat("_" + suffix);
            builder = new StringBuilder();
        }
        builder.append(".");
        builder.append(format);
        String displayName = name.concat(builder.toString());
        if (folder == null) {
            folder = SettingsPrefs.getInstance().getStoragePath();
        }
        if (!new File(folder).exists()) {
            new File(folder).mkdirs();
        }
        String filePath = folder.concat("/" + displayName);
        PhotoSaveInfo photoSaveInfo = new PhotoSaveInfo();
        photoSaveInfo.setDisplayName(displayName);
        // Only the first two ImageFormats.formats entries map to "image/jpg"; every other format
        // is labelled "image/png".
        photoSaveInfo.setMimeType(format.equals(ImageFormats.formats[0]) || format.equals(ImageFormats.formats[1]) ? "image/jpg" : "image/png");
        photoSaveInfo.setWidth(bitmap.getWidth());
        photoSaveInfo.setHeight(bitmap.getHeight());
        photoSaveInfo.setDateModified(currentTimeMillis);
        photoSaveInfo.setFolder(folder);
        photoSaveInfo.setFilePath(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isLegacyStorage()) {
            photoSaveInfo.setRelativePath(getRelativePath(context, folder));
        }
        return photoSaveInfo;
    }

    public static boolean isLegacyStorage() {
        // isExternalStorageLegacy exists from API 29 and isExternalStorageManager from API 30; the
        // shown callers reach this only after an SDK_INT >= R check.
        return Environment.isExternalStorageLegacy() || Environment.isExternalStorageManager();
    }
}
