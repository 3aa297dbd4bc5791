/*
 * Typed accessors over one preference store for editor settings: export and preview sizes, collage
 * spacing, save mode, output format, storage path, last opened album, tip flags, sticker history
 * and request timestamps. Each setting has a private key string; getters pass a default used when
 * the key is absent, and setters write through the inherited put methods. Export size is read as a
 * level that getExportSize and getPreviewSize turn into sizes depending on device memory.
 */
package app.file;

import android.text.TextUtils;

import app.gallery.util.AppSettings;
import app.prefs.PreferenceSource;
import app.prefs.PreferenceStore;

public class SettingsPrefs extends PreferenceStore {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SettingsPrefs instance = new SettingsPrefs();

    private final String recentlyStickerJson = "recently_sticker_json";
    private final String exportSize = "export_size";
    private final String editPhotoSaveMode = "edit_photo_save_mode";
    private final String outputFormat = "output_format";

    private final String collageSpace = "collage_space";
    private final String collageRadius = "collage_radius";
    private final String collagePadding = "collage_padding";

    private final String storagePath = "storage_path";

    private final String lastOpenPager = "last_open_pager";
    private final String lastOpenAlbum = "last_open_album";

    private final String lastRequestTime = "last_request_time";
    private final String decorateLastRequestTime = "decorate_last_request_time";
    private final String templateLastRequestTime = "template_last_request_time";
    private final String fontLastRequestTime = "font_last_request_time";

    private final String useEnglishLanguage = "is_use_english_language";
    private final String showSaveStickerTips = "is_show_save_sticker_tips";
    private final String showLongPressPhotoTips = "is_show_long_press_photo_tips";

    /**
     * Defaults to true; EditorPaths.initRootPath only ever writes false to it.
     */
    private final String externalStorageLegacy = "is_external_storage_legacy";

    private SettingsPrefs() {
        super(new PreferenceSource());
    }

    public static SettingsPrefs getInstance() {
        return instance;
    }

    /**
     * The app language as an index: 0 follows the system, 1 is English. The choice itself is the
     * one {@link locale.LocaleHelper} applies, kept in AppSettings.
     */
    public int getLanguage() {
        return AppSettings.getInstance().isUseEnglish() ? 1 : 0;
    }

    public String getRecentlyStickerJson() {
        // The default is the literal string "0" when nothing was stored.
        return getString(recentlyStickerJson, "0");
    }

    public String getStoragePath() {
        // An empty stored value, not just a missing key, also falls back to Pictures under the
        // external storage root.
        String defaultPath = EditorPaths.storageRootPath + "/Pictures";
        String result = getString(storagePath, defaultPath);
        if (TextUtils.isEmpty(result)) {
            return defaultPath;
        }
        return result;
    }

    public long getTemplateLastRequestTime() {
        return getLong(templateLastRequestTime, 0);
    }

    public boolean isExternalStorageLegacy() {
        // Reads true on a fresh install, which lets initRootPath reach its API-level check.
        return getBoolean(externalStorageLegacy, true);
    }

    public boolean isShowLongPressPhotoTips() {
        // Both tip flags read true until a setter stores false.
        return getBoolean(showLongPressPhotoTips, true);
    }

    public boolean isShowSaveStickerTips() {
        return getBoolean(showSaveStickerTips, true);
    }

    public void setCollagePadding(int padding) {
        putInt(collagePadding, padding);
    }

    public void setCollageRadius(int radius) {
        putInt(collageRadius, radius);
    }

    public void setCollageSpace(int space) {
        putInt(collageSpace, space);
    }

    public void updateDecorateLastRequestTime() {
        // Each update stores System.currentTimeMillis() at call time; the matching getters return
        // 0 when never updated.
        putLong(decorateLastRequestTime, System.currentTimeMillis());
    }

    public void setEditPhotoSaveMode(int mode) {
        putInt(editPhotoSaveMode, mode);
    }

    public void setExternalStorageLegacy(boolean legacy) {
        putBoolean(externalStorageLegacy, legacy);
    }

    public void updateFontLastRequestTime() {
        putLong(fontLastRequestTime, System.currentTimeMillis());
    }

    public void setLastOpenAlbum(String album) {
        putString(lastOpenAlbum, album);
    }

    public void updateLastRequestTime() {
        putLong(lastRequestTime, System.currentTimeMillis());
    }

    public void setRecentlyStickerJson(String json) {
        putString(recentlyStickerJson, json);
    }

    public void setShowLongPressPhotoTips(boolean show) {
        putBoolean(showLongPressPhotoTips, show);
    }

    public void setShowSaveStickerTips(boolean show) {
        putBoolean(showSaveStickerTips, show);
    }

    public void updateTemplateLastRequestTime() {
        putLong(templateLastRequestTime, System.currentTimeMillis());
    }

    public int getCollagePadding() {
        // Padding, radius and space each default to 30 when unset.
        return getInt(collagePadding, 30);
    }

    public int getCollageRadius() {
        return getInt(collageRadius, 30);
    }

    public int getCollageSpace() {
        return getInt(collageSpace, 30);
    }

    public long getDecorateLastRequestTime() {
        return getLong(decorateLastRequestTime, 0);
    }

    public int getEditPhotoSaveMode() {
        return getInt(editPhotoSaveMode, 2);
    }

    public int getExportSize() {
        // Default level is 2 with large memory and 1 otherwise. Level 0 maps to 1920 or 960, level
        // 1 to 2160 or 1080, and any other value to 4096 or 1920, the first of each pair for large
        // memory; an unset key on a large-memory device yields 4096.
        boolean largeMemory = MemoryInfo.getInstance().isLargeMemory();
        int defaultSize = largeMemory ? 2 : 1;
        int saved = getInt(exportSize, defaultSize);
        if (saved == 0) {
            return largeMemory ? 1920 : 960;
        }
        if (saved == 1) {
            return largeMemory ? 2160 : 1080;
        }
        // Reached for 2 and for any unexpected value, negatives included.
        return largeMemory ? 4096 : 1920;
    }

    public long getFontLastRequestTime() {
        return getLong(fontLastRequestTime, 0);
    }

    public String getLastOpenAlbum() {
        return getString(lastOpenAlbum, "");
    }

    public long getLastRequestTime() {
        return getLong(lastRequestTime, 0);
    }

    public int getOutputFormat() {
        return getInt(outputFormat, 0);
    }

    public int getPreviewSize() {
        // Reads the same export_size key as getExportSize, so the preview follows the export
        // level: 0 gives 960 or 480, 1 gives 1080 or 640, anything else 1920 or 1080. Level 1 with
        // small memory previews at 640 and exports at 1080.
        boolean largeMemory = MemoryInfo.getInstance().isLargeMemory();
        int defaultSize = largeMemory ? 2 : 1;
        int saved = getInt(exportSize, defaultSize);
        if (saved == 0) {
            return largeMemory ? 960 : 480;
        }
        if (saved == 1) {
            return largeMemory ? 1080 : 640;
        }
        return largeMemory ? 1920 : 1080;
    }
}
