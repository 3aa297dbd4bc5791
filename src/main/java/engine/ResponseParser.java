/*
 * Copies an HTTP body into a file in 16 KiB chunks and returns whether the whole body arrived.
 * Before each chunk is written, parse() checks the caller's Control for cancel and pause. After
 * each write it reports progress and calls throttle() to hold the byte rate under the limit. The
 * byte count of the current one-second window lives in two locals that throttle() reads and
 * parse() resets.
 */
package engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a download's response body to a file, reporting progress and honouring the transfer's
 * pause, cancel and speed limit between chunks. A request may carry its own parser.
 */
public class ResponseParser {
    /**
     * The running transfer as seen by the parser.
     */
    public interface Control {
        /**
         * Checked once per chunk, after the chunk is read, so a cancel drops that chunk unwritten.
         */
        boolean isCancelled();

        /** Blocks while the transfer is paused. */
        void awaitResume() throws InterruptedException;

        /** Bytes per second, 0 for no limit. */
        int getLimit();

        /**
         * loaded includes the bytes the file held before this call, so resumed downloads report
         * the full position.
         */
        void onProgress(long loaded, long total);
    }

    /**
     * Copies in to target, appending when asked; loaded is what the file already holds and
     * total the full size, -1 when unknown. True when the body was read to its end.
     */
    public boolean parse(InputStream in, File target, boolean append, long loaded, long total, Control control) throws IOException {
        // Creates missing parent folders so the output stream can open the file.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Each read returns at most 16384 bytes, which bounds how long a cancel, pause or progress
        // update can lag.
        byte[] buffer = new byte[16 * 1024];
        // windowStart and windowBytes count the bytes written in the current one-second window for
        // throttle().
        long windowStart = System.currentTimeMillis();
        long windowBytes = 0;
        try (OutputStream out = new FileOutputStream(target, append)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (control.isCancelled()) {
                    return false;
                }
                try {
                    control.awaitResume();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller still sees it after the false
                    // return.
                    Thread.currentThread().interrupt();
                    return false;
                }
                out.write(buffer, 0, read);
                loaded += read;
                windowBytes += read;
                control.onProgress(loaded, total);
                // Example: with a limit of 32768 and 32768 bytes in the window, expected is 1000
                // ms; if 200 ms have passed, throttle sleeps 800 ms.
                windowStart = throttle(control.getLimit(), windowStart, windowBytes);
                // Once a second has passed, a new window starts, so the limit applies per second
                // rather than over the whole transfer.
                if (System.currentTimeMillis() - windowStart >= 1000) {
                    windowStart = System.currentTimeMillis();
                    windowBytes = 0;
                }
            }
        } finally {
            // Closes the input even on cancel or failure; the output is closed by the
            // try-with-resources.
            in.close();
        }
        // With an unknown total (-1), any end of stream counts as complete; with total 1000 and
        // loaded 600 the result is false.
        return total < 0 || loaded >= total;
    }

    /**
     * Sleeps long enough that the bytes of the current one-second window stay under limit.
     */
    private static long throttle(int limit, long windowStart, long windowBytes) {
        // Zero or a negative limit means no throttling.
        if (limit <= 0) {
            return windowStart;
        }
        // Milliseconds these window bytes should take at the limit.
        long expected = windowBytes * 1000L / limit;
        long elapsed = System.currentTimeMillis() - windowStart;
        if (expected > elapsed) {
            try {
                Thread.sleep(expected - elapsed);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the sleep ends early and copying goes on.
                Thread.currentThread().interrupt();
            }
        }
        return windowStart;
    }
}
