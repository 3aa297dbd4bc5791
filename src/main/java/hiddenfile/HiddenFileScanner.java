/*
 * Finds hidden media files in two storage directories and turns them into ImageEntity records with
 * restored original paths, then groups them into albums. listHiddenImages keeps only extensionless
 * files that carry the hidden prefix. It rebuilds each original path from the restore directory, a
 * type prefix, the formatted timestamp and the extension, and reads durations for videos. scan
 * drops files the image set already tracks and aggregates the rest by album name. Both methods
 * block on file and media access.
 */
package hiddenfile;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import imageset.ImageSetManager;

import storage.StorageUtils;

public class HiddenFileScanner {
    private final Context context;
    private final SimpleDateFormat dateFormat;

    public HiddenFileScanner(Context c) {
        this.context = c;
        // Produces the timestamp part of restored names in the default time zone; one instance is
        // reused for every file.
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }

    /**
     * The hidden files of older versions as albums: one GroupEntity per album name (the folder the
     * file came from when the entry has no album name), with its count, photo and video counts,
     * total size and the newest file as cover. Blocks on file access, so it runs off the main
     * thread.
     */
    public List<com.prisario.gallery.entity.GroupEntity> scan() {
        // The linked map keeps albums in first-seen order, which becomes the order of the returned
        // list.
        java.util.Map<String, com.prisario.gallery.entity.GroupEntity> byName = new java.util.LinkedHashMap<>();
        for (Object item : listHiddenImages()) {
            ImageEntity image = (ImageEntity) item;
            // The private albums' own files are the image set's; older versions' files are not.
            if (ImageSetManager.getInstance().contains(image.getPath())) {
                continue;
            }
            String name = image.getBucketName();
            if (TextUtils.isEmpty(name)) {
                File parent = new File(image.getOriginalPath()).getParentFile();
                // A file whose original path has no parent gets an empty name, so all such files
                // share one album.
                name = parent != null ? parent.getName() : "";
            }
            com.prisario.gallery.entity.GroupEntity group = byName.get(name);
            if (group == null) {
                group = new com.prisario.gallery.entity.GroupEntity();
                group.setBucketName(name);
                group.setBucketId(image.getBucketId());
                byName.put(name, group);
            }
            // The first file of an album, or any strictly newer one, becomes the cover and sets
            // the album's time; on a tie the earlier file stays.
            if (group.getCount() == 0 || image.getLastModified() > group.getLastModify()) {
                group.setPath(image.getPath());
                group.setLastModify(image.getLastModified());
            }
            group.setCount(group.getCount() + 1);
            if (image.isVideo()) {
                group.setVideoCount(group.getVideoCount() + 1);
            } else {
                group.setImageCount(group.getImageCount() + 1);
            }
            // The size adds up the file lengths in bytes recorded by listHiddenImages.
            group.setSize(group.getSize() + image.getSize());
        }
        return new ArrayList<>(byName.values());
    }

    public List listHiddenImages() {
        List<ImageEntity> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();

        // Only these two directories are listed; subdirectories are not searched.
        paths.add(StorageUtils.getPrimaryHiddenDir(context));
        paths.add(StorageUtils.getSecondaryHiddenDir(context));

        for (String path : paths) {
            File dir = new File(path);
            // listFiles gives null for a missing or unreadable directory, and that directory is
            // then skipped.
            File[] files = dir.listFiles();
            if (files != null) {
                // Every file in one directory shares a bucket id: the hash of its lower-cased
                // restore directory.
                int bucketHash = StorageUtils.getRestoreDir(context, path).toLowerCase().hashCode();
                for (File f : files) {
                    final String name = f.getName();
                    // Hidden files have no extension, so any name containing a dot is skipped.
                    if (name.contains(".")) {
                        continue;
                    }
                    if (!name.startsWith("ijoy_hf_")) {
                        continue;
                    }

                    ImageEntity img = new ImageEntity();
                    final String absPath = f.getAbsolutePath();
                    img.setPath(absPath);
                    img.setLastModified(f.lastModified());
                    img.setBucketId(bucketHash);
                    // A null album name makes scan fall back to the parent folder of the original
                    // path.
                    img.setBucketName(BaseActivity.useRealFolderName() ? null : "Default folder");
                    img.setDateTaken(img.getLastModified());

                    String resolvedName = resolvePath(img, path, name);
                    // Names that do not split into three parts after the prefix, or whose
                    // timestamp is not numeric, are dropped.
                    if (TextUtils.isEmpty(resolvedName)) {
                        continue;
                    }

                    img.setOriginalPath(resolvedName);

                    // Videos get media type 3 and a duration, images get type 1, and any other
                    // prefixed name keeps the entity's default type.
                    if (name.startsWith("ijoy_hf_v_")) {
                        img.setMediaType(3);
                        img.setDuration(extractDuration(absPath));
                    } else if (name.contains("ijoy_hf_i_")) {
                        img.setMediaType(1);
                    }
                    img.setSize(f.length());
                    items.add(img);
                }
            }
        }
        return items;
    }

    // Hidden names look like ijoy_hf_<type>_<extension>_<timestamp>.
    private String resolvePath(ImageEntity img, String root, String rawName) {
        // Worked case: the prefix followed by i_jpg_1000 splits into [i, jpg, 1000] and becomes
        // the restore directory plus IMG_, the formatted 1000 ms and .jpg; an extension containing
        // an underscore gives more than three pieces and is rejected.
        String stripped = rawName.replace("ijoy_hf_", "");
        String[] pieces = stripped.split("_");
        if (pieces.length == 3) {
            String name = StorageUtils.getRestoreDir(context, root) + File.separator;
            String prefix;
            if (rawName.startsWith("ijoy_hf_v_")) {
                prefix = "VID_";
            } else {
                prefix = rawName.startsWith("ijoy_hf_i_") ? "IMG_" : "ERROR_";
            }
            name += prefix;
            // A non-numeric timestamp segment gives null, so the file is skipped.
            long ts;
            try {
                ts = Long.parseLong(pieces[2]);
            } catch (NumberFormatException e) {
                return null;
            }
            // The original date is set only once the timestamp has parsed.
            img.setOriginalDate(ts);
            // The parsed long is formatted as epoch milliseconds.
            name += dateFormat.format(ts) + "." + pieces[1];
            return name;
        }
        return null;
    }

    private long extractDuration(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            String dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing duration metadata gives 0, and any failure while reading it also gives 0.
            return Long.parseLong(dur == null ? "0" : dur);
        } catch (Exception e) {
            return 0L;
        } finally {
            // release sits in finally so the retriever is freed on every path, and its own errors
            // are ignored.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
