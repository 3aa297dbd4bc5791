/*
 * Request for a list of string items, configured through chainable setters; its cache key is set
 * explicitly or derived from the items.
 */
package app.download.listener;

import java.util.List;
import java.util.concurrent.Executor;

public class ListRequest extends BaseRequest {
    private List<String> items;
    private long createdTime;

    public long getCreatedTime() {
        return createdTime;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String getCacheKey() {
        // Without an explicit key, the key is the list's hashCode as text, computed once and
        // cached. Items must be set before the first call, and later setItems calls leave the
        // cached key unchanged. Two lists with the same strings in the same order give the same
        // key.
        if (cacheKey == null) {
            cacheKey = String.valueOf(items.hashCode());
        }
        return cacheKey;
    }

    @Override
    public RequestCallback getCallback() {
        return callback;
    }

    public ListRequest setExecutor(Executor executor) {
        // Every setter returns this so calls can be chained.
        this.executor = executor;
        return this;
    }

    public ListRequest setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public ListRequest setPolicy(RequestPolicy policy) {
        this.policy = policy;
        return this;
    }

    public ListRequest setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public ListRequest setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public ListRequest setRetryCountAndTag(int retryCount,String tag) {
        this.retryCount = retryCount;
        this.tag = tag;
        return this;
    }
}
