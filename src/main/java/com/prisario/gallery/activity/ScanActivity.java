/*
 * Runs a media scan on a pool thread while a radar animation plays, then either opens
 * ScanResultActivity with the result or shows a dialog. The integer extra "data_type", read in
 * initData, selects the scanner and the texts: 1 is video, 2 is duplicates, and any other value
 * uses the general scanner. initView relies on scanType already being set. Scanner callbacks are
 * posted to the UI thread with runOnUiThread. Both finish and onDestroy cancel the scanner and
 * stop the radar.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import app.gallery.album2.MediaDatabase;

import app.dialogs.ConfirmDialog;

import java.util.List;

import resources.Ids;
import resources.Layouts;
import app.resources.Strings;

import scan.DuplicateScanner;
import scan.GeneralScanner;
import scan.MediaScanner;
import scan.VideoScanner;

import executor.ThreadPool;

import app.gallery.util.ViewUtils;

public class ScanActivity extends BaseActivity implements Runnable,
        MediaScanner.ScanCallback {
    private TextView titleView;
    private TextView subtitleView;
    private TextView countView;
    private RadarView radarView;
    private MediaScanner scanner;
    private int scanType;

    /**
     * Shows the count using the scan_media_count format string.
     */
    private void showCount(int count) {
        countView.setText(getString(Strings.scan_media_count, count));
    }

    private void updateProgress(int progress, int max) {
        // Updates are posted from the scan thread and can land after the activity is destroyed, so
        // they are dropped then.
        if (!isDestroyed()) {
            countView.setText(String.valueOf(progress));
            // The finish texts are set only when progress equals max. Type 1 gets the video texts;
            // every other type, including 0, gets the duplicate texts.
            if (max == progress) {
                if (scanType == 1) {
                    titleView.setText(Strings.scan_video_finish);
                    subtitleView.setText(Strings.scan_video_finish_message);
                } else {
                    titleView.setText(Strings.scan_duplicate_finish);
                    subtitleView.setText(Strings.scan_duplicate_finish_message);
                }
            }
        }
    }

    private void onScanResult(Object object) {
        if (!isDestroyed()) {
            // The scanner's result is cast unchecked to a List.
            List list = (List) object;
            // An empty duplicate result gets a dialog that cannot be dismissed by back or outside
            // taps. Every other result is handed to ScanResultActivity and this screen ends.
            if (scanType == 2 && list.isEmpty()) {
                if (radarView != null) {
                    radarView.stop();
                }
                // A confirmed dialog calls onCancelClick, which finishes this screen.
                BaseDialog confirmDialog = new ConfirmDialog(this,
                        getString(Strings.congratulations),
                        getString(Strings.scan_where_duplicate),
                        true,
                        this::onCancelClick);
                confirmDialog.setBackCancelable(false);
                confirmDialog.setOutsideCancelable(false);
                confirmDialog.show();
            } else {
                ScanResultActivity.start(this, list, scanType);
                AndroidUtil.end(this);
            }
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    /**
     * Type 0 selects the general scanner in initView.
     */
    public static void startScanMode0(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("data_type", 0);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(Ids.toolbar);
        titleView = findViewById(Ids.title);
        subtitleView = findViewById(Ids.subtitle);
        if (scanType == 1) {
            // 视频扫描实现类
            scanner = new VideoScanner();
            toolbarLayout.setup(this, Strings.check_video_scanner);
            titleView.setText(Strings.scan_video);
            subtitleView.setText(Strings.scan_detect_video);
        } else if (scanType == 2) {
            // 重复扫描实现类
            scanner = new DuplicateScanner();
            toolbarLayout.setup(this, Strings.check_duplicate);
            titleView.setText(Strings.scan_duplicate);
            subtitleView.setText(Strings.scan_finding_duplicate);
        } else {
            // 扫描实现类
            scanner = new GeneralScanner();
            toolbarLayout.setup(this, Strings.check_speed);
        }
        // The counter is reset to "0" before scanning begins.
        countView = findViewById(Ids.count);
        countView.setText("0");
        radarView = findViewById(Ids.view_radar);
        radarView.start();
        // Scanning starts only after every view is found and the scanner is chosen, so the
        // callbacks never see null views. run executes on a pool thread.
        ThreadPool.get().execute(this);
    }

    /**
     * Type 1 selects the video scanner and the video texts.
     */
    public static void startScanMode1(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("data_type", 1);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_scanning;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // With no extra, the default of 0 selects the general scanner.
        scanType = getIntent().getIntExtra("data_type", 0);
        return super.initData(savedInstanceState);
    }

    @Override
    public void onCountChange(int count) {
        // Count, result and progress callbacks may arrive off the UI thread, so each is posted to
        // it before touching views.
        runOnUiThread(() -> showCount(count));
    }

    @Override
    public void onResult(Object object) {
        runOnUiThread(() -> onScanResult(object));
    }

    @Override
    public void finish() {
        // Cancelling here stops the scan as soon as finish is called, before the activity is
        // destroyed.
        scanner.cancel();
        radarView.stop();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. After the fast-click filter, it opens a confirmation dialog
        // whose message depends on the scan type, and confirming calls finish.
        if (ViewUtils.isFastClick()) {
            return;
        }
        String text = getString(Strings.stop_quit);
        if (scanType == 1) {
            text = getString(Strings.stop_quit_check_video);
        } else if (scanType == 2) {
            text = getString(Strings.stop_quit_check_duplicate);
        }
        new ConfirmDialog(this, getString(Strings.quit_scan_confirm), text, this::onExitConfirm).show();
    }

    private void onExitConfirm(View v) {
        finish();
    }

    @Override
    public void onProgress(int progress, int max) {
        runOnUiThread(() -> updateProgress(progress, max));
    }

    @Override
    protected void onDestroy() {
        scanner.cancel();
        radarView.stop();
        super.onDestroy();
    }

    @Override
    public void run() {
        List medias;
        // Type 1 scans the video list; every other type scans photos. This activity is passed to
        // the scanner as both the context and the callback.
        if (scanType == 1) {
            medias = MediaDatabase.getInstance().getVideoImages();
        } else {
            medias = MediaDatabase.getInstance().getPhotos();
        }

        scanner.startScan(this, medias, this);
    }
}
