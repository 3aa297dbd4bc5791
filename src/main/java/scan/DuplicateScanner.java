/*
 * Groups items with matching file content in two passes. First, every item with a positive size
 * goes into a bucket for its size, kept in insertion order. Only buckets holding two or more items
 * are hashed, so an item with a unique size costs no file read. Within a bucket, items are grouped
 * by the MD5 hex string of their content, and each hash shared by at least two items becomes an
 * ImageGroupEntity. Cancelling returns the groups built so far, which startScan then drops.
 */
package scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds files with identical content: candidates share a byte size, and files of one size are
 * then told apart by the MD5 of their content. Each set of two or more equal files is a group.
 */
public class DuplicateScanner extends MediaScanner {
    @Override
    protected List<ImageGroupEntity> scan(Context context, List<ImageEntity> items, ScanCallback callback) {
        Map<Long, List<ImageEntity>> bySize = new LinkedHashMap<>();
        for (ImageEntity entity : items) {
            long size = sizeOf(entity);
            // Zero-sized or missing files (sizeOf gives 0) join no bucket, yet they still count in
            // max.
            if (size > 0) {
                List<ImageEntity> list = bySize.get(size);
                if (list == null) {
                    list = new ArrayList<>();
                    bySize.put(size, list);
                }
                list.add(entity);
            }
        }

        List<ImageGroupEntity> groups = new ArrayList<>();
        int max = items.size();
        // Items that need no hashing count as already checked. For example, 10 items where only
        // one pair shares a size start progress at 8, and it reaches 10 after the pair is hashed.
        int progress = max - countCandidates(bySize);
        int found = 0;
        for (List<ImageEntity> sameSize : bySize.values()) {
            if (sameSize.size() < 2) {
                continue;
            }
            Map<String, List<ImageEntity>> byHash = new LinkedHashMap<>();
            for (ImageEntity entity : sameSize) {
                if (isCancelled()) {
                    return groups;
                }
                String hash = md5(entity.getPath());
                // An unreadable file, or a hash cut short by cancel, gives null; that item joins
                // no group but still advances progress.
                if (hash != null) {
                    List<ImageEntity> list = byHash.get(hash);
                    if (list == null) {
                        list = new ArrayList<>();
                        byHash.put(hash, list);
                    }
                    list.add(entity);
                }
                callback.onProgress(++progress, max);
            }
            for (List<ImageEntity> same : byHash.values()) {
                if (same.size() > 1) {
                    ImageGroupEntity group = new ImageGroupEntity();
                    group.getImages().addAll(same);
                    groups.add(group);
                    // Counts files, not groups: groups of 2 and then 3 report 2 and then 5.
                    found += same.size();
                    callback.onCountChange(found);
                }
            }
        }
        // Every item is accounted for, so the finish text shows even with no candidates.
        callback.onProgress(max, max);
        return groups;
    }

    private static int countCandidates(Map<Long, List<ImageEntity>> bySize) {
        int count = 0;
        for (List<ImageEntity> list : bySize.values()) {
            if (list.size() > 1) {
                count += list.size();
            }
        }
        return count;
    }

    /**
     * Hex MD5 of the file's content, or null when it cannot be read.
     */
    private String md5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checks for cancel on every 64 KB chunk, so hashing a large file stops early
                // instead of reading it to the end.
                if (isCancelled()) {
                    return null;
                }
                digest.update(buffer, 0, read);
            }
            // Signum 1 keeps the digest non-negative, and %032x pads leading zeros, so every hash
            // is exactly 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
