/*
 * Shows a swipeable preview of a list handed over through TempStore, optionally with a
 * SelectionManager2 that lets the user tick items while browsing. A launcher stores the list and
 * selector under fixed keys and passes the start item as a parcelable extra; loadPreviewData
 * fetches them, finds the start index and wires the pager. With a selector, the bottom panel shows
 * a select toggle; without one, it shows the more button, whose popup lists the entries from
 * getPlaceholderList. Page changes, data-change events and clicks all go through getCurrentEntity,
 * which re-reads the pager position.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.PreviewPagerAdapter;
import app.gallery.album.SelectionManager2;
import app.gallery.util.AppSettings;
import app.gallery.util.ImageActions;
import app.gallery.util.SizeFormatter;
import app.gallery.util.TempStore;
import app.gallery.util.ViewUtils;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import common.FileUtils;
import common.StatusBarUtil;
import common.WindowUtil;

import java.util.ArrayList;
import java.util.List;

import menu.MenuHelper;
import menu.MenuItem2;
import menu.MorePopup;

import eventbus.Subscribe;

import event.DataChangeEvent;

import app.player.SystemUiHelper;

public class PhotoPreviewTrashActivity extends BaseGalleryActivity implements MenuHelper.ActionListener {

    private ViewPager2 viewPager;
    private PreviewPagerAdapter pagerAdapter;
    private TextView nameView, dateView, sizeView, titleView;
    private View infoView;
    private ViewGroup bottomPanel;
    private ImageView moreButton, favoriteButton;
    /**
     * Replaced by the list fetched in loadPreviewData. The adapter holds that same list, so
     * removals in onDataChange reach it after notifyDataSetChanged.
     */
    private ArrayList entities = new ArrayList();
    /**
     * Null when started through launchFromGallery; panel visibility and the select toggle branch
     * on it.
     */
    private SelectionManager2 pictureSelector;
    private int currentIndex;

    static void setCurrentPosition(PhotoPreviewTrashActivity activity, int position) {
        activity.currentIndex = position;
    }

    static void refreshInfo(PhotoPreviewTrashActivity activity) {
        activity.updateInfoViews();
    }

    /**
     * Returns while the list is empty or no start index was found. Besides the texts, it copies
     * the selector's state for the current item onto the select button.
     */
    private void updateInfoViews() {
        if (entities.size() == 0 || currentIndex <= -1) return;
        ImageEntity entity = getCurrentEntity();
        nameView.setText(FileUtils.getFileName(entity.getPath()));
        long dateTaken = entity.getDateTaken();
        if (dateTaken != 0) {
            dateView.setText(SizeFormatter.formatDate(entity.getDateTaken()));
            sizeView.setText(SizeFormatter.formatSize(entity.getDateTaken()));
        } else {
            dateView.setText("");
            sizeView.setText("");
        }
        if (pictureSelector != null) {
            favoriteButton.setSelected(pictureSelector.isSelected(entity));
        }
    }

    /**
     * The display-file-name setting picks either the name text or the info layout, and never shows
     * both.
     */
    private void updateHeaderVisibility() {
        boolean displayFileName = AppSettings.getInstance().isDisplayFileName();
        if (displayFileName) {
            nameView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a selector present, this does nothing, so the panel stays visible.
     */
    private void hideBottomPanelIfNoSelector() {
        if (pictureSelector == null) {
            bottomPanel.setVisibility(View.GONE);
            hideSystemBars();
        }
    }

    private void loadPreviewData() {
        // No stored list ends the activity before any view work.
        entities = (ArrayList) TempStore.fetch("preview_data", false);
        if (entities == null) {
            AndroidUtil.end(this);
            return;
        }
        pictureSelector = (SelectionManager2) TempStore.fetch("picture_selector", false);
        ImageEntity startEntity = (ImageEntity) getIntent().getParcelableExtra("preview_position");
        // Relies on ImageEntity equality, because the parceled start item is matched against the
        // stored list; it is -1 when nothing matches, and updateInfoViews then does nothing.
        currentIndex = entities.indexOf(startEntity);
        pagerAdapter = new PreviewPagerAdapter(this, entities);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                PhotoPreviewTrashActivity.setCurrentPosition(PhotoPreviewTrashActivity.this, position);
                PhotoPreviewTrashActivity.refreshInfo(PhotoPreviewTrashActivity.this);
            }
        });
        // Without a selector, the panel and system bars come up with the more button. With one,
        // the select button replaces the more button.
        if (pictureSelector == null) {
            showBottomPanel();
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }
        updateInfoViews();
    }

    /**
     * Stores a copy of the entries, so removals made here do not change the caller's list, and
     * stores null under the selector key.
     */
    public static void launchFromGallery(BaseGalleryActivity activity, List entries, int index) {
        Intent intent = new Intent(activity, PhotoPreviewTrashActivity.class);
        TempStore.put("preview_data", new ArrayList(entries));
        TempStore.put("picture_selector", null);
        intent.putExtra("preview_position", (Parcelable) entries.get(index));
        activity.startActivity(intent);
    }

    /**
     * Stores the caller's list itself, so removals made here by onDataChange also change it. index
     * must be a valid position in entries, as it is read with get.
     */
    public static void launchWithSelector(Context context, List entries, SelectionManager2 selector, int index) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        TempStore.put("preview_data", entries);
        TempStore.put("picture_selector", selector);
        intent.putExtra("preview_position", (Parcelable) entries.get(index));
        context.startActivity(intent);
    }

    /**
     * Syncs currentIndex with the pager and clamps it into 0..size-1, e.g. 9 with 3 items becomes
     * 2; entities must not be empty when this is called.
     */
    private ImageEntity getCurrentEntity() {
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entities.size()) {
            currentIndex = entities.size() - 1;
        }
        if (currentIndex >= 0 && currentIndex < entities.size()) {
            return (ImageEntity) entities.get(currentIndex);
        }
        return (ImageEntity) entities.get(0);
    }

    /**
     * Only acts without a selector; with one, the panel is managed in loadPreviewData.
     */
    private void showBottomPanel() {
        if (this.pictureSelector == null) {
            this.bottomPanel.setVisibility(View.VISIBLE);
            showSystemBars();
        }
    }

    @Override
    protected void initViews(View decorView, Bundle savedInstanceState) {
        super.initViews(decorView, savedInstanceState);
        StatusBarUtil.makeTransparent(this);
        WindowUtil.setStatusBarColor(this, false, getResources().getColor(ColorIds.previewBackground));
        SystemUiHelper.setLayoutHideNavigation(this, true);
        setNavigationBar(getResources().getColor(ColorIds.previewBackground), false);

        bottomPanel = findViewById(ViewIds.bottomPanel);
        findViewById(ViewIds.back).setOnClickListener(this::onStartClick);
        // This screen offers neither rotate nor the detail views.
        findViewById(ViewIds.rotate).setVisibility(View.GONE);
        findViewById(ViewIds.detailLayout).setVisibility(View.GONE);
        findViewById(ViewIds.detail).setVisibility(View.GONE);

        moreButton = findViewById(ViewIds.moreButton);
        moreButton.setOnClickListener(this::onStartClick);
        moreButton.setVisibility(View.VISIBLE);

        favoriteButton = findViewById(ViewIds.selectButton);
        favoriteButton.setOnClickListener(this::onStartClick);

        infoView = findViewById(ViewIds.infoLayout);
        nameView = findViewById(ViewIds.nameText);
        dateView = findViewById(ViewIds.dateText);
        sizeView = findViewById(ViewIds.sizeText);
        titleView = findViewById(ViewIds.titleText);
        // Called only after the name and info views are bound, since it sets their visibility.
        updateHeaderVisibility();

        viewPager = findViewById(ViewIds.viewPager);
        // Only the bottom panel is used here; the bottom bar stays hidden.
        findViewById(ViewIds.bottomBar).setVisibility(View.GONE);

        // Runs last because it uses the pager, panel and buttons bound above.
        loadPreviewData();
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
     * Toggles the panel only when there is no selector: a visible panel is hidden while the window
     * has focus, and a hidden one is shown.
     */
    public void refreshBottomPanel() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) hideBottomPanelIfNoSelector();
        } else {
            showBottomPanel();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        int eventType = event.type;
        // Types 8 and 10 remove the item at the pager's position. An empty list ends the activity;
        // otherwise the pager returns to currentIndex (skipped at 0) and the info row is
        // refreshed.
        if (eventType == 8 || eventType == 10) {
            entities.remove(viewPager.getCurrentItem());
            if (entities.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            int index = currentIndex;
            if (index > 0) {
                viewPager.setCurrentItem(index, false);
            }
            pagerAdapter.notifyDataSetChanged();
            updateInfoViews();
        }
    }

    @Override
    public List getPlaceholderList() {
        List list = new ArrayList();
        list.add(MenuItem2.create(StringIds.checkStorage));
        list.add(MenuItem2.create(StringIds.copyTo));
        return list;
    }

    @Override
    public void onActionClick(MenuItem2 item, View view) {
        // Both actions take a list, so the current item is wrapped in a one-element list.
        List entries = new ArrayList(1);
        entries.add(getCurrentEntity());
        if (item.getId() == StringIds.checkStorage) {
            ImageActions.checkStorageAndConfirm(this, entries, null);
        } else if (item.getId() == StringIds.copyTo) {
            // The item is already in the trash: the add dialog deletes it for good.
            ImageActions.showAddDialog(this, entries, null);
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
        // Any exception thrown while dispatching a touch is dropped and the event is reported as
        // not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    public void onStartClick(View view) {
        if (ViewUtils.isFastClick()) return;
        if (view.getId() == ViewIds.back) {
            finish();
        } else if (view.getId() == ViewIds.selectButton) {
            // The selector gets the toggled state before the button flips. The button flips even
            // when there is no selector.
            if (pictureSelector != null) {
                pictureSelector.select(getCurrentEntity(), !favoriteButton.isSelected());
            }
            favoriteButton.setSelected(!favoriteButton.isSelected());
        } else if (view.getId() == ViewIds.moreButton) {
            new MorePopup(this, this).show(view);
        }
    }
}
