/*
 * Holds fixed constants and mutable static fields that screens read directly; nothing here is
 * persisted. The user-adjustable fields start at the same values AppSettings returns for an unset
 * key: 4 picture columns, 3 album columns, 2 second-grid columns, 30 trash days, 3-second slides,
 * the first date grouping, and the privacy tab and SD logo shown. Because of this, screens agree
 * with the stored defaults even before anything is copied in. A value changed only here is lost
 * when the process ends.
 */
package app.gallery.util;

/**
 * Process-wide switches and sizes read by the gallery screens. Values that the user can change
 * are mirrored from {@link AppSettings} at start (MyApplication) and when a setting changes; the
 * rest are the gallery's fixed defaults.
 */
public class Config {

    /** Media type filters, matching the MediaStore media_type values (0 means both). */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 3;

    /** Shortcut data type of a plain album. */
    public static final int DATA_TYPE_DEFAULT = 0;
    /** Media filter used when a shortcut or intent plays a whole album: all media. */
    public static final int SORT_MODE = TYPE_ALL;

    /** Timeline date grouping choices. */
    public static final int dateViewTypeFirst = 0;
    public static final int dateViewTypeSecond = 1;

    /** Media filters of the different album lists. */
    public static int mediaType = TYPE_ALL;
    public static int albumType = TYPE_ALL;
    public static int allAlbumsType = TYPE_ALL;
    public static int groupType = TYPE_ALL;
    public static int defaultGroupType = TYPE_ALL;
    public static int defaultDataType = TYPE_ALL;
    /**
     * Unlike the other filters, the video group list and the private group list start filtered to
     * videos.
     */
    public static int videoGroupType = TYPE_VIDEO;
    public static int privateGroupType = TYPE_VIDEO;
    /** Image sort mode used by the collage picker (see AlbumHelper.sortImages). */
    public static int sortMode = 3;

    /** Grid sizes: pictures per row, albums per row, pictures per row of the second grid. */
    public static int imageColumns = 4;
    /**
     * Default 3 equals the default of AppSettings.getAlbumColumn, and the second-grid default of 2
     * equals that of getSecondColumnCount.
     */
    public static int albumColumns = 3;
    public static int secondColumnCount = 2;

    /** List order and scroll position: a reversed list opens at its end. */
    public static boolean reverseOrder;
    public static boolean scrollToEnd;
    /**
     * Starts true, while reverseOrder and scrollToEnd start false as the Java default.
     */
    public static boolean addToEnd = true;

    /** Timeline grouping: by day or by month (see dateViewTypeFirst/Second). */
    public static int dateViewType = dateViewTypeFirst;

    /** Trash: days an item is kept (trashDays: 0 off, negative = forever) and the auto-delete rule. */
    public static int trashDays = 30;
    public static int recycleMode = 1;

    /**
     * Slide show and preview timing, in seconds: slideTime per picture of the slide show,
     * autoSlideDelay idle time in the preview before the auto slide starts.
     */
    public static int slideTime = 3;
    /**
     * Same 3-second default as AppSettings.getAutoSlideTime, so the preview waits 3 seconds even
     * if the setting was never stored.
     */
    public static int autoSlideDelay = 3;
    public static int timerValue;

    /** Visibility switches. */
    public static boolean hidePic;
    public static boolean hideTrash;
    public static boolean showHidden;
    /**
     * showPrivacyTab and showSdLogo default to true, as in AppSettings; hidePic, hideTrash,
     * showHidden and includeOtherFiles default to false, which also matches it.
     */
    public static boolean showPrivacyTab = true;
    public static boolean showSdLogo = true;
    public static boolean showVideoIcon = true;
    public static boolean showBadge = true;
    public static boolean showPrivateIcon = true;
    public static boolean lockIconEnabled = true;
    public static boolean albumIconEnabled = true;
    public static boolean includeOtherFiles;
    public static boolean loadThumbnails = true;
    public static boolean alwaysShowEmptyView;
    public static boolean isExtraItemHidden;
    public static boolean showSettingsHint;
    public static boolean simpleMode;
    public static boolean isLite;
    public static boolean hasSdCard;

    /** One-shot flags set by one screen and consumed by another. */
    public static boolean passwordPrompt;
    public static boolean needSecurityQuestion;
    public static boolean needRefreshHome;
}
