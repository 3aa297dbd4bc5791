/*
 * Both public methods take the same path: the work goes to the net executor, fetch reads the bytes
 * from the main server and then the backup, the bytes become a parsed list or a saved file, and
 * deliver posts the callback to the main thread. Errors never reach the caller. A failed search
 * reports an empty list and a failed download reports a null path. No state is shared between
 * calls, and every request opens its own connections.
 */
package download;

import android.app.Activity;
import android.net.Uri;

import app.download.ServerUrls;
import app.thread.ExecutorPools;
import app.util.MainHandler;

import com.lb.country.Language;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import subtitle.callback.SubtitleCallback;

/**
 * Searches and downloads subtitles on the resource server (ServerUrls.cdnBaseUrl, with the
 * backup prefix as fallback). Search: GET subtitle/search?name=&lang=&app= answers a JSON array
 * of {id, name, title, language, size, format}; download: GET subtitle/download?id=&app= answers
 * the file. Network work runs on the net executor; callbacks come on the main thread and are
 * dropped when the activity has gone.
 */
public final class SubtitleDownloader {
    /**
     * Milliseconds, used as both the connect and the read timeout on each of the at most two
     * connections that fetch opens.
     */
    private static final int TIMEOUT = 15000;

    private SubtitleDownloader() {
    }

    public static void searchSubtitles(Activity activity, SubtitleRequest request, SubtitleCallback callback) {
        ExecutorPools.getNetExecutor().execute(() -> {
            ArrayList<SubtitleInfo> result = new ArrayList<>();
            // If fetch or parsing throws, result is never reassigned and keeps the empty list made
            // above, so the callback always gets a non-null list.
            try {
                result = parseResults(new String(fetch(searchPath(request)), "UTF-8"));
            } catch (IOException | JSONException e) {
                result.clear();
            }
            // The lambda needs an effectively final copy because result may be reassigned above.
            ArrayList<SubtitleInfo> found = result;
            deliver(activity, () -> callback.onSearchResult(request, found));
        });
    }

    public static void downloadSubtitle(Activity activity, SubtitleRequest request, SubtitleInfo info,
                                        String folder, SubtitleCallback callback) {
        ExecutorPools.getNetExecutor().execute(() -> {
            String path = null;
            try {
                // The whole file is read into memory before the folder is checked or anything is
                // written, so a failed request leaves no file behind.
                byte[] data = fetch("subtitle/download?id=" + Uri.encode(info.getId())
                        + "&app=" + Uri.encode(String.valueOf(request.getAppId())));
                File dir = new File(folder);
                // mkdirs is tried only when folder is not already a directory; if it fails, the
                // IOException is caught below and the callback gets a null path.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + folder);
                }
                // targetFile picks a name not yet present in dir, so an existing subtitle file is
                // never overwritten.
                File file = targetFile(dir, request, info);
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                path = file.getAbsolutePath();
            } catch (IOException e) {
                path = null;
            }
            String saved = path;
            deliver(activity, () -> callback.onDownloadResult(request, info, saved));
        });
    }

    private static String searchPath(SubtitleRequest request) {
        StringBuilder languages = new StringBuilder();
        // Each element is cast to Language; anything else throws ClassCastException, which the
        // IOException/JSONException catch does not handle, so no callback would be posted.
        for (Object language : request.getLanguages()) {
            if (languages.length() > 0) {
                languages.append(',');
            }
            languages.append(((Language) language).getCode());
        }
        // Example: languages en and fr become "en,fr", and Uri.encode sends the comma as %2C.
        return "subtitle/search?name=" + Uri.encode(request.getFileName())
                + "&lang=" + Uri.encode(languages.toString())
                + "&app=" + Uri.encode(String.valueOf(request.getAppId()));
    }

    /** The video's name with the subtitle's extension, numbered when the name is taken. */
    private static File targetFile(File dir, SubtitleRequest request, SubtitleInfo info) {
        // Example: video /v/Movie.2020.mkv with format "ass" gives Movie.2020.ass, or
        // Movie.2020(1).ass if that exists. dot > 0 keeps a name that starts with a dot whole.
        String name = new File(request.getEntity().getPath()).getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        // A null or empty format falls back to srt, matching the default in parseResults.
        String extension = info.getFormat() == null || info.getFormat().isEmpty() ? "srt" : info.getFormat();
        File file = new File(dir, base + "." + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")." + extension);
        }
        return file;
    }

    /**
     * An item without "id" makes getString throw JSONException, which fails the whole search.
     * Missing name, title and language become empty strings, size becomes 0 and format becomes
     * srt.
     */
    static ArrayList<SubtitleInfo> parseResults(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<SubtitleInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new SubtitleInfo(item.getString("id"), item.optString("name"), item.optString("title"),
                    item.optString("language"), item.optLong("size"), item.optString("format", "srt")));
        }
        return list;
    }

    /** Reads path from the main server, then from the backup server if the first one fails. */
    private static byte[] fetch(String path) throws IOException {
        // Any IOException from the main server, including the non-200 status thrown by get, leads
        // to one try on the backup; an error there propagates to the caller.
        try {
            return get(ServerUrls.cdnBaseUrl + path);
        } catch (IOException e) {
            return get(ServerUrls.cdnBackupUrl + path);
        }
    }

    private static byte[] get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Every status other than 200, redirects and 206 included, is treated as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Collects the whole body in memory, 8 KB at a time, until the stream ends.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on success and on every exception alike.
            connection.disconnect();
        }
    }

    private static void deliver(Activity activity, Runnable task) {
        MainHandler.getInstance().post(() -> {
            // The check runs when the posted message is handled on the main thread, so a result is
            // dropped even if the activity finished after the network work began.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                task.run();
            }
        });
    }
}
