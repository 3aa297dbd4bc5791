/*
 * Static front for one shared RequestService, created lazily as a DefaultRequestService; each
 * method forwards to it.
 */
package app.download.listener;

import java.util.List;

import engine.DefaultRequestService;

//这里是代理
public abstract  class RequestManager {

    private static RequestService service;

    public static RequestService getService() {
        // Double-checked locking lets concurrent first calls create just one service.
        if (service == null) {
            synchronized (RequestManager.class) {
                if (service == null) {
                    service = new DefaultRequestService();
                }
            }
        }
        return service;
    }

    public static void requestTagged(String key, String tag, RequestCallback callback) {
        getService().requestTagged(key, tag,callback);
    }

    public static void cancelAll() {
        // Skips cancelling when no service has been created yet, rather than creating one.
        if(service != null)
        getService().cancelAll();
    }

    public static void addCallback(RequestCallback cb) {
        getService().addCallback(cb);
    }

    public static void removeCallback(RequestCallback cb) {
        getService().removeCallback(cb);
    }

    public static void request(String key,RequestCallback callback) {
        // A plain request is a tagged request with a null tag.
        requestTagged(key,null,callback);
    }

    public static int submit(String key,RequestPolicy repair) {
        // The key doubles as the tag when a single key is submitted.
        return getService().submit(key,key,repair);
    }

    public static int submitBatch(String tag,List<String> keys,RequestPolicy repair) {
        return getService().submitBatch(tag,keys,repair);
    }

    public static void enqueue(BaseRequest req) {
        getService().enqueue(req);
    }
}
