/*
 * Shows a swipeable full-screen preview of a list of images and videos, handed over through
 * TempStore, with top and bottom bars of actions, a detail sheet opened by sliding up, and a
 * slideshow. initData loads the list and starting item, then wires a ViewPager2 whose page changes
 * refresh the info bar and may start video playback. The images list and currentIndex are shared
 * by the pager, the click and menu handlers, and every event-bus handler, which insert or remove
 * items and then re-sync the pager. Touches and window focus reschedule an auto-slideshow timer on
 * the main-thread handler, and slideshow mode hands the list to SlideController.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.PreviewPagerAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.dialogs.TextInputDialog;
import app.dialogs.InputCallback;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;

import event.EventBus;
import event.CancelLockEvent;
import event.DataChangeEvent;
import event.DataDeleteEvent;
import event.DataInsertEvent;
import event.EventFactory;
import event.PrivacyChangeEvent;
import event.LockPrivateEvent;
import event.RefreshEvent;
import event.RotateImageEvent;

import common.ToastUtil;
import common.FileUtils;
import common.WindowUtil;
import common.KeyboardUtil;
import common.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;
import app.gallery.util.ViewUtils;
import app.gallery.util.ImageActions;
import app.gallery.util.TempStore;

import menu.ActionPopup;
import menu.ActionPopup;
import menu.MenuItem2;

import slide.SlideController;

import eventbus.Subscribe;

import app.resources.ResourceIds3;
import app.resources.ResourceIds2;
import app.resources.LayoutRes;

import app.player.PlaybackManager;
import app.player.PlayerModes;

import tasks.SubtitleTask;
import playevent.VideoSubtitleChangeEvent;
import history.ViewedRecorder;
import app.base.BaseDialog;
import imageset.ImageSetManager;
import feedback.Vibrator;
import permission.PermissionUtil;

public class PhotoPreviewActivity extends BaseGalleryActivity implements ActionPopup.OnMenuClickListener {
    /**
     * Bound to the main looper, so slideRunnable always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Backing list for the pager adapter; event handlers change it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<ImageEntity> images = new ArrayList<>();
    private PreviewPagerAdapter adapter;
    /**
     * Replaced with the system screen-off timeout by prepareScreen, and used by scheduleSlide as
     * the cap on the auto-slide delay.
     */
    private int screenTimeout = 15;
    private boolean autoPlayVideo;

    private GroupEntity group;
    private boolean isSlide;

    private SlideController slideController;
    private ViewPager2 viewPager;

    private ViewGroup topBar;
    private ViewGroup bottomBar;
    private TextView timeText;
    private TextView sizeText;
    private TextView titleText;
    private View rotateView;
    private View favoriteView;
    private View detailView;
    private View selectView;

    private int currentIndex;
    /**
     * Non-null only when a selector was stored in TempStore; this puts the screen in selection
     * mode, with no bottom bar, no auto-play and no auto-slide.
     */
    private SelectionManager2 imageSelector;
    private boolean updateVideo;
    /**
     * Once true, slideRunnable does nothing, so the timed slideshow starts at most once until the
     * flag is cleared.
     */
    private boolean slideShowing;
    private boolean isPrivacy;

    /**
     * Posted by scheduleSlide and removed whenever focus is lost, the slideshow starts, or the
     * activity is destroyed.
     */
    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!slideShowing) {
                enterSlideMode();
                slideShowing = true;
            }
        }
    };

    @Override
    protected void initViews(final View view, Bundle savedInstanceState) {
        // All action buttons route to onStartClick, which dispatches on the view id.
        super.initViews(view, savedInstanceState);
        WindowUtil.applyFullScreen(this);
        StatusBarUtil.setLightMode(this, false);
        findViewById(ResourceIds2.preview_back).setOnClickListener(this::onStartClick);
        rotateView = findViewById(ResourceIds2.preview_rotate);
        rotateView.setOnClickListener(this::onStartClick);
        favoriteView = findViewById(ResourceIds2.preview_favorite);
        favoriteView.setOnClickListener(this::onStartClick);
        detailView = findViewById(ResourceIds2.preview_detail);
        detailView.setOnClickListener(this::onStartClick);
        selectView = findViewById(ResourceIds2.preview_select);
        selectView.setOnClickListener(this::onStartClick);
        timeText = findViewById(ResourceIds2.preview_date);
        sizeText = findViewById(ResourceIds2.preview_time);
        titleText = findViewById(ResourceIds2.preview_title);
        SlideTouchLayout slideTouchLayout = findViewById(ResourceIds2.preview_slide_layout);
        // showPreviewAt is the callback the controller uses to move the pager to an image and
        // bring the bars back.
        slideController = new SlideController(this, slideTouchLayout, this::showPreviewAt);
        viewPager = findViewById(ResourceIds2.preview_pager);
        SlideUpLayout slideUpLayout = findViewById(ResourceIds2.preview_slide_up_layout);
        // Sliding down closes the preview, while sliding up opens the detail screen that matches
        // the current privacy mode.
        slideUpLayout.setOnSlideUpListener(new SlideUpLayout.OnSlideUpListener() {

            @Override
            public void onSlideClose() {
                finish();
            }

            @Override
            public void onSlideOpen() {
                if (isPrivacy) {
                    DetailPrivacyActivity.launchPrivacy(PhotoPreviewActivity.this, getCurrentEntity());
                } else {
                    DetailPreviewActivity.launchPreview(PhotoPreviewActivity.this, getCurrentEntity());
                }

            }
        });
        // The content and the pager are what the drag moves, and the two bars are registered as
        // views that follow the drag.
        slideUpLayout.setDragTarget(findViewById(ResourceIds2.preview_content), viewPager);
        topBar = findViewById(ResourceIds2.preview_top_bar);
        bottomBar = findViewById(ResourceIds2.preview_bottom_bar);
        slideUpLayout.addAnimView(topBar);
        slideUpLayout.addAnimView(bottomBar);

        bottomBar.findViewById(ResourceIds2.preview_share).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds2.preview_move_private).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds2.preview_restore_private).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds2.preview_edit).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds2.preview_video_cut).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds2.preview_copy).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds2.preview_more).setOnClickListener(this::onStartClick);
        // Runs last because it uses the views found above.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_photo_preview;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean needToolbar() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Ends the activity at once when no list was stored, so the rest of the class can assume a
     * non-empty list at start.
     */
    private void initData() {
        images = (ArrayList<ImageEntity>) TempStore.fetch("preview_data", false);
        if (images == null || images.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        autoPlayVideo = AppSettings.getInstance().isAutoPlayVideo();
        imageSelector = (SelectionManager2) TempStore.fetch("picture_selector", false);
        group = getIntent().getParcelableExtra("group_entity");
        isSlide = getIntent().getBooleanExtra("is_slide", false);
        updateVideo = getIntent().getBooleanExtra("updata_video", false);
        // When the intent carries no start item, currentIndex keeps its default of 0 and the first
        // page is shown.
        ImageEntity imageEntity = getIntent().getParcelableExtra("preview_position");
        if (imageEntity != null) {
            currentIndex = images.indexOf(imageEntity);
        }
        // Must run before slide mode starts, so the keep-screen-on flag and screenTimeout are
        // already set.
        prepareScreen();
        adapter = new PreviewPagerAdapter(this, images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex, false);
        // Saves the page being left and refreshes it after the switch is posted, and only then
        // moves currentIndex to the new page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(final int position) {
                int item = currentIndex;
                viewPager.post(() -> adapter.refreshItem(item));
                currentIndex = position;
                updateInfo();
                tryAutoPlayVideo();
            }
        });

        // Privacy mode is decided by the first item only: the move-to-private and favorite buttons
        // are swapped for restore.
        if (images != null && images.size() > 0) {
            if (images.get(0).isPrivacy()) {
                findViewById(ResourceIds2.preview_move_private).setVisibility(View.GONE);
                findViewById(ResourceIds2.preview_restore_private).setVisibility(View.VISIBLE);
                favoriteView.setVisibility(View.GONE);
                isPrivacy = true;
            }

        }

        if (isSlide) {
            enterSlideMode();
        } else {
            // In selection mode, rotate, favorite and detail are replaced by the select toggle and
            // videos are not auto-played.
            boolean isSelect = imageSelector != null;
            showControls();
            if (isSelect) {
                rotateView.setVisibility(View.GONE);
                favoriteView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
            } else {
                tryAutoPlayVideo();
            }
        }
        updateInfo();
    }

    /**
     * Rotate and edit are shown only for non-GIF images, and video cut only for videos that are
     * not private.
     */
    private void updateInfo() {
        if (images.size() == 0) {
            return;
        }
        ImageEntity image = getCurrentEntity();
        rotateView.setVisibility(image.isImage() && !MediaUtils.isGif(image) ? View.VISIBLE : View.GONE);
        // The selected state is the inverse of the favorite flag.
        favoriteView.setSelected(!image.isFavorite());
        // A date of 0 clears both labels rather than formatting the epoch.
        if (image.getDate() != 0) {
            timeText.setText(SizeFormatter.formatDate(image.getDate()));
            sizeText.setText(SizeFormatter.formatTime(image.getDate()));
        } else {
            timeText.setText("");
            sizeText.setText("");
        }
        if (imageSelector != null) {
            selectView.setSelected(imageSelector.isSelected(image));
        }
        bottomBar.findViewById(ResourceIds2.preview_video_cut).setVisibility(image.isImage() || image.isPrivacy()
                ? View.GONE : View.VISIBLE);
        bottomBar.findViewById(ResourceIds2.preview_edit).setVisibility(
                !image.isImage() || MediaUtils.isGif(image) ? View.GONE : View.VISIBLE);
    }

    private void showPreviewAt(ImageEntity image) {
        currentIndex = images.indexOf(image);
        viewPager.setCurrentItem(currentIndex, false);
        showControls();
    }

    /**
     * Re-reads the pager position into currentIndex and clamps it to the list, so for a pager at 7
     * with 5 items it returns index 4. An empty list yields a new blank entity instead of null.
     */
    private ImageEntity getCurrentEntity() {
        if (images == null || images.isEmpty()) {
            return new ImageEntity();
        }
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= images.size()) {
            currentIndex = images.size() - 1;
        }
        return images.get(currentIndex);
    }

    /**
     * When auto-slide is on or the screen was opened as a slideshow, it keeps the screen awake and
     * reads the system screen-off timeout; if that setting is missing, the default stays.
     */
    private void prepareScreen() {
        if (AppSettings.getInstance().isAutoSlide() || isSlide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bottom bar is shown only outside selection mode, while the top bar and system bars are
     * always shown.
     */
    private void showControls() {
        if (imageSelector == null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        topBar.setVisibility(View.VISIBLE);
        showSystemBars();
    }

    /**
     * Gives the controller the whole list starting at the current item, hides both bars, and
     * cancels any pending timed start.
     */
    private void enterSlideMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.setImages(images, getCurrentEntity());
        slideController.start();
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        handler.removeCallbacks(slideRunnable);
    }

    /**
     * Leaves slideShowing true, so the pending auto-slide runnable will not restart the slideshow.
     */
    public void exitSlideMode() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.stop();
        slideShowing = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (slideController != null && slideController.isPlaying()) {
            slideController.onScreenChanged();
        }
    }

    /**
     * Does nothing unless auto-slide is enabled and selection mode is off. The delay is
     * autoSlideDelay seconds in milliseconds, capped at screenTimeout: with a delay of 5 and a
     * timeout of 30000 it waits 5000 ms.
     */
    private void scheduleSlide() {
        if (!AppSettings.getInstance().isAutoSlide() || imageSelector != null) {
            return;
        }
        handler.removeCallbacks(slideRunnable);
        long delay = Config.autoSlideDelay * 1000 > screenTimeout ? screenTimeout : Config.autoSlideDelay * 1000L;
        handler.postDelayed(slideRunnable, delay);
    }

    /**
     * Every touch restarts the auto-slide countdown, and exceptions thrown while dispatching are
     * swallowed and report the event as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleSlide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void finish() {
        // Records the item on screen as viewed on every finish path, including the slide-close
        // gesture and the back button.
        ViewedRecorder.record(getCurrentEntity());
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus schedules the auto-slide only when no slideshow is playing, and losing
        // focus cancels it.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (slideController != null && !slideController.isPlaying()) {
                scheduleSlide();
            }
        } else {
            handler.removeCallbacks(slideRunnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes match the ones passed to requestManageStorage in onStartClick, so
        // returning from the storage-permission screen retries the cut or the edit on the item now
        // shown.
        if (requestCode == 2006) {
            ImageActions.cutVideo(this, images.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            ImageActions.editImage(this, getCurrentEntity());
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(slideRunnable);
        super.onDestroy();
    }

    public void onStartClick(View view) {
        // Rapid repeat taps are dropped, and an empty list shows a toast and closes the screen
        // before any action runs.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (images.isEmpty()) {
            ToastUtil.show(this, ResourceIds3.no_choose_image);
            finish();
            return;
        }
        ImageEntity image = getCurrentEntity();
        if (image == null) {
            ToastUtil.show(this, ResourceIds3.no_choose_image);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds2.preview_back) {
            finish();
        } else if (id == ResourceIds2.preview_rotate) {
            // Rotates the current item by 90 degrees.
            ImageActions.rotateImage(image, 90);
        } else if (id == ResourceIds2.preview_favorite) {
            Vibrator.getInstance().vibrate(view);
            ImageEntity entity = getCurrentEntity();
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(entity);
            // The selected state is set from the favorite flag read before the toggle, and the new
            // value is the inverse of that flag.
            favoriteView.setSelected(entity.isFavorite());
            ImageActions.markFavoritesAsync(this, entities, !entity.isFavorite());
        } else if (id == ResourceIds2.preview_detail) {
            if (isPrivacy) {
                DetailPrivacyActivity.launchPrivacy(this, getCurrentEntity());
            } else {
                DetailPreviewActivity.launchPreview(this, getCurrentEntity());
            }

        } else if (id == ResourceIds2.preview_select) {
            // Toggles from the view's own selected state and writes the result to the selector
            // when one exists.
            boolean select = !selectView.isSelected();
            if (imageSelector != null) {
                imageSelector.select(getCurrentEntity(), select);
            }
            selectView.setSelected(select);
        } else if (id == ResourceIds2.preview_share) {
            ShareActivity.start(this, images, null, image);
        } else if (id == ResourceIds2.preview_move_private) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(image);
            // When this is the last item, interaction is turned off before the move.
            if (images.size() == 1) {
                setInteractive(false);
            }
            moveToPrivacy(entities);
        } else if (id == ResourceIds2.preview_restore_private) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(image);
            // Back to its album, as the export does (restoreFromPrivacy moves to the trash).
            ImageActions.exportImages(this, entities, null);
        } else if (id == ResourceIds2.preview_video_cut) {
            // On Android 11 and later, without all-files access, it asks for it and stops here;
            // onActivityResult resumes with code 2006 or 2007.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    PermissionUtil.requestManageStorage(this, 2006);
                    return;
                }
            }
            ImageActions.cutVideo(this, image);
        } else if (id == ResourceIds2.preview_edit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    PermissionUtil.requestManageStorage(this, 2007);
                    return;
                }
            }
            ImageActions.editImage(this, image);
        } else if (id == ResourceIds2.preview_copy) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(image);
            ImageActions.showCopyDialog(this, entities, null);
        } else if (id == ResourceIds2.preview_more) {
            new ActionPopup(this, this).show(view);
        }
    }

    @Override
    public List<MenuItem2> getSelectedItems() {
        ImageEntity entity = getCurrentEntity();
        List<MenuItem2> items = new ArrayList<>();
        if (!entity.isPrivacy()) {
            items.add(MenuItem2.create(ResourceIds3.copy_to_album));
            items.add(MenuItem2.create(ResourceIds3.move_to_album));
        }

        MenuItem2 EXPORT = MenuItem2.create(ResourceIds3.export);
        if (entity.isImage()) {
            if (!MediaUtils.isGif(entity)) {
                items.add(EXPORT);
            }
        }
        items.add(MenuItem2.create(ResourceIds3.slideshow));
        if (!entity.isPrivacy()) items.add(MenuItem2.create(ResourceIds3.rename));
        MenuItem2 SET_WALLPAPER = MenuItem2.create(ResourceIds3.set_wallpaper);
        MenuItem2 CREATE_SHORTCUT = MenuItem2.create(ResourceIds3.create_shortcut);
        if (entity.isImage()) {
            if (!MediaUtils.isGif(entity)) {
                items.add(SET_WALLPAPER);
                items.add(CREATE_SHORTCUT);
            }
        }
        items.add(MenuItem2.create(ResourceIds3.open_with));
        if (entity.isPrivacy()) {
            if (TextUtils.isEmpty(entity.getOriginalPath())) {
                items.add(MenuItem2.create(ResourceIds3.move_to_privacy));
            } else {
                items.add(MenuItem2.create(ResourceIds3.move_to_album));
                items.add(MenuItem2.create(ResourceIds3.move_out_privacy));
            }
        }

        return items;
    }

    @Override
    public void onMenuClick(MenuItem2 item, View anchorView) {
        ImageEntity entity = getCurrentEntity();
        if (item.getTitleId() == ResourceIds3.copy_to_album) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(entity);
            MoveToAlbumActivity.start(this, imageEntities, true);
        } else if (item.getTitleId() == ResourceIds3.move_to_album) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(entity);
            // Private items move through the privacy album picker, while others go to the normal
            // album picker with copy set to false.
            if (entity.isPrivacy()) {
                MoveToPrivacyAlbumActivity.start(this, imageEntities);
            } else {
                MoveToAlbumActivity.start(this, imageEntities, false);
            }
        } else if (item.getTitleId() == ResourceIds3.export) {
            ArrayList<ImageEntity> entities = new ArrayList<>();
            entities.add(entity);
            ImageActions.exportImages(this, entities, null);
        } else if (item.getTitleId() == ResourceIds3.slideshow) {
            enterSlideMode();
        } else if (item.getTitleId() == ResourceIds3.rename) {
            showRenameDialog();
        } else if (item.getTitleId() == ResourceIds3.set_wallpaper) {
            ImageActions.setWallpaper(this, entity);
        } else if (item.getTitleId() == ResourceIds3.create_shortcut) {
            ImageActions.createShortcut(this, entity);
        } else if (item.getTitleId() == ResourceIds3.open_with) {
            ImageActions.openWith(this, entity);
        } else if (item.getTitleId() == ResourceIds3.move_to_privacy) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(entity);
            MoveToPrivacyAlbumActivity.start(this, entities);
        } else if (item.getTitleId() == ResourceIds3.move_out_privacy) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(entity);
            // On success it toasts the count moved and posts a PrivacyChangeEvent, the same event
            // type onPrivacyChange handles by dropping the current page.
            if (ImageSetManager.getInstance().restorePrivacy(entities,
                    "")) {

                ToastUtil.showText(this,
                        getString(ResourceIds3.move_out_privacy_count,
                                entities.size()));

                EventBus.getInstance().post(new PrivacyChangeEvent());
            }
        }

    }

    /**
     * The entity is captured when the dialog opens, so a later page change does not alter which
     * file is renamed.
     */
    private void showRenameDialog() {
        ImageEntity entity = getCurrentEntity();
        BaseDialog dialog = new TextInputDialog(this, 1, new InputCallback() {
            @Override
            public void onPathConfirmed(Dialog baseDialog, String input) {
                // Blank or whitespace-only input shows a toast and keeps the dialog open, and the
                // dialog is dismissed only when renameImage returns true.
                if (TextUtils.isEmpty(input.trim())) {
                    ToastUtil.showText(PhotoPreviewActivity.this, getString(ResourceIds3.name_empty));
                } else if (ImageActions.renameImage(PhotoPreviewActivity.this, entity, input,
                        (result) -> updateInfo())) {
                    baseDialog.dismiss();
                }

            }

            @Override
            public void onEditTextReady(EditText editText) {
                // Pre-fills the current name without its extension and selects it so typing
                // replaces it.
                editText.setText(FileUtils.getNameWithoutExtension(entity.getPath()));
                editText.setHint(entity.isImage() ? ResourceIds3.image_name_hint : ResourceIds3.video_name_hint);
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showSoftInput(editText, PhotoPreviewActivity.this);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the video player for the current item only if it is a video, no slideshow was
     * requested or is playing, auto-play is on, and the player is not floating. Any failure, such
     * as a stale index, is swallowed.
     */
    private void tryAutoPlayVideo() {
        try {
            ImageEntity imageEntity = images.get(currentIndex);
            if (!isSlide && !slideController.isPlaying() && autoPlayVideo && !imageEntity.isImage()
                    && PlaybackManager.getInstance().getPlayStatus().getMode() != PlayerModes.FLOATING) {
                PlaybackManager.getInstance().playList(adapter.getVisibleImages(), imageEntity, 0);
                VideoPlayActivity.open(PhotoPreviewActivity.this, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A missing group counts as a match and an empty list as a mismatch; otherwise it compares the
     * bucket id derived from the group path with the first entity's bucket id.
     */
    private boolean isSameGroup(List<ImageEntity> imageEntities) {
        if (group == null) {
            return true;
        }
        if (imageEntities.size() > 0) {
            ImageEntity entity = imageEntities.get(0);
            return MediaUtils.getBucketId(group.getPath()) == entity.getBucketId();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first stops a running slideshow, and only a second press leaves the screen.
        if (slideController != null && slideController.isPlaying()) {
            exitSlideMode();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onDataInsert(DataInsertEvent event) {
        // Also accepts the insert when the first new item's bucket id equals the group's own
        // bucket id.
        boolean containPrivacy = group != null && !event.getImages().isEmpty() ? event.getImages().get(0)
                .getBucketId() == group.getBucketId() : false;
        if (((isSameGroup(event.getImages()) && !isPrivacy) || updateVideo || containPrivacy) && images != null) {
            ImageEntity imageEntity = images.get(currentIndex);

            // New items are prepended and the current item is found again, so if the current index
            // was 3 and 2 items are inserted it becomes 5.
            images.addAll(0, event.getImages());
            int position = images.indexOf(imageEntity);
            if (position >= 0) {
                currentIndex = position;
            }

            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Subscribe
    public void onSearchInsert(EventFactory event) {
        //搜索界面img插入的事件
        if (event.getImages()
                .isEmpty() || images == null) {
            return;
        }
        // Prepends the found items and shifts the index by their count, keeping the same item on
        // screen: with index 1 and 3 new items it becomes 4.
        images.addAll(0, event.getImages());
        currentIndex += event.getImages().size();

        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentIndex, false);
    }

    @Subscribe
    public void onDataDelete(DataDeleteEvent event) {
        List<ImageEntity> entityList = event.getImages();
        if (images == null) {
            return;
        }
        // The current item is saved before removal; if it is removed too, currentIndex keeps its
        // old value.
        ImageEntity imageEntity = images.get(currentIndex);

        images.removeAll(entityList);
        // Closes the screen once nothing is left to show.
        if (images.size() == 0) {
            AndroidUtil.end(this);
            return;
        }
        int position = images.indexOf(imageEntity);
        if (position >= 0) {
            currentIndex = position;
        }
        if (currentIndex >= 0) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        adapter.notifyDataSetChanged();
        updateInfo();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // The numeric action codes select the handling: 3 only refreshes the adapter, while the
        // refresh set drops the current item. Action 4 needs a group, and action 1 needs group id
        // 2.
        int action = event.type;
        if (action == 3) {
            adapter.notifyDataSetChanged();
        }
        boolean refresh = action == 8 || action == 10 || action == 7 || action == 6 || (action == 4 && group != null)
                || (action == 1 && group != null && group.getId() == 2);
        if (refresh) {
            // The refresh condition only lets action 4 through with a group, so group is non-null
            // here; for group ids 2, 14, 6 and 3 that action keeps the item and only re-syncs the
            // views.
            if (action != 4 || (group.getId() != 2 && group.getId() != 14 && group.getId() != 6 && group.getId() != 3)) {
                if (images.size() <= 0) {
                    return;
                }
                //当前索引越界了
                if (currentIndex < 0 || currentIndex >= images.size()) {
                    return;
                }
                images.remove(currentIndex);
            }

            // When the list empties, non-privacy albums get a RefreshEvent before the screen
            // closes.
            if (images.size() == 0) {
                if (group == null || !AlbumHelper.isPrivacyAlbum(group)) {
                    EventBus.getInstance().post(new RefreshEvent());
                }
                AndroidUtil.end(this);
                return;
            }

            if (currentIndex > 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }
            adapter.notifyDataSetChanged();
            updateInfo();
        }

        ImageEntity imageEntity = event.getEntity();
        // With no group, the event's entity is inserted at the current index, clamped to 0 through
        // size, and the index advances past it. Index 2 becomes 3, so the previously shown item
        // stays on screen.
        if (action == 5 && group == null && imageEntity != null) {

            if (currentIndex < 0) {
                currentIndex = 0;
            }
            if (currentIndex > images.size()) {
                currentIndex = images.size();
            }

            images.add(currentIndex, imageEntity);
            currentIndex += 1;
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);

        }
    }

    @Subscribe
    public void onRotateImage(RotateImageEvent event) {
        // Rotates whatever item is on screen by the degree carried in the event.
        ImageActions.rotateImage(getCurrentEntity(), event.degree);

    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        // Leaving the lock closes the screen only in privacy mode.
        if (isPrivacy) {
            finish();
        }

    }

    @Subscribe
    public void onPrivacyChange(PrivacyChangeEvent event) {
        if (!images.isEmpty()) {
            // Removes the page the pager shows, not currentIndex, and then re-applies currentIndex
            // only when it is above 0.
            images.remove(viewPager.getCurrentItem());
        }
        if (images.size() == 0) {
            AndroidUtil.end(this);
            return;
        }
        if ((currentIndex > 0)) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        adapter.notifyDataSetChanged();
        updateInfo();

    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // Shows the lock screen only in privacy mode.
        if (isPrivacy) {
            showLockScreen();
        }

    }

    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        ImageEntity current_video = PlaybackManager.getInstance()
                .getCurrentEntity();
        int index = images.indexOf(current_video);
        if (index > -1 && images.get(index)
                .getPath()
                .equalsIgnoreCase(current_video.getPath())) {
            images.get(index)
                    .setSubtitlePath(current_video.getSubtitlePath());
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleTask event) {
        ImageEntity current_video = PlaybackManager.getInstance()
                .getCurrentEntity();
        int index = images.indexOf(current_video);
        if (index > -1 && images.get(index)
                .getPath()
                .equalsIgnoreCase(current_video.getPath())) {
            images.get(index)
                    .setSubtitlePath(current_video.getSubtitlePath());
        }
    }


}
