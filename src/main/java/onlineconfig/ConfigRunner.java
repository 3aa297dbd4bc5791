/*
 * Runs one config load on background executors and posts each outcome to the main thread. start
 * picks one of two paths. StartupTask, on the IO executor, reports local data from cache or
 * assets, chosen by which version is newer. Unless the request is offline-only or the operator
 * declines, it then queues OnlineTask on the network executor. OnlyOnlineTask checks online first
 * and falls back to local data. Every task shares one CancelToken and reports through
 * notifyResult, which removes the runner from ConfigManager once no further task is pending.
 */
package onlineconfig;

import android.util.Log;

import app.thread.ExecutorPools;
import common.AppLog;
import util.CancelToken;
import common.ExceptionFormatter;
import app.util.MainHandler;

/**
 * App配置加载任务执行类
 */
public class ConfigRunner {

    private final ConfigRequest config;
    /**
     * Shared by all tasks and passed into every download. Once cancelled, tasks return at their
     * next check, and notifyResult skips the listener.
     */
    private final CancelToken cancelToken;

    public ConfigRunner(ConfigRequest config) {
        this.config = config;
        cancelToken = new CancelToken();
    }


    private final class StartupTask implements Runnable {

        public void run() {
            LoadResult result = new LoadResult();
            // Stays true unless OnlineTask is queued, so the manager keeps this runner registered
            // until the online result is posted.
            boolean removeTask = true;
            try {

                // An asset version is required. Without one the result is an error, no online
                // check is made, and finally still posts it.
                Object configAssets = config.getVersionSource().loadAsset();
                if (configAssets == null) {
                    result.setStatus(LoadResult.STATUS_ERROR);
                    result.setError(new LoadException("No version found from assets!"));
                    return;
                }

                Object configCache = null;
                configCache = config.getVersionSource().loadCache();
                // The cached config is used only when the cached version ranks strictly above the
                // asset version. For example, with cache 5 and asset 3 the comparison is positive
                // and the cache is loaded, while equal versions fall through to assets.
                if (configCache != null && config.getVersionOperator().compareVersions(configCache, configAssets) > 0) {
                    Object cache = config.getConfigSource().loadCache();
                    if (cache != null) {
                        result.setSource(LoadResult.FROM_SDCARD);
                        result.setStatus(LoadResult.STATUS_SUCCESS);
                        result.setData(cache);
                    }
                }


                // Reached when the cached version is missing, not newer, or its config returned
                // null.
                if (result.getStatus() != LoadResult.STATUS_SUCCESS) {
                    Object fromAsserts = config.getConfigSource().loadAsset();
                    if (fromAsserts == null) {
                        result.setStatus(LoadResult.STATUS_ERROR);
                        result.setError(new LoadException("No data found from assets!"));
                        return;
                    }
                    result.setSource(LoadResult.FROM_ASSETS);
                    result.setStatus(LoadResult.STATUS_SUCCESS);
                    result.setData(fromAsserts);
                }

                // The local result already set is posted by finally.
                if (config.isOfflineOnly()) {
                    return;
                }

                boolean requestOnlineVersion;
                // Without a cached version there is no saved version to ask the operator about, so
                // online is always requested.
                if (configCache != null) {
                    requestOnlineVersion = config.getVersionOperator().shouldRequestOnline(configCache);
                } else {
                    requestOnlineVersion = true;
                }

                if (AppLog.DEBUG) Log.e("OnlineConfigHelper", "requestOnlineVersion :" + requestOnlineVersion);


                // On this path the listener gets the local result now and a second, online result
                // later from OnlineTask.
                if (requestOnlineVersion) {
                    removeTask = false;
                    // The online version is compared against the newer of the asset and cached
                    // versions.
                    Object lastVersion = configAssets;
                    if (configCache != null && config.getVersionOperator().compareVersions(configCache, configAssets) > 0) {
                        lastVersion = configCache;
                    }

                    //开启线程去那网上数据
                    ExecutorPools.getNetExecutor().execute(new OnlineTask(lastVersion));
                }

            } catch (Exception e) {
                // An exception overwrites the status with an error, even if local data was already
                // set on the result.
                result.setStatus(LoadResult.STATUS_ERROR);
                result.setError(new LoadException(ExceptionFormatter.format(e)));
            } finally {
                notifyResult(result, removeTask);
            }
        }
    }

    /**
     * Runs on the main thread. The manager entry is removed even after cancellation, but the
     * listener is called only while the token is not cancelled.
     */
    private void notifyResult(final LoadResult result, final boolean removeTask) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (removeTask)
                    ConfigManager.getInstance().removeTask(config.getConfigId());

                if (!cancelToken.isCancelled()) {
                    ResultListener listener = config.getListener();
                    if (listener != null)
                        listener.onResult(result);
                }
            }
        });
    }

    /**
     * Repeated calls do nothing. Running tasks are not interrupted; they see the token at their
     * next check, and downloads get the same token.
     */
    public void cancel() {
        if (!cancelToken.isCancelled()) {
            cancelToken.cancel();
            config.clearListener();
        }
    }

    private final class OnlineTask implements Runnable {

        /**
         * The newer of the asset and cached versions, as chosen by StartupTask.
         */
        private final Object lastVersion;

        public OnlineTask(Object lastVersion) {
            this.lastVersion = lastVersion;
        }

        public void run() {
            LoadResult result = new LoadResult();
            result.setSource(LoadResult.FROM_ONLINE);

            try {

                // Returning early still runs finally, which removes the manager entry; the
                // listener is skipped because the token is cancelled.
                if (cancelToken.isCancelled()) {
                    return;
                }

                // Saved as a temp file, so the committed cached version stays unchanged until
                // commit.
                Object versionFromOnline = config.getVersionSource().loadOnline(cancelToken, true);

                if (versionFromOnline == null) {
                    result.setStatus(LoadResult.STATUS_ERROR);
                    result.setError(new LoadException("OnlineTask Online version load failed!"));
                    return;
                }

                if (cancelToken.isCancelled()) {
                    return;
                }

                if (AppLog.DEBUG) Log.e("OnlineConfigHelper", "OnlineTask lastVersion :" + lastVersion);
                if (AppLog.DEBUG) Log.e("OnlineConfigHelper", "OnlineTask versionFromOnline :" + versionFromOnline);

                // Only a strictly newer online version triggers the config download, which goes
                // straight to the cache path because isTemp is false.
                if (config.getVersionOperator().compareVersions(versionFromOnline, lastVersion) > 0) {

                    Object object = config.getConfigSource().loadOnline(cancelToken, false);
                    if (object != null) {
                        // The check time is saved and the version committed only after the config
                        // has loaded. A failed config download therefore leaves the old version in
                        // place.
                        config.getVersionOperator().saveCheckTime(System.currentTimeMillis());
                        config.getVersionSource().commit();

                        result.setStatus(LoadResult.STATUS_SUCCESS);
                        result.setData(object);
                    } else {
                        result.setStatus(LoadResult.STATUS_ERROR);
                        result.setError(new LoadException("OnlineTask Online config load failed!"));
                    }
                } else {
                    // A version that is not newer still counts as a check, so the time is saved
                    // and the temp version committed. The result carries error status and no data.
                    config.getVersionOperator().saveCheckTime(System.currentTimeMillis());
                    config.getVersionSource().commit();

                    result.setStatus(LoadResult.STATUS_ERROR);
                    result.setError(new LoadException("OnlineTask Online version is not changed!"));
                }

            } catch (Exception e) {
                config.getVersionSource().commit();
                result.setStatus(LoadResult.STATUS_ERROR);
                result.setError(new LoadException(ExceptionFormatter.format(e)));
            } finally {
                notifyResult(result, true);
            }
        }
    }


    /**
     * Queues exactly one task. OnlineTask is queued later, and only by StartupTask.
     */
    public void start() {
        if (config.isOnlyOnline()) {
            ExecutorPools.getNetExecutor().execute(new OnlyOnlineTask());
        } else {
            ExecutorPools.getIoExecutor().execute(new StartupTask());
        }
    }


    /**
     * Unlike StartupTask, posts one result per load: online data when the online version is newer,
     * otherwise local data from whichever side holds the newer version.
     */
    private final class OnlyOnlineTask implements Runnable {

        public void run() {
            LoadResult result = new LoadResult();
            result.setSource(LoadResult.FROM_ONLINE);
            try {
                if (cancelToken.isCancelled()) {
                    return;
                }

                Object configAssets = config.getVersionSource().loadAsset();

                if (configAssets == null) {
                    result.setStatus(LoadResult.STATUS_ERROR);
                    result.setError(new LoadException("OnlyOnlineTask No version found from assets!"));
                    return;
                }

                Object configCached = config.getVersionSource().loadCache();

                // Same choice as StartupTask: the cached version replaces the asset version only
                // when it ranks strictly above it.
                Object lastVersion = configAssets;

                if (configCached != null) {
                    if (config.getVersionOperator().compareVersions(configCached, configAssets) > 0) {
                        lastVersion = configCached;
                    }
                }

                Object configOnline = config.getVersionSource().loadOnline(cancelToken, true);

                if (configOnline == null) {
                    result.setStatus(LoadResult.STATUS_ERROR);
                    result.setError(new LoadException("OnlyOnlineTask Online version load failed!"));
                    return;
                }
                if (cancelToken.isCancelled()) {
                    return;
                }

                if (config.getVersionOperator().compareVersions(configOnline, lastVersion) > 0) {
                    configOnline = config.getConfigSource().loadOnline(cancelToken, false);
                    if (configOnline != null) {
                        config.getVersionOperator().saveCheckTime(System.currentTimeMillis());
                        config.getVersionSource().commit();

                        result.setStatus(LoadResult.STATUS_SUCCESS);
                        result.setData(configOnline);
                        return;
                    } else {
                        result.setStatus(LoadResult.STATUS_ERROR);
                        result.setError(new LoadException("OnlyOnlineTask Online config load failed!"));
                    }
                } else {
                    String tag = "sdcard";
                    Object configLocal;
                    // Identity check: lastVersion is still the asset object unless the cached
                    // version replaced it, so this picks the source of the newer version.
                    if (lastVersion == configAssets) {
                        tag = "assets";
                        result.setSource(LoadResult.FROM_ASSETS);
                        configLocal = config.getConfigSource().loadAsset();
                    } else {
                        result.setSource(LoadResult.FROM_SDCARD);
                        configLocal = config.getConfigSource().loadCache();
                    }

                    if (configLocal != null) {
                        // Falling back to local data still saves the check time and commits the
                        // downloaded version, since the online check completed.
                        config.getVersionOperator().saveCheckTime(System.currentTimeMillis());
                        config.getVersionSource().commit();

                        result.setStatus(LoadResult.STATUS_SUCCESS);
                        result.setData(configLocal);
                        return;
                    } else {
                        result.setStatus(LoadResult.STATUS_ERROR);
                        result.setError(new LoadException("OnlyOnlineTask load data" + " from " + tag + " failed"));
                    }

                }
            } catch (Exception e) {
                config.getVersionSource().commit();
                result.setStatus(LoadResult.STATUS_ERROR);
                result.setError(new LoadException(ExceptionFormatter.format(e)));
            } finally {
                notifyResult(result, true);
            }
        }
    }
}
