/*
 * Points the config loader at the resource JSON, using the shared relative path
 * config/resource_editor_lib.json for asset, remote URL and cache. parseConfig returns the
 * stream's text unparsed as ConfigJson.
 */
package app.config.sync;

import common.IoUtils;

import java.io.InputStream;

import onlineconfig.AbstractConfigSource;

/**
 * 编辑器相关网络获取的参数
 */
public class ResourceConfigSource extends AbstractConfigSource {
    @Override
    protected String getAssetName() {
        return "config/resource_editor_lib.json";
    }

    @Override
    protected String getOnlineUrl() {
        return OnlineConfigs.REMOTE_RESOURCE_PATH;
    }

    @Override
    protected String getCachePath() {
        return OnlineConfigs.LOCAL_RESOURCE_PATH;
    }

    @Override
    protected ConfigJson parseConfig(InputStream source) {
        String data = IoUtils.readString(source);
        return new ConfigJson(data);
    }

}
