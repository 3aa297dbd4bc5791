/*
 * Wraps android.util.Log: log and info write only while the runtime debugEnabled flag is set,
 * while e always writes and attaches the throwable's stack trace. The build switches are
 * compile-time false constants, so code guarded by them can be left out of the build.
 */
package common;

import android.util.Log;

/**
 * App-wide logging switches and helpers. Errors always reach logcat; plain messages only while
 * {@link #debugEnabled} is on.
 */
public class AppLog {

    /** Build switch for debug-only logging and checks. */
    public static final boolean DEBUG = false;
    /** Build switch for extra developer warnings, louder than {@link #DEBUG}. */
    public static final boolean VERBOSE = false;
    /** Build switch for printing stack traces of errors that are otherwise swallowed. */
    public static final boolean debug = DEBUG;
    /** Runtime switch for plain log messages; the application sets it at start. */
    public static volatile boolean debugEnabled = DEBUG;

    private AppLog() {
    }

    /** Logs a plain message while debug output is enabled. */
    public static void log(String tag, String message) {
        if (debugEnabled) {
            // String.valueOf turns a null message into the text "null" instead of handing null to
            // Log.
            Log.d(tag, String.valueOf(message));
        }
    }

    /** Logs an information message while debug output is enabled. */
    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    /** Logs an error with its stack trace. */
    public static void e(String tag, Throwable error) {
        // A null error logs the text "null"; a null message from getMessage is turned into that
        // text too, and the stack trace still comes from the error.
        Log.e(tag, error == null ? "null" : String.valueOf(error.getMessage()), error);
    }
}
