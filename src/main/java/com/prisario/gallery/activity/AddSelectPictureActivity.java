/*
 * Lets the user pick photos from a photo page or from an album page, then moves them into one
 * target group. The group and data type come from the intent that startForGroup builds. Both page
 * fragments share one SelectionManager, and its callbacks drive the title, button visibility and
 * select-all toggle for the current page. Confirm passes the picks and the group to
 * ImageActions.moveToAlbumWithPrompt.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.HolderPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;

import common.TintColors;
import common.ToastUtil;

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
import app.gallery.util.ImageActions;

public class AddSelectPictureActivity extends BasePreviewActivity implements SelectionManager.SelectionObserverCallback {

    /**
     * The move target, read from the "group_entity" extra. Its bucket name is the title text
     * whenever nothing is picked.
     */
    private GroupEntity group;

    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView titleView;
    private ImageView selectAllButton;
    private ImageView confirmButton;

    /**
     * The one pick set for both pages; the activity registers itself as its listener in initPages.
     */
    private SelectionManager selectionManager;

    private BucketGroupFragment pictureFragment;
    private GroupPickerFragment albumFragment;

    /**
     * Must run after initView, because it writes the title and wires the pager and tab strip found
     * there.
     */
    private void initPages() {
        group = getIntent().getParcelableExtra("group_entity");
        if (group != null) {
            // The title is only set here when the extra holds a group.
            titleView.setText(getString(Strings.selection_album_add_privacy, group.getBucketName()));
        }
        // Falls back to Config.defaultDataType when the intent carries no "data_type".
        int dataType = getIntent().getIntExtra("data_type", Config.defaultDataType);

        selectionManager = new SelectionManager();
        selectionManager.setSelectMode(true);
        selectionManager.setListener(this);
        // Both fragments are scoped to the target group and data type, and both share the manager,
        // so picks from either tab add to one total.
        pictureFragment = new BucketGroupFragment(this, selectionManager, group, dataType);
        albumFragment = new GroupPickerFragment(this, selectionManager, group, dataType);
        // The add order makes page 0 photos and page 1 albums; the index checks in onClick and
        // onSelectCountChanged depend on it.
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
                // The count is the same after a tab switch, but the select-all state has to be
                // worked out again for the new page.
                if (selectionManager != null && selectionManager.getItems() != null) {
                    onSelectCountChanged(selectionManager.getItems().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The album page loads the given bucket asynchronously.
     */
    public void updateGroup(GroupEntity bucket) {
        albumFragment.loadGroupAsync(bucket);
    }

    public static void startForGroup(BaseActivity activity, GroupEntity group, int dataType) {
        Intent intent = new Intent(activity, AddSelectPictureActivity.class);
        intent.putExtra("group_entity", group);
        intent.putExtra("data_type", dataType);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == Ids.select_all) {
            // Page 1 is the album tab
            if (albumFragment.isLoaded() && viewPager.getCurrentItem() == 1) {
                // In an opened album, select-all flips that album as a group. It removes all of
                // its items when every one is picked; otherwise it adds them all. The return skips
                // the photo-page clear below.
                selectionManager.selectItems(albumFragment.getSelectedItems(), !selectionManager.isAllSelected(albumFragment.getSelectedItems()));
                albumFragment.clearSelection();
                return;
            } else {
                // With no album opened on page 1, the toggle compares against the picked items.
                // Clearing here empties the shared set across both pages.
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
            // Runs after the picked-items and photo-page branches.
            pictureFragment.clearSelection();
        } else if (v.getId() == Ids.confirm) {
            // Nothing is moved when the set is empty; a toast asks the user to pick one instead.
            if (selectionManager.getItems().isEmpty()) {
                ToastUtil.showText(this, getString(Strings.select_one));
                return;
            }
            // Unlike the privacy screens, this path does not close the activity itself.
            ImageActions.moveToAlbumWithPrompt(this, selectionManager.getItems(), group);
        }
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_select_pager;
    }

    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        super.initView(parent, savedInstanceState);

        // The custom title bar is inflated without a parent and attached to the toolbar at full
        // size, centred vertically.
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
        // Called last, since it uses the views found above.
        initPages();
    }

    @Override
    public void onSkinChanged(SkinPackage skinPackage) {
        super.onSkinChanged(skinPackage);
        AppSkin skin = (AppSkin) skinPackage;
        // The state list ties the select-all tint to its selected flag, which onSelectCountChanged
        // updates.
        ImageViewCompat.setImageTintList(selectAllButton, TintColors.createStateList(skin.getNormalColor(), skin.getSelectedColor()));
    }

    @Override
    public void onSelectCountChanged(int count) {
        // At zero, the title falls back to the group name and both buttons are hidden. Otherwise
        // it shows the count, for example 3 picks put 3 into the selected_photo text.
        if (count == 0) {
            titleView.setText(getString(Strings.selection_album_add_privacy, group.getBucketName()));
            selectAllButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(Strings.selected_photo, count));
            selectAllButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Lit only when the count is at least the current page's item count and all of those items
        // are in the set. For example, 6 photo-page items with 6 picked, all of them those items,
        // lights it.
        if (albumFragment.isLoaded() && viewPager.getCurrentItem() == 1) {
            selectAllButton.setSelected(count >= albumFragment.getSelectedCount() && selectionManager.isAllSelected(albumFragment.getSelectedItems()));
            pictureFragment.clearSelection();
        } else if (viewPager.getCurrentItem() == 1) {
            // Guards against a null picked list before reading its size.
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
        // Restores the group title and turns the select-all toggle off.
        titleView.setText(getString(Strings.selection_album_add_privacy, group.getBucketName()));
        selectAllButton.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        // On the album page, the album fragment's isEmpty2() returning true keeps the activity
        // open after back.
        if (viewPager.getCurrentItem() == 1 && albumFragment != null && albumFragment.isEmpty2()) {
            return;
        }
        super.onBackPressed();
    }
}
