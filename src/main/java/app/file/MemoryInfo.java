/*
 * Lazily computes the device's total memory once and answers whether it is above a fixed
 * threshold, using double-checked locking on a volatile instance.
 */
package app.file;

import common.AppContext;
import common.FileUtils;

public class MemoryInfo {

    private static volatile MemoryInfo instance;
    private final long totalMemory;

    private MemoryInfo() {
        this.totalMemory = FileUtils.getTotalMemory(AppContext.getInstance().getContext());
    }

    public static MemoryInfo getInstance() {
        if (instance == null) {
            synchronized (MemoryInfo.class) {
                if (instance == null) {
                    instance = new MemoryInfo();
                }
            }
        }
        return instance;
    }

    public boolean isLargeMemory() {
        // Threshold is 3 × 1024³ = 3,221,225,472; exactly that value does not count as large.
        return totalMemory > 3L * 1024L * 1024L * 1024L;
    }
}
