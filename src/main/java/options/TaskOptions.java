/*
 * Holds two flags that both start true and have no setters here, so any non-null TaskOptions both
 * syncs MediaStore and keeps modified times.
 */
package options;

/**
 * Settings for a MediaTask. A task without options only moves files on disk; with options the
 * MediaStore rows follow the files, and moved or copied files keep their modified time.
 */
public class TaskOptions {
    private boolean syncMediaStore = true;
    private boolean keepModifiedTime = true;

    public boolean isSyncMediaStore() {
        return syncMediaStore;
    }

    public boolean isKeepModifiedTime() {
        return keepModifiedTime;
    }
}
