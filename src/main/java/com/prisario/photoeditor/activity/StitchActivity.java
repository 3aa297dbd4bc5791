/*
 * Runs the stitch editor on top of EditorActivity, which holds the current panel and runs the save
 * task. initViews turns the params' pictures into at most nine StitchPhoto entries in a
 * StitchView. Selecting a photo there swaps the bottom area between the menu bar, the per-photo
 * operation strip and the lazily created panels. Tools that need another screen (add, replace,
 * crop, mosaic, background image) are started with the request codes below. Their results come
 * back in onActivityResult and apply to whichever photo is selected at that moment. save() scales
 * the view to the export size and hands it to runSaveTask.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.view.stitch.StitchView;

import app.file.ImageLoader;
import app.file.SettingsPrefs;
import app.resources.ArrayRes;
import app.resources.R;
import app.shop.ColorListAdapter;
import editor.save.ImageSaveTask;
import editor.save.ImageFormats;
import panel.BasePanel;
import stitch.ui.BorderPanel;
import stitch.ui.StitchGlitchPanel;
import stitch.ui.StitchOperationPanel;
import stitch.ui.StitchOptionPanel;
import stitch.ui.StitchPhotoPanel;
import target.BitmapCallback;
import transition.LoadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stitch editor: the chosen photos joined one below the other into one long picture, with
 * borders, cell backgrounds, filters, adjustments and glitch effects for all photos or the
 * selected one, and per-photo rotate, flip, crop, mosaic, replace and delete. Started through
 * openActivity with its StitchParams; without them the screen closes at once.
 */
public class StitchActivity extends EditorActivity implements View.OnClickListener {
    /** Request codes of the screens this editor opens. */
    private static final int REQUEST_ADD_PHOTO = 49;
    /**
     * Results are told apart only by these codes, so every code used by this editor must stay
     * distinct: 49, 0x32 (50), 0x33 (51), 0x41 (65) and 0x42 (66).
     */
    private static final int REQUEST_REPLACE_PHOTO = 0x32;
    private static final int REQUEST_BACKGROUND_IMAGE = 0x33;
    private static final int REQUEST_CROP = 0x41;
    private static final int REQUEST_MOSAIC = 0x42;
    /** Longest edge of the saved picture. */
    private static final int MAX_OUTPUT_EDGE = 16384;

    /**
     * Set in readIntent and never null afterwards, since a missing value closes the screen before
     * initViews runs.
     */
    protected StitchParams params;

    private StitchView stitchView;
    /**
     * The panels are created on first use and then kept; code elsewhere compares them by identity
     * with currentPanel, so each must stay a single instance.
     */
    private StitchPhotoPanel photoPanel;
    private StitchOptionPanel optionPanel;
    private StitchGlitchPanel glitchPanel;
    private BorderPanel borderPanel;
    private StitchOperationPanel operationPanel;

    public static void openActivity(Activity activity, int requestCode, StitchParams params) {
        EditorIntents.start(activity, StitchActivity.class, requestCode, params);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        params = readParams(StitchParams.class);
        return params == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stitch;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        stitchView = rootView.findViewById(R.id.stitch_view);
        // These fields are not declared in this class; they are inherited and filled here from the
        // stitch layout.
        menuBar = rootView.findViewById(R.id.stitch_menu);
        loadingView = rootView.findViewById(R.id.stitch_loading);
        panelContainer = rootView.findViewById(R.id.stitch_panel_container);
        rootView.findViewById(R.id.stitch_back).setOnClickListener(this);
        rootView.findViewById(R.id.stitch_save).setOnClickListener(this);
        rootView.findViewById(R.id.stitch_menu_photos).setOnClickListener(this);
        rootView.findViewById(R.id.stitch_menu_filter).setOnClickListener(this);
        rootView.findViewById(R.id.stitch_menu_glitch).setOnClickListener(this);
        rootView.findViewById(R.id.stitch_menu_border).setOnClickListener(this);
        List<StitchPhoto> photos = new ArrayList<>();
        for (ImageEntity image : params.getPhotos()) {
            // Only the first nine pictures are kept and the rest are skipped, so 12 chosen photos
            // give 9 cells; onActivityResult keeps the same cap for added photos.
            if (photos.size() < 9) {
                photos.add(new StitchPhoto(image));
            }
        }
        stitchView.setPhotos(photos);
        stitchView.setOnPhotoSelectListener(new StitchView.OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(StitchPhoto photo) {
                // With a filter or glitch panel open, tapping a photo keeps that panel and only
                // refreshes it.
                if (photo != null && currentPanel != null && (currentPanel == optionPanel || currentPanel == glitchPanel)) {
                    // An open filter or glitch panel stays: its next pick is for this photo alone.
                    currentPanel.refresh();
                } else if (photo != null) {
                    // Any other panel, such as border or photos, is replaced by the operation
                    // strip for the tapped photo.
                    showPanel(operationPanel());
                } else if (currentPanel == operationPanel) {
                    hideCurrentPanel();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.stitch_back) {
            onBackPressed();
        } else if (id == R.id.stitch_save) {
            save();
        } else if (id == R.id.stitch_menu_photos) {
            // The photos, filter and glitch panels are each built once on first tap and reused;
            // tapping the menu of the open panel only refreshes it, through showPanel below.
            if (photoPanel == null) {
                photoPanel = new StitchPhotoPanel(this, stitchView);
            }
            showPanel(photoPanel);
        } else if (id == R.id.stitch_menu_filter) {
            if (optionPanel == null) {
                optionPanel = new StitchOptionPanel(this, stitchView);
            }
            showPanel(optionPanel);
        } else if (id == R.id.stitch_menu_glitch) {
            if (glitchPanel == null) {
                glitchPanel = new StitchGlitchPanel(this, stitchView);
            }
            showPanel(glitchPanel);
        } else if (id == R.id.stitch_menu_border) {
            showBorderMenu();
        }
    }

    private StitchOperationPanel operationPanel() {
        if (operationPanel == null) {
            operationPanel = new StitchOperationPanel(this, stitchView);
        }
        return operationPanel;
    }

    /** Puts the panel in place of the menu bar; the one already open is refreshed instead. */
    @Override
    protected void showPanel(BasePanel panel) {
        // Showing the open panel again only refreshes it, so the same panel is never added to the
        // container twice.
        if (currentPanel == panel) {
            panel.refresh();
        } else {
            super.showPanel(panel);
        }
    }

    /**
     * Closes the open panel; with a photo still selected its tool strip comes back, otherwise the
     * menu bar.
     */
    public void closePanel() {
        BasePanel panel = currentPanel;
        hideCurrentPanel();
        // If the operation strip itself was closed, the menu bar stays; after any other panel
        // closes with a photo still selected, the strip comes back.
        if (panel != operationPanel && stitchView.getCurrentPhoto() != null) {
            showPanel(operationPanel());
        }
    }

    /** Closes every panel and clears the photo selection. */
    public void closeMenu() {
        hideCurrentPanel();
        if (stitchView.getCurrentPhoto() != null) {
            stitchView.setCurrentPhoto(null);
        }
    }

    /** The border panel, for all photos. */
    public void showBorderMenu() {
        if (borderPanel == null) {
            borderPanel = new BorderPanel(this, stitchView);
        }
        showPanel(borderPanel);
    }

    /**
     * Sets the selected photo's cell background.
     *
     * @param tab 0 picks a colour, 1 picks an image
     */
    public void showBackgroundMenu(int tab) {
        final StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            return;
        }
        // The image case leaves the choice to the picker; its result applies to whichever photo is
        // selected when it returns, not necessarily this one.
        if (tab == 1) {
            PhotoSelectActivity.open(this, REQUEST_BACKGROUND_IMAGE, new PhotoSelectParams().setMaxPhotoCount(1)
                    .setOpenTag(6).setPhotoSelectListener(new PhotoSelectListener()));
            return;
        }
        RecyclerView colorList = new RecyclerView(this);
        colorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // 16 dp turned into pixels: at density 2.0 the padding is 32 px on every side.
        int padding = (int) (getResources().getDisplayMetrics().density * 16);
        colorList.setPadding(padding, padding, padding, padding);
        final int[] colors = getResources().getIntArray(ArrayRes.bgColors);
        // A one-element array lets the listener reach the adapter, which only exists after the
        // listener object has been built.
        final ColorListAdapter[] adapter = new ColorListAdapter[1];
        adapter[0] = new ColorListAdapter(this, colors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public void onColorPicked(int index, int color) {
                photo.setBackgroundColor(colors[index]);
                // The colour applies at once and the list's check marks are redrawn; the dialog's
                // OK button only closes it.
                stitchView.invalidate();
                adapter[0].refreshCheckState();
            }

            @Override
            public int getSelectedColor() {
                // While the cell has a background image this reports 0 instead of the stored
                // colour, so no swatch is treated as the current choice.
                return photo.getBackgroundImage() == null ? photo.getBackgroundColor() : 0;
            }
        });
        colorList.setAdapter(adapter[0]);
        new AlertDialog.Builder(this).setTitle(R.string.stitch_background).setView(colorList)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The pictures currently stitched, in order. */
    public List<ImageEntity> getSelectedPhotos() {
        // Builds a new list each call from the view's current order, so callers can't change the
        // stitch through it.
        List<ImageEntity> images = new ArrayList<>();
        for (StitchPhoto photo : stitchView.getPhotos()) {
            images.add(photo.getPhoto());
        }
        return images;
    }

    @Override
    public void onBackPressed() {
        if (currentPanel != null) {
            BasePanel panel = currentPanel;
            // Back on the operation strip closes it and clears the selection in one step.
            if (panel == operationPanel) {
                closeMenu();
            } else if (!panel.handleBack() || !panel.isShowing()) {
                closePanel();
            }
            return;
        }
        // Only with no panel open does back reach EditorActivity.
        super.onBackPressed();
    }

    /**
     * Saves the stitched picture at the export width (the whole height, scaled down when it would
     * pass the largest edge) into the output folder; the screen closes with RESULT_OK when done.
     */
    private void save() {
        // Guards against a second save while one runs and against a view not laid out yet, whose
        // zero size would make the scale divide by zero.
        if (saving || stitchView.getWidth() == 0 || stitchView.getHeight() == 0) {
            return;
        }
        closeMenu();
        // Example: export size 2048 and a 1024×10000 view give scale 2, but the edge cap gives
        // 16384/10000 = 1.6384, so the output is 1678×16384.
        float scale = SettingsPrefs.getInstance().getExportSize() / (float) stitchView.getWidth();
        scale = Math.min(scale, MAX_OUTPUT_EDGE / (float) Math.max(stitchView.getWidth(), stitchView.getHeight()));
        // Rounding can't reach zero, because each side is held to at least one pixel.
        int width = Math.max(1, Math.round(stitchView.getWidth() * scale));
        int height = Math.max(1, Math.round(stitchView.getHeight() * scale));
        runSaveTask(new ImageSaveTask(stitchView, width, height, scale, outputDir(params), ImageFormats.formats[0]),
                params, R.string.stitch_saved, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The selection is read once. Replace, crop, mosaic and background results apply to this
        // photo and are dropped when nothing is selected.
        StitchPhoto current = stitchView.getCurrentPhoto();
        if (requestCode == REQUEST_ADD_PHOTO) {
            ImageEntity image = data.getParcelableExtra("key_selected_photo");
            // The nine-photo cap is checked again here, since the picker may return after the
            // limit is reached.
            if (image != null && stitchView.getPhotos().size() < 9) {
                stitchView.addPhoto(new StitchPhoto(image));
                if (photoPanel != null) {
                    // The open photos panel is told to show again so its list picks up the added
                    // photo.
                    photoPanel.onShow();
                }
            }
        } else if (requestCode == REQUEST_REPLACE_PHOTO && current != null) {
            ImageEntity image = data.getParcelableExtra("key_selected_photo");
            if (image != null) {
                current.setPhoto(image);
                stitchView.loadPhoto(current, true, true);
            }
        } else if ((requestCode == REQUEST_CROP || requestCode == REQUEST_MOSAIC) && current != null) {
            // The crop and mosaic screens return their file under different extras, so the key is
            // chosen by request code. The new file becomes the photo's real path and the photo is
            // reloaded from it.
            String path = data.getStringExtra(requestCode == REQUEST_CROP ? "CROP_PATH" : "MOSAIC_PATH");
            if (!TextUtils.isEmpty(path)) {
                current.setRealPath(path);
                stitchView.loadPhoto(current, true, true);
            }
        } else if (requestCode == REQUEST_BACKGROUND_IMAGE && current != null) {
            ImageEntity image = data.getParcelableExtra("key_selected_photo");
            if (image != null) {
                loadBackground(current, image.getPath());
            }
        }
    }

    private void loadBackground(final StitchPhoto photo, String path) {
        // The bitmap arrives later through the callback; the cell keeps its old background until
        // then.
        ImageLoader.loadBitmap(this, path, new BitmapCallback() {
            @Override
            public void onResourceReady(Object resource, LoadInfo loadInfo) {
                photo.setBackgroundImage((Bitmap) resource);
                stitchView.invalidate();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // When the loader clears the bitmap, the cell's image is removed so the view never
                // draws a bitmap it no longer holds.
                photo.setBackgroundImage(null);
                stitchView.invalidate();
            }
        });
    }
}
