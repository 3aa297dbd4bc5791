/*
 * Applies one image as a wallpaper in three steps. The static helpers put the image and a target
 * bit mask in an intent, and readIntent closes the screen when the image is missing. The base
 * class's background load then calls loadInBackground, whose Boolean result reaches
 * onLoadFinished. The work itself decodes a down-sampled, upright bitmap and passes it to
 * WallpaperManager with flags built from the mask. onLoadFinished turns the result into a toast
 * and an activity result, then finishes.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.resources.R;
import common.ToastUtil;

/**
 * Sets one image as the wallpaper of the home screen, the lock screen or both through
 * WallpaperManager. The image is decoded off the main thread at about screen size with its
 * rotation applied; the screen shows a progress message meanwhile and closes with a toast.
 */
public class SetWallpaperActivity extends BaseActivity {

    private static final String EXTRA_IMAGE = "wallpaper_image";
    private static final String EXTRA_WHICH = "wallpaper_which";
    /** Targets, the same bits as WallpaperManager.FLAG_SYSTEM and FLAG_LOCK. */
    private static final int HOME_SCREEN = 1;
    private static final int LOCK_SCREEN = 2;

    public static void setHomeScreen(Activity activity, ImageEntity image) {
        start(activity, image, HOME_SCREEN);
    }

    public static void setLockScreen(Activity activity, ImageEntity image) {
        start(activity, image, LOCK_SCREEN);
    }

    public static void setBoth(Activity activity, ImageEntity image) {
        // Both bits, 1 | 2 = 3, so applyWallpaper sets FLAG_SYSTEM and FLAG_LOCK.
        start(activity, image, HOME_SCREEN | LOCK_SCREEN);
    }

    private static void start(Activity activity, ImageEntity image, int which) {
        if (image == null) {
            return;
        }
        Intent intent = new Intent(activity, SetWallpaperActivity.class);
        intent.putExtra(EXTRA_IMAGE, image);
        intent.putExtra(EXTRA_WHICH, which);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_wallpaper;
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        // Without an image there is nothing to set.
        if (getIntent() == null || getIntent().getParcelableExtra(EXTRA_IMAGE) == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected boolean shouldRequestPermission() {
        return false;
    }

    @Override
    protected Object loadInBackground(Object args) {
        ImageEntity image = getIntent().getParcelableExtra(EXTRA_IMAGE);
        // A missing target falls back to the home screen only.
        int which = getIntent().getIntExtra(EXTRA_WHICH, HOME_SCREEN);
        return applyWallpaper(image, which);
    }

    @Override
    protected void onLoadFinished(Object args, Object data) {
        // Anything but Boolean.TRUE, including null, counts as failure.
        boolean done = Boolean.TRUE.equals(data);
        ToastUtil.show(this, done ? R.string.screens_wallpaper_done : R.string.screens_wallpaper_failed);
        setResult(done ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean applyWallpaper(ImageEntity image, int which) {
        Bitmap bitmap = decodeForScreen(image);
        if (bitmap == null) {
            // Nothing decoded means failure without touching the wallpaper.
            return false;
        }
        try {
            WallpaperManager manager = WallpaperManager.getInstance(this);
            if (Build.VERSION.SDK_INT >= 24) {
                int flags = 0;
                if ((which & HOME_SCREEN) != 0) {
                    flags |= WallpaperManager.FLAG_SYSTEM;
                }
                if ((which & LOCK_SCREEN) != 0) {
                    flags |= WallpaperManager.FLAG_LOCK;
                }
                // null as the crop rectangle uses the whole bitmap, and true allows the wallpaper
                // to be backed up.
                manager.setBitmap(bitmap, null, true, flags);
            } else {
                // Before API 24 there is one wallpaper for both screens.
                manager.setBitmap(bitmap);
            }
            return true;
        } catch (Exception e) {
            // Any exception from WallpaperManager is reported as a failed set.
            return false;
        } finally {
            // Runs on both success and failure; the bitmap is not used after this method.
            bitmap.recycle();
        }
    }

    /** Decodes the file at no less than the screen's longer side, then turns it upright. */
    private Bitmap decodeForScreen(ImageEntity image) {
        String path = image.getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The bounds pass reads only the size; a missing or undecodable file leaves outWidth or
        // outHeight non-positive and ends here.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int target = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // Example: a 1080x2400 screen gives target 2400. An 8000x12000 image halves once (8000 / 2
        // = 4000 >= 2400) and stops (8000 / 4 = 2000 < 2400), so sample is 2 and the shorter side
        // decodes at 4000. A 3000x4000 image keeps sample 1.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int rotation = image.getRotation();
        // Rotations of 0, 360 or -360 need no turn and keep the decoded bitmap.
        if (rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return its source unchanged, so the source is recycled only when a new
        // bitmap came back.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
