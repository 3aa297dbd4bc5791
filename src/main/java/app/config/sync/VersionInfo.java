/*
 * Holds one parsed version-file entry. The checkers compare its versionCode by subtraction and
 * wait its intervalTime before requesting again.
 */
package app.config.sync;

public class VersionInfo {
    /**
     * 同步指定拉取的时间间隔，单位为毫秒
     */
    private long mIntervalTime;
    private int mVersionCode;

    public long getIntervalTime() {
        return mIntervalTime;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    @Override
    public String toString() {
        return "TestVersion{mVersionCode='" + mVersionCode + "', mIntervalTime=" + mIntervalTime + "}";
    }
}
