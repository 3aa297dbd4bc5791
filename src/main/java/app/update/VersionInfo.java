/*
 * Snapshots the installed package's version name and last update time for the home-screen age
 * check; fromContext is the only way to build one.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;

import common.AppLog;
import common.TimeUtils;

/**
 * 软件版本信息
 */
public class VersionInfo {
    private long lastUpdateTime;
    private String versionName;

    public static VersionInfo fromContext(Context context) {
        VersionInfo versionInfo = new VersionInfo();
        try {
            // This queries the app's own package. On any exception the fields keep their defaults,
            // a null name and a time of 0, which isValid reports as invalid instead of the call
            // throwing.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            versionInfo.setVersionName(info.versionName);
            versionInfo.setLastUpdateTime(info.lastUpdateTime);
        } catch (Exception e) {
            AppLog.e("VersionInfo", e);
        }
        return versionInfo;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isValid() {
        // The caller needs both parts: the time for the 60-day age and the name to detect a
        // version change.
        return lastUpdateTime > 0 && versionName != null;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // The time is formatted for the debug logs in checkUpdateOnOpen.
        return "VersionInfo{" +
                "lastUpdateTime=" + TimeUtils.format(lastUpdateTime, null) +
                ", versionName='" + versionName + '\'' +
                '}';
    }

    private VersionInfo() {}
}
