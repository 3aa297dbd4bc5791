/*
 * Fetches a URL over HttpURLConnection into a ".download" sibling of the target, then deletes the
 * target and renames the temp file onto it once the copy returns. Returns false when the token is
 * cancelled right after connecting, when the content type starts with "text/html", or on any
 * exception, which is logged.
 */
package onlineconfig;

import common.AppLog;
import util.CancelToken;
import common.FileUtils;
import common.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络加载工具类
 */
public abstract class Downloader {

    public static boolean download(String url, String savePath, CancelToken cancelToken) {
        InputStream is = null;
        FileOutputStream os = null;
        HttpURLConnection conn = null;
        final String TAG = "DownloadTask";
        try {
            File targetFile = new File(savePath);
            File tempFile = new File(savePath + ".download");

            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 10 s to connect and 30 s for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);

            conn.connect();

            // String.valueOf turns a null content type into "null", so startsWith cannot throw
            // here.
            if (cancelToken.isCancelled() || String.valueOf(conn.getContentType()).startsWith("text/html")) {
                return false;
            }

            FileUtils.delete(tempFile.getAbsolutePath(), true);
            // The cache folder (for example config/ under the root path) may not exist yet.
            targetFile.getParentFile().mkdirs();
            is = conn.getInputStream();
            os = new FileOutputStream(tempFile);
            IoUtils.copy(is, os, cancelToken, null);

            // The old target is removed first so the rename has no existing target. A failed
            // rename returns false.
            FileUtils.delete(savePath, true);
            return tempFile.renameTo(targetFile);
        } catch (Exception e) {
            AppLog.e(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
            IoUtils.disconnect(conn);
        }
    }
}
