/*
 * Sets the large-file threshold to 10 MiB (10,485,760 bytes); the base class does all of the
 * scanning.
 */
package scan;

/**
 * Finds large photos (10 MB and up) that slow the phone down and take space.
 */
public class GeneralScanner extends LargeFileScanner {
    public static final long MIN_SIZE = 10L * 1024 * 1024;

    public GeneralScanner() {
        super(MIN_SIZE);
    }
}
