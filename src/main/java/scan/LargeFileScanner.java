/*
 * Walks the items in order and keeps those whose path is an existing regular file with sizeOf at
 * least minSize. It reports the running count on each hit and the progress on each item. After the
 * walk, the hits are sorted largest first and returned as a single group, or as no group when
 * nothing qualified. Cancelling stops the loop early; the partial list is still sorted and
 * returned, but startScan discards it.
 */
package scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects existing files of at least a minimum size into one group, largest first.
 */
abstract class LargeFileScanner extends MediaScanner {
    private final long minSize;

    LargeFileScanner(long minSize) {
        this.minSize = minSize;
    }

    @Override
    protected List<ImageGroupEntity> scan(Context context, List<ImageEntity> items, ScanCallback callback) {
        List<ImageEntity> found = new ArrayList<>();
        int max = items.size();
        for (int i = 0; i < max && !isCancelled(); i++) {
            ImageEntity entity = items.get(i);
            // The path and isFile checks run first, so a missing or directory path never reaches
            // sizeOf.
            if (entity.getPath() != null && new File(entity.getPath()).isFile() && sizeOf(entity) >= minSize) {
                found.add(entity);
                callback.onCountChange(found.size());
            }
            callback.onProgress(i + 1, max);
        }
        // Descending by size, for example 300 MB before 120 MB; sizeOf may read file lengths again
        // here when a record holds no size.
        Collections.sort(found, (a, b) -> Long.compare(sizeOf(b), sizeOf(a)));
        List<ImageGroupEntity> groups = new ArrayList<>();
        if (!found.isEmpty()) {
            ImageGroupEntity group = new ImageGroupEntity();
            group.getImages().addAll(found);
            groups.add(group);
        }
        return groups;
    }
}
