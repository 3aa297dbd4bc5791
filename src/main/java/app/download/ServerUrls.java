package app.download;

/**
 * 资源服务器地址与本地下载目录
 */
public abstract class ServerUrls {

    /**
     * These four prefixes are mutable; normalizedHash matches on their current values, so changing
     * one changes the hashes, and with them the file names, of existing downloads.
     */
    public static String ossBaseUrl = "https://res-main.storage.example/";

    public static String ossBackupUrl = "https://res-backup.storage.example/";

    public static String cdnBaseUrl = "https://res-main.cdn.example/";

    public static String cdnBackupUrl = "https://res-backup.cdn.example/";

    /**
     * Prefix of every resource-server path in the configs (group files, covers, previews, zips
     * and the config and version files themselves). Settable like the four above, so a run can
     * point it at a local server; it is read when a URL is built, except by OnlineConfigs, whose
     * remote config paths are fixed when that class loads.
     */
    public static String baseUrl = cdnBaseUrl;

    /**
     * 背景资源下载路径
     */
    public static final String backgroundUrl = DownloadHelper.downloadDir + "/Background/";
    /**
     * 贴纸资源下载路径
     */
    public static final String stickerUrl = DownloadHelper.downloadDir + "/Sticker/";
    /**
     * 字体资源下载路径
     */
    public static final String fontUrl = DownloadHelper.downloadDir + "/Font/";
    /**
     * 组件资源下载路径
     */
    public static final String groupUrl = DownloadHelper.downloadDir + "/Group/";
    /**
     * 外框资源下载路径
     */
    public static final String borderUrl = DownloadHelper.downloadDir + "/Border/";
    /**
     * 手绘资源下载路径
     */
    public static final String drawUrl = DownloadHelper.downloadDir + "/Draw/";
    /**
     * 画框资源下载路径
     */
    public static final String frameUrl = DownloadHelper.downloadDir + "/Frame/";
    /**
     * 模板资源下载路径
     */
    public static final String templateUrl = DownloadHelper.downloadDir + "/Template/";
    /**
     * 图片资源下载路径
     */
    public static final String imageUrl = DownloadHelper.downloadDir + "/Image/";
    /**
     * 滤镜资源地址
     */
    public static String[] lutFilterUrls = new String[]{
            cdnBackupUrl + "filters/lut_adore",
            cdnBackupUrl + "filters/lut_fairy_tale",
            cdnBackupUrl + "filters/lut_vintage",
            cdnBackupUrl + "filters/lut_washout",
            cdnBackupUrl + "filters/lut_washout_color",
            cdnBackupUrl + "filters/lut_bleach",
            cdnBackupUrl + "filters/lut_blue_crush",
            cdnBackupUrl + "filters/lut_instant",
            cdnBackupUrl + "filters/lut_process",
            cdnBackupUrl + "filters/lut_punch",
    };


}
