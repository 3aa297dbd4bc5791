/*
 * Prints a throwable's stack trace, causes included, into an in-memory writer and returns the
 * collected text.
 */
package common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into text for logs and error results.
 */
public class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /** The full stack trace with causes; "null" for no exception. */
    public static String format(Throwable error) {
        if (error == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        error.printStackTrace(printer);
        // Flushed so any text still buffered in the PrintWriter reaches the StringWriter before it
        // is read.
        printer.flush();
        return writer.toString();
    }
}
