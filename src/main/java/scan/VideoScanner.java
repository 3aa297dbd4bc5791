/*
 * Runs the same scan as the large-file base with a 100 MiB (104,857,600 bytes) threshold.
 */
package scan;

/**
 * Finds large videos (100 MB and up).
 */
public class VideoScanner extends LargeFileScanner {
    public static final long MIN_SIZE = 100L * 1024 * 1024;

    public VideoScanner() {
        super(MIN_SIZE);
    }
}
