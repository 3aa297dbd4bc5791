/*
 * Shows a swipeable preview of the media item that an incoming intent points to, together with the
 * other items of its folder. initViews binds the views and calls loadEntityFromIntent, which
 * refreshes the media data and then runs run() on a background executor. run() resolves the URI,
 * gathers the folder's items from MediaDatabase, sets the start index and posts the list to
 * setupPager on the UI thread. After that, the pager, its page callback and every action share
 * entityList and currentIndex, and getCurrentEntity re-reads the pager position before each use.
 * Data-change events redraw, shrink or end the preview and refresh the info row.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.PreviewPagerAdapter;
import app.gallery.album.AlbumHelper;
import album.PreviewIntentHelper;
import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.ImageActions;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;
import app.gallery.util.ViewUtils;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import common.StatusBarUtil;
import common.ToastUtil;
import common.WindowUtil;

import java.util.ArrayList;
import java.util.List;

import menu.ActionPopup;
import menu.MenuHelper;
import menu.MenuItem2;

import executor.Executors;

import eventbus.Subscribe;

import event.DataChangeEvent;

import app.player.SystemUiHelper;

public class PhotoPreviewIntentActivity extends BaseGalleryActivity implements Runnable, MenuHelper.ActionListener {

    private ViewPager2 viewPager;
    /**
     * Backs the pager directly: setupPager passes this same instance to PreviewPagerAdapter, so
     * removals made in onDataChange reach the pager once notifyDataSetChanged runs.
     */
    private final ArrayList entityList = new ArrayList();
    /**
     * Position in entityList of the shown item. run() sets it on the worker thread before
     * setupPager reads it, the page callback updates it on swipes, and getCurrentEntity overwrites
     * it from the pager on each call.
     */
    private int currentIndex = 0;
    private PreviewPagerAdapter pagerAdapter;
    private TextView nameView, dateView, sizeView;
    private View detailView;
    private ViewGroup bottomPanel, bottomBar;
    /**
     * Read from the intent in loadEntityFromIntent and used later by run(), so it must be set
     * before the executor job starts.
     */
    private Uri dataUri;

    /**
     * Static accessors that let the anonymous page and slide listeners reach this instance's
     * private state.
     */
    static void setCurrentPosition(PhotoPreviewIntentActivity activity, int position) {
        activity.currentIndex = position;
    }

    static void refreshInfo(PhotoPreviewIntentActivity activity) {
        activity.updateInfoViews();
    }

    static ImageEntity currentEntityOf(PhotoPreviewIntentActivity activity) {
        return activity.getCurrentEntity();
    }

    /**
     * Fills the date and size texts and sets button visibility for the current item. It returns
     * early while the list is empty, so getCurrentEntity is not reached with no element to return.
     */
    private void updateInfoViews() {
        if (entityList.size() == 0 || currentIndex <= -1) return;
        ImageEntity entity = getCurrentEntity();
        long dateTaken = entity.getDateTaken();
        // A taken date of 0 clears both texts instead of formatting them.
        if (dateTaken != 0) {
            dateView.setText(SizeFormatter.formatDate(entity.getDateTaken()));
            sizeView.setText(SizeFormatter.formatSize(entity.getDateTaken()));
        } else {
            dateView.setText("");
            sizeView.setText("");
        }
        // The video-cut button shows only for videos; edit shows only for images that are not
        // privacy images.
        bottomBar.findViewById(ViewIds.videoCut).setVisibility(entity.isVideo() ? View.VISIBLE : View.GONE);
        bottomBar.findViewById(ViewIds.edit).setVisibility(entity.isImage() && !MediaUtils.isPrivacyImage(entity) ? View.VISIBLE : View.GONE);
    }

    private boolean hasEntities() {
        // Only the first element is checked. Action buttons and the bottom panel depend on this
        // result, so a list whose first item has bucket id 0 disables them all.
        return entityList != null && entityList.size() != 0 && ((ImageEntity) this.entityList.get(0)).getBucketId() != 0;
    }

    /**
     * Linear scan by path equality. It returns 0, the first page, when no item matches, so the
     * pager still opens on a valid page; for example, paths [a, b, c] with target b give 1.
     */
    private int indexOfEntity(ImageEntity target, List list) {
        for (int i = 0; i < list.size(); i++) {
            if (((ImageEntity) list.get(i)).getPath().equals(target.getPath())) return i;
        }
        return 0;
    }

    /**
     * With no data URI there is nothing to show, so the activity ends with a toast; otherwise
     * loading runs off the UI thread in run().
     * run() waits for a media load, so that on a cold start the media table holds the folder.
     */
    private void loadEntityFromIntent() {
        dataUri = getIntent().getData();
        if (dataUri == null) {
            ToastUtil.show(this, StringIds.loadFailed);
            AndroidUtil.end(this);
        } else {
            MediaDataManager.getInstance().refresh(() -> Executors.get().execute(this));
        }
    }

    /**
     * UI-thread landing point for the list built in run().
     */
    private void onEntitiesLoaded(List loaded) {
        setupPager(loaded);
    }

    /**
     * Replaces the list contents, attaches a new adapter and jumps without animation to the
     * currentIndex that run() computed. The panel and info row are refreshed last because both
     * read entityList.
     */
    private void setupPager(List entities) {
        entityList.clear();
        entityList.addAll(entities);
        pagerAdapter = new PreviewPagerAdapter(this, entityList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        // Registered after the initial jump, so that jump does not pass through this callback; the
        // explicit updateInfoViews call below covers the first page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() { 
            @Override // ViewPager2 page change listener

            public void onPageSelected(int position) {
                PhotoPreviewIntentActivity.setCurrentPosition(PhotoPreviewIntentActivity.this, position);
                PhotoPreviewIntentActivity.refreshInfo(PhotoPreviewIntentActivity.this);
            }
        });
        updateBottomPanel();
        updateInfoViews();
    }

    /**
     * Syncs currentIndex with the pager and clamps it into 0..size-1; with 5 items and a pager
     * item of 7, it becomes 4. Callers must ensure entityList is not empty, because then the final
     * get(0) has no element.
     */
    private ImageEntity getCurrentEntity() {
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entityList.size()) {
            currentIndex = entityList.size() - 1;
        }
        if (currentIndex >= 0 && currentIndex < entityList.size()) {
            return (ImageEntity) entityList.get(currentIndex);
        }
        return (ImageEntity) entityList.get(0);
    }

    @Override
    protected void initViews(View decorView, Bundle savedInstanceState) {
        super.initViews(decorView, savedInstanceState);
        StatusBarUtil.makeTransparent(this);
        WindowUtil.setStatusBarColor(this, false, getResources().getColor(ColorIds.previewBackground));
        SystemUiHelper.setLayoutHideNavigation(this, true);
        setNavigationBar(getResources().getColor(ColorIds.previewBackground), false);
        PreviewIntentHelper.handleIntent(getIntent());

        findViewById(ViewIds.back).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.rotate).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.detail).setOnClickListener(this::onStartClick);

        detailView = findViewById(ViewIds.detailLayout);
        detailView.setVisibility(View.GONE);

        dateView = findViewById(ViewIds.dateText);
        sizeView = findViewById(ViewIds.sizeText);
        nameView = findViewById(ViewIds.titleText);
        viewPager = findViewById(ViewIds.viewPager);

        SlideUpLayout slideUpLayout = findViewById(ViewIds.slideUpLayout);
        // Closing the slide layout finishes the activity; sliding up opens DetailPreviewActivity
        // for the item the pager currently shows.
        slideUpLayout.setSlideListener(new SlideUpLayout.SlideListener() {
            @Override
            public void onClose() {
                PhotoPreviewIntentActivity.this.finish();
            }

            @Override
            public void onSlideUp() {
                DetailPreviewActivity.launchPreview(PhotoPreviewIntentActivity.this, PhotoPreviewIntentActivity.currentEntityOf(PhotoPreviewIntentActivity.this));
            }
        });

        bottomPanel = findViewById(ViewIds.bottomPanel);
        bottomBar = findViewById(ViewIds.bottomBar);
        View folderPanel = findViewById(ViewIds.folderPanel);
        // This screen keeps the folder panel hidden.
        folderPanel.setVisibility(View.GONE);
        bottomBar.findViewById(ViewIds.share).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ViewIds.edit).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ViewIds.videoCut).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ViewIds.copy).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ViewIds.more).setOnClickListener(this::onStartClick);

        // Runs last because setupPager and updateInfoViews, reached later from run(), use the
        // pager, panels and text views bound above.
        loadEntityFromIntent();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activityPhotoPreview;
    }

    @Override
    protected boolean shouldShowBottomBar() {
        return false;
    }

    /**
     * Acts as a toggle. Panel, bar and system bars are shown only when the panel is not visible
     * and hasEntities() holds; in every other case all three are hidden, so calling it again after
     * showing hides them.
     */
    public void updateBottomPanel() {
        if (bottomPanel.getVisibility() != View.VISIBLE && hasEntities()) {
            bottomPanel.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            showSystemBars();
        } else {
            bottomPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            hideSystemBars();
        }
    }

    /**
     * The collage, wallpaper and shortcut entries appear only for images that are not privacy
     * images; view-image is always offered.
     */
    @Override
    public List getSelectedItems() {
        ImageEntity entity = getCurrentEntity();
        List items = new ArrayList();
        MenuItem2 collageItem = MenuItem2.create(StringIds.collage);
        MenuItem2 wallpaperItem = MenuItem2.create(StringIds.setWallpaper);
        MenuItem2 shortcutItem = MenuItem2.create(StringIds.shortcut);
        if (entity.isImage() && !MediaUtils.isPrivacyImage(entity)) {
            items.add(collageItem);
            items.add(wallpaperItem);
            items.add(shortcutItem);
        }
        items.add(MenuItem2.create(StringIds.viewImage));
        return items;
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Event type 3 redraws only the current page with the "ROTATE" payload.
        int type = event.type;
        if (type == 3) {
            pagerAdapter.notifyItemChanged(currentIndex, "ROTATE");
        }
        // Types 8 and 10 drop the item at currentIndex. An empty list ends the activity; otherwise
        // the pager is pointed back at the removed item's index (skipped at index 0) and the info
        // row is refreshed.
        if (type == 8 || type == 10) {
            entityList.remove(currentIndex);
            if (entityList.size() == 0) {
                AndroidUtil.end(this);
                return;
            }
            int i = currentIndex;
            if (i > 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }
            pagerAdapter.notifyDataSetChanged();
            updateInfoViews();
        }
    }

    @Override
    public void onActionClick(MenuItem2 item, View view) {
        // Dispatches on the menu item id, and each branch acts on the item the pager shows at
        // click time. The collage dialog receives a one-element list.
        ImageEntity entity = getCurrentEntity();
        if (item.getId() == StringIds.collage) {
            ArrayList entries = new ArrayList();
            entries.add(entity);
            ImageActions.showCollageDialog(this, entries);
        } else if (item.getId() == StringIds.setWallpaper) {
            ImageActions.setWallpaper(this, entity);
        } else if (item.getId() == StringIds.shortcut) {
            ImageActions.createShortcut(this, getCurrentEntity());
        } else if (item.getId() == StringIds.viewImage) {
            ImageActions.openWith(this, getCurrentEntity());
        }
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any exception thrown while dispatching a touch is printed and the event is reported as
        // not handled, so the exception does not leave this method.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onStartClick(View view) {
        // Drops rapid repeated taps. The hasEntities check below covers every button, including
        // back, which then shows the not-supported toast instead of finishing.
        if (ViewUtils.isFastClick()) return;
        if (!hasEntities()) {
            ToastUtil.show(this, StringIds.notSupported);
            return;
        }
        int id = view.getId();
        if (id == ViewIds.back) {
            finish();
        } else if (id == ViewIds.rotate) {
            // Rotates the current item by 90 degrees.
            ImageActions.rotateImage(getCurrentEntity(), 90);
        } else if (id == ViewIds.detail) {
            DetailPreviewActivity.launchPreview(this, getCurrentEntity());
        } else if (id == ViewIds.share) {
            ImageActions.shareImage(this, getCurrentEntity());
        } else if (id == ViewIds.videoCut) {
            ImageActions.cutVideo(this, getCurrentEntity());
        } else if (id == ViewIds.edit) {
            ImageActions.editImage(this, getCurrentEntity());
        } else if (id == ViewIds.copy) {
            // The copy dialog takes a list, so the single current item is wrapped in one sized for
            // one element.
            List entries = new ArrayList(1);
            entries.add(getCurrentEntity());
            ImageActions.showCopyDialog(this, entries, null);
        } else if (id == ViewIds.more) {
            // The popup receives this activity as its MenuHelper.ActionListener, whose
            // getSelectedItems and onActionClick are implemented in this class.
            new ActionPopup(this, this).show(view);
        }
    }

    @Override
    public void run() {
        List entries = new ArrayList();
        ImageEntity entity = AlbumHelper.getImageByUri(this, dataUri);
        if (entity == null) {
            entity = new ImageEntity();
            entity.setPath(dataUri.toString());
            entity.setType(1);
            entries.add(entity);
        } else {
            // Inserting first lets the bucket query below include this item, so indexOfEntity can
            // find it.
            if (MediaDatabase.getInstance().getImageByPath(entity.getPath()) == null) {
                MediaDatabase.getInstance().insertOrUpdateImage(entity);
            }
            GroupEntity group = new GroupEntity();
            group.setBucketId(entity.getBucketId());
            entries.addAll(MediaDatabase.getInstance().getImagesInGroup(group, 0));
            currentIndex = indexOfEntity(entity, entries);
        }
        // Only the final handoff runs on the UI thread, where views may be touched.
        runOnUiThread(() -> this.onEntitiesLoaded(entries));
    }
}
