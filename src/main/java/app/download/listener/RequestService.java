/*
 * Contract for a request engine. It submits single or batch keys under a tag with a policy. It
 * controls requests by key through cancel, pause, resume, range and limit, or by tag through
 * priority. It also enqueues built requests, reports progress and manages registered callbacks.
 */
package app.download.listener;

import java.util.List;

public interface RequestService {

    int submit(String tag, String key, RequestPolicy repair);

    void requestTagged(String key, String tag, RequestCallback callback);

    void cancel(String key);

    void pause(String key);

    void resume(String key);

    void updateRange(String key, long from, long to);

    void setLimit(String key, int limit);

    void cancelAll();

    int submitBatch(String tag, List<String> keys, RequestPolicy repair);

    void setPriority(String tag, int priority);

    void enqueue(BaseRequest request);


    void reportProgress(String key, long loaded, long total);

    void addCallback(RequestCallback cb);

    void removeCallback(RequestCallback cb);
}
