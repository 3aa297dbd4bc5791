package update;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * What the settings screen needs from a Play update check: whether a newer version exists.
 */
public class AppUpdateInfo {
    private final boolean newVersion;

    /**
     * Built from the Play result; null (no answer) means no new version.
     */
    public AppUpdateInfo(com.google.android.play.core.appupdate.AppUpdateInfo info) {
        this.newVersion = info != null
                && (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
    }

    public boolean hasNewVersion() {
        return newVersion;
    }
}
