package app.download.listener;

/**
 * Request-specific handling of a failed request; BaseRequest has none by default.
 */
public interface ErrorHandler {
}
