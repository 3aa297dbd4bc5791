/*
 * Implements the load and commit contract on top of four subclass hooks: an asset name, a download
 * URL, a cache file path and a parser. Asset and cache files are opened as streams and passed to
 * parseConfig. Any exception is logged and turned into a null result. An online load downloads
 * either straight to the cache path or to a sibling ".tmp" path. A temp download stays out of
 * loadCache's reach until commit deletes the cache file and renames the temp file over it.
 */
package onlineconfig;

import android.util.Log;

import common.AppContext;
import common.AppLog;
import util.CancelToken;
import common.FileUtils;
import common.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 配置信息相关抽象接口
 */
public abstract class AbstractConfigSource implements ConfigSource {

    /**
     * 配置文件在assets目录下的文件名
     */
    protected abstract String getAssetName();

    /**
     * 配置文件的在线地址
     */
    protected abstract String getOnlineUrl();

    /**
     * 配置文件下在在这目录下的文件名
     */
    protected abstract String getCachePath();

    /**
     * 解析配置文件的方法，需要由子类实现
     */
    protected abstract Object parseConfig(InputStream in);

    /**
     * The old cache file is deleted before the rename so the rename has no existing target. The
     * return value is only the rename's outcome, so false comes back after the old cache has
     * already been removed.
     */
    @Override
    public boolean commit() {
        File from = new File(getTempPath());
        File to = new File(getCachePath());

        FileUtils.delete(to.getAbsolutePath(), true);

        return from.renameTo(to);
    }

    @Override
    public final Object loadCache() {
        String cachePath = getCachePath();
        return readConfig(cachePath);
    }

    /**
     * Returns null when the download fails. Otherwise it returns the parse of the file just
     * written, which can itself be null when parsing throws.
     */
    @Override
    public Object loadOnline(CancelToken cancelToken, boolean isTemp) {
        String savePath;
        if (isTemp) {
            savePath = getTempPath();
        } else {
            savePath = getCachePath();
        }
        boolean succeed = Downloader.download(getOnlineUrl(), savePath, cancelToken);

        if (AppLog.DEBUG) {
            Log.e("OnlineConfigHelper", "loadFromOnline onlineUrl:" + getOnlineUrl() + " savePath:" + savePath + " succeed:" + succeed);
        }

        return succeed ? readConfig(savePath) : null;
    }

    /**
     * @return 从assets中读取将配置数据
     */
    @Override
    public Object loadAsset() {
        Object ret = null;
        InputStream in = null;
        try {
            in = AppContext.getInstance().getContext().getAssets().open(getAssetName());
            ret = parseConfig(in);
        } catch (Exception e) {
            AppLog.e(getClass().getSimpleName(), e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return ret;
    }


    /**
     * A missing file, an open failure or a parser exception is logged and yields null, which every
     * caller in ConfigRunner treats as "no data".
     */
    protected Object readConfig(String sourcePath) {
        Object ret = null;
        InputStream in = null;
        try {
            in = new FileInputStream(sourcePath);
            ret = parseConfig(in);
        } catch (Exception e) {
            AppLog.e(getClass().getSimpleName(), e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return ret;
    }

    /**
     * For example, a cache path of a/b.json gives a temp path of a/b.json.tmp, in the same folder
     * as the file commit renames it onto.
     */
    protected String getTempPath() {
        return getCachePath() + ".tmp";
    }

}
