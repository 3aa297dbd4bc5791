/*
 * startScan copies the raw list into typed items, calls the subclass's scan, and passes the groups
 * to onResult only if cancel was not called in the meantime. The cancelled flag is volatile
 * because cancel is called from another thread while the scan polls isCancelled. Nothing resets
 * the flag, so after cancel every later startScan on the same instance delivers no result.
 */
package scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the storage scans. startScan runs on the caller's worker thread, reports progress per
 * item and, unless cancelled, ends with onResult(List of ImageGroupEntity).
 */
public abstract class MediaScanner {
    /**
     * Scan callbacks, all called on the scanning thread.
     */
    public interface ScanCallback {
        /** Number of items found so far. */
        void onCountChange(int count);

        /** progress of max items checked; progress equals max on the last one. */
        void onProgress(int progress, int max);

        void onResult(Object result);
    }

    private volatile boolean cancelled;

    /**
     * Stops the scan at the next item; a cancelled scan delivers no result.
     */
    public void cancel() {
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    public void startScan(Context context, List medias, ScanCallback callback) {
        List<ImageEntity> items = new ArrayList<>();
        if (medias != null) {
            for (Object media : medias) {
                // Every element must be an ImageEntity; any other type throws ClassCastException
                // before scanning starts. A null list scans as empty.
                items.add((ImageEntity) media);
            }
        }
        List<ImageGroupEntity> groups = scan(context, items, callback);
        // Checked after scan returns, so a cancel that arrives during the last item still
        // suppresses the result.
        if (!cancelled) {
            callback.onResult(groups);
        }
    }

    protected abstract List<ImageGroupEntity> scan(Context context, List<ImageEntity> items, ScanCallback callback);

    /**
     * The entity's size, read from the file when the record holds none; 0 for a missing file.
     */
    static long sizeOf(ImageEntity entity) {
        long size = entity.getSize();
        if (size <= 0 && entity.getPath() != null) {
            // Reads the disk only when the recorded size is not positive; a positive recorded size
            // is used as it stands. File.length gives 0 for a missing file.
            size = new File(entity.getPath()).length();
        }
        return size;
    }
}
