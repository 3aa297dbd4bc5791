/*
 * Opens the shared DetailActivity screen for one image, launched the same way as the preview
 * variant, with a one-element list in TempStore under "preview_detail". It turns on status
 * tracking and listens on the event bus: a CancelLockEvent closes the screen, and a
 * LockPrivateEvent brings up the lock screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import app.gallery.util.TempStore;

import java.util.ArrayList;
import java.util.List;

import eventbus.Subscribe;

public class DetailPrivacyActivity extends DetailActivity {

    public static void launchPrivacy(BaseActivity activity, ImageEntity imageEntity) {
        Intent intent = new Intent(activity, DetailPrivacyActivity.class);
        // This uses the same TempStore key as DetailPreviewActivity.launchPreview.
        List list = new ArrayList<>();
        list.add(imageEntity);
        TempStore.put("preview_detail", list);
        activity.startActivity(intent);
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    /**
     * LockActivity posts CancelLockEvent when back is pressed on the lock screen, so backing out
     * of the lock also closes this detail screen.
     */
    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        showLockScreen();
    }
}
