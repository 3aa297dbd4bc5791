/*
 * Application setup and app-wide lifecycle handling. onCreate attaches the shared context,
 * registers the theme definition and wires the editor's data source to the media database. It then
 * configures image caching from theme colors, starts loaders and background tasks, copies stored
 * settings into Config, and listens for foreground and background changes. onVisibleChanged uses
 * those changes to post a privacy lock event and refresh media data. onConfigurationChanged
 * switches between day and night themes when the theme mode follows the system.
 */
package com.prisario.gallery.base;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import app.gallery.album.AlbumHelper;
import album.AlbumLoader;
import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import imageset.ImageSetManager;

import event.DataChangeEvent;
import event.EventBus;
import event.ImageChangedEvent;
import event.LockPrivateEvent;

import core.AppBootstrap;
import common.AppContext;
import common.AppLog;

import app.gallery.util.AppSettings;
import util.BackgroundTasks;
import app.gallery.util.Config;
import app.gallery.util.SizeFormatter;
import app.gallery.util.ViewUtils;

import executor.Executors;
import app.download.DownloadHelper;
import imaging.ImageConfig;
import app.file.ImageLoader;
import app.resources.ResourceIds3;
import app.settings.EditorLauncher;
import app.settings.GalleryDataSource;
import skin.CustomTheme;
import skin.ThemeDefinition;
import theme.ThemeManager;
import ui.UiHelper;
import startup.AppInitializer;

import java.util.List;

public class MyApplication extends MultiDexApplication {

    private long stopTime;
    private int visibleState;
    private boolean firstLaunch;

    /**
     * When getResources returns null, the process kills itself; the log line is written only while
     * AppLog.debugEnabled is on.
     */
    private void killIfReplaced() {
        if (getResources() == null) {
            if (AppLog.debugEnabled) {
                Log.e("MyApplication", "app is replacing...kill");
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void syncConfigFromSettings() {
        Config.dateViewType = AppSettings.getInstance().getDateViewType();
        Config.trashDays = AppSettings.getInstance().getTrashTime();
        Config.slideTime = AppSettings.getInstance().getSlideTime();
        Config.autoSlideDelay = AppSettings.getInstance().getAutoSlideTime();
        Config.hidePic = AppSettings.getInstance().isHidePic();
        Config.hideTrash = AppSettings.getInstance().isHideTrash();
        Config.showSdLogo = AppSettings.getInstance().isShowSdLogo();
        Config.showHidden = AppSettings.getInstance().isShowHidden();
        Config.showPrivacyTab = AppSettings.getInstance().isShowPrivacyTab();
        Config.includeOtherFiles = AppSettings.getInstance().isIncludeOtherFiles();
        // The password prompt is only switched on here, when no security question is stored and
        // getCloseTip is below 3; this method never resets it to false.
        if (TextUtils.isEmpty(AppSettings.getInstance().getSecurityQuestion()) && AppSettings.getInstance().getCloseTip() < 3) {
            Config.passwordPrompt = true;
        }
        // A nonzero auto column count wins; otherwise the stored column count is capped at 5, so a
        // stored 7 gives 5 columns.
        Config.imageColumns = AppSettings.getInstance().getImageAutoColumn() != 0 ? AppSettings.getInstance().getImageAutoColumn() : Math.min(AppSettings.getInstance().getImageColumn(), 5);
        Config.albumColumns = AppSettings.getInstance().getAlbumColumn();
        Config.secondColumnCount = AppSettings.getInstance().getSecondColumnCount();
    }

    /**
     * Night mode here follows the theme in use, which the theme mode setting picks.
     */
    private static boolean isNightModeOn() {
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Going from state 1 to 0 records the stop time, and going from 0 to 1 measures the gap; a
     * repeated state changes nothing. With a lock setting on, any positive gap posts
     * LockPrivateEvent; otherwise the gap must exceed 60 s. Media data refreshes on the first
     * launch or after a gap of more than 3 s. stopTime starts at 0, so the first gap counts from
     * device boot.
     */
    private void onVisibleChanged(int newState) {
        if (visibleState == 1 && newState == 0) {
            // 从前台到后台
            stopTime = SystemClock.elapsedRealtime();
        } else if (visibleState == 0 && newState == 1) {
            long now = SystemClock.elapsedRealtime();
            boolean needUnlock = AppSettings.getInstance().isPrivacyLockEnabled() || AppSettings.getInstance().isLockWhenLeaveFolder();
            if (now - stopTime > (needUnlock ? 0 : 60 * 1000)) {
                EventBus.getDefault().post(new LockPrivateEvent());
            }
            if (firstLaunch || now - stopTime > 3 * 1000) {
                firstLaunch = false;
                MediaDataManager.getInstance().refresh();
            }
        }
        if (visibleState != newState) {
            visibleState = newState;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SizeFormatter.reset();
        // Theme mode 0 follows the system: a night uiMode picks the definition's night theme,
        // otherwise its day theme.
        if (AppSettings.getInstance().getThemeMode() == 0) {
            boolean isNight = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            ThemeDefinition definition = (ThemeDefinition) ThemeManager.getInstance().getDefinition();
            ThemeManager.getInstance().setCurrentTheme(isNight ? definition.getNightTheme() : definition.getDayTheme());
        }
        UiHelper.onConfigChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().attach(this);
        AndroidUtil.initialize(this, -1571910944);
        firstLaunch = true;
        AppLog.debugEnabled = false;
        AppBootstrap.getInstance().init(this);
        killIfReplaced();
        AppInitializer.initAll();
        // The theme definition is registered before getCustomTheme is read below for the image
        // cache colors.
        ThemeManager.getInstance().register(new ThemeDefinition(), true);
        EditorLauncher.init(this, null, new GalleryDataSource() {
            @Override
            public List getGroups() {
                List albums = AlbumHelper.getVideoAndAllAlbums(MyApplication.this);
                // The favorites group is filled with loadGroupInfo for the current
                // Config.mediaType and put first in the returned list.
                GroupEntity fav = new GroupEntity(14, MyApplication.this.getString(ResourceIds3.favoriteAlbumName));
                MediaDatabase.getInstance().loadGroupInfo(fav, Config.mediaType);
                albums.add(0, fav);
                return albums;
            }

            @Override
            public List getImages() {
                return MediaDatabase.getInstance().getAllPhotos();
            }

            @Override
            public List getImagesIn(GroupEntity album) {
                return AlbumHelper.getImagesInAlbum(album, Config.mediaType);
            }

            @Override
            public void updateImage(final ImageEntity image, final boolean favoriteChanged) {
                // A null image is ignored. Otherwise the work runs on the io executor: private
                // images are removed from their set, others are saved to MediaDatabase, and two
                // change events are posted afterward.
                if (image != null) {
                    Executors.io().execute(() -> {
                        if (image.isPrivate()) {
                            ImageSetManager.getInstance().removeFromSet(image);
                        } else {
                            MediaDatabase.getInstance().saveImage(image);
                        }
                        EventBus.getDefault().post(ImageChangedEvent.create(image, favoriteChanged));
                        EventBus.getDefault().post(DataChangeEvent.create(0));
                    });
                }
            }
        });
        DownloadHelper.onDownloadError(600, "https://updates.example/app/app_update.xml");
        CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getCustomTheme();
        ImageConfig.getInstance().setDiskCache(ViewUtils.getDiskCache(this))
                .setMemoryCache(theme.getAccentColor())
                .setPlaceholder(theme.getStatusColor())
                .setErrorImage(theme.getSecondaryColor())
                .setFallback(theme.getNavColor());
        AlbumLoader.init(this);
        AlbumLoader.preload(this);
        UiHelper.setNightModeProvider(MyApplication::isNightModeOn);
        BackgroundTasks.getInstance().start();
        // Settings are copied into Config after the loaders and background tasks start, and the
        // visibility listener is added last.
        syncConfigFromSettings();
        ImageLoader.init(this);
        AppContext.getInstance().addVisibleListener(this::onVisibleChanged);
    }

}
