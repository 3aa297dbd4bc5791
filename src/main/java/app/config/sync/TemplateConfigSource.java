/*
 * Points the config loader at the template JSON, using the shared relative path
 * config/template_new_editor_lib.json for asset, remote URL and cache. parseConfig returns the
 * stream's text unparsed as ConfigJson.
 */
package app.config.sync;

import common.IoUtils;

import java.io.InputStream;

import onlineconfig.AbstractConfigSource;

/**
 * 编辑器相关网络获取的参数
 */
public class TemplateConfigSource extends AbstractConfigSource {
    @Override
    protected String getAssetName() {
        return "config/template_new_editor_lib.json";
    }

    @Override
    protected String getOnlineUrl() {
        return OnlineConfigs.REMOTE_TEMPLATE_PATH;
    }

    @Override
    protected String getCachePath() {
        return OnlineConfigs.LOCAL_TEMPLATE_PATH;
    }

    @Override
    protected ConfigJson parseConfig(InputStream source) {
        String data = IoUtils.readString(source);
        return new ConfigJson(data);
    }

}
