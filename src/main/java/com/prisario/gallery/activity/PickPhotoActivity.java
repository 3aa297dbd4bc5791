/*
 * Lets the user pick a photo from two pages, a timeline and an album grid, in a tabbed pager.
 * setupTabs builds both pages, then either loads media data at once or requests storage permission
 * with request code 2000, finishing if it is still refused. A pick made in PickImageActivity
 * returns under request code 5, and a RESULT_OK result is passed on as this activity's own result
 * before it ends. On destroy, every page is detached.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.HolderPagerAdapter;
import app.gallery.album2.MediaDataManager;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dialog.PermissionDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import app.album.group.AlbumGridPage;
import app.album.group.ImageLoadTask;
import app.album.group.TimelinePage;

import permission.PermissionHelper;
import permission.PermissionRequest;

import skin.SkinManager;
import theme.SkinResource;

import skin.SkinConfig;

public class PickPhotoActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private List fragments;
    private MyViewPager viewPager;

    private void setupTabs() {
        TimelinePage timelinePage = new TimelinePage(this);
        AlbumGridPage albumPage = new AlbumGridPage(this);
        fragments = new ArrayList(2);
        fragments.add(timelinePage);
        fragments.add(albumPage);
        ArrayList titles = new ArrayList(2);
        titles.add(getString(StringIds.timeline));
        titles.add(getString(StringIds.album));
        HolderPagerAdapter adapter = new HolderPagerAdapter(fragments, titles);
        // A limit of 2 keeps both pages alive while the other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // Without storage permission, data loading waits for the request result; with it, loading
        // starts here.
        if (!PermissionHelper.hasPermissions(this, BaseActivity.getStoragePermissions())) {
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, 2000, BaseActivity.getStoragePermissions()).setDialog(PermissionDialog.create(this)).build());
        } else {
            MediaDataManager.getInstance().loadData();
        }
    }

    @Override
    protected void initViews(View decorView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitleRes(this, StringIds.pickPhoto);
        tabStrip = findViewById(ViewIds.tabStrip);
        viewPager = findViewById(ViewIds.pickViewPager);
        setupTabs();
        // Applied after tabStrip is bound, since onSkinChanged colours it.
        onSkinChanged(SkinManager.getInstance().getSkin());
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activityPickPhoto;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List denied) {
        // Re-checks the full permission set, since only part of it may have been granted;
        // otherwise the settings prompt is shown.
        if (PermissionHelper.hasPermissions(this, BaseActivity.getStoragePermissions())) {
            MediaDataManager.getInstance().loadData();
        } else {
            showPermissionSettings(requestCode, denied);
        }
    }

    @Override
    public void onSkinChanged(SkinResource skin) {
        super.onSkinChanged(skin);
        // The skin passed in must be a SkinConfig, or the cast throws.
        SkinConfig config = (SkinConfig) skin;
        // The selected tab takes the indicator colour; the others keep the text colour.
        tabStrip.setIndicatorColor(config.getIndicatorColor());
        tabStrip.setTextColors(config.getIndicatorColor(), config.getTextColor());
    }

    @Override
    protected boolean shouldRequestPermission() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the picked data is forwarded unchanged.
        if (requestCode == 5 && resultCode == -1) {
            setResult(-1, data);
            AndroidUtil.end(this);
        } else if (requestCode == 2000) {
            if (PermissionHelper.hasPermissions(this, BaseActivity.getStoragePermissions())) {
                MediaDataManager.getInstance().refresh();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each page must implement ImageLoadTask for this cast. Pages are detached before the base
        // onDestroy runs.
        for (ImageLoadTask task : (List<ImageLoadTask>) fragments) {
            task.onDetach();
        }
        super.onDestroy();
    }
}
