/*
 * Ignores the URL and returns the path given at construction, so every file in the request lands
 * there.
 */
package app.download;

import app.download.listener.PathResolver;

/**
 * 始终返回同一固定路径
 */
public class FixedPathResolver implements PathResolver {
    private final String path;

    public FixedPathResolver(String path) {
        this.path = path;
    }

    @Override
    public String resolve(String url) {
        return path;
    }
}
