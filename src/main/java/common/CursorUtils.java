/*
 * Closes cursors only when present and still open, so a finally block can call it whatever state
 * the query left the cursor in.
 */
package common;

import android.database.Cursor;

/**
 * Cursor release helpers for finally blocks.
 */
public class CursorUtils {

    private CursorUtils() {
    }

    /** Closes the cursor if it is open; a null cursor is fine. */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Closes the cursor and ignores any failure while closing. */
    public static void closeQuietly(Cursor cursor) {
        try {
            // Any exception from close, runtime ones included, is caught here and goes no further.
            close(cursor);
        } catch (Exception ignored) {
            // The cursor is being dropped; a failing close changes nothing for the caller.
        }
    }
}
