/*
 * Edits a batch of up to nine photos, one per square, shown one at a time in a MultiFitView.
 * syncPhotos mirrors the picked images in selectedImages into MultiFitPhoto entries that share one
 * MultiFitConfigure. New entries are decoded at preview size on the IO executor; a filter,
 * adjustment or glitch change raises loadGeneration so older decodes are dropped. Menu-bar panels
 * edit the configure and call back into the refresh methods, most of which only redraw. Save hands
 * a copy of the photo list and the configure to a PhotoSaveTask.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.MultiFitPhoto;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.multifit.MultiFitView;

import app.effects.multifit.EditMenuPanel;
import app.effects.multifit.FilterTabPanel;
import app.effects.multifit.FramePanel;
import app.effects.multifit.GalleryPickerPanel;
import app.effects.multifit.GlitchPanel;
import app.event.FrameChangedEvent;
import app.file.ImageNavigator;
import app.file.SettingsPrefs;
import app.resources.R;
import app.thread.ExecutorPools;
import editor.save.PhotoSaveTask;
import event.EventDispatcher;
import panel.BasePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-fit editor: every chosen photo is fitted into its own square over a shared background
 * (or its own blurred copy), with border, shadow, scale, filters, glitch effect and frame, and
 * each square is saved as a picture of its own. Started through openActivity with its
 * MultiFitParams; without them the screen closes at once.
 */
public class MultiFitActivity extends EditorActivity implements View.OnClickListener {
    /** Request codes of the screens this editor opens. */
    private static final int REQUEST_BLUR_IMAGE = 51;
    private static final int REQUEST_SHOP_BACKGROUND = 34;
    private static final int REQUEST_SHOP_FRAME = 36;
    private static final int REQUEST_SHOP_DETAILS = 39;

    /**
     * initViews reads the starting photos from it and save reads the output folder from it.
     */
    protected MultiFitParams params;

    /** The preview; the frame panels read and set the frame through it. */
    public MultiFitView multiFitView;
    /** The same preview, under the name the frame panel uses. */
    public MultiFitView frameView;

    /**
     * One configure is shared by every photo, the preview and the edit, filter and glitch panels,
     * so a setting applies to all squares at once.
     */
    private MultiFitConfigure configure;
    /**
     * initViews and pickImage add to it only while it holds fewer than nine.
     */
    private final ArrayList<ImageEntity> selectedImages = new ArrayList<>();
    /**
     * After each syncPhotos it holds one entry per picked image, in the same order as
     * selectedImages.
     */
    private final List<MultiFitPhoto> photos = new ArrayList<>();
    /**
     * Index into photos of the square on screen; showPhoto keeps it within the list.
     */
    private int currentIndex;
    /**
     * Raised only by reloadPreviews; a decode result is applied only if its generation still
     * equals this value.
     */
    private int loadGeneration;
    /**
     * Blur value the photos' own blurred copies were made with; refreshBackground compares the
     * configure against it.
     */
    private int lastBlurProgress;

    private TextView pageText;
    private GalleryPickerPanel galleryPanel;
    private EditMenuPanel editPanel;
    private FilterTabPanel filterPanel;
    private GlitchPanel glitchPanel;
    private FramePanel framePanel;

    public static void openActivity(Activity activity, int requestCode, MultiFitParams params) {
        EditorIntents.start(activity, MultiFitActivity.class, requestCode, params);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        params = readParams(MultiFitParams.class);
        // Returns true when the params are missing, the case in which the screen closes.
        return params == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multifit;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        configure = new MultiFitConfigure(this);
        lastBlurProgress = configure.getBlurProgress();
        multiFitView = rootView.findViewById(R.id.multifit_view);
        // Both fields point at the same view, so panels using either name see the same state.
        frameView = multiFitView;
        multiFitView.setConfigure(configure);
        multiFitView.setOnSwitchListener(new MultiFitView.OnSwitchListener() {
            @Override
            public void onSwitch(int step) {
                // step is added to the current index and showPhoto clamps it, so a swipe past
                // either end stays on the first or last photo.
                showPhoto(currentIndex + step);
            }
        });
        pageText = rootView.findViewById(R.id.multifit_page_text);
        loadingView = rootView.findViewById(R.id.multifit_loading);
        menuBar = rootView.findViewById(R.id.multifit_menu);
        panelContainer = rootView.findViewById(R.id.multifit_panel_container);
        rootView.findViewById(R.id.multifit_back).setOnClickListener(this);
        rootView.findViewById(R.id.multifit_save).setOnClickListener(this);
        rootView.findViewById(R.id.multifit_menu_photos).setOnClickListener(this);
        rootView.findViewById(R.id.multifit_menu_edit).setOnClickListener(this);
        rootView.findViewById(R.id.multifit_menu_filter).setOnClickListener(this);
        rootView.findViewById(R.id.multifit_menu_glitch).setOnClickListener(this);
        rootView.findViewById(R.id.multifit_menu_frame).setOnClickListener(this);
        for (ImageEntity image : params.getPhotos()) {
            // Only the first nine are taken; with twelve photos passed in, the last three are
            // ignored.
            if (selectedImages.size() < 9) {
                selectedImages.add(image);
            }
        }
        // No entries exist yet, so every picked photo is created and decoded here.
        syncPhotos();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.multifit_back) {
            onBackPressed();
        } else if (id == R.id.multifit_save) {
            save();
        } else if (id == R.id.multifit_menu_photos) {
            if (galleryPanel == null) {
                galleryPanel = new GalleryPickerPanel(this);
            }
            showPanel(galleryPanel);
        } else if (id == R.id.multifit_menu_edit) {
            if (editPanel == null) {
                editPanel = new EditMenuPanel(this, configure);
            }
            showPanel(editPanel);
        } else if (id == R.id.multifit_menu_filter) {
            if (filterPanel == null) {
                filterPanel = new FilterTabPanel(this, configure);
            }
            showPanel(filterPanel);
        } else if (id == R.id.multifit_menu_glitch) {
            if (glitchPanel == null) {
                glitchPanel = new GlitchPanel(this, configure);
            }
            showPanel(glitchPanel);
            // Refreshed on every showing, not only on first creation, so it reflects the
            // configure's current state.
            glitchPanel.refresh();
        } else if (id == R.id.multifit_menu_frame) {
            if (framePanel == null) {
                framePanel = new FramePanel(this);
            }
            showPanel(framePanel);
        }
    }

    /** Hides the open panel, if any, and brings the menu bar back. */
    public void closePanel() {
        if (currentPanel != null) {
            hideCurrentPanel();
        }
    }

    /** Called when a panel went away; the menu bar shows again. */
    public void onPanelClosed() {
        // currentPanel is cleared only when it is gone or no longer showing; a call while a panel
        // still shows leaves it current and the menu bar unchanged.
        if (currentPanel == null || !currentPanel.isShowing()) {
            currentPanel = null;
            menuBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentPanel != null) {
            BasePanel panel = currentPanel;
            // handleBack returning false means the panel did not consume back, so it is closed; if
            // it consumed back and hid itself, onPanelClosed runs. Either way, back never reaches
            // the activity while a panel is open.
            if (!panel.handleBack()) {
                closePanel();
            } else if (!panel.isShowing()) {
                onPanelClosed();
            }
            return;
        }
        super.onBackPressed();
    }

    /** The photos picked so far, in order; the picker panel edits it through add and remove. */
    public ArrayList<ImageEntity> getSelectedImages() {
        // The live list is returned, not a copy; changes made outside addImage and removeImage
        // reach photos only at the next syncPhotos.
        return selectedImages;
    }

    public void addImage(ImageEntity image) {
        selectedImages.add(image);
        syncPhotos();
    }

    public void removeImage(ImageEntity image) {
        // The last photo cannot be removed: removing from a one-photo selection does nothing.
        if (selectedImages.size() > 1 && selectedImages.remove(image)) {
            syncPhotos();
        }
    }

    /** Ends photo picking. */
    public void confirmSelection() {
        closePanel();
    }

    /** The files of the picked photos, for the blurred background list. */
    public List<String> getImagePaths() {
        List<String> paths = new ArrayList<>();
        for (ImageEntity image : selectedImages) {
            // A file picked twice is listed only once here.
            if (!paths.contains(image.getPath())) {
                paths.add(image.getPath());
            }
        }
        return paths;
    }

    public void takePhoto() {
        ImageNavigator.openCamera(this);
    }

    /** The frame panel's name for showLoading. */
    public void setLoading(boolean loading) {
        showLoading(loading);
    }

    /** Redraws after a background change; own blurred copies are made again when the blur changed. */
    public void refreshBackground() {
        // Only a changed blur discards the copies; other background changes just redraw with the
        // existing ones.
        if (configure.getBlurProgress() != lastBlurProgress) {
            lastBlurProgress = configure.getBlurProgress();
            for (MultiFitPhoto photo : photos) {
                // Drops each photo's copy so none is drawn at the old blur strength.
                photo.clearBlurBackground();
            }
        }
        multiFitView.invalidate();
    }

    /** Redraws after a border change. */
    public void refreshPreview() {
        multiFitView.invalidate();
    }

    public void onScaleChanged() {
        multiFitView.invalidate();
    }

    public void onShadowChanged() {
        multiFitView.invalidate();
    }

    public void refreshFrame() {
        multiFitView.invalidate();
    }

    /** Redraws with the new frame and lets the frame lists move their selection. */
    public void onFrameChanged() {
        multiFitView.invalidate();
        EventDispatcher.getInstance().post(new FrameChangedEvent());
    }

    /** The adjustments changed: the photos are loaded again through the filters. */
    public void refreshFilter() {
        reloadPreviews();
    }

    /** The filter changed: the photos are loaded again through the filters. */
    public void refreshImage() {
        reloadPreviews();
    }

    public void onGlitchChanged() {
        reloadPreviews();
    }

    /** Rebuilds the photo list from the selection, keeping loaded photos, and loads new ones. */
    private void syncPhotos() {
        // Snapshot of the previous entries, so entries whose image is still picked keep their
        // decoded preview.
        List<MultiFitPhoto> old = new ArrayList<>(photos);
        photos.clear();
        List<MultiFitPhoto> toLoad = new ArrayList<>();
        for (ImageEntity image : selectedImages) {
            MultiFitPhoto photo = null;
            for (MultiFitPhoto candidate : old) {
                // Matched by identity, so an equal but distinct ImageEntity counts as new and is
                // decoded again.
                if (candidate.getPhoto() == image) {
                    photo = candidate;
                    break;
                }
            }
            if (photo == null) {
                photo = new MultiFitPhoto(image, configure);
                toLoad.add(photo);
            }
            photos.add(photo);
        }
        // Only new entries are decoded, under the current generation without raising it, so
        // decodes already running for the other photos stay valid.
        loadPreviews(toLoad, loadGeneration);
        // Keeps the shown index while it is in range; removing the last of three photos while the
        // third shows moves to index min(2, 1) = 1.
        showPhoto(Math.min(currentIndex, photos.size() - 1));
    }

    private void reloadPreviews() {
        // Raising the generation first makes every decode still running under the old filters drop
        // its result.
        loadGeneration++;
        loadPreviews(new ArrayList<>(photos), loadGeneration);
    }

    /**
     * Decodes the photos at preview size through the filters on the IO executor; a result of an
     * older generation (the filters changed meanwhile) is dropped.
     */
    private void loadPreviews(final List<MultiFitPhoto> list, final int generation) {
        // With nothing to decode, the loading indicator is left untouched.
        if (list.isEmpty()) {
            return;
        }
        showLoading(true);
        // Read once on the UI thread, so every photo in this batch uses the same size.
        final int size = SettingsPrefs.getInstance().getPreviewSize();
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The photos are decoded one after another in a single task, and each preview is
                // posted as soon as it is ready.
                for (final MultiFitPhoto photo : list) {
                    Bitmap bitmap = null;
                    try {
                        // get() blocks this worker thread until Glide finishes; the photo's own
                        // transformation applies the filters.
                        bitmap = Glide.with(getApplicationContext()).asBitmap().load(photo.getRealPath())
                                .override(size).transform(photo.getTransformation()).submit().get();
                    } catch (Exception e) {
                        // A failed decode leaves bitmap null; that photo keeps its old preview and
                        // the loop goes on.
                        e.printStackTrace();
                    }
                    final Bitmap result = bitmap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread, where loadGeneration changes, so a stale
                            // result is never applied after a reload has started.
                            if (generation == loadGeneration && result != null) {
                                photo.setPreview(result);
                                multiFitView.invalidate();
                            }
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale batch does not hide the indicator that a newer batch turned on.
                        if (generation == loadGeneration) {
                            showLoading(false);
                        }
                    }
                });
            }
        });
    }

    private void showPhoto(int index) {
        if (photos.isEmpty()) {
            return;
        }
        // Clamped to 0..size-1: -1 becomes 0, and size becomes size-1.
        currentIndex = Math.max(0, Math.min(index, photos.size() - 1));
        multiFitView.setPhoto(photos.get(currentIndex));
        // Shown one-based, for example 3 of 5 for index 2.
        pageText.setText(getString(R.string.multifit_page, currentIndex + 1, photos.size()));
    }

    /**
     * Saves every photo as its own picture in the output folder; the screen closes with
     * RESULT_OK when the save task is done.
     */
    private void save() {
        // Ignores a second tap while a save is running.
        if (saving) {
            return;
        }
        closePanel();
        // A copy of the list is passed, so later changes to photos don't alter what is being
        // saved.
        runSaveTask(new PhotoSaveTask(new ArrayList<>(photos), outputDir(params), configure), params, R.string.multifit_saved, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GOOGLE_PHOTOS) {
            // null when no image could be read from the result, in which case nothing is added.
            ImageEntity image = takenPhoto(requestCode, data);
            if (image != null) {
                pickImage(image);
            }
        } else if (requestCode == REQUEST_BLUR_IMAGE && data != null) {
            ImageEntity image = data.getParcelableExtra("key_selected_photo");
            if (image != null && editPanel != null) {
                editPanel.applyFont(image.getPath());
            }
        } else if (requestCode == REQUEST_SHOP_BACKGROUND && data != null) {
            String group = data.getStringExtra("key_use_group");
            if (group != null && editPanel != null) {
                editPanel.applyStyle(group);
            }
        } else if (requestCode == REQUEST_SHOP_DETAILS) {
            if (editPanel != null) {
                editPanel.reset();
            }
        } else if (requestCode == REQUEST_SHOP_FRAME && data != null) {
            FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
            if (framePanel != null) {
                framePanel.selectFrame(frame);
            }
        }
    }

    /** Adds a photo from outside the picker, through the open picker panel when there is one. */
    private void pickImage(ImageEntity image) {
        // With the picker open, the photo goes through it so the picker's selection updates too;
        // otherwise it is added directly while fewer than nine are picked, and ignored at nine.
        if (galleryPanel != null && currentPanel == galleryPanel) {
            galleryPanel.selectImage(image);
        } else if (selectedImages.size() < 9) {
            addImage(image);
        }
    }
}
