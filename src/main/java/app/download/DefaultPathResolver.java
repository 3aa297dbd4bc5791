/*
 * Places each URL's file under downloadDir, named by its normalized hash; downloadDir is read on
 * every call.
 */
package app.download;

import app.download.listener.PathResolver;

/**
 * 使用 DownloadHelper.downloadDir + hash 生成默认路径
 */
public class DefaultPathResolver implements PathResolver {
    @Override
    public String resolve(String url) {
        // Because downloadDir is read here at call time, reassigning it redirects later default
        // downloads, unlike the ServerUrls folder constants built from it once.
        return DownloadHelper.downloadDir.concat("/" + DownloadHelper.normalizedHash(url));
    }
}
