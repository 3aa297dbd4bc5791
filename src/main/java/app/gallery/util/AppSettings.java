/*
 * Wraps one named preferences file with typed getters and setters. Each accessor is bound to a
 * fixed key and returns a default when that key was never written. The singleton is built eagerly,
 * so every caller reads and writes the same store. Most accessors stand alone, but the private
 * album lock combines several of them: getPassword picks the PIN or the pattern by lock type, and
 * the two lock-mode queries combine lock-always, lock-off and whether any password is stored.
 */
package app.gallery.util;

import android.text.TextUtils;

import app.prefs.PreferenceSource;
import app.prefs.PreferenceStore;

/**
 * The gallery's persisted settings (sorting, grid sizes, slide show, trash, private album lock),
 * kept in their own preferences file. {@link Config} mirrors the ones the screens read often.
 */
public class AppSettings extends PreferenceStore {

    /**
     * Built at class load, so all callers share this one instance and one view of the file.
     */
    private static final AppSettings instance = new AppSettings();

    /**
     * These strings are the stored keys. Renaming one orphans the saved value, and its getter then
     * falls back to its default.
     */
    private static final String ALBUM_COLUMN = "album_column";
    private static final String ALBUM_SORT_TYPE = "album_sort_type";
    private static final String MEDIA_ALBUM_SORT_TYPE = "media_album_sort_type";
    private static final String AUTO_SLIDE_TIME = "auto_slide_time";
    private static final String CLOSE_TIP = "close_tip";
    private static final String COLOR_INDEX = "color_index";
    private static final String DATE_VIEW_TYPE = "date_view_type";
    private static final String GROUP_SORT_TYPE = "group_sort_type";
    private static final String IMAGE_AUTO_COLUMN = "image_auto_column";
    private static final String IMAGE_COLUMN = "image_column";
    private static final String IMAGE_GROUP_MODE = "image_group_mode";
    private static final String IMAGE_SORT_TYPE = "image_sort_type";
    private static final String LOCK_TYPE = "lock_type";
    private static final String PRIVACY_VIEW_AS = "privacy_view_as";
    private static final String PRIVATE_FOLDER_SORT_TYPE = "private_folder_sort_type";
    private static final String PRIVATE_GRID_SORT_TYPE = "private_grid_sort_type";
    private static final String PRIVATE_SORT_TYPE = "private_sort_type";
    private static final String SLIDE_TIME = "slide_time";
    private static final String SORT_FIELD = "sort_field";
    private static final String SORT_ORDER = "sort_order";
    private static final String THEME_INDEX = "theme_index";
    private static final String THEME_MODE = "theme_mode";
    private static final String TRASH_TIME = "trash_time";
    private static final String PASSWORD = "password";
    private static final String PIN_PASSWORD = "pin_password";
    private static final String PATTERN_PASSWORD = "pattern_password";
    private static final String SECURITY_QUESTION = "security_question";
    private static final String SECURITY_ANSWER = "security_answer";
    private static final String SEARCH_HISTORY = "search_history";
    private static final String ALBUM_SORT_DESC = "album_sort_desc";
    private static final String AUTO_PLAY_VIDEO = "auto_play_video";
    private static final String AUTO_ROTATE = "auto_rotate";
    private static final String AUTO_SLIDE = "auto_slide";
    private static final String DISPLAY_FILE_NAME = "display_file_name";
    private static final String FOLDER_FIRST = "folder_first";
    private static final String GROUP_ENABLED = "group_enabled";
    private static final String GROUP_SORT_DESC = "group_sort_desc";
    private static final String HIDE_PIC = "hide_pic";
    private static final String HIDE_TRASH = "hide_trash";
    private static final String IMAGE_SORT_DESC = "image_sort_desc";
    private static final String LOCK_ALWAYS = "lock_always";
    private static final String LOCK_OFF = "lock_off";
    private static final String MEDIA_ALBUM_SORT_DESC = "media_album_sort_desc";
    private static final String MIUI_SHORTCUT_PERMISSION = "miui_shortcut_permission";
    private static final String PHOTO_TIMELINE = "photo_timeline";
    private static final String PICTURES_FOLDER_DEFAULT = "pictures_folder_default";
    private static final String PRIVACY_FOLDER_SORT_REVERSE = "privacy_folder_sort_reverse";
    private static final String PRIVACY_GRID_SORT_REVERSE = "privacy_grid_sort_reverse";
    private static final String SECOND_COLUMN_ENABLED = "second_column_enabled";
    private static final String SECOND_COLUMN_COUNT = "second_column_count";
    private static final String SHOW_SD_LOGO = "show_sd_logo";
    private static final String SHOW_SKIP = "show_skip";
    private static final String USE_ENGLISH = "use_english";
    private static final String VIDEO_TIMELINE = "video_timeline";
    private static final String WIDGET_ENABLED = "widget_enabled";
    private static final String SHOW_HIDDEN = "show_hidden";
    private static final String SHOW_PRIVACY_TAB = "show_privacy_tab";
    private static final String INCLUDE_OTHER_FILES = "include_other_files";
    private static final String REPLACE_COLLAGE_PATH_VERSION = "replace_collage_path_version";
    private static final String ENABLE_FINGERPRINT = "enable_fingerprint";

    private AppSettings() {
        // Every key below is read from and written to this one named source.
        super(new PreferenceSource("gallery_settings"));
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /** Albums per row. */
    public int getAlbumColumn() {
        // Default 3, the same as Config.albumColumns; setAlbumColumnCount writes this key.
        return getInt(ALBUM_COLUMN, 3);
    }

    /** Album order: 0 default, 2 count, 3 date, 4 manual, 5 path, 6 random, 7 modified, other name. */
    public int getAlbumSortType() {
        // Unset reads as 0. setAllAlbumSortType writes this key despite its different name.
        return getInt(ALBUM_SORT_TYPE, 0);
    }

    /** Album order of the photo and video album lists. */
    public int getMediaAlbumSortType() {
        // Unset reads as 0; setMediaAlbumSortType writes it, and isMediaAlbumSortDesc holds the
        // direction.
        return getInt(MEDIA_ALBUM_SORT_TYPE, 0);
    }

    /** Seconds per picture of the auto slide. */
    public int getAutoSlideTime() {
        // Default 3, the same as Config.autoSlideDelay.
        return getInt(AUTO_SLIDE_TIME, 3);
    }

    /** How often the security-question tip was closed. */
    public int getCloseTip() {
        // Starts at 0. setCloseTip stores whatever count the caller passes, so any counting
        // happens outside this class.
        return getInt(CLOSE_TIP, 0);
    }

    /** Chosen accent colour. */
    public int getColorIndex() {
        return getInt(COLOR_INDEX, 0);
    }

    /** Timeline grouping (Config.dateViewTypeFirst/Second). */
    public int getDateViewType() {
        // Default 0 equals Config.dateViewTypeFirst.
        return getInt(DATE_VIEW_TYPE, 0);
    }

    /** Private album order: 1 name, 2 count, 3 date, 4 manual. */
    public int getGroupSortType() {
        return getInt(GROUP_SORT_TYPE, 0);
    }

    /** Column count picked by the pinch gesture; 0 means use the saved count. */
    public int getImageAutoColumn() {
        return getInt(IMAGE_AUTO_COLUMN, 0);
    }

    /** Pictures per row of the picture grids (Config.imageColumns). */
    public int getImageColumn() {
        // Default 4, the same as Config.imageColumns; setImageColumnCount writes this key.
        return getInt(IMAGE_COLUMN, 4);
    }

    /** Sectioning of image lists: 2 by date, other by bucket. */
    public int getImageGroupMode() {
        // Default 2, so a fresh install sections image lists by date.
        return getInt(IMAGE_GROUP_MODE, 2);
    }

    /** Picture order: 1 name, 2 date taken, 5 path, 6 random, 7 modified. */
    public int getImageSortType() {
        // Default 2, together with isImageSortDesc defaulting to true: a fresh install lists
        // pictures by date taken, in descending order.
        return getInt(IMAGE_SORT_TYPE, 2);
    }

    /** Private album lock: 0 PIN, 1 pattern. */
    public int getLockType() {
        // Default 0. getPassword treats every value except 1 as PIN, so an unexpected stored value
        // still means PIN.
        return getInt(LOCK_TYPE, 0);
    }

    /** How the private albums are shown (ViewConfig view modes). */
    public int getPrivacyViewAs() {
        // Unset reads as 0; setPrivacyViewAs writes this key.
        return getInt(PRIVACY_VIEW_AS, 0);
    }

    /** View mode of the private folder list. */
    public int getPrivateFolderSortType() {
        // Unset reads as 0; setPrivateFolderSortType writes this key.
        return getInt(PRIVATE_FOLDER_SORT_TYPE, 0);
    }

    /** Picture order inside private albums. */
    public int getPrivateGridSortType() {
        // Default 2, paired with isPrivacyGridSortReverse, which defaults to true.
        return getInt(PRIVATE_GRID_SORT_TYPE, 2);
    }

    /** Private album order. */
    public int getPrivateSortType() {
        // Unset reads as 0; setPrivateSortType writes this key.
        return getInt(PRIVATE_SORT_TYPE, 0);
    }

    /** Seconds per picture of the slide show. */
    public int getSlideTime() {
        // Default 3, the same as Config.slideTime.
        return getInt(SLIDE_TIME, 3);
    }

    /** Slide show order field. */
    public int getSortField() {
        // Unset reads as 0; setSortField writes it, and getSortOrder holds the direction.
        return getInt(SORT_FIELD, 0);
    }

    /** Slide show order direction. */
    public int getSortOrder() {
        return getInt(SORT_ORDER, 0);
    }

    /** Chosen theme. */
    public int getThemeIndex() {
        return getInt(THEME_INDEX, 0);
    }

    /** 0 follows the system night mode, 1 day, 2 night. */
    public int getThemeMode() {
        return getInt(THEME_MODE, 0);
    }

    /** Days a deleted item waits in the trash (Config.trashDays): 0 off, -1 forever. */
    public int getTrashTime() {
        // Default 30, the same as Config.trashDays. The special values are stored and returned
        // unchanged.
        return getInt(TRASH_TIME, 30);
    }

    public void setAlbumColumnCount(int value) {
        putInt(ALBUM_COLUMN, value);
    }

    public void setAllAlbumSortType(int value) {
        // Writes the key read by getAlbumSortType.
        putInt(ALBUM_SORT_TYPE, value);
    }

    public void setCloseTip(int value) {
        putInt(CLOSE_TIP, value);
    }

    public void setColorIndex(int value) {
        putInt(COLOR_INDEX, value);
    }

    public void setDateViewType(int value) {
        // Any int is stored; getDateViewType returns it as given.
        putInt(DATE_VIEW_TYPE, value);
    }

    public void setTrashTime(int value) {
        // Stores the value unchanged, so 0 and -1 keep their meaning for getTrashTime.
        putInt(TRASH_TIME, value);
    }

    public void setImageAutoColumn(int value) {
        putInt(IMAGE_AUTO_COLUMN, value);
    }

    public void setImageColumnCount(int value) {
        // Writes the key read by getImageColumn.
        putInt(IMAGE_COLUMN, value);
    }

    public void setLockType(int value) {
        // Only 1 makes getPassword return the pattern; any other value selects the PIN.
        putInt(LOCK_TYPE, value);
    }

    public void setSortField(int value) {
        putInt(SORT_FIELD, value);
    }

    public void setSortOrder(int value) {
        putInt(SORT_ORDER, value);
    }

    public void setUseEnglish(boolean value) {
        // Read back by isUseEnglish, which defaults to false.
        putBoolean(USE_ENGLISH, value);
    }

    public void setMediaAlbumSortType(int value) {
        putInt(MEDIA_ALBUM_SORT_TYPE, value);
    }

    public void setAlbumSortDesc(boolean value) {
        putBoolean(ALBUM_SORT_DESC, value);
    }

    public void setMediaAlbumSortDesc(boolean value) {
        putBoolean(MEDIA_ALBUM_SORT_DESC, value);
    }

    /** How the private album is shown (see ViewConfig view modes). */
    public void setPrivacyViewAs(int value) {
        putInt(PRIVACY_VIEW_AS, value);
    }

    public void setPrivateFolderSortType(int value) {
        putInt(PRIVATE_FOLDER_SORT_TYPE, value);
    }

    public void setPrivateGridSortType(int value) {
        putInt(PRIVATE_GRID_SORT_TYPE, value);
    }

    public void setPrivateSortType(int value) {
        putInt(PRIVATE_SORT_TYPE, value);
    }

    public void setThemeMode(int value) {
        putInt(THEME_MODE, value);
    }

    /** The PIN of the private album. */
    public String getPinPassword() {
        // Unset reads as empty, which hasPassword counts as no PIN.
        return getString(PIN_PASSWORD, "");
    }

    public void setPinPassword(String value) {
        // Storing an empty value while no pattern is set turns off both lock modes, because
        // hasPassword becomes false.
        putString(PIN_PASSWORD, value);
    }

    /** The pattern of the private album. */
    public String getPatternPassword() {
        return getString(PATTERN_PASSWORD, "");
    }

    public void setPatternPassword(String value) {
        // Same rule as setPinPassword: clearing both passwords disables isPrivacyLockEnabled and
        // isLockWhenLeaveFolder.
        putString(PATTERN_PASSWORD, value);
    }

    /** The security question. */
    public String getSecurityQuestion() {
        return getString(SECURITY_QUESTION, "");
    }

    public void setSecurityQuestion(String value) {
        putString(SECURITY_QUESTION, value);
    }

    /** The answer to the security question. */
    public String getSecurityAnswer() {
        return getString(SECURITY_ANSWER, "");
    }

    public void setSecurityAnswer(String value) {
        putString(SECURITY_ANSWER, value);
    }

    /** Recent searches, comma-joined. */
    public String getSearchHistory() {
        return getString(SEARCH_HISTORY, "");
    }

    public void setSearchHistory(String value) {
        // Stored as given; nothing here joins, splits or limits the entries.
        putString(SEARCH_HISTORY, value);
    }

    public boolean isAlbumSortDesc() {
        return getBoolean(ALBUM_SORT_DESC, false);
    }

    public boolean isAutoPlayVideo() {
        // Defaults to true, unlike most flags here.
        return getBoolean(AUTO_PLAY_VIDEO, true);
    }

    public boolean isAutoRotate() {
        // Defaults to false; setAutoRotate is the writer of this key.
        return getBoolean(AUTO_ROTATE, false);
    }

    public void setAutoRotate(boolean value) {
        putBoolean(AUTO_ROTATE, value);
    }

    public boolean isAutoSlide() {
        return getBoolean(AUTO_SLIDE, false);
    }

    public boolean isDisplayFileName() {
        return getBoolean(DISPLAY_FILE_NAME, false);
    }

    public void setDisplayFileName(boolean value) {
        putBoolean(DISPLAY_FILE_NAME, value);
    }

    public boolean isFolderFirst() {
        return getBoolean(FOLDER_FIRST, false);
    }

    public void setFolderFirst(boolean value) {
        putBoolean(FOLDER_FIRST, value);
    }

    public boolean isGroupEnabled() {
        return getBoolean(GROUP_ENABLED, true);
    }

    public void setGroupEnabled(boolean value) {
        putBoolean(GROUP_ENABLED, value);
    }

    public boolean isGroupSortDesc() {
        return getBoolean(GROUP_SORT_DESC, false);
    }

    public boolean isHidePic() {
        // Defaults to false, the same as Config.hidePic.
        return getBoolean(HIDE_PIC, false);
    }

    public boolean isHideTrash() {
        // Defaults to false, the same as Config.hideTrash.
        return getBoolean(HIDE_TRASH, false);
    }

    public boolean isImageSortDesc() {
        return getBoolean(IMAGE_SORT_DESC, true);
    }

    public boolean isLockAlways() {
        // Combined with hasPassword in isPrivacyLockEnabled; on its own it locks nothing.
        return getBoolean(LOCK_ALWAYS, false);
    }

    public void setLockAlways(boolean value) {
        putBoolean(LOCK_ALWAYS, value);
    }

    public boolean isLockOff() {
        // In this class only isLockWhenLeaveFolder reads it, and there true turns that mode off.
        return getBoolean(LOCK_OFF, false);
    }

    public void setLockOff(boolean value) {
        putBoolean(LOCK_OFF, value);
    }

    public boolean isMediaAlbumSortDesc() {
        return getBoolean(MEDIA_ALBUM_SORT_DESC, false);
    }

    public boolean isMiuiShortcutPermission() {
        return getBoolean(MIUI_SHORTCUT_PERMISSION, false);
    }

    public void setMiuiShortcutPermission(boolean value) {
        putBoolean(MIUI_SHORTCUT_PERMISSION, value);
    }

    public boolean isPhotoTimeline() {
        // Defaults to true, as does isVideoTimeline.
        return getBoolean(PHOTO_TIMELINE, true);
    }

    public void setPhotoTimeline(boolean value) {
        putBoolean(PHOTO_TIMELINE, value);
    }

    public boolean isPicturesFolderDefault() {
        return getBoolean(PICTURES_FOLDER_DEFAULT, false);
    }

    public boolean isPrivacyFolderSortReverse() {
        // Defaults to false, so the first togglePrivacyFolderSortReverse stores true.
        return getBoolean(PRIVACY_FOLDER_SORT_REVERSE, false);
    }

    public boolean isPrivacyGridSortReverse() {
        // Defaults to true, so the first togglePrivacyGridSortReverse stores false.
        return getBoolean(PRIVACY_GRID_SORT_REVERSE, true);
    }

    public boolean isSecondColumnEnabled() {
        return getBoolean(SECOND_COLUMN_ENABLED, false);
    }

    public void setSecondColumnEnabled(boolean value) {
        putBoolean(SECOND_COLUMN_ENABLED, value);
    }

    /** Pictures per row of the second grid (Config.secondColumnCount). */
    public int getSecondColumnCount() {
        // Default 2, the same as Config.secondColumnCount.
        return getInt(SECOND_COLUMN_COUNT, 2);
    }

    public void setSecondColumnCount(int value) {
        putInt(SECOND_COLUMN_COUNT, value);
    }

    public boolean isShowSdLogo() {
        // Defaults to true, the same as Config.showSdLogo.
        return getBoolean(SHOW_SD_LOGO, true);
    }

    public void setShowSdLogo(boolean value) {
        putBoolean(SHOW_SD_LOGO, value);
    }

    public boolean isShowSkip() {
        return getBoolean(SHOW_SKIP, true);
    }

    public void setShowSkip(boolean value) {
        putBoolean(SHOW_SKIP, value);
    }

    public boolean isUseEnglish() {
        return getBoolean(USE_ENGLISH, false);
    }

    public boolean isVideoTimeline() {
        return getBoolean(VIDEO_TIMELINE, true);
    }

    public void setVideoTimeline(boolean value) {
        putBoolean(VIDEO_TIMELINE, value);
    }

    public boolean isWidgetEnabled() {
        return getBoolean(WIDGET_ENABLED, false);
    }

    public void setWidgetEnabled(boolean value) {
        putBoolean(WIDGET_ENABLED, value);
    }

    public boolean isShowHidden() {
        // Defaults to false, the same as Config.showHidden.
        return getBoolean(SHOW_HIDDEN, false);
    }

    public boolean isShowPrivacyTab() {
        // Defaults to true, the same as Config.showPrivacyTab.
        return getBoolean(SHOW_PRIVACY_TAB, true);
    }

    public boolean isIncludeOtherFiles() {
        // Defaults to false, the same as Config.includeOtherFiles.
        return getBoolean(INCLUDE_OTHER_FILES, false);
    }

    public void setShowHidden(boolean value) {
        putBoolean(SHOW_HIDDEN, value);
    }

    public void setShowPrivacyTab(boolean value) {
        putBoolean(SHOW_PRIVACY_TAB, value);
    }

    public void setIncludeOtherFiles(boolean value) {
        putBoolean(INCLUDE_OTHER_FILES, value);
    }

    public void setReplaceCollagePathVersion(boolean value) {
        putBoolean(REPLACE_COLLAGE_PATH_VERSION, value);
    }

    public boolean isEnableFingerprint() {
        // Default false; setFingerprintEnabled writes this key under enable_fingerprint.
        return getBoolean(ENABLE_FINGERPRINT, false);
    }

    public void setFingerprintEnabled(boolean value) {
        putBoolean(ENABLE_FINGERPRINT, value);
    }

    public void togglePrivacyFolderSortReverse() {
        // Reads the value, then writes its negation. On a fresh file the default false makes the
        // first call store true and the second store false.
        putBoolean(PRIVACY_FOLDER_SORT_REVERSE, !isPrivacyFolderSortReverse());
    }

    public void togglePrivacyGridSortReverse() {
        // The default here is true, so the first call stores false.
        putBoolean(PRIVACY_GRID_SORT_REVERSE, !isPrivacyGridSortReverse());
    }

    /**
     * The password of the chosen lock type: the pattern for type 1, the PIN otherwise.
     */
    public String getPassword() {
        // Example: lock type 1 returns the pattern even when only a PIN is stored, while lock type
        // 0 or 7 returns the PIN.
        return getLockType() == 1 ? getPatternPassword() : getPinPassword();
    }

    /**
     * Lock each time the private album is opened: only with a password and lock-always on.
     */
    public boolean isPrivacyLockEnabled() {
        // Example: lock-always on but neither password set gives false.
        return isLockAlways() && hasPassword();
    }

    /**
     * Lock when the app leaves the private folder: the default mode, i.e. a password is set and
     * neither lock-always nor lock-off is chosen.
     */
    public boolean isLockWhenLeaveFolder() {
        // Never true at the same time as isPrivacyLockEnabled, which needs lock-always on while
        // this needs it off. With a password set and lock-off on, both are false.
        return hasPassword() && !isLockAlways() && !isLockOff();
    }

    private boolean hasPassword() {
        // Either password counts whatever the lock type, so a leftover pattern keeps the lock
        // modes on after switching to PIN. TextUtils.isEmpty treats null and empty alike.
        return !TextUtils.isEmpty(getPinPassword()) || !TextUtils.isEmpty(getPatternPassword());
    }
}
