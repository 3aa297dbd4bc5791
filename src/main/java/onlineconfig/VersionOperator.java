package onlineconfig;

/**
 * compareVersions follows the usual sign rule; callers only test for a result greater than zero.
 */
public interface VersionOperator {

    void saveCheckTime(long checkTime);

    /**
     * 比较两个版本号
     *
     * @param versionOnServer   线上版本号
     * @param versionOnDevice   本地版本号
     * @return 版本大小关系
     */
    int compareVersions(Object versionOnServer, Object versionOnDevice);


    /**
     * 决定是否要通过网络请求线上的配置版本号
     *
     * @param current 当前版本号
     * @return true:在线检测，false:不在线检测
     */
    boolean shouldRequestOnline(Object current);
}
