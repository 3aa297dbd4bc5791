/*
 * Holds the shared settings of a queued request and exposes them through getters: callback, tag,
 * cache key, retry count, parser, policy, executor, thread count and timeouts. Subclasses add
 * chainable setters and decide how the cache key and callback are produced.
 */
package app.download.listener;

import java.util.concurrent.Executor;

import engine.ResponseParser;
import app.thread.ExecutorPools;

public abstract class BaseRequest {
    protected int type;
    protected String tag;
    protected RequestCallback callback;
    protected String cacheKey;
    protected int retryCount;
    protected ResponseParser responseParser;
    protected RequestPolicy policy;

    protected Executor executor;

    /**
     * Defaults to one thread unless a subclass changes it.
     */
    protected int maxThreads = 1;

    // 读取超时，默认 30 秒
    protected int readTimeout = 30 * 1000;
    // 连接超时，默认 15 秒
    protected int connectTimeout = 15 * 1000;

    /**
     * Caching is on by default.
     */
    protected boolean isUseCache = true;

    protected long startTime;//请求开始的时间

    public int getReadTimeout() {
        return readTimeout;
    }


    public int getRetryCount() {
        return retryCount;
    }




    public ResponseParser getResponseParser() {
        return responseParser;
    }

    public Executor getExecutor() {
        // Falls back to the shared network executor when none was set and keeps it, so later calls
        // return the same instance.
        if (executor == null) {
            executor = ExecutorPools.getNetExecutor();
        }
        return executor;
    }



    public RequestPolicy getPolicy() {
        return policy;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getType() {
        return type;
    }

    public int getMaxThreads() {
        return maxThreads;
    }


    public long getStartTime() {
        return startTime;
    }


    public abstract RequestCallback getCallback();


    public ErrorHandler getErrorHandler() {
        // No error handler by default; subclasses may override this.
        return null;
    }


    public String getTag() {
        return tag;
    }


    public abstract String getCacheKey();



    public boolean isUseCache() {
        return isUseCache;
    }
}
