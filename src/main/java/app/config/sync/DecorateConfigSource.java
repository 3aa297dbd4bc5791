/*
 * Points the config loader at the decorate JSON. Its bundled asset name, remote URL and local
 * cache path all share the relative path config/decorate.json. The URL and cache path come from
 * OnlineConfigs. parseConfig hands the stream's text back unparsed, wrapped in ConfigJson.
 */
package app.config.sync;

import common.IoUtils;

import java.io.InputStream;

import onlineconfig.AbstractConfigSource;

/**
 * 装饰相关的网络参数
 */
public class DecorateConfigSource extends AbstractConfigSource {
    @Override
    protected String getAssetName() {
        return "config/decorate.json";
    }

    @Override
    protected String getOnlineUrl() {
        return OnlineConfigs.REMOTE_DECORATE_PATH;
    }

    @Override
    protected String getCachePath() {
        return OnlineConfigs.LOCAL_DECORATE_PATH;
    }

    @Override
    protected ConfigJson parseConfig(InputStream source) {
        String data = IoUtils.readString(source);
        return new ConfigJson(data);
    }

}
