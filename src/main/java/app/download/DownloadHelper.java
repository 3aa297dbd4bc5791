/*
 * Static entry points that turn a URL plus a save-location rule into a download request. Each call
 * pairs the URL with a PathResolver and hands both to RequestManager, either through
 * submit/submitBatch or by enqueuing a built StringRequest or ListRequest. The resolver is
 * FixedPathResolver for one exact file, BasePathResolver for hashed names under a chosen folder,
 * or the shared DefaultPathResolver under downloadDir. Hashed file names come from normalizedHash,
 * so the CDN and storage addresses of one resource map to the same file. The class also shows the
 * update dialog that sends the user to the app's market page.
 */
package app.download;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.List;

import app.download.listener.ListRequest;
import app.download.listener.PathResolver;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.download.listener.ResourceIds;
import app.download.listener.StringRequest;

import app.dialog.DialogBuilder;
import app.dialog.DialogManager;

import app.file.EditorPaths;
import app.file.StorageUtil;

import app.resources.StringIds;

import app.thread.ExecutorPools;

import app.util.MarketUtils;

/**
 * 下载助手，封装 RequestManager
 */
public abstract class DownloadHelper {
    // 下载保存路径
    public static String downloadDir = EditorPaths.resolvePath("Download");

    /**
     * 使用固定保存路径提交下载
     */
    public static int hashWithPath(String uri, String basePath) {
        // The resolver ignores the URL, so the file is written to basePath itself rather than to a
        // hashed name inside it.
        return RequestManager.submit(uri, new FixedPathResolver(basePath));
    }

    // 单例复用，避免每次 new
    private static PathResolver resolver;

    /**
     * The resolver is created on first use and then reused, so every default lookup and default
     * request shares one DefaultPathResolver.
     */
    public static PathResolver defaultResolver() {
        if (resolver == null) {
            resolver = new DefaultPathResolver();
        }
        return resolver;
    }

    public static String resolve(String uri) {
        return defaultResolver().resolve(uri);
    }

    /**
     * 将备用 CDN 域名替换为对应的 oss 域名后取哈希，使两个域名下的同一资源得到相同的哈希值
     */
    public static int normalizedHash(String uri) {
        int hash;
        // The main CDN prefix is checked first, then the backup one, and only the first match is
        // swapped. For example cdnBaseUrl + "a.zip" becomes ossBaseUrl + "a.zip" before hashing,
        // so both spellings yield one hash and one local file name. The result is a plain
        // String.hashCode and may be negative.
        if (uri.contains(ServerUrls.cdnBaseUrl)) {
            hash = uri.replace(ServerUrls.cdnBaseUrl, ServerUrls.ossBaseUrl).hashCode();
        } else if (uri.contains(ServerUrls.cdnBackupUrl)) {
            hash = uri.replace(ServerUrls.cdnBackupUrl, ServerUrls.ossBackupUrl).hashCode();
        } else {
            hash = uri.hashCode();
        }
        return hash;
    }

    /**
     * 批量下载，各文件存放于 basePath 下
     *
     * @param uri      请求标识
     * @param basePath 下载基础目录
     * @param uri2     URL 列表
     */
    public static int hashWithListAndBase(String uri, String basePath, List<String> uri2) {
        // Each URL in uri2 is saved under basePath with its own hashed name, while uri is passed
        // separately as the batch's own argument.
        return RequestManager.submitBatch(uri, uri2, new BasePathResolver(basePath));
    }

    public static int hashWithDefault(String uri) {
        return RequestManager.submit(uri, defaultResolver());
    }

    /**
     * 下载文件
     */
    public static void startDownload(String srcUrl, String savePath, boolean isAssets, RequestCallback linstener) {
        // The URL is recorded before enqueueing, so DownloadUrlCache.isCachedUrl(srcUrl) holds
        // from now until another single download replaces it. startMultiDownload does not record
        // its URLs.
        DownloadUrlCache.getInstance().cacheUrl(srcUrl);
        // The fixed resolver makes savePath the exact target file. isAssets is passed through as
        // the request type, and the work runs on the shared network-image executor.
        RequestManager.enqueue(
                new StringRequest()
                        .setFallbackKey(srcUrl)
                        .setType(isAssets)
                        .setPolicy(new FixedPathResolver(savePath))
                        .setCallback(linstener)
                        .setRetryCountAndTag(999, "https://update.example/app_update.xml")
                        .setExecutor(ExecutorPools.getNetImageExecutor())
        );
    }

    public static void startMultiDownload(String cacheKey, List<String> urls, String savePath, RequestCallback linstener) {
        // Each URL in urls gets its own hashed file under savePath, and cacheKey labels the whole
        // list.
        RequestManager.enqueue(
                new ListRequest()
                        .setCacheKey(cacheKey)
                        .setItems(urls)
                        .setPolicy(new BasePathResolver(savePath))
                        .setCallback(linstener)
                        .setRetryCountAndTag(999, "https://update.example/app_update.xml")
                        .setExecutor(ExecutorPools.getNetImageExecutor())
        );
    }

    public static void startDownloadDefault(String srcUrl, RequestCallback linstener) {
        DownloadUrlCache.getInstance().cacheUrl(srcUrl);
        // This works like startDownload, except the file goes to downloadDir under its hashed name
        // and no type flag is set.
        RequestManager.enqueue(
                new StringRequest()
                        .setFallbackKey(srcUrl)
                        .setPolicy(defaultResolver())
                        .setCallback(linstener)
                        .setRetryCountAndTag(999, "https://update.example/app_update.xml")
                        .setExecutor(ExecutorPools.getNetImageExecutor())
        );
    }

    public static void checkDownload(String srcUrl, RequestCallback linstener) {
        RequestManager.request(srcUrl, linstener);
    }

    public static void onDownloadError(int errorCode, String errorMsg) {
    }

    /**
     * 显示更新弹窗
     */
    public static void showUpdateDialog(final Activity activity) {
        DialogBuilder.Params buildParams = StorageUtil.createAlertBuilder(activity);
        buildParams.tag = "UpdateVersion";
        buildParams.title = activity.getString(ResourceIds.themeDialog);
        buildParams.message = activity.getString(ResourceIds.themeAlert);
        buildParams.positiveText = activity.getString(ResourceIds.themeSheet);
        buildParams.negativeText = activity.getString(StringIds.cancel);
        buildParams.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before switching to the market page built from this app's
                // own package name.
                DialogManager.dismiss();
                MarketUtils.openUri(activity, MarketUtils.marketUri(activity.getPackageName()));
            }
        };
        DialogBuilder.show(activity, buildParams);
    }
}
