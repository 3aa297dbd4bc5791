/*
 * Supplies the font version file config/font_lib_version.txt as a bundled asset, a download under
 * ServerUrls.baseUrl and a cache under FileUtils.getRootPath(). parseConfig turns its one-line
 * body into the VersionInfo that FontVersionChecker compares and times.
 */
package app.config.sync;

import android.util.Log;

import common.AppLog;
import common.FileUtils;
import common.IoUtils;
import app.gallery.util.StringUtils;

import java.io.InputStream;

import app.download.ServerUrls;
import onlineconfig.AbstractConfigSource;

public class FontVersionSource extends AbstractConfigSource {
    @Override
    protected String getAssetName() {
        return "config/font_lib_version.txt";
    }

    @Override
    protected String getOnlineUrl() {
        return ServerUrls.baseUrl + getAssetName();
    }

    @Override
    protected String getCachePath() {
        return FileUtils.getRootPath() + getAssetName();
    }

    @Override
    protected VersionInfo parseConfig(InputStream source) {
        String response = IoUtils.readString(source).trim();
        if (AppLog.DEBUG) {
            Log.e("OnlineConfigHelper", "FontVersionCacheHandler loadFromStream :" + response);
        }
        // The body format is code&interval, so "7&3600000" gives versionCode 7 and intervalTime
        // 3600000. Without '&', result[1] throws ArrayIndexOutOfBoundsException. A non-integer
        // code makes Integer.parseInt throw NumberFormatException.
        String[] result = response.split("&");
        VersionInfo info = new VersionInfo();
        info.setVersionCode(Integer.parseInt(result[0]));
        // 1000 is the fallback passed to parseIntOrDefault for an interval field it cannot read.
        info.setIntervalTime(StringUtils.parseIntOrDefault(result[1], 1000));
        return info;
    }

}
