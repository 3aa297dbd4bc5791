/*
 * Implementations decide the path; the interface fixes only the url-to-path signature.
 */
package app.download.listener;

/**
 * Request policy that maps a download url to the local file path it is saved to.
 */
public interface PathResolver extends RequestPolicy {

    String resolve(String url);
}
