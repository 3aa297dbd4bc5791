/*
 * Lets the user pick photos from a flat photo page or from inside an album on a second page, then
 * hands the picks to the privacy flow. Both page fragments share one SelectionManager, which
 * reports back to this activity. The activity then rewrites the title, shows or hides the
 * select-all and confirm buttons, and sets the select-all toggle for whichever page is showing.
 * Without a "key_album" extra, confirm opens the move dialog; with one, it calls runWithPassword
 * for that album. Either path closes the activity a moment later. Lock events from the event bus
 * show the lock screen or close the activity.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.HolderPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import eventbus.Subscribe;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;

import common.TintColors;
import common.ToastUtil;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import helper.SelectionManager;

import java.util.ArrayList;
import java.util.List;

import app.album.group.BucketGroupFragment;
import app.album.group.GroupPickerFragment;

import resources.Ids;
import resources.Layouts;
import app.resources.Strings;

import skin.SkinPackage;

import theme.AppSkin;

import app.gallery.util.Config;

public class AddPrivacyActivity extends BasePrivacyActivity implements SelectionManager.SelectionObserverCallback {

    /**
     * Read from the "key_album" extra. When null or empty, the title shows a photo count and
     * confirm goes through showMoveDialog; otherwise the title names the album and confirm goes
     * through runWithPassword.
     */
    private String albumName;

    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView titleView;
    private ImageView selectAllButton;
    private ImageView confirmButton;

    /**
     * Holds the picks from both pages, so a photo chosen on either tab counts once toward the same
     * total.
     */
    private SelectionManager selectionManager;

    private BucketGroupFragment pictureFragment;
    private GroupPickerFragment albumFragment;

    /**
     * Writes to titleView, viewPager and tabStrip, so it must run after initView has looked them
     * up.
     */
    private void initPages() {
        albumName = getIntent().getStringExtra("key_album");
        if (TextUtils.isEmpty(albumName)) {
            titleView.setText(getString(Strings.selected_photo, 0));
        } else {
            titleView.setText(getString(Strings.selection_album_add_privacy, albumName));
        }

        selectionManager = new SelectionManager();
        selectionManager.setSelectMode(true);
        // Registering this activity as listener routes every count change to onSelectCountChanged,
        // which drives the whole title bar.
        selectionManager.setListener(this);

        // Both fragments get the same empty GroupEntity and the same manager, so neither is tied
        // to one bucket.
        GroupEntity globalGroup = new GroupEntity();
        pictureFragment = new BucketGroupFragment(this, selectionManager, globalGroup, Config.defaultDataType);
        albumFragment = new GroupPickerFragment(this, selectionManager, globalGroup, Config.defaultDataType);
        // The add order fixes the page indexes at 0 for photos and 1 for albums. Every
        // getCurrentItem() == 1 test in this class relies on that order.
        List fragments = new ArrayList<>(2);
        fragments.add(pictureFragment);
        fragments.add(albumFragment);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(Strings.photos));
        titles.add(getString(Strings.albums));
        HolderPagerAdapter pagerAdapter = new HolderPagerAdapter(fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A tab switch leaves the count unchanged, but the select-all state depends on the
                // current page, so it is worked out again with the current size.
                if (selectionManager != null && selectionManager.getItems() != null) {
                    onSelectCountChanged(selectionManager.getItems().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void updateAlbum(GroupEntity bucket) {
        // The album page loads the given bucket asynchronously.
        albumFragment.loadGroupAsync(bucket);
    }

    private void finishAfterLockAll() {
        // The finish is posted 100 ms later on the toolbar's handler instead of running inside the
        // completion callback.
        toolbar.postDelayed(this::finish, 100);
    }

    /**
     * Same delayed finish, passed to runWithPassword when a target album is set.
     */
    private void finishAfterLockAlbum() {
        toolbar.postDelayed(this::finish, 100);
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockScreen();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    public static void startForAlbum(BaseActivity activity, String name) {
        Intent intent = new Intent(activity, AddPrivacyActivity.class);
        intent.putExtra("key_album", name);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == Ids.select_all) {
            // Page 1 is the album tab
            if (albumFragment.isLoaded() && viewPager.getCurrentItem() == 1) {
                // With an album opened on page 1, the call flips that album's items as a group. If
                // all 5 of its items are already picked, selectItems gets false and removes them;
                // if only 4 are, it gets true and adds all 5. The early return skips the
                // photo-page clearSelection below.
                selectionManager.selectItems(albumFragment.getSelectedItems(), !selectionManager.isAllSelected(albumFragment.getSelectedItems()));
                albumFragment.clearSelection();
                return;
            } else {
                // With no album opened on page 1, the toggle works on the picked items instead.
                // Note that clearSelection empties the whole shared set, including picks made on
                // the photo page.
                if (viewPager.getCurrentItem() == 1 && selectionManager.isAllSelected(albumFragment.getPickedItems())) {
                    selectionManager.clearSelection();
                } else if (viewPager.getCurrentItem() == 1 && !selectionManager.isAllSelected(albumFragment.getPickedItems())) {
                    selectionManager.selectAll(albumFragment.getPickedItems());
                } else if (selectionManager.isAllSelected(pictureFragment.getSelectedItems())) {
                    selectionManager.clearSelection();
                } else {
                    selectionManager.selectAll(pictureFragment.getSelectedItems());
                }
            }
            // Reached after every branch except the opened-album case, which returned above.
            pictureFragment.clearSelection();
        } else if (v.getId() == Ids.confirm) {
            // An empty selection stops here with a toast, so neither confirm path ever gets an
            // empty list.
            if (selectionManager.getItems().isEmpty()) {
                ToastUtil.showText(this, getString(Strings.select_one));
                return;
            }
            if (TextUtils.isEmpty(albumName)) {
                showMoveDialog(selectionManager.getItems(), this::finishAfterLockAll);
            } else {
                runWithPassword(albumName, selectionManager.getItems(), true, this::finishAfterLockAlbum);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_select_pager;
    }

    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        super.initView(parent, savedInstanceState);

        // The title bar is inflated with no parent, then attached to the toolbar at full width and
        // height, centred vertically.
        View actionBar = getLayoutInflater().inflate(Layouts.layout_select_title_bar, null);
        selectAllButton = actionBar.findViewById(Ids.select_all);
        selectAllButton.setOnClickListener(this);
        confirmButton = actionBar.findViewById(Ids.confirm);
        confirmButton.setOnClickListener(this);
        titleView = actionBar.findViewById(Ids.title);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbar.addCustomView(actionBar, layoutParams);

        tabStrip = findViewById(Ids.tab_strip);
        viewPager = findViewById(Ids.view_pager);
        viewPager.setScrollable(false);
        // Runs last because initPages needs the title, tab strip and pager found above.
        initPages();
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    public void onSkinChanged(SkinPackage skinPackage) {
        super.onSkinChanged(skinPackage);
        AppSkin skin = (AppSkin) skinPackage;
        // Confirm gets a plain colour filter. Select-all gets a state list, so its setSelected
        // state shows as a colour change.
        confirmButton.setColorFilter(skin.getIconColor());
        ImageViewCompat.setImageTintList(selectAllButton, TintColors.createStateList(skin.getNormalColor(), skin.getSelectedColor()));
    }

    @Override
    public void onSelectCountChanged(int count) {
        // With nothing picked, the title returns to its starting text and both buttons are hidden.
        // Any positive count shows the count and both buttons.
        if (count == 0) {
            if (TextUtils.isEmpty(albumName)) {
                titleView.setText(getString(Strings.selected_photo, count));
            } else {
                titleView.setText(getString(Strings.selection_album_add_privacy, albumName));
            }
            selectAllButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(Strings.selected_photo, count));
            selectAllButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // The toggle lights only when the count covers the current page's items and the manager
        // reports all of them selected. For an opened album of 5 items, a count of 5 with all 5 in
        // the set lights it; a count of 4 does not.
        if (albumFragment.isLoaded() && viewPager.getCurrentItem() == 1) {
            selectAllButton.setSelected(count >= albumFragment.getSelectedCount() && selectionManager.isAllSelected(albumFragment.getSelectedItems()));
            pictureFragment.clearSelection();
        } else if (viewPager.getCurrentItem() == 1) {
            selectAllButton.setSelected(albumFragment.getPickedItems() != null && count >= albumFragment.getPickedItems().size() && selectionManager.isAllSelected(albumFragment.getPickedItems()));
        } else {
            selectAllButton.setSelected(count >= pictureFragment.getSelectedCount() && selectionManager.isAllSelected(pictureFragment.getSelectedItems()));
            if (albumFragment.isLoaded()) {
                albumFragment.clearSelection();
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // Called on a selection change; both fragments are told to clear their selection.
        pictureFragment.clearSelection();
        albumFragment.clearSelection();
    }

    @Override
    public void onSelectModeChanged(boolean isSelect) {
        // Resets the title to the same text initPages set, and turns the select-all toggle off.
        if (TextUtils.isEmpty(albumName)) {
            titleView.setText(getString(Strings.selected_photo, 0));
        } else {
            titleView.setText(getString(Strings.selection_album_add_privacy, albumName));
        }
        selectAllButton.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        // On the album page, back is consumed whenever the album fragment's isEmpty2() returns
        // true, so the activity stays open.
        if (viewPager.getCurrentItem() == 1 && albumFragment != null && albumFragment.isEmpty2()) {
            return;
        }
        super.onBackPressed();
    }
}
