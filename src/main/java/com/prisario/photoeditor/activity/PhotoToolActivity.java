/*
 * Runs the shared flow of a single-photo tool screen. onCreate checks the incoming path, builds
 * the layout with Done turned off, and decodes the picture on the IO executor. It then posts back
 * to the UI thread, which either cancels or hands the bitmap to onPictureLoaded and turns Done on.
 * When Done is tapped, the subclass's onDone makes its result and calls finishWith. finishWith
 * writes the PNG on the IO executor and returns to the UI thread to set the result or show a
 * toast.
 */
package com.prisario.photoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import app.file.EditorPaths;
import app.file.SettingsPrefs;
import app.resources.R;
import app.thread.ExecutorPools;
import common.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A per-photo tool screen (crop, mosaic) opened by ImageNavigator with the picture's path in the
 * tool's extra. The picture is decoded at the export size, turned as its EXIF says; Done writes the
 * tool's result to a new file in the editor cache and returns its path under the same extra with
 * RESULT_OK. Cancel, back, or a missing or unreadable picture return RESULT_CANCELED.
 */
abstract class PhotoToolActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the tool's extra and read afterwards by the background decode
     * task; it is non-empty and was readable whenever the layout exists.
     */
    protected String path;
    /**
     * Off while the picture loads and while finishWith writes; back on after a successful load or
     * a failed write, so Done can't start two saves at once.
     */
    protected View doneButton;

    /** The extra that carries the picture's path in and the result's path out. */
    protected abstract String getExtraName();

    /**
     * The layout must hold views with ids cancel_button and done_button, because onCreate looks
     * both up and sets listeners on them without checking for null.
     */
    protected abstract int getLayoutId();

    /** Shows the decoded picture in the tool's view. */
    protected abstract void onPictureLoaded(Bitmap picture);

    /**
     * Done was tapped: the tool turns Done off while it makes its result, then hands it to
     * {@link #finishWith}.
     */
    protected abstract void onDone();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(getExtraName());
        // This check runs before setContentView, so on an empty or unreadable path the screen
        // closes with no layout and doneButton stays null.
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(getLayoutId());
        findViewById(R.id.cancel_button).setOnClickListener(this);
        doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);
        // Done waits for the picture.
        doneButton.setEnabled(false);
        // The application context is captured for the background Glide call, so the request is not
        // bound to this activity's lifecycle while it blocks on get().
        final Context context = getApplicationContext();
        // The export size is read here on the UI thread and bounds both edges. With CENTER_INSIDE,
        // a 4000×3000 picture and size 2000 decode to 2000×1500, and a picture already smaller is
        // not enlarged.
        final int size = SettingsPrefs.getInstance().getExportSize();
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = null;
                try {
                    // submit().get() blocks this IO thread until the decode finishes. Any failure,
                    // including interruption, leaves picture null, which the UI step treats as a
                    // cancel.
                    picture = Glide.with(context).asBitmap().load(path).override(size)
                            .downsample(DownsampleStrategy.CENTER_INSIDE).submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = picture;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancel or back may have closed the screen while the decode ran; without
                        // this check a finished activity would get a picture or a second finish().
                        if (isFinishing()) {
                            return;
                        }
                        if (loaded == null) {
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                        onPictureLoaded(loaded);
                        doneButton.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.done_button) {
            onDone();
        }
    }

    /**
     * Writes result as a PNG to a new file in the editor cache (the app's cache folder when the
     * external one is missing) and closes with its path; a failed write shows a toast and keeps
     * the screen open.
     */
    protected void finishWith(final Bitmap result) {
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // getEditorCacheDir can report null, and the app's internal cache folder is used
                // then.
                File dir = EditorPaths.getEditorCacheDir();
                if (dir == null) {
                    dir = getCacheDir();
                }
                File file = null;
                try {
                    // The mkdirs result is not checked; if the folder still doesn't exist,
                    // createTempFile throws and the write ends up as a failure below.
                    dir.mkdirs();
                    // createTempFile picks a fresh edit_….png name each call, so an earlier result
                    // handed back from this folder is never overwritten.
                    file = File.createTempFile("edit_", ".png", dir);
                    // try-with-resources closes the stream even when compress throws.
                    try (OutputStream out = new FileOutputStream(file)) {
                        // PNG is lossless, so Android ignores the quality argument of 100.
                        result.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, even after the file was created, is reported as null so the UI
                    // step shows the toast instead of returning a path.
                    file = null;
                }
                final File saved = file;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved == null) {
                            ToastUtil.show(PhotoToolActivity.this, R.string.save_failed);
                            // Done goes back on so the user can retry, since onDone turned it off
                            // before making the result.
                            doneButton.setEnabled(true);
                            return;
                        }
                        setResult(RESULT_OK, new Intent().putExtra(getExtraName(), saved.getAbsolutePath()));
                        finish();
                    }
                });
            }
        });
    }
}
