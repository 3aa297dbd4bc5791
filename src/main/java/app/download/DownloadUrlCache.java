/*
 * Holds the single most recent download URL in one process-wide instance, created lazily with
 * double-checked locking on a volatile field.
 */
package app.download;

import android.util.SparseArray;

/**
 * 记录最近一次请求的 URL。
 * 封装 SparseArray，单例持有唯一实例。
 */
public class DownloadUrlCache {
    private final SparseArray<String> urlCache = new SparseArray<>();
    private static volatile DownloadUrlCache instance;

    private DownloadUrlCache() {}

    public static DownloadUrlCache getInstance() {
        if (instance == null) {
            synchronized (DownloadUrlCache.class) {
                if (instance == null) {
                    instance = new DownloadUrlCache();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否是最后一次缓存的 URL
     */
    public boolean isCachedUrl(String uri) {
        // The size check covers the state before any cacheUrl call, when get(0) has nothing to
        // return.
        return urlCache.size() > 0 && urlCache.get(0).equals(uri);
    }

    /**
     * 缓存本次请求的 URL（索引 0 始终保存最新值）
     */
    public void cacheUrl(String uri) {
        // Key 0 is overwritten each time, so only the latest URL is ever held.
        urlCache.put(0, uri);
    }
}
