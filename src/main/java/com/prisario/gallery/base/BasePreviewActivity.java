/*
 * Adds a full-screen image preview layer over a subclass's layout. createContentView stacks a
 * PreviewLayout on top of the inflated layout, and the show methods open it only when
 * isPreviewEnabled allows. The open preview's images, group and index are saved to the state
 * bundle and reopened in onInitViews after recreation. Empty setSelectMode, initViews and
 * refreshList are supplied so subclasses override only what they use.
 */
package com.prisario.gallery.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import app.gallery.album.SelectionManager2;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePreviewActivity extends BaseImageActivity {

    public PreviewLayout previewLayout;
    /**
     * Grid position of the image the preview last showed, as a subclass found it in its grid when
     * the preview reported it (onImageEntityUpdated); negative when it is not in the grid.
     */
    protected int previewPosition = -1;

    @Override
    protected void onInitViews(View rootView, Bundle savedInstanceState) {
        // The parent setup, including the subclass initViews, runs before the preview is restored.
        super.onInitViews(rootView, savedInstanceState);
        ArrayList<ImageEntity> images = null;
        if (savedInstanceState != null) {
            images = savedInstanceState.getParcelableArrayList("out_state_preview_images");
        }
        // The preview reopens only for a non-empty saved list; with no saved state or an empty
        // list it starts hidden.
        if (images != null && !images.isEmpty()) {
            GroupEntity albumEntity = savedInstanceState.getParcelable("out_state_preview_album");
            int currentPosition = savedInstanceState.getInt("out_state_preview_position");
            previewLayout.showInGroup(this, images, currentPosition, albumEntity);
        } else {
            previewLayout.setVisibility(View.GONE);
        }
        // Keeps the window from resizing or panning when the soft keyboard shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    protected void setSelectMode(boolean select) {
    }

    @Override
    protected View createContentView() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(getLayoutInflater().inflate(getLayoutId(), null));
        previewLayout = new PreviewLayout(this);
        // Added after the layout, so the preview draws above it inside the FrameLayout.
        frameLayout.addView(previewLayout);
        return frameLayout;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void refreshList() {
    }

    /**
     * Subclasses return false to make all three show methods do nothing.
     */
    public boolean isPreviewEnabled() {
        return true;
    }

    public void showPreview(List images, int position, GroupEntity album) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showInGroup(this, images, position, album);
        }
    }

    public void showPreviewWithCallback(List images, int position, SelectionManager2 callback) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showInSelection(this, images, position, callback);
        }
    }

    public void updatePreviewAlbum(List list, GroupEntity album) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showForPrivacy(this, list, album);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Base result handling runs first, then the request code is passed on to the preview.
        if (previewLayout != null) {
            previewLayout.onPermissionResult(requestCode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            // 预览界面显示时
            List<ImageEntity> images = previewLayout.getEntityList();
            // 只操作千以内的图片
            if (images.size() <= 1000) {
                // With more than 1000 images, for example 1001, nothing is stored, and after
                // recreation the preview starts hidden.
                outState.putParcelableArrayList("out_state_preview_images", previewLayout.getEntityList());
                outState.putParcelable("out_state_preview_album", previewLayout.getGroup());
                outState.putInt("out_state_preview_position", previewLayout.getCurrentIndex());
            }
        }
        super.onSaveInstanceState(outState);
    }

}
