/*
 * Request for a single string key, whose cache key falls back to the fallback key when none was
 * set.
 */
package app.download.listener;

import java.util.concurrent.Executor;

public class StringRequest extends BaseRequest {
    private String fallbackKey;

    @Override
    public String getCacheKey() {
        if (cacheKey != null) {
            return cacheKey;
        }
        return fallbackKey; // 返回 fallback（可为 null）
    }

    @Override
    public RequestCallback getCallback() {
        return callback;
    }

    public String getFallbackKey(){ return fallbackKey;}


    public StringRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public StringRequest setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public StringRequest setPolicy(RequestPolicy policy) {
        this.policy = policy;
        return this;
    }

    public StringRequest setType(boolean isDuplicateAble) {
        // Stored as 1 when duplicates are allowed and 0 otherwise.
        this.type = isDuplicateAble ? 1 : 0;
        return this;
    }

    public StringRequest setFallbackKey(String url) {
        this.fallbackKey = url; // 这里 fallback 是 url，但允许为 null
        // Only an unset cacheKey is filled, so the first URL wins: setFallbackKey("a") then
        // setFallbackKey("b") leaves cacheKey "a" and fallbackKey "b".
        if (this.cacheKey == null) {
            this.cacheKey = url; // 默认 cacheKey = url
        }
        return this;
    }

    public StringRequest setRetryCountAndTag(int count,String tag) {
        this.retryCount = count;
        this.tag = tag;
        return this;
    }
}
