/*
 * Receives progress by tag, and completion or failure by key.
 */
package app.download.listener;

public interface RequestCallback {
    void onProgress(String tag,long progress, long total);
    void onComplete(String key);
    void onFailure(String key,int errorCode);
}
