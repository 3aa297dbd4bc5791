/*
 * Resolves each URL to a file named by its normalized hash inside the base directory, so "/d"
 * gives "/d/<hash>".
 */
package app.download;

import app.download.listener.PathResolver;

/**
 * 基于给定 basePath 与 URL 的哈希生成存放路径
 */
public class BasePathResolver implements PathResolver {
    private final String basePath;

    /**
     * @param basePath 下载基础目录
     */
    public BasePathResolver(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public String resolve(String url) {
        return basePath.concat("/" + DownloadHelper.normalizedHash(url));
    }
}
