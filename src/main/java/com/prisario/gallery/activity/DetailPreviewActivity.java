/*
 * Opens the shared DetailActivity screen for a single image and applies StatusBarUtil on top of
 * the parent's setup. launchPreview hands the image over through TempStore under "preview_detail",
 * and the intent itself carries no extras.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import common.StatusBarUtil;

import app.gallery.util.TempStore;

import java.util.ArrayList;
import java.util.List;

public class DetailPreviewActivity extends DetailActivity {
    public static void launchPreview(BaseActivity activity, ImageEntity imageEntity) {
        Intent intent = new Intent(activity, DetailPreviewActivity.class);
        // The image is wrapped in a one-element list and stored before startActivity is called.
        List list = new ArrayList<>();
        list.add(imageEntity);
        TempStore.put("preview_detail", list);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstance) {
        // The parent's view setup runs first, so the status bar styling is applied after it.
        super.initView(view, savedInstance);
        StatusBarUtil.apply(this);
    }

}
