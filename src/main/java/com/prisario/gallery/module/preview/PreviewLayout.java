/*
 * Shows a full-screen pager of photos and videos on top of a host activity and keeps its title,
 * date, path and tool panels in step with the page shown. One of showInGroup, showInSelection or
 * showForPrivacy copies the list into entities and runs open, which wires the views, builds the
 * pager adapter and registers on the event bus; hide undoes the window changes and unregisters.
 * currentIndex, entities and the adapter are shared by the click handlers, the page callback and
 * the bus handlers, which insert, remove or reorder entries and then move the pager to match. A
 * main-thread timer (hideRunnable, armed by scheduleHide) starts a slideshow through
 * SlideController after a quiet spell when auto-slide is on, and pausing stops it from firing
 * again until the next show.
 */
package com.prisario.gallery.module.preview;

import app.gallery.adapter.PreviewPagerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.base.BaseDialog;
import app.dialogs.InputCallback;
import app.dialogs.TextInputDialog;

import com.prisario.gallery.activity.DetailPreviewActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.view.dragview.SlideUpLayout;

import app.gallery.album.SelectionManager2;
import app.gallery.album2.MediaDatabase;

import event.CancelLockEvent;
import event.DataChangeEvent;
import event.DataDeleteEvent;
import event.DataInsertEvent;
import event.EditDataInSyncEvent;
import event.EditInsertEvent;
import event.EventBus;
import event.EventFactory;
import event.LockPrivateEvent;
import event.PrivacyChangeEvent;
import event.RefreshEvent;
import event.RotateImageEvent;
import eventbus.Subscribe;
import playevent.VideoSubtitleChangeEvent;

import common.FileUtils;
import common.KeyboardUtil;
import common.ToastUtil;
import common.WindowUtil;
import feedback.Vibrator;

import theme.ThemeConfig;
import theme.ThemeManager;

import tasks.SubtitleTask;

import menu.ActionPopup;
import menu.MenuHelper;
import menu.MenuItem2;
import menu.MenuProvider;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;
import app.gallery.util.ViewUtils;

import imageset.ImageSetManager;

import slide.SlideController;

import permission.PermissionUtil;

import res.R;

import app.player.PlaybackManager;
import app.player.PlayerModes;
import app.player.SystemUiHelper;

import app.store.ValueStore;

import java.util.ArrayList;
import java.util.List;

public class PreviewLayout extends FrameLayout implements View.OnClickListener, MenuHelper.MenuItemClickListener {
    /**
     * Set after the timer has started a slideshow, after a pause or after the slideshow jumps to
     * an entry; while true, hideRunnable does nothing, and only show() clears it.
     */
    private boolean pausing;
    /**
     * Position of the shown page in entities; getCurrentEntity re-reads it from the pager and
     * clamps it, and the bus handlers shift it when entries move.
     */
    private int currentIndex;
    private boolean autoPlayVideo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The layout's own list of pages; open clears it and copies the caller's entries in, and the
     * adapter is built over this same list, so every change here must be followed by
     * adapter.notifyDataSetChanged.
     */
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    private GroupEntity groupEntity;
    private BaseActivity activity;
    private ViewPager2 viewPager;
    private PreviewPagerAdapter adapter;
    private boolean slideshowMode;
    /**
     * Non-null only when opened through showInSelection; it switches the layout into check-box
     * mode and turns off the auto-slideshow timer and auto-play.
     */
    private SelectionManager2 selectionCallback;
    private ViewGroup bottomPanel;
    private ViewGroup infoPanel;
    private ImageView favoriteView;
    /**
     * Holds the system SCREEN_OFF_TIMEOUT in milliseconds once keepScreenOn reads it; scheduleHide
     * never waits longer than this value.
     */
    private int screenTimeout = 15;
    /**
     * Posted by scheduleHide; when it runs while the preview is not paused and no slideshow is
     * playing, it starts one and sets pausing so a later post does nothing.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!pausing && (slideTouchHelper == null || !slideTouchHelper.isPlaying())) {
                startSlideshow();
                pausing = true;
            }
        }
    };
    private View altTitleView;
    private TextView titleView;
    private TextView dateView;
    private TextView timeView;
    private TextView pathView;
    private View toolsView;
    private View bottomToolsView;
    private ImageView checkView;
    /**
     * Decided from the first entry in setupPager; it picks the detail screen in onClick and
     * decides whether the lock and cancel-lock events act on this preview.
     */
    private boolean inPrivacy;
    /**
     * Created lazily by initSlideTouch and set to null by hide, so every open builds a fresh
     * controller the first time a slideshow starts.
     */
    private SlideController slideTouchHelper;

    /**
     * Builds the overflow menu afresh for the page shown each time the popup opens; public entries
     * get move-to-privacy and export first, and a private entry gets move-to-album when it has no
     * location or export plus move-to-original-album when it has one.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public List<MenuItem2> getMenuItems() {
            ImageEntity current = getCurrentEntity();
            List<MenuItem2> items = new ArrayList<>();

            if (!current.isPrivacy()) {
                items.add(MenuItem2.create(R.string.move_to_privacy_album));
                items.add(MenuItem2.create(R.string.export_file));
            }

            MenuItem2 collageItem = MenuItem2.create(R.string.collage_item);
            // Collage, wallpaper and shortcut are only offered for images the app can decode;
            // videos and unsupported images skip them.
            if (current.isImage() && !MediaUtils.isUnsupported(current)) {
                items.add(collageItem);
            }

            items.add(MenuItem2.create(R.string.slide_show));
            if (!current.isPrivacy()) {
                items.add(MenuItem2.create(R.string.rename));
                // The label flips with the entry: no subtitle path gives the add item, an existing
                // one gives the edit item; onMenuItemClick tells them apart by id.
                items.add(MenuItem2.create(TextUtils.isEmpty(current.getSubtitlePath()) ? R.string.add_external_subtitle : R.string.edit_subtitles));
            }

            MenuItem2 wallpaperItem = MenuItem2.create(R.string.set_as);
            MenuItem2 shortcutItem = MenuItem2.create(R.string.create_shortcut);
            if (current.isImage() && !MediaUtils.isUnsupported(current)) {
                items.add(wallpaperItem);
                items.add(shortcutItem);
            }

            items.add(MenuItem2.create(R.string.view_file));
            // The label shows the opposite of the stored setting, so choosing it toggles the
            // file-name display.
            items.add(MenuItem2.create(AppSettings.getInstance().isDisplayFileName() ? R.string.hide_file_name_on_preview : R.string.show_file_name_on_preview));

            if (current.isPrivacy()) {
                if (TextUtils.isEmpty(current.getLocation())) {
                    items.add(MenuItem2.create(R.string.move_to_album));
                } else {
                    items.add(MenuItem2.create(R.string.export_file));
                    items.add(MenuItem2.create(R.string.move_to_original_album));
                }
            }

            return items;
        }
    };

    /**
     * Pads the bottom panel by the left and right system insets so its buttons clear a side
     * navigation bar or cut-out; padding is only reset when either side changes, and the insets
     * are returned as they came so children still see them.
     */
    private WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat windowInsets) {
        if (bottomPanel != null && (windowInsets.getSystemWindowInsetLeft() != paddingLeft || windowInsets.getSystemWindowInsetRight() != paddingRight)) {
            paddingLeft = windowInsets.getSystemWindowInsetLeft();
            paddingRight = windowInsets.getSystemWindowInsetRight();
            bottomPanel.setPadding(paddingLeft, 0, paddingRight, 0);
        }

        return windowInsets;
    }

    private int paddingLeft;
    private int paddingRight = 0;

    /**
     * Re-applies the current bar state: with the bottom panel shown and the window focused it
     * hides the panels and system bars, and with the panel gone it shows them again.
     */
    public void refreshVisibility() {
        if (bottomPanel.getVisibility() == VISIBLE) {
            if (hasWindowFocus()) {
                restoreBarsAfterSlideshow();
            }
        } else {
            showSystemBars();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public GroupEntity getGroup() {
        return groupEntity;
    }

    public ArrayList<ImageEntity> getEntityList() {
        return entities;
    }

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.layout_preview, this);
    }

    /**
     * Every touch on the preview restarts the auto-slideshow countdown, so it only fires after the
     * user stops touching.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scheduleHide();
        // Exceptions thrown by child views while handling the touch are swallowed and the event is
        // reported as not consumed.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are dropped so one tap cannot launch an
        // action twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        // With nothing left to show, the preview reports the missing file and closes.
        if (entities.isEmpty()) {
            ToastUtil.showToastRes(activity, R.string.file_not_exists);
            hide();
            return;
        }
        // The pager position is checked against the list because bus handlers can shrink entities
        // before the pager catches up; an out-of-range position only shows the toast.
        int current = viewPager.getCurrentItem();
        if (current >= entities.size() || current < 0) {
            ToastUtil.showToastRes(activity, R.string.file_not_exists);
            return;
        }
        ImageEntity e;
        int id = v.getId();
        if (id == R.id.preview_back_tv) {
            hide();
        } else if (id == R.id.preview_rotate_tv) {
            ImageActions.rotateImage(entities.get(current), 90);
        } else if (id == R.id.preview_favorite_tv) {
            Vibrator.getInstance().vibrate(v);
            List<ImageEntity> list = new ArrayList<>(1);
            e = entities.get(current);
            list.add(e);
            // The favorite state is toggled from the entry's state as read now; markFavoritesAsync
            // gets the opposite value as the new state.
            favoriteView.setSelected(e.isFavorite());
            ImageActions.markFavoritesAsync(activity, list, !e.isFavorite());
        } else if (id == R.id.preview_detail_tv) {
            if (inPrivacy) {
                DetailPrivacyActivity.launchPrivacy(activity, getCurrentEntity());
            } else {
                DetailPreviewActivity.launchPreview(activity, getCurrentEntity());
            }
        } else if (id == R.id.preview_move_to_privacy_tv) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(current));
            // When the only entry is moved out, the activity is made non-interactive first, since
            // the preview will empty and close.
            if (entities.size() == 1) {
                activity.setInteractive(false);
            }
            activity.moveToPrivacy(list);
        } else if (id == R.id.preview_export_tv) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(current));
            ImageActions.exportImages(activity, list, null);
        } else if (id == R.id.preview_edit_video_tv) {
            // On API 30 and above editing needs all-files access; without it the request is sent
            // with a code that onPermissionResult maps back to the same action.
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                PermissionUtil.requestManageStorage(activity, 2006);
                return;
            }
            ImageActions.cutVideo(activity, entities.get(current));
        } else if (id == R.id.preview_edit_image_tv) {
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                PermissionUtil.requestManageStorage(activity, 2007);
            } else {
                ImageActions.editImage(activity, getCurrentEntity());
            }
        } else if (id == R.id.preview_share_tv) {
            ShareActivity.start(activity, entities, null, getCurrentEntity());
        } else if (id == R.id.preview_copy_tv) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(current));
            ImageActions.showCopyDialog(activity, list, null);
        } else if (id == R.id.preview_check_tv) {
            // The check box works on the selection manager directly and then mirrors the new state
            // in its own icon.
            boolean selected = !checkView.isSelected();
            if (selectionCallback != null) {
                selectionCallback.select(getCurrentEntity(), selected);
            }
            checkView.setSelected(selected);
        } else if (id == R.id.preview_more_tv) {
            // The popup only opens while the panels are shown; the instance is kept so hide can
            // dismiss it.
            if (bottomPanel.getVisibility() == VISIBLE) {
                popupMenu = new ActionPopup(activity, menuProvider, this);
                popupMenu.show(v);
            }
        }
    }

    private MenuHelper popupMenu;

    private ViewPager2.OnPageChangeCallback pageCallback;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A running slideshow is told about the new screen size or orientation; a paused or absent
        // one is left alone.
        if (slideTouchHelper != null && slideTouchHelper.isPlaying()) {
            slideTouchHelper.onScreenChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus re-arms the auto-slideshow timer only when a controller exists and is
        // idle; losing focus cancels any pending start so it cannot fire behind a dialog or
        // another screen.
        if (hasWindowFocus) {
            if (slideTouchHelper != null && !slideTouchHelper.isPlaying()) {
                scheduleHide();
            }
        } else {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * A slide gesture on the touch layout pauses the slideshow, and the controller reports each
     * image it moves to through scrollToEntity so the pager follows it.
     */
    private void initSlideTouch() {
        if (slideTouchHelper == null) {
            SlideTouchLayout touchLayout = findViewById(R.id.preview_touch_layout);
            touchLayout.setOnSlideStartListener(this::pauseSlideshow);
            slideTouchHelper = new SlideController(activity, touchLayout, this::scrollToEntity);
        }
    }

    private void initViews() {
        // viewPager doubles as the "already bound" flag, so finds and click listeners are set up
        // only on the first open; later opens just refresh the title mode.
        if (viewPager == null) {
            findViewById(R.id.preview_back_tv).setOnClickListener(this);

            toolsView = findViewById(R.id.preview_rotate_tv);
            toolsView.setOnClickListener(this);

            favoriteView = (ImageView) findViewById(R.id.preview_favorite_tv);
            favoriteView.setOnClickListener(this);

            bottomToolsView = findViewById(R.id.preview_detail_tv);
            bottomToolsView.setOnClickListener(this);

            checkView = (ImageView) findViewById(R.id.preview_check_tv);
            checkView.setOnClickListener(this);

            altTitleView = findViewById(R.id.layout_title);
            titleView = findViewById(R.id.preview_title_tv);
            dateView = findViewById(R.id.preview_date_tv);
            timeView = findViewById(R.id.preview_time_tv);

            pathView = findViewById(R.id.preview_path_tv);
            viewPager = findViewById(R.id.preview_viewpager);

            SlideUpLayout bottomSlideUpLayout = findViewById(R.id.preview_slide_layout);
            // Sliding the pager away closes the preview, and the slide-up gesture opens the detail
            // screen chosen by inPrivacy.
            bottomSlideUpLayout.setOnSlideUpListener(new SlideUpLayout.SlideUpListener() {
                @Override
                public void onHidden() {
                    hide();
                }

                @Override
                public void onDetailRequested() {
                    if (inPrivacy) {
                        DetailPrivacyActivity.launchPrivacy(activity, getCurrentEntity());
                    } else {
                        DetailPreviewActivity.launchPreview(activity, getCurrentEntity());
                    }
                }
            });
            bottomSlideUpLayout.setSlideTarget(findViewById(R.id.include_title), viewPager);
            bottomPanel = findViewById(R.id.preview_bottom_layout);
            infoPanel = findViewById(R.id.fixed_info_panel);
            // The two panels are excluded from the slide gesture so swipes on their buttons do not
            // drag the preview.
            bottomSlideUpLayout.addSlideExcludeView(bottomPanel);
            bottomSlideUpLayout.addSlideExcludeView(infoPanel);
            findViewById(R.id.preview_move_to_privacy_tv).setOnClickListener(this);
            findViewById(R.id.preview_export_tv).setOnClickListener(this);
            findViewById(R.id.preview_edit_video_tv).setOnClickListener(this);
            findViewById(R.id.preview_edit_image_tv).setOnClickListener(this);
            findViewById(R.id.preview_share_tv).setOnClickListener(this);
            findViewById(R.id.preview_copy_tv).setOnClickListener(this);
            findViewById(R.id.preview_more_tv).setOnClickListener(this);
        }
        updateTitleVisibility();
    }

    private void setupPager() {
        // An empty list closes the preview before any adapter is created.
        if (entities == null || entities.isEmpty()) {
            hide();
            return;
        }

        autoPlayVideo = AppSettings.getInstance().isAutoPlayVideo();
        keepScreenOn();
        // A new adapter is built on every open over the shared entities list, and the pager jumps
        // to currentIndex without animation.
        adapter = new PreviewPagerAdapter(activity, entities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex, false);
        // The page callback from an earlier open is removed before a new one is registered.
        if (pageCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The old index is captured before currentIndex changes; refreshing that page is
                // posted so the adapter is not touched during the pager's own layout pass.
                int old = currentIndex;
                viewPager.post(() -> updateIndicator(old));
                currentIndex = position;
                // The host activity, the info labels and video auto-play all follow the new page,
                // in that order.
                activity.onImageEntityUpdated(entities.get(position));
                updateInfo();
                tryAutoPlayVideo();
            }

            private void updateIndicator(int old) {
                adapter.refreshItem(old);
            }
        };
        viewPager.registerOnPageChangeCallback(pageCallback);

        // Privacy mode is taken from the first entry alone: private lists swap the move-to-privacy
        // button for export and hide the favorite button.
        if (entities.size() > 0) {
            if (entities.get(0).isPrivacy()) {
                findViewById(R.id.preview_move_to_privacy_tv).setVisibility(GONE);
                findViewById(R.id.preview_export_tv).setVisibility(VISIBLE);
                favoriteView.setVisibility(GONE);
                inPrivacy = true;
            } else {
                findViewById(R.id.preview_move_to_privacy_tv).setVisibility(VISIBLE);
                findViewById(R.id.preview_export_tv).setVisibility(GONE);
                favoriteView.setVisibility(VISIBLE);
                inPrivacy = false;
            }
        }

        // Selection mode shows only the check box and the bottom panel, hides the info panel, and
        // never auto-plays; the normal mode shows the tools and may start the first video straight
        // away.
        if (selectionCallback != null) {
            bottomPanel.setVisibility(VISIBLE);
            infoPanel.setVisibility(GONE);
            toolsView.setVisibility(GONE);
            favoriteView.setVisibility(GONE);
            bottomToolsView.setVisibility(GONE);
            checkView.setVisibility(VISIBLE);
            activity.showSystemBars();
        } else {
            bottomPanel.setVisibility(VISIBLE);
            toolsView.setVisibility(VISIBLE);
            bottomToolsView.setVisibility(VISIBLE);
            checkView.setVisibility(GONE);
            showSystemBars();
            tryAutoPlayVideo();
        }
        updateInfo();
    }

    /**
     * Called by the slideshow for each image it shows; setting pausing keeps the timer from
     * starting another slideshow, and the bars come back so the user sees where the slideshow left
     * off.
     */
    private void scrollToEntity(ImageEntity entity) {
        pausing = true;
        currentIndex = entities.indexOf(entity);
        viewPager.setCurrentItem(currentIndex, false);
        showSystemBars();
    }

    /**
     * Re-syncs currentIndex with the pager and clamps it into the list, e.g. a pager position of 7
     * with 5 entries gives index 4; an empty list yields a new blank entity that is not in
     * entities.
     */
    private ImageEntity getCurrentEntity() {
        if (entities == null || entities.isEmpty()) {
            return new ImageEntity();
        }

        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entities.size()) {
            currentIndex = entities.size() - 1;
        }

        return entities.get(currentIndex);
    }

    private void tryAutoPlayVideo() {
        // Auto-play is off when the setting is off or the preview was opened as a slideshow.
        if (!autoPlayVideo || slideshowMode) {
            return;
        }

        try {
            ImageEntity current = entities.get(currentIndex);
            // Plays only a video, and only when the playback state is not 2.
            if ((slideTouchHelper == null || !slideTouchHelper.isPlaying()) 
                    && current.isVideo() 
                    && !(PlaybackManager.getInstance().getPlayStatus().getMode() == PlayerModes.FLOATING)) {
                // The player gets the adapter's visible entries as its queue, starting at the
                // current video, and then the player screen opens.
                PlaybackManager.getInstance().playList(adapter.getVisibleImages(), current, 0);
                VideoPlayActivity.open(activity, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRenameDialog() {
        // The entry is captured when the dialog opens, so the rename still applies to it if the
        // page changes before confirming.
        final ImageEntity entity = getCurrentEntity();
        BaseDialog input = new TextInputDialog(activity, new InputCallback() {
            @Override
            public void onEditTextReady(EditText input) {
                // The field is pre-filled with the display name and fully selected, so typing
                // replaces it at once.
                input.setText(FileUtils.getDisplayName(entity.getName()));
                input.setHint(entity.isVideo() ? R.string.video_rename_hint : R.string.image_rename_hint);
                input.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(input, PreviewLayout.this.getContext());
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String inputText) {
                // Blank or whitespace-only input keeps the dialog open with a toast; the dialog
                // only closes when renameImage accepts the request.
                if (TextUtils.isEmpty(inputText.trim())) {
                    ToastUtil.showToast(activity, activity.getString(R.string.inputNoEmpty));
                } else if (ImageActions.renameImage(activity, entity, inputText, success -> onRenamed(success))) {
                    dialog.dismiss();
                }
            }

            private void onRenamed(boolean success) {
                // The labels are refreshed after the rename finishes, whatever the outcome.
                updateInfo();
            }
        });
        try {
            input.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen stays on only for slideshow opens or when auto-slide is on; the system timeout is
     * read then, and if the setting is missing screenTimeout keeps its earlier value.
     */
    private void keepScreenOn() {
        if (slideshowMode || AppSettings.getInstance().isAutoSlide()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters: activity must be set before initViews and setupPager use it, and show
     * must run before startSlideshow because show clears pausing and registers for bus events.
     */
    private void open(BaseActivity context, List<ImageEntity> imageToShow, int index,
            SelectionManager2 selectionManager, GroupEntity group, boolean slideshow) {
        activity = context;
        entities.clear();
        entities.addAll(imageToShow);
        currentIndex = index;
        selectionCallback = selectionManager;
        groupEntity = group;
        slideshowMode = slideshow;
        initViews();
        setupPager();
        show();
        if (slideshowMode) {
            startSlideshow();
        }
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> onApplyInsets(v, insets));
    }

    /**
     * The info panel only returns outside selection mode; the bottom panel and the activity's
     * system bars always do.
     */
    private void showSystemBars() {
        if (selectionCallback == null) {
            infoPanel.setVisibility(VISIBLE);
        }
        bottomPanel.setVisibility(VISIBLE);
        WindowUtil.setStatusBarColor(activity, false, activity.getResources().getColor(R.color.transparent));
        activity.showSystemBars();
    }

    /**
     * Hands the controller the whole list and the current entry, hides both panels and cancels the
     * pending timer so it cannot start a second slideshow.
     */
    private void startSlideshow() {
        initSlideTouch();
        activity.hideSystemBars();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideTouchHelper.setImages(entities, getCurrentEntity());
        slideTouchHelper.start();
        bottomPanel.setVisibility(GONE);
        infoPanel.setVisibility(GONE);
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Refreshes the labels and buttons for the current page. The date and time labels come from
     * getDate(); a value of 0 leaves both empty.
     */
    private void updateInfo() {
        if (entities.size() == 0) {
            return;
        }

        ImageEntity entity = getCurrentEntity();
        titleView.setText(FileUtils.getDisplayName(entity.getName()));
        // The rotate tool shows only for images the app can decode.
        toolsView.setVisibility(entity.isImage() && !MediaUtils.isUnsupported(entity) ? VISIBLE : GONE);
        // The favorite icon's selected state is set to the opposite of the stored flag.
        favoriteView.setSelected(!entity.isFavorite());
        if (entity.getDate() != 0) {
            dateView.setText(SizeFormatter.formatDate(entity.getDate()));
            timeView.setText(SizeFormatter.formatTime(entity.getDate()));
        } else {
            dateView.setText("");
            timeView.setText("");
        }

        if (!TextUtils.isEmpty(entity.getPath())) {
            pathView.setText(entity.getPath());
        } else {
            pathView.setText("");
        }

        if (selectionCallback != null) {
            // In selection mode the check box follows the selection manager for each page.
            boolean selected = selectionCallback.isSelected(entity);
            checkView.setSelected(selected);
        }

        // Video cut shows for public videos, edit for supported images. Both clicks go through
        // the same permission check in onClick().
        infoPanel.findViewById(R.id.preview_edit_video_tv).setVisibility(entity.isVideo() && !entity.isPrivacy() ? VISIBLE : GONE);
        infoPanel.findViewById(R.id.preview_edit_image_tv).setVisibility(entity.isImage() && !MediaUtils.isUnsupported(entity) ? VISIBLE : GONE);
    }

    /**
     * Exactly one of the two titles shows: the file name when the setting is on, the other title
     * view otherwise.
     */
    private void updateTitleVisibility() {
        if (AppSettings.getInstance().isDisplayFileName()) {
            titleView.setVisibility(VISIBLE);
            altTitleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(GONE);
            altTitleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the controls for an unobstructed view: the info panel goes INVISIBLE, keeping its
     * space, while the bottom panel goes GONE; the status bar icons follow the theme and the
     * system bars hide.
     */
    private void restoreBarsAfterSlideshow() {
        if (selectionCallback == null) {
            infoPanel.setVisibility(View.INVISIBLE);
        }

        bottomPanel.setVisibility(GONE);
        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getTheme();
        WindowUtil.setLightStatusBar(activity, theme.isDark());
        activity.hideSystemBars();
    }

    /**
     * Replays the edit that onClick had to postpone; the codes are the ones sent with
     * requestManageStorage there.
     */
    public void onPermissionResult(int req) {
        if (req == 2006) {
            ImageActions.cutVideo(activity, entities.get(viewPager.getCurrentItem()));
        } else if (req == 2007) {
            ImageActions.editImage(activity, getCurrentEntity());
        }
    }

    /**
     * Back first pauses a playing slideshow, then closes a visible preview; false lets the host
     * handle it.
     */
    public boolean handleBack() {
        if (slideTouchHelper != null && slideTouchHelper.isPlaying()) {
            pauseSlideshow();
            return true;
        } else if (getVisibility() == VISIBLE) {
            hide();
            return true;
        }
        return false;
    }

    public void hide() {
        // The view is hidden even if it was never opened; everything else needs the activity that
        // open stored.
        setVisibility(GONE);
        if (activity != null) {
            handler.removeCallbacks(hideRunnable);

            if (popupMenu != null) {
                // An open overflow popup is dismissed so it does not outlive the preview.
                popupMenu.onDismiss();
            }

            try {
                EventBus.getInstance().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Window state changed by show and startSlideshow is put back: system bars,
            // keep-screen-on, status and navigation bar colors, and the hide-navigation layout.
            activity.showSystemBars();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getTheme();
            WindowUtil.setLightStatusBar(activity, theme.isDark());
            activity.setNavigationBar(theme.getColor(), theme.isDark());
            SystemUiHelper.setLayoutHideNavigation(activity, false);
            // The controller is dropped so the next open creates one for the new list.
            slideTouchHelper = null;
            activity.dismissDialogs();
        }
    }

    protected void show() {
        setVisibility(VISIBLE);
        // Clearing pausing re-arms the auto-slideshow for this open; a slideshow open skips the
        // timer since it starts playing at once.
        pausing = false;
        int color = activity.getResources().getColor(R.color.transparent);
        WindowUtil.setStatusBarColor(activity, false, color);
        SystemUiHelper.setLayoutHideNavigation(activity, true);
        activity.setNavigationBar(color, false);
        if (!slideshowMode) {
            scheduleHide();
        }

        // In the search screen the preview takes focus and requests the keyboard for itself.
        if (activity instanceof SearchActivity) {
            requestFocus();
            KeyboardUtil.showKeyboardFor(this, activity);
        }

        try {
            // Registers each time it is shown, paired with unregister in hide, so bus events only
            // reach a visible preview.
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens on a group at the given index with no selection and no slideshow.
     */
    public void showInGroup(BaseActivity context, List<ImageEntity> imageToShow, int index, GroupEntity group) {
        open(context, imageToShow, index, null, group, false);
    }

    /**
     * Opens in check-box mode with no group, so group-based handling in the bus handlers is
     * skipped.
     */
    public void showInSelection(BaseActivity context, List<ImageEntity> imageToShow, int index, SelectionManager2 selectionManager) {
        open(context, imageToShow, index, selectionManager, null, false);
    }

    /**
     * Opens at the first entry with no selection and starts a slideshow immediately.
     */
    public void showForPrivacy(BaseActivity context, List<ImageEntity> imageToShow, GroupEntity group) {
        open(context, imageToShow, 0, null, group, true);
    }

    private void scheduleHide() {
        // The timer only runs while the preview is visible, outside selection mode and with
        // auto-slide on; any pending post is cancelled first so each call restarts the countdown.
        if (getVisibility() == View.VISIBLE && selectionCallback == null && AppSettings.getInstance().isAutoSlide()) {
            handler.removeCallbacks(hideRunnable);
            // The delay is the smaller of Config.autoSlideDelay in milliseconds and screenTimeout;
            // e.g. a delay of 3 with a 60000 ms timeout waits 3000 ms.
            long autoHideDelay = Config.autoSlideDelay * 1000 > screenTimeout ? screenTimeout : Config.autoSlideDelay * 1000L;
            handler.postDelayed(hideRunnable, autoHideDelay);
        }
    }

    /**
     * A tap on the shown photo. A running slideshow pauses; otherwise the panels and system bars
     * are hidden when they show and brought back when they are hidden.
     */
    public void toggleVisibility() {
        if (activity == null) {
            return;
        }
        if (slideTouchHelper != null && slideTouchHelper.isPlaying()) {
            pauseSlideshow();
            showSystemBars();
        } else if (bottomPanel.getVisibility() == VISIBLE) {
            restoreBarsAfterSlideshow();
        } else {
            showSystemBars();
        }
    }

    /**
     * Needs slideTouchHelper to exist; every caller here either checks it or is the touch layout
     * listener that initSlideTouch installs with the controller.
     */
    public void pauseSlideshow() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideTouchHelper.pause();
        pausing = true;
    }

    // === Event Handlers ===

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        // Only a preview of private entries closes when the lock is cancelled.
        if (inPrivacy) {
            hide();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        int changeType = event.type;
        // Change type 3 only redraws the pages; the list itself is left as is.
        if (changeType == 3) {
            adapter.notifyDataSetChanged();
        }

        // && binds tighter than ||, so this reads: types 8, 10, 7 or 6 always, type 4 only with a
        // group, and type 1 only when the group's id is 2.
        if (changeType == 8 || changeType == 10 || changeType == 7 || changeType == 6
                || changeType == 4 && groupEntity != null 
                || changeType == 1 && groupEntity != null && groupEntity.getId() == 2) {
            // For type 4 the page is kept when the group id is 2, 6, 3 or 8, but the pager still
            // refreshes; other matching types remove the page under the pager. The type test comes
            // first, so a null group is never dereferenced.
            if ((changeType != 4 || groupEntity.getId() != 2 && groupEntity.getId() != 6 && groupEntity.getId() != 3 && groupEntity.getId() != 8)) {
                entities.remove(viewPager.getCurrentItem());
            }

            // Emptying a list with no group posts a RefreshEvent before closing.
            if (entities.size() == 0) {
                if (groupEntity == null) {
                    EventBus.getInstance().post(new RefreshEvent());
                }

                hide();
                return;
            }

            if (currentIndex > 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }

            adapter.notifyDataSetChanged();
            updateInfo();
        }

        ImageEntity toScroll = event.getEntity();
        // Type 5 inserts the event's entry at currentIndex, clamped to 0..size, then moves the
        // index past it so the page shown stays the same; e.g. at index 2 the new entry takes slot
        // 2 and the pager moves to 3. It applies only without a group.
        if (changeType == 5 && groupEntity == null && toScroll != null) {
            if (currentIndex < 0) {
                currentIndex = 0;
            }

            if (currentIndex > entities.size()) {
                currentIndex = entities.size();
            }

            entities.add(currentIndex, toScroll);
            ++currentIndex;
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Subscribe
    public void onDataDelete(DataDeleteEvent event) {
        List<ImageEntity> deletedEntities = event.getEntities();
        if (entities != null) {
            // The current entry is remembered before removal so the pager can follow it to its new
            // position; if it was itself deleted, currentIndex keeps its old value.
            ImageEntity current = entities.get(currentIndex);
            entities.removeAll(deletedEntities);
            if (entities.size() == 0) {
                hide();
                return;
            }

            int newIndex = entities.indexOf(current);
            if (newIndex >= 0) {
                currentIndex = newIndex;
            }

            if (currentIndex >= 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }

            adapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @Subscribe
    public void onDataInsert(DataInsertEvent event) {
        ImageEntity scrollToEntity = null;
        // An insert belongs to this preview only when its first entry shares the group's bucket
        // id.
        boolean sameGroup = groupEntity != null && !event.getEntities().isEmpty() && event.getEntities().get(0).getBucketId() == groupEntity.getBucketId();

        if (sameGroup && entities != null) {
            // The stored value is compared with entry names; a match means the inserted batch is
            // moved to the front and the preview jumps to index 0.
            String writePath = ValueStore.getInstance().getValue();
            for (ImageEntity e : event.getEntities()) {
                if (e.getName().equals(writePath)) {
                    scrollToEntity = e;
                }
            }

            if (scrollToEntity != null) {
                entities.removeAll(event.getEntities());
                entities.addAll(0, event.getEntities());
                currentIndex = 0;
            } else if (Config.addToEnd) {
                entities.addAll(event.getEntities());
            } else {
                ImageEntity current = entities.get(currentIndex);
                entities.removeAll(event.getEntities());
                entities.addAll(0, event.getEntities());
                int newIndex = entities.indexOf(current);
                if (newIndex >= 0) {
                    currentIndex = newIndex;
                }
            }

            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }

        if (scrollToEntity != null) {
            ImageEntity target = scrollToEntity;
            // The activity is told about the target half a second later, after the pager has
            // settled on it.
            viewPager.postDelayed(() -> setActivityEntity(target), 500);
        }
    }

    private void setActivityEntity(ImageEntity target) {
        activity.onImageEntityUpdated(target);
    }

    @Subscribe
    public void onEditDataInSync(EditDataInSyncEvent event) {
    }

    @Subscribe
    public void onEditInsert(EditInsertEvent event) {
        ImageEntity toScroll = event.getEntity();
        // Group id 7 accepts only the two folder hashes from MediaDatabase; other groups need a
        // matching bucket id unless the group id is 14 or 3; with no group every edit is accepted.
        if (groupEntity != null && groupEntity.getId() == 7) {
            if (toScroll.getBucketId() != MediaDatabase.firstFolderHash && toScroll.getBucketId() != MediaDatabase.secondFolderHash) {
                return;
            }
        } else if (groupEntity != null && toScroll.getBucketId() != groupEntity.getBucketId() 
                && groupEntity.getId() != 14 && groupEntity.getId() != 3) {
            return;
        }

        // A private preview only takes private entries; a public preview takes any.
        if (!inPrivacy || toScroll.isPrivacy()) {
            if (event.isRestore()) {
                // A restored entry keeps the slot found for it before removal; if it was absent it
                // goes to the end or the front by Config.addToEnd, and the pager moves to it.
                int index = entities.lastIndexOf(toScroll);
                entities.remove(toScroll);
                if (index >= 0) {
                    entities.add(index, toScroll);
                    currentIndex = index;
                } else if (Config.addToEnd) {
                    entities.add(toScroll);
                    currentIndex = entities.size() - 1;
                } else {
                    entities.add(0, toScroll);
                    currentIndex = 0;
                }
            } else {
                // A new edit result replaces its old copy, if any, at currentIndex so it becomes
                // the page shown.
                entities.remove(toScroll);
                entities.add(currentIndex, toScroll);
            }

            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
            // The activity and labels are refreshed after a delay, once the pager shows the entry.
            viewPager.postDelayed(() -> setActivityEntityAndUpdate(toScroll), 500);
        }
    }

    private void setActivityEntityAndUpdate(ImageEntity target) {
        activity.onImageEntityUpdated(target);
        updateInfo();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        if (inPrivacy) {
            activity.showLockScreen();
        }
    }

    @Subscribe
    public void onPrivacyChange(PrivacyChangeEvent event) {
        // The page under the pager is the one whose privacy changed, so it is dropped; an empty
        // list closes the preview.
        if (!entities.isEmpty()) {
            entities.remove(viewPager.getCurrentItem());
        }

        if (entities.size() == 0) {
            hide();
            return;
        }

        if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex, false);
        }

        adapter.notifyDataSetChanged();
        updateInfo();
    }

    @Subscribe
    public void onRotateImage(RotateImageEvent event) {
        ImageActions.rotateImage(getCurrentEntity(), event.angle);
    }

    @Subscribe
    public void onSearchInsert(EventFactory event) {
        // Found entries go to the end or the front; at the front currentIndex shifts by their
        // count to keep the same page, e.g. index 3 with 5 new entries becomes 8.
        if (entities != null && event.getEntities() != null && !event.getEntities().isEmpty()) {
            if (Config.addToEnd) {
                entities.addAll(event.getEntities());
            } else {
                entities.addAll(0, event.getEntities());
                currentIndex += event.getEntities().size();
            }

            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleTask task) {
        ImageEntity current = PlaybackManager.getInstance().getCurrentEntity();
        // Copies the player's subtitle onto the matching list entry, but only when the names also
        // match, ignoring case.
        int index = entities.indexOf(current);
        if (index > -1) {
            if (entities.get(index).getName().equalsIgnoreCase(current.getName())) {
                entities.get(index).setSubtitle(current.getSubtitle());
            }
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        ImageEntity current = PlaybackManager.getInstance().getCurrentEntity();
        int index = entities.indexOf(current);
        if (index > -1) {
            if (entities.get(index).getName().equalsIgnoreCase(current.getName())) {
                entities.get(index).setSubtitle(current.getSubtitle());
            }
        }
    }

    /**
     * Menu items are told apart by the string resource id they were created with in menuProvider.
     */
    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getId() == R.string.collage_item) {
            ArrayList<ImageEntity> selectedList = new ArrayList<>();
            selectedList.add(getCurrentEntity());
            ImageActions.showCollageDialog(activity, selectedList);
        } else if (item.getId() == R.string.move_to_privacy_album) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MoveToAlbumActivity.start(activity, list, true);
        } else if (item.getId() == R.string.export_file) {
            ImageEntity entity = getCurrentEntity();
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            // Export goes to a different screen for private and public entries; move-to-privacy
            // opens the public one with the flag set.
            if (entity.isPrivacy()) {
                MoveToPrivacyAlbumActivity.start(activity, list);
            } else {
                MoveToAlbumActivity.start(activity, list, false);
            }
        } else if (item.getId() == R.string.slide_show) {
            startSlideshow();
        } else if (item.getId() == R.string.rename) {
            showRenameDialog();
        } else if (item.getId() == R.string.add_external_subtitle || item.getId() == R.string.edit_subtitles) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // Both subtitle items use the activity's dialog; the flag is true only for adding a
            // subtitle.
            activity.showRenameDialog(list, item.getId() == R.string.add_external_subtitle, null);
        } else if (item.getId() == R.string.set_as) {
            ImageActions.setWallpaper(activity, getCurrentEntity());
        } else if (item.getId() == R.string.create_shortcut) {
            ImageActions.createShortcut(activity, getCurrentEntity());
        } else if (item.getId() == R.string.view_file) {
            ImageActions.openWith(activity, getCurrentEntity());
        } else if (item.getId() == R.string.hide_file_name_on_preview) {
            // The setting is saved first so updateTitleVisibility reads the new value.
            AppSettings.getInstance().setDisplayFileName(false);
            updateTitleVisibility();
        } else if (item.getId() == R.string.show_file_name_on_preview) {
            AppSettings.getInstance().setDisplayFileName(true);
            updateTitleVisibility();
        } else if (item.getId() == R.string.move_to_original_album) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // On success a toast reports one queued file and a PrivacyChangeEvent is posted, which
            // also drops the page from this preview if it is registered.
            if (ImageSetManager.getInstance().moveToPrivacy(list, "")) {
                ToastUtil.showToast(activity, activity.getString(R.string.export_queue_add_to_list, 1));
                EventBus.getInstance().post(new PrivacyChangeEvent());
            }
        } else if (item.getId() == R.string.move_to_album) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MoveToPrivacyAlbumActivity.start(activity, list);
        }
    }
}
