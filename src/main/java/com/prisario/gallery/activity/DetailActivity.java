/*
 * Shows the properties of one or several gallery items on a details screen. start stores the list
 * in TempStore under "preview_detail", and initView reads it back and ends at once if it is empty.
 * Otherwise showDetailInfo fills the layout. Several items get a count and a summed size. One item
 * gets its file data plus EXIF fields from ImageDetailInfo, with rows hidden where data is
 * missing. dispatchTouchEvent feeds every touch to a gesture detector, and a downward fling of at
 * least a fifth of the screen height closes the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageDetailInfo;
import com.prisario.gallery.entity.ImageEntity;

import app.util.DeviceUtil;
import common.FileUtils;
import app.gallery.util.TempStore;
import app.format.TimeFormatter;
import app.resources.AnimRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class DetailActivity extends BaseGalleryActivity {

    public GestureDetector gestureDetector;

    /**
     * Needs at least one item, because the single-item branch reads index 0. Any exception is
     * caught and printed, which can leave the layout partly filled.
     */
    private void showDetailInfo(List<ImageEntity> images) {
        try {
            if (images.size() > 1) {
                findViewById(IdRes.multi_info_layout).setVisibility(View.VISIBLE);
                // Sums the sizes, e.g. three items of 1,000,000 bytes give 3,000,000, which
                // Formatter.formatFileSize turns into a readable string that is then upper-cased.
                long totalSize = 0L;
                for (ImageEntity image : images) {
                    totalSize += image.getSize();
                }
                String formattedSize = Formatter.formatFileSize(this, totalSize).toUpperCase();
                ((TextView) findViewById(IdRes.multi_count_text)).setText(getString(StringRes.detail_item_count_format, images.size()));
                ((TextView) findViewById(IdRes.multi_size_text)).setText(formattedSize);
                return;
            }

            findViewById(IdRes.single_info_layout).setVisibility(View.VISIBLE);
            ImageEntity image = images.get(0);
            String formattedSize = Formatter.formatFileSize(this, image.getSize()).toUpperCase();
            String imagePath = image.getPath();

            ((TextView) findViewById(IdRes.detail_modified_time)).setText(TimeFormatter.format(new File(image.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
            ((TextView) findViewById(IdRes.detail_date_taken)).setText(TimeFormatter.format(image.getDateTaken(), "yyyy-MM-dd HH:mm"));
            ((TextView) findViewById(IdRes.detail_name)).setText(FileUtils.getFileName(image.getPath()));

            // The string "unknow_address" is handled the same as an empty address, and the whole
            // address row is hidden.
            if (!TextUtils.isEmpty(image.getAddress()) && !image.getAddress().equals("unknow_address")) {
                ((TextView) findViewById(IdRes.detail_address)).setText(image.getAddress());
            } else {
                findViewById(IdRes.detail_address_row).setVisibility(View.GONE);
            }

            ((TextView) findViewById(IdRes.detail_size)).setText(formattedSize);
            int width = image.getWidth();
            int height = image.getHeight();
            // Megapixels are width times height divided by one million, shown with one decimal:
            // 4000 x 3000 gives 12.0.
            DecimalFormat megapixelFormat = new DecimalFormat("0.0");
            ((TextView) findViewById(IdRes.detail_resolution)).setText(
                    getString(StringRes.resolution_format, megapixelFormat.format((float) (width * height) / 1000.0f / 1000.0f), width, height));

            // Hidden only when both dimensions are zero.
            if (image.getWidth() == 0 && image.getHeight() == 0) {
                findViewById(IdRes.detail_resolution).setVisibility(View.GONE);
            }
            if (image.getDuration() == 0) {
                findViewById(IdRes.detail_duration).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(IdRes.detail_duration)).setText(TimeFormatter.formatDuration(image.getDuration()));
            }
            if (TextUtils.isEmpty(image.getDescription())) {
                findViewById(IdRes.detail_description_label).setVisibility(View.GONE);
                findViewById(IdRes.detail_description).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(IdRes.detail_description)).setText(image.getDescription());
            }
            ((TextView) findViewById(IdRes.detail_path)).setText(image.getPath());

            ImageDetailInfo detail = ImageDetailInfo.fromPath(imagePath);
            if (!TextUtils.isEmpty(detail.getLocation())) {
                ((TextView) findViewById(IdRes.detail_location)).setText(detail.getLocation());
            } else {
                findViewById(IdRes.detail_location_label).setVisibility(View.GONE);
                findViewById(IdRes.detail_location).setVisibility(View.GONE);
            }

            // Counts missing camera model, focal length, ISO and white balance. Exposure time and
            // flash do not count, and their rows keep the layout's text when absent. The EXIF
            // block is hidden only when all four counted fields are missing.
            int missingExif = 0;
            TextView makeText = (TextView) findViewById(IdRes.detail_camera_model);
            if (detail.getCameraModel() != null) {
                makeText.setText(detail.getCameraModel());
            } else {
                makeText.setVisibility(View.GONE);
                missingExif++;
            }
            TextView focalText = (TextView) findViewById(IdRes.detail_focal_length);
            if (detail.getFocalLength() != null) {
                focalText.setText(getString(StringRes.focal_length_format, detail.getFocalLength()));
            } else {
                focalText.setVisibility(View.GONE);
                missingExif++;
            }
            TextView isoText = (TextView) findViewById(IdRes.detail_iso);
            if (detail.getIso() != null) {
                isoText.setText(getString(StringRes.iso_format, detail.getIso()));
            } else {
                isoText.setVisibility(View.GONE);
                missingExif++;
            }
            if (detail.getExposureTime(this) != null) {
                ((TextView) findViewById(IdRes.detail_exposure_time)).setText(detail.getExposureTime(this));
            }
            if (detail.getFlash(this) != null) {
                ((TextView) findViewById(IdRes.detail_flash)).setText(detail.getFlash(this));
            }
            if (detail.getWhiteBalance() != null) {
                ((TextView) findViewById(IdRes.detail_white_balance)).setText(detail.getWhiteBalance());
            } else {
                missingExif++;
            }
            if (missingExif >= 4) {
                findViewById(IdRes.detail_exif_layout).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list goes through TempStore, not the intent, so it must be stored before the activity
     * starts.
     */
    public static void start(BaseActivity activity, List<ImageEntity> images) {
        Intent intent = new Intent(activity, DetailActivity.class);
        TempStore.put("preview_detail", images);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        overridePendingTransition(AnimRes.enter_anim, AnimRes.exit_anim);
        toolbarLayout.setTitleText(getString(StringRes.details_title));

        List<ImageEntity> images = (List<ImageEntity>) TempStore.fetch("preview_detail", false);
        // An empty list ends the screen before the gesture detector is created.
        if (images.isEmpty()) {
            finish();
            return;
        }
        showDetailInfo(images);

        // deltaY is positive for a downward swipe. On a 2000 px tall screen the finger must travel
        // at least 400 px. Returning false leaves the fling unconsumed.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                double deltaY = Math.round(e2.getRawY() - e1.getRawY());
                double screenHeight = DeviceUtil.getScreenHeight(DetailActivity.this);
                Double.isNaN(screenHeight);
                if (deltaY >= screenHeight * 0.2) {
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_detail;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Not created when the activity finishes early on an empty list
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Applies the same transition on exit as on entry, covering every path that calls finish.
        super.finish();
        overridePendingTransition(AnimRes.enter_anim, AnimRes.exit_anim);
    }
}
