/*
 * Requests enter through enqueue, which either joins a running transfer of the same key or builds
 * a Download, picks a single or batch job, registers it in active and runs it on an executor. Each
 * job calls transfer per file, and transfer reports progress through the Download. finish then
 * removes the Download and posts the result. active is shared between the main thread, which
 * queries, pauses, cancels and retunes transfers by key, and the worker threads, which read each
 * Download's volatile fields during attempts.
 */
package engine;

import android.os.Handler;
import android.os.Looper;

import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.download.listener.BaseRequest;
import app.download.listener.ListRequest;
import app.download.listener.PathResolver;
import app.download.listener.RequestCallback;
import app.download.listener.RequestPolicy;
import app.download.listener.RequestService;
import app.download.listener.StringRequest;
import app.thread.ExecutorPools;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Downloads resource files over HttpURLConnection. A key is a URL, or a path on the resource
 * server that is joined to ServerUrls.cdnBaseUrl; the file goes where the request's policy
 * resolves the URL. Callbacks run on the main thread: onComplete(key) when a transfer starts,
 * onProgress while bytes arrive, and onFailure(key, result) at the end, where result 0 means the
 * file is in place (see the RESULT_ codes).
 */
public class DefaultRequestService implements RequestService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    /** The server refuses the resource to this app version (HTTP 426). */
    public static final int RESULT_UPGRADE = 2;
    public static final int RESULT_CANCELLED = 3;

    /** Download states answered by submit and submitBatch. */
    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_DONE = 3;

    /** Retries after the first attempt, at most. */
    private static final int MAX_RETRIES = 3;

    /**
     * All callbacks are posted through this handler, so listeners run on the main thread whichever
     * worker reports.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds an entry for a key from start until finish or cancel; submit, pause, resume, cancel
     * and the range and limit setters only reach transfers found here.
     */
    private final Map<String, Download> active = new ConcurrentHashMap<>();
    /**
     * Read once when a job begins on its worker, so a priority set later does not affect a
     * transfer that has already started.
     */
    private final Map<String, Integer> priorities = new ConcurrentHashMap<>();
    /**
     * Global listeners that hear every transfer; each Download's listeners hear only that
     * transfer.
     */
    private final List<RequestCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * One running transfer of one or more URLs; a batch reports under its tag.
     */
    private final class Download implements ResponseParser.Control {
        final String key;
        final String tag;
        final List<RequestCallback> listeners = new CopyOnWriteArrayList<>();
        /**
         * Both timeouts and retries are replaced by the request's values in enqueue.
         */
        int connectTimeout = 15 * 1000;
        int readTimeout = 30 * 1000;
        /**
         * transfer makes retries + 1 attempts, so with the cap of 3 a file gets at most 4 tries.
         */
        int retries = MAX_RETRIES;
        ResponseParser parser = new ResponseParser();
        /**
         * These fields are volatile because the main thread sets them while the worker reads them
         * between and during attempts.
         */
        volatile boolean cancelled;
        volatile boolean paused;
        volatile int limit;
        /**
         * -1 means no explicit range, and transfer then resumes from the length of the part file;
         * rangeTo -1 asks for the rest of the file.
         */
        volatile long rangeFrom = -1;
        volatile long rangeTo = -1;
        /** Set once the first bytes arrive, telling a waiting transfer from a running one. */
        volatile boolean receiving;

        Download(String key, String tag) {
            this.key = key;
            this.tag = tag;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public synchronized void awaitResume() throws InterruptedException {
            // Loops because wait can wake without a notify; a cancel also ends the wait, so a
            // paused transfer that is cancelled returns and then sees isCancelled.
            while (paused && !cancelled) {
                wait();
            }
        }

        synchronized void setPaused(boolean paused) {
            this.paused = paused;
            // Wakes a worker blocked in awaitResume so it can check the new state.
            notifyAll();
        }

        @Override
        public int getLimit() {
            return limit;
        }

        @Override
        public void onProgress(long loaded, long total) {
            // From now on submit reports STATE_LOADING instead of STATE_WAITING.
            receiving = true;
            reportProgress(key, loaded, total);
        }
    }

    /**
     * Answers the download state of key without starting anything: STATE_WAITING or
     * STATE_LOADING while a transfer of key runs, STATE_DONE when the file is where the policy
     * puts it, else STATE_NONE.
     */
    @Override
    public int submit(String tag, String key, RequestPolicy repair) {
        if (key == null) {
            return STATE_NONE;
        }
        Download running = active.get(key);
        if (running != null) {
            // Example: a key enqueued whose worker has not yet received bytes answers
            // STATE_WAITING, and after the first progress it answers STATE_LOADING.
            return running.receiving ? STATE_LOADING : STATE_WAITING;
        }
        // STATE_DONE only checks that a file exists at the resolved path, not its size or content.
        return new File(pathFor(repair, key)).isFile() ? STATE_DONE : STATE_NONE;
    }

    /**
     * Attaches callback to the running transfer of key, so a list cell bound again while its file
     * downloads keeps getting progress; does nothing when key is not downloading.
     */
    @Override
    public void requestTagged(String key, String tag, RequestCallback callback) {
        Download running = key != null ? active.get(key) : null;
        // Adding an already attached callback again is skipped, so rebinding a cell does not
        // double its progress calls.
        if (running != null && callback != null && !running.listeners.contains(callback)) {
            running.listeners.add(callback);
        }
    }

    @Override
    public void cancel(String key) {
        // Removing the entry first lets a new enqueue of the key start fresh. The old worker then
        // sees cancelled and returns RESULT_CANCELLED, which finish still posts to its listeners.
        Download download = active.remove(key);
        if (download != null) {
            download.cancelled = true;
            // Clearing the pause wakes a worker waiting in awaitResume, so the cancel takes effect
            // at once.
            download.setPaused(false);
        }
    }

    @Override
    public void pause(String key) {
        Download download = active.get(key);
        if (download != null) {
            download.setPaused(true);
        }
    }

    @Override
    public void resume(String key) {
        Download download = active.get(key);
        if (download != null) {
            download.setPaused(false);
        }
    }

    /**
     * Asks for bytes from..to (inclusive, to < 0 for the rest) on the next connection of key.
     */
    @Override
    public void updateRange(String key, long from, long to) {
        Download download = active.get(key);
        if (download != null) {
            // rangeFrom then replaces the part file's length as the resume offset for later
            // attempts; an attempt already connected keeps its range.
            download.rangeFrom = from;
            download.rangeTo = to;
        }
    }

    /**
     * Caps key's transfer at limit bytes per second; 0 lifts the cap.
     */
    @Override
    public void setLimit(String key, int limit) {
        Download download = active.get(key);
        if (download != null) {
            // Negative limits become 0, so they lift the cap as well.
            download.limit = Math.max(0, limit);
        }
    }

    @Override
    public void cancelAll() {
        // Iterates a copy of the keys because cancel removes entries from active.
        for (String key : new ArrayList<>(active.keySet())) {
            cancel(key);
        }
    }

    /**
     * State of the batch tag, as submit answers it: done only when every file of keys is in
     * place (an empty list is never done).
     */
    @Override
    public int submitBatch(String tag, List<String> keys, RequestPolicy repair) {
        // Looks in active for a transfer registered under a key equal to tag.
        Download running = tag != null ? active.get(tag) : null;
        if (running != null) {
            return running.receiving ? STATE_LOADING : STATE_WAITING;
        }
        if (keys == null || keys.isEmpty()) {
            return STATE_NONE;
        }
        // Example: with three keys where the second file is missing, the answer is STATE_NONE even
        // though the other two are in place.
        for (String key : keys) {
            if (!new File(pathFor(repair, key)).isFile()) {
                return STATE_NONE;
            }
        }
        return STATE_DONE;
    }

    /**
     * Thread priority (1 to 10) of transfers started later under tag.
     */
    @Override
    public void setPriority(String tag, int priority) {
        if (tag != null) {
            // Clamped to Thread's range: 15 becomes 10 and 0 becomes 1.
            priorities.put(tag, Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        }
    }

    @Override
    public void enqueue(BaseRequest request) {
        String key = request.getCacheKey();
        if (key == null) {
            return;
        }
        Download running = active.get(key);
        // Type 1 allows a second transfer of the same key; otherwise the callback joins the first.
        if (running != null && request.getType() == 0) {
            // A joining request only adds its callback; its timeouts, retries, parser and executor
            // are not used.
            if (request.getCallback() != null) {
                running.listeners.add(request.getCallback());
            }
            return;
        }
        Download download = new Download(key, request.getTag());
        if (request.getCallback() != null) {
            download.listeners.add(request.getCallback());
        }
        download.connectTimeout = request.getConnectTimeout();
        download.readTimeout = request.getReadTimeout();
        // Example: a retry count of 5 becomes 3 and -1 becomes 0.
        download.retries = Math.max(0, Math.min(MAX_RETRIES, request.getRetryCount()));
        if (request.getResponseParser() != null) {
            download.parser = request.getResponseParser();
        }
        Runnable job;
        if (request instanceof ListRequest) {
            job = batch(download, ((ListRequest) request).getItems(), request.getPolicy());
        } else {
            // With a fallback key the file is downloaded from, and stored at the path of, the
            // fallback URL, while callbacks and active still use key.
            String url = request instanceof StringRequest && ((StringRequest) request).getFallbackKey() != null
                    ? ((StringRequest) request).getFallbackKey() : key;
            String path = pathFor(request.getPolicy(), url);
            if (request.isUseCache() && new File(path).isFile()) {
                // A file already in place is reported as done without a transfer.
                dispatchComplete(download);
                // This Download is never put in active, so submit answers for it from the file
                // alone.
                dispatchResult(download, RESULT_OK);
                return;
            }
            job = single(download, url, path);
        }
        start(download, job, request.getExecutor());
    }

    @Override
    public void reportProgress(String key, long loaded, long total) {
        Download download = active.get(key);
        // Targets are copied on the calling thread, so a callback added after this call does not
        // get this update.
        List<RequestCallback> targets = new ArrayList<>(callbacks);
        if (download != null) {
            targets.addAll(download.listeners);
        }
        mainHandler.post(() -> {
            for (RequestCallback callback : targets) {
                callback.onProgress(key, loaded, total);
            }
        });
    }

    @Override
    public void addCallback(RequestCallback cb) {
        if (cb != null && !callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    @Override
    public void removeCallback(RequestCallback cb) {
        callbacks.remove(cb);
    }

    private void start(Download download, Runnable job, Executor executor) {
        // Registered before onComplete is posted, so submit already answers STATE_WAITING when
        // that callback arrives. A second transfer of the same key replaces the first one's entry
        // here.
        active.put(download.key, download);
        dispatchComplete(download);
        (executor != null ? executor : ExecutorPools.getNetExecutor()).execute(() -> {
            Integer priority = download.tag != null ? priorities.get(download.tag) : null;
            if (priority != null) {
                // The priority is set on the executor thread that runs this job.
                Thread.currentThread().setPriority(priority);
            }
            job.run();
        });
    }

    private Runnable single(Download download, String url, String path) {
        return () -> finish(download, transfer(download, url, new File(path)));
    }

    /**
     * Fetches every URL in turn; progress counts finished files under the batch key.
     */
    private Runnable batch(Download download, List<String> urls, RequestPolicy policy) {
        return () -> {
            List<String> items = urls != null ? urls : new ArrayList<>();
            int result = RESULT_OK;
            // Stops at the first result that is not RESULT_OK. Files already in place are skipped
            // but still counted. Example: three URLs with the second present report 1/3, 2/3, 3/3.
            // An empty list finishes at once with RESULT_OK.
            for (int i = 0; i < items.size() && result == RESULT_OK; i++) {
                String url = items.get(i);
                File target = new File(pathFor(policy, url));
                if (!target.isFile()) {
                    result = transfer(download, url, target);
                }
                // Progress is reported under the batch's key, counted in files rather than bytes.
                reportProgress(download.key, i + 1, items.size());
            }
            finish(download, result);
        };
    }

    /**
     * Downloads url into target through a ".part" file, resuming from what it holds, and
     * retries on I/O errors. Returns a RESULT_ code.
     */
    private int transfer(Download download, String url, File target) {
        // Example: target /d/a.zip downloads into /d/a.zip.part, which is kept between attempts so
        // that a later attempt can resume from it.
        File part = new File(target.getPath() + ".part");
        for (int attempt = 0; attempt <= download.retries; attempt++) {
            // Checked before each attempt, so a cancel during a retry ends the loop without
            // connecting.
            if (download.cancelled) {
                return RESULT_CANCELLED;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(absoluteUrl(url)).openConnection();
                connection.setConnectTimeout(download.connectTimeout);
                connection.setReadTimeout(download.readTimeout);
                // A part file left by an earlier attempt sets the resume offset, unless
                // updateRange has given an explicit start.
                long existing = part.isFile() ? part.length() : 0;
                if (download.rangeFrom >= 0) {
                    existing = download.rangeFrom;
                    connection.setRequestProperty("Range", "bytes=" + download.rangeFrom + "-"
                            + (download.rangeTo >= 0 ? String.valueOf(download.rangeTo) : ""));
                } else if (existing > 0) {
                    connection.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                int code = connection.getResponseCode();
                // 426 ends the transfer at once without retrying, since another attempt would get
                // the same answer.
                if (code == 426) {
                    return RESULT_UPGRADE;
                }
                // Other error statuses are turned into an IOException so that they use up an
                // attempt and are retried.
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                // Only 206 appends. Example: part holds 1000 bytes and the server answers 206 with
                // length 500, so loaded is 1000 and total 1500. A 200 answer restarts at 0 with
                // total equal to its length.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long loaded = append ? existing : 0;
                long length = connection.getContentLengthLong();
                long total = length < 0 ? -1 : loaded + length;
                // The parser gets the Download as its Control, which it uses to check cancel, wait
                // while paused, apply the byte limit and report progress.
                boolean complete = download.parser.parse(connection.getInputStream(), part, append, loaded, total, download);
                if (download.cancelled) {
                    return RESULT_CANCELLED;
                }
                // The old target is removed first so the rename never meets an existing file. An
                // incomplete parse or a failed rename falls through to the next attempt, with the
                // part file kept.
                if (complete && (target.delete() || !target.exists()) && part.renameTo(target)) {
                    return RESULT_OK;
                }
            } catch (IOException e) {
                // Falls through to the next attempt.
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reached when every attempt ended in an exception, an incomplete read or a failed rename.
        return RESULT_FAILED;
    }

    /**
     * Full URLs pass through; a bare path is taken from the resource server.
     */
    private static String absoluteUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Example: "/res/a.zip" becomes cdnBaseUrl + "res/a.zip", since the leading slash is
        // dropped.
        return ServerUrls.cdnBaseUrl + (url.startsWith("/") ? url.substring(1) : url);
    }

    private static String pathFor(RequestPolicy policy, String url) {
        // A policy that is a PathResolver chooses the file's location; any other policy, null
        // included, falls back to DownloadHelper.resolve.
        if (policy instanceof PathResolver) {
            return ((PathResolver) policy).resolve(url);
        }
        return DownloadHelper.resolve(url);
    }

    private void finish(Download download, int result) {
        // Removes the entry only while it still maps to this Download, so a finishing transfer
        // never removes a newer transfer registered under the same key.
        active.remove(download.key, download);
        dispatchResult(download, result);
    }

    private void dispatchComplete(Download download) {
        List<RequestCallback> targets = new ArrayList<>(callbacks);
        targets.addAll(download.listeners);
        mainHandler.post(() -> {
            for (RequestCallback callback : targets) {
                callback.onComplete(download.key);
            }
        });
    }

    private void dispatchResult(Download download, int result) {
        List<RequestCallback> targets = new ArrayList<>(callbacks);
        targets.addAll(download.listeners);
        mainHandler.post(() -> {
            for (RequestCallback callback : targets) {
                // onFailure carries every final result, RESULT_OK included, so listeners must
                // check the code.
                callback.onFailure(download.key, result);
            }
        });
    }
}
