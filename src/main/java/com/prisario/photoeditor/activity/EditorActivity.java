/*
 * Subclasses set menuBar, loadingView and panelContainer in initViews; every panel, loading and
 * save method here relies on them. A save goes through exportView or runSaveTask, which raises the
 * loading view and sets saving. The task listener lowers both and closes the screen. Photos from
 * the camera or a picked uri come back through takenPhoto as an ImageEntity with a readable file
 * path.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.params.PhotoListParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.IntConsumer;

import app.file.ImageLoader;
import app.file.ImageNavigator;
import app.file.SettingsPrefs;
import common.ToastUtil;
import editor.save.ImageSaveTask;
import editor.save.SaveProgressListener;
import editor.save.SaveTask;
import editor.save.SaveTaskManager;
import editor.save.ImageFormats;
import panel.BasePanel;

/**
 * What the photo editors (collage, freestyle, multi-fit, stitch, template) share: the panel area
 * that takes the place of the menu bar, the loading view, the save task run, and the photos that
 * come back from the camera or Google Photos. Subclasses set the views in initViews.
 */
public abstract class EditorActivity extends BaseActivity {
    /** Request codes of the photo sources the editors open. */
    protected static final int REQUEST_CAMERA = 16;
    /**
     * Any result code other than REQUEST_CAMERA reaches takenPhoto's uri branch, not only this
     * one.
     */
    protected static final int REQUEST_GOOGLE_PHOTOS = 52;

    protected View menuBar;
    protected View loadingView;
    protected FrameLayout panelContainer;
    protected BasePanel currentPanel;
    /**
     * True from the start of runSaveTask until its task completes; subclasses check it to ignore
     * back presses and repeat saves.
     */
    protected boolean saving;

    /** The photo list parameters the screen was started with; without photos the screen closes and this is null. */
    protected <T extends PhotoListParams<T>> T readParams(Class<T> type) {
        // When this finishes the screen it returns null, so callers must stop setting up when they
        // get null.
        T params = EditorIntents.read(this, type);
        if (params == null || params.getPhotos() == null || params.getPhotos().isEmpty()) {
            finish();
            return null;
        }
        return params;
    }

    /** Hands each hue the user picks on the bar, as a full colour, to the listener. */
    protected static void watchHueBar(SeekBar bar, final IntConsumer listener) {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only moves made by the user are passed on, so setting the progress in code never
                // fires the listener.
                if (fromUser) {
                    // The progress is used as the hue in degrees, with full saturation and value:
                    // progress 0 gives pure red, and 120 gives pure green.
                    listener.accept(Color.HSVToColor(new float[]{progress, 1f, 1f}));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Puts the panel in the panel area in place of the menu bar; another open panel is hidden first. */
    protected void showPanel(BasePanel panel) {
        // Switching panels goes through hideCurrentPanel, which brings the menu bar back; the menu
        // bar is hidden again a few lines down.
        if (currentPanel != panel) {
            hideCurrentPanel();
        }
        View root = panel.getRootView();
        // The root is added to the panel area only once; a root still attached to another parent
        // is detached first, or addView would throw.
        if (root.getParent() != panelContainer) {
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            panelContainer.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panel.getPanelHeight()));
        }
        // The root is set GONE before show(), so show() decides when it appears.
        root.setVisibility(View.GONE);
        currentPanel = panel;
        menuBar.setVisibility(View.GONE);
        panel.show();
    }

    /** Hides the open panel, if any, and brings the menu bar back. */
    protected void hideCurrentPanel() {
        BasePanel panel = currentPanel;
        // currentPanel is cleared before hide(), so if hiding leads to onBottomPanelHidden, no
        // panel counts as open and the menu bar returns.
        currentPanel = null;
        if (panel != null) {
            panel.hide();
        }
        menuBar.setVisibility(View.VISIBLE);
    }

    /** A sliding tool panel came up over the editor: the menu bar makes room for it. */
    public void onBottomPanelShown() {
        menuBar.setVisibility(View.GONE);
    }

    /** The sliding tool panel went away: the menu bar comes back unless a panel is open. */
    public void onBottomPanelHidden() {
        if (currentPanel == null) {
            menuBar.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Shows the photo large in a dialog. */
    public void previewImage(ImageEntity image) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.loadImage(this, image.getPath(), imageView);
        new AlertDialog.Builder(this).setView(imageView).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The width-to-height ratio of the aspect entry; 1 for the free entry. */
    protected static float ratioValue(RatioEntity entity) {
        // A zero width or height falls back to 1, a square, so the free entry never divides by
        // zero.
        return entity.getWidth() > 0 && entity.getHeight() > 0 ? entity.getWidth() / entity.getHeight() : 1f;
    }

    /** The folder results go to: the one in the parameters, else the storage folder of the settings. */
    protected static String outputDir(PhotoListParams<?> params) {
        return TextUtils.isEmpty(params.getOutputDir()) ? SettingsPrefs.getInstance().getStoragePath() : params.getOutputDir();
    }

    /**
     * Renders the view at the export size (its longer edge) in the chosen format into a new
     * picture in the output folder; the screen closes as runSaveTask tells once it is written.
     */
    protected void exportView(View view, ImageEntity source, PhotoListParams<?> params, int savedMessage) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // A view not yet laid out has no size to scale. Nothing is saved then, no message shows,
        // and the screen stays open.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The scale maps the view's longer edge to the export size. A 1080x720 view with an export
        // size of 2160 gets scale 2.0 and comes out 2160x1440.
        float scale = (float) SettingsPrefs.getInstance().getExportSize() / Math.max(viewWidth, viewHeight);
        // The stored format index is clamped into the formats array: with three formats, a stored
        // 7 becomes 2 and a negative value becomes 0.
        int formatIndex = Math.max(0, Math.min(ImageFormats.formats.length - 1, SettingsPrefs.getInstance().getOutputFormat()));
        runSaveTask(new ImageSaveTask(view, Math.round(viewWidth * scale), Math.round(viewHeight * scale), scale,
                outputDir(params), ImageFormats.formats[formatIndex], source, 100), params, savedMessage, true);
    }

    /**
     * Runs the save task with the loading view up, telling the save listener of the parameters
     * (none when they are null); when it is done the screen closes with RESULT_OK and the saved
     * message, or with needsResults only when the task wrote a picture.
     */
    protected void runSaveTask(final SaveTask task, PhotoListParams<?> params, final int savedMessage, final boolean needsResults) {
        saving = true;
        showLoading(true);
        if (params != null) {
            task.setSaveListener(params.getPhotoSaveListener());
        }
        task.setListener(new SaveProgressListener() {
            @Override
            public void onProgress(int progress) {
                // The loading view stays up while progress is under 100.
                showLoading(progress < 100);
            }

            @Override
            public void onComplete() {
                saving = false;
                showLoading(false);
                // With needsResults false the screen always closes. With needsResults true and
                // nothing written, it stays open with loading hidden and saving false, so the user
                // can try again.
                if (!needsResults || !task.getResults().isEmpty()) {
                    ToastUtil.show(EditorActivity.this, savedMessage);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        SaveTaskManager.getInstance().execute(task);
    }

    /**
     * The photo a REQUEST_CAMERA or REQUEST_GOOGLE_PHOTOS result brings, as a file it can be
     * loaded from; null when there is none.
     */
    protected ImageEntity takenPhoto(int requestCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            // The camera result carries no data; the shot is taken from the navigator's pending
            // image and accepted only if its file exists.
            ImageEntity image = ImageNavigator.copyPendingImage();
            return image != null && new File(image.getPath()).exists() ? image : null;
        }
        // Any other request code is treated as a picked content uri and copied locally.
        return data != null && data.getData() != null ? copyToCache(data.getData()) : null;
    }

    /** Copies a picked content uri into the cache folder so it can be loaded by path. */
    private ImageEntity copyToCache(Uri uri) {
        // The timestamp keeps two picks from writing to the same file. The name always ends in
        // .jpg, whatever the content is.
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure to open, read or write, including a uri that cannot be opened, gives
            // null.
            e.printStackTrace();
            return null;
        }
        ImageEntity image = new ImageEntity();
        image.setPath(file.getAbsolutePath());
        // The date is the copy's modification time, that is, the time of the copy and not of the
        // original photo.
        image.setDateTaken(file.lastModified());
        return image;
    }
}
