package app.download.listener;

/**
 * How a submitted request is carried out; the request service reads the policy's kind (a
 * PathResolver says where each downloaded file goes).
 */
public interface RequestPolicy {
}
