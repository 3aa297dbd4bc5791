/*
 * Orders and times decorate version checks. compareVersions subtracts the versionCodes of two
 * VersionInfo objects, so it is positive when the first code is higher. shouldRequestOnline turns
 * true once more than the VersionInfo's intervalTime has passed since the decorate last-request
 * time in SettingsPrefs.
 */
package app.config.sync;

import app.file.SettingsPrefs;

import onlineconfig.VersionOperator;

public class DecorateVersionChecker implements VersionOperator {

    @Override
    public int compareVersions(Object o1, Object o2) {
        return compareVersions((VersionInfo) o1, (VersionInfo) o2);
    }

    public int compareVersions(VersionInfo o1, VersionInfo o2) {
        return o1.getVersionCode() - o2.getVersionCode();
    }

    public boolean isExpired(VersionInfo o) {
        SettingsPrefs p = SettingsPrefs.getInstance();
        long lastTime = p.getDecorateLastRequestTime();
        // The comparison is strict: with last 1000 and interval 3000, now 4000 is not expired but
        // now 4001 is.
        return System.currentTimeMillis() - lastTime > o.getIntervalTime();
    }

    @Override
    public boolean shouldRequestOnline(Object o) {
        return isExpired((VersionInfo) o);
    }

    @Override
    public void saveCheckTime(long timestamp) {
        SettingsPrefs.getInstance().updateDecorateLastRequestTime();
    }

}
