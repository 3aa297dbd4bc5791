/*
 * Reads streams and files into UTF-8 strings, copies one stream into another while watching a
 * cancel token and reporting progress, and closes streams or disconnects connections without
 * letting failures escape. readText and readToString both read through readString and then close
 * with closeQuietly. readString itself leaves closing to its caller.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import util.CancelToken;

/**
 * Stream helpers: read a stream or file as UTF-8 text, copy with cancel and progress, and close
 * without throwing.
 */
public class IoUtils {

    /**
     * Upper bound on the bytes taken by each read in both read loops; a read may return fewer.
     */
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    /** Told how many bytes have been copied so far. */
    public interface ProgressListener {
        void onProgress(long copied);
    }

    /**
     * Reads the whole stream as UTF-8 text; "" when it is null or a read fails. The stream is
     * left open.
     */
    public static String readString(InputStream in) {
        // A null stream is treated like an empty one, so callers get "" rather than an exception.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            // read returns -1 only at end of stream, and each pass appends only the n bytes
            // actually filled; for example, a 10000-byte stream may arrive as chunks of 8192 and
            // 1808.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once, on the full array, so a multi-byte character split
            // across two chunks is still decoded whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Bytes read before the failure are dropped, so a partial read also yields "".
            return "";
        }
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readToString(InputStream in) {
        try {
            return readString(in);
        } finally {
            // closeQuietly runs whether or not readString returned normally, and it accepts a null
            // stream.
            closeQuietly(in);
        }
    }

    /** Reads a file as UTF-8 text; null when it is missing or cannot be read. */
    public static String readText(File file) {
        // A directory and a missing path both fail isFile, so null comes back before any stream is
        // opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return readString(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies in to out until the end of in. Stops with an IOException once the token is cancelled; the
     * listener (may be null) hears the running byte count. Returns the bytes copied.
     */
    public static long copy(InputStream in, OutputStream out, CancelToken cancel, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            // The token is checked after each read and before the write, so after cancelling up to
            // one chunk is read but not written. Bytes already written stay in out.
            if (cancel != null && cancel.isCancelled()) {
                throw new IOException("copy cancelled");
            }
            out.write(buffer, 0, n);
            total += n;
            if (listener != null) {
                // The listener gets the running total, not the chunk size: chunks of 8192 and 1808
                // give 8192, then 10000.
                listener.onProgress(total);
            }
        }
        // The flush happens only on normal completion, and neither stream is closed here.
        out.flush();
        return total;
    }

    /** Closes the stream; a failure is reported by printing only. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // close reports an IOException through printStackTrace, while closeQuietly catches any
            // Exception, including runtime ones.
            e.printStackTrace();
        }
    }

    /** Closes the stream and ignores any failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // Nothing to do: the stream is being dropped.
        }
    }

    /** Disconnects an HTTP connection; other connection kinds need nothing. */
    public static void disconnect(URLConnection connection) {
        // instanceof is false for null, so a null connection is ignored.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }
}
