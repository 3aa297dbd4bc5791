/*
 * Collage editor screen built on EditorActivity. It reads CollageParams from the intent, fills a
 * CollageView with up to MAX_PHOTOS of the given photos, and drives a set of panels that are
 * created on first use and shown one at a time through showPanel and hidePanel. A
 * CollageParentView holds the ratio and background, with a doodle view and a sticker view above;
 * the sticker view takes touches only while the sticker or text panel is open. Panels call back
 * into the public methods here, results from other screens are routed by request code in
 * onActivityResult, and sticker picks arrive as EventBus events, so initViews registers and
 * onDestroy unregisters.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.view.collage.CollageFrameView;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerItem2;
import com.prisario.photoeditor.view.sticker.StickerListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import app.collage.panel.CollageEffectPanel;
import app.collage.panel.CollageOpacityPanel;
import app.collage.panel.CollagePhotoPanel;
import app.collage.panel.CollageTabsPanel;
import app.collage.panel.CollageTabsPanel2;
import app.collage.panel.CollageToolController;
import app.collage.panel.DoodlePanel;
import app.collage.panel.CollageToolbarPanel;
import app.collage.panel.FrameTabPanel;
import app.collage.panel.GlitchPanel;
import app.dialogs.InputCallback;
import app.dialogs.TextInputDialog2;
import app.event.StickerClickEvent;
import app.file.ImageLoader;
import app.file.ImageNavigator;
import app.resources.R;
import common.ToastUtil;
import event.EventBus;
import eventbus.Subscribe;
import model.CollageItem;
import panel.BasePanel;
import photoeditor.panel.StickerGroupPanel;
import photoeditor.panel.ToolPanel;
import sticker.Sticker;

/**
 * Collage editor: the picked photos (2 to 9, or up to 18 for long layouts) are laid out by a
 * template at a chosen aspect ratio, with spacing, corners, border, background, frame,
 * per-photo tools, doodles and stickers, and saved as one new picture. Started through
 * openActivity with its CollageParams; without photos the screen closes at once.
 */
public class CollageActivity extends EditorActivity implements View.OnClickListener, CollageView.OnCollageListener {
    /** Request codes of the screens this editor opens. */
    private static final int REQUEST_BACKGROUND_PHOTO = 51;
    private static final int REQUEST_SHOP_STICKER = 33;
    private static final int REQUEST_SHOP_BACKGROUND = 34;
    private static final int REQUEST_SHOP_FONT = 35;
    private static final int REQUEST_SHOP_FRAME = 36;
    private static final int REQUEST_SHOP_DETAILS = 39;
    private static final int REQUEST_CROP = 65;
    private static final int REQUEST_MOSAIC = 66;
    /** The crop of the selected picture sticker, started by its tools. */
    private static final int REQUEST_STICKER_CROP = 97;
    /**
     * Cap on the photos placed in the collage; further photos in the params are skipped.
     */
    private static final int MAX_PHOTOS = 18;
    /** Most stickers the pack panel puts on the collage. */
    private static final int MAX_STICKERS = 25;

    /**
     * Read from the intent in readIntent; its photos fill the collage, and it is passed to
     * exportView on save.
     */
    protected CollageParams params;

    /** The frame over the collage; the frame panels read and set it. */
    public CollageFrameView frameHolder;

    private CollageParentView parentView;
    private CollageView collageView;
    private DrawBlankView drawView;
    private StickerView stickerView;
    private RatioEntity ratio;
    /**
     * Paths offered as background pictures, with no duplicates; filled from the collage's photos,
     * and a photo picked on another screen moves to the front.
     */
    private final List<String> backgroundPhotos = new ArrayList<>();

    private View colorPickerLayout;
    private CollageTabsPanel2 layoutPanel;
    private CollagePhotoPanel photoPanel;
    private CollageTabsPanel backgroundPanel;
    private CollageEffectPanel effectPanel;
    private GlitchPanel glitchPanel;
    private FrameTabPanel framePanel;
    private CollageToolbarPanel toolbarPanel;
    private CollageOpacityPanel rotatePanel;
    private DoodlePanel doodlePanel;
    private StickerGroupPanel stickerPanel;
    private ToolPanel textPanel;
    /**
     * Tool buttons for the current picture sticker; the sticker listener, hideStickerPanel and
     * back handling show and hide them.
     */
    private CollageToolController stickerTools;

    public static void openActivity(Activity activity, int requestCode, CollageParams params) {
        EditorIntents.start(activity, CollageActivity.class, requestCode, params);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        params = readParams(CollageParams.class);
        // Reports true exactly when no CollageParams could be read from the intent.
        return params == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        parentView = rootView.findViewById(R.id.collage_parent);
        collageView = rootView.findViewById(R.id.collage_view);
        frameHolder = rootView.findViewById(R.id.collage_frame_view);
        drawView = rootView.findViewById(R.id.collage_draw_view);
        stickerView = rootView.findViewById(R.id.collage_sticker_view);
        // The sticker layer lets taps through to the photos until the sticker panel is open.
        stickerView.setTouchMode(1);
        menuBar = rootView.findViewById(R.id.collage_menu);
        stickerTools = new CollageToolController(this, stickerView);
        // A picture sticker that becomes current brings up its tools; text has the text panel.
        stickerView.setStickerListener(new StickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                stickerTools.setPanelVisible(!(sticker instanceof StickerItem2));
            }

            @Override
            public void onStickerDeselected(Sticker sticker) {
                stickerTools.setPanelVisible(false);
            }

            @Override
            public void onStickerChanged(app.sticker.StickerElement sticker) {
                stickerTools.setPanelVisible(false);
            }
        });
        loadingView = rootView.findViewById(R.id.collage_loading);
        panelContainer = rootView.findViewById(R.id.collage_panel_container);
        colorPickerLayout = rootView.findViewById(R.id.collage_color_picker);
        // Colours picked on the hue bar go to onColorPicked, which passes them to the layout or
        // doodle panel only when that panel is the open one.
        watchHueBar(rootView.findViewById(R.id.collage_color_hue), this::onColorPicked);
        rootView.findViewById(R.id.collage_back).setOnClickListener(this);
        rootView.findViewById(R.id.collage_save).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_layout).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_photos).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_background).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_filter).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_glitch).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_frame).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_doodle).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_sticker).setOnClickListener(this);
        rootView.findViewById(R.id.collage_menu_text).setOnClickListener(this);
        // Registering here delivers StickerClickEvent to onStickerClick; onDestroy unregisters.
        EventBus.getInstance().register(this);

        ratio = RatioEntity.getRatioEntity(this, 1);
        parentView.setRatio(ratioValue(ratio));
        parentView.setBgColor(Color.WHITE, false);
        collageView.setOnCollageListener(this);
        List<CollagePhoto> photos = new ArrayList<>();
        // Photos past MAX_PHOTOS are dropped, so with 20 passed the first 18 are used. Each
        // distinct path among them also becomes a background option, so an image passed twice is
        // listed once.
        for (ImageEntity image : params.getPhotos()) {
            if (photos.size() < MAX_PHOTOS) {
                photos.add(new CollagePhoto(this, image));
                if (!backgroundPhotos.contains(image.getPath())) {
                    backgroundPhotos.add(image.getPath());
                }
            }
        }
        collageView.setPhotos(photos);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.collage_back) {
            onBackPressed();
        } else if (id == R.id.collage_save) {
            save();
        } else if (id == R.id.collage_menu_layout) {
            if (layoutPanel == null) {
                // Panels are created once and reused, so each keeps its own state when it is
                // reopened.
                layoutPanel = new CollageTabsPanel2(this, collageView, parentView);
            }
            showPanel(layoutPanel);
            // Refreshed after showing, so the layouts offered match the current photo count.
            layoutPanel.refreshPanels();
        } else if (id == R.id.collage_menu_photos) {
            selectPhoto(0);
        } else if (id == R.id.collage_menu_background) {
            if (backgroundPanel == null) {
                backgroundPanel = new CollageTabsPanel(this, parentView);
            }
            showPanel(backgroundPanel);
        } else if (id == R.id.collage_menu_filter) {
            showFilterPanel(0);
        } else if (id == R.id.collage_menu_glitch) {
            if (glitchPanel == null) {
                glitchPanel = new GlitchPanel(this, collageView);
            }
            showPanel(glitchPanel);
        } else if (id == R.id.collage_menu_frame) {
            showFramePanel();
        } else if (id == R.id.collage_menu_doodle) {
            collageView.clearSelection();
            if (doodlePanel == null) {
                doodlePanel = new DoodlePanel(this, drawView);
            }
            showPanel(doodlePanel);
        } else if (id == R.id.collage_menu_sticker) {
            showStickerPanel();
        } else if (id == R.id.collage_menu_text) {
            showTextInput();
        }
    }

    /** Asks for a text; it goes on the sticker layer with the text panel open to style it. */
    private void showTextInput() {
        new TextInputDialog2(this, false, new InputCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setHint(R.string.editor_text_hint);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String text) {
                dialog.dismiss();
                // An empty entry adds nothing, but the dialog is closed either way.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                hidePanel();
                collageView.clearSelection();
                // Switches the sticker layer to take touches, as while the sticker panel is open,
                // so the new text can be handled directly.
                stickerView.setTouchMode(0);
                stickerView.addSticker(new StickerItem2(CollageActivity.this, text));
                // The panel is built on the first text only; later texts refresh its pages and
                // show it again instead of building a new one.
                if (textPanel == null) {
                    textPanel = new ToolPanel(CollageActivity.this, stickerView);
                    textPanel.showPanel(true, true);
                } else {
                    textPanel.refreshAllPages();
                    textPanel.showPanel(true, false);
                }
                textPanel.selectSecondTab();
            }
        }).show();
    }

    /** Slides the sticker pack panel in; while it is open the sticker layer takes the touches. */
    private void showStickerPanel() {
        hidePanel();
        collageView.clearSelection();
        stickerView.setTouchMode(0);
        if (stickerPanel == null) {
            stickerPanel = new StickerGroupPanel(this);
            stickerPanel.showPanel(true, true);
        } else {
            stickerPanel.showPanel(true, false);
        }
    }

    /**
     * Slides the sticker pack or text panel out; the stickers stay on the collage and taps reach
     * the photos again.
     */
    private void hideStickerPanel() {
        if (stickerPanel != null) {
            stickerPanel.hide(true);
        }
        if (textPanel != null) {
            textPanel.hide(true);
        }
        stickerTools.setPanelVisible(false);
        stickerView.setCurrentSticker(null);
        stickerView.setTouchMode(1);
    }

    /** A sticker tapped in the pack panel goes on the collage once its picture is loaded. */
    @Subscribe
    public void onStickerClick(final StickerClickEvent event) {
        // Only taps made while this screen's pack panel is showing add a sticker, and an event
        // without a path is ignored.
        if (stickerPanel == null || !stickerPanel.isShowing() || event.getPath() == null) {
            return;
        }
        // The limit is checked before loading, so with 25 stickers on the layer a tap only shows
        // the limit message.
        if (stickerView.getStickerCount() >= MAX_STICKERS) {
            ToastUtil.show(this, R.string.collage_sticker_limit);
            return;
        }
        ImageLoader.loadBitmap(this, event.getPath(), new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Only onResourceReady adds a sticker, so a load that fails or is cleared adds
                // nothing.
                stickerView.addSticker(new StickerItem(CollageActivity.this, resource, event.getPath(), 1));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, so no event is delivered to a screen being
        // destroyed.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /** Hides the open panel and brings the menu bar back. */
    public void hidePanel() {
        hideColorPicker();
        hideCurrentPanel();
    }

    /** Closes the open panel and drops the photo selection, back to the main menu. */
    public void backToMainMenu() {
        hidePanel();
        collageView.clearSelection();
    }

    /** Closes the photo tools (toolbar or rotate panel) and drops the selection. */
    public void hideEditMenu() {
        // Only the photo tools are closed; another open panel, such as layouts, stays. The
        // selection is always dropped.
        if (currentPanel == toolbarPanel || currentPanel == rotatePanel) {
            hidePanel();
        }
        collageView.clearSelection();
    }

    public void clearSelection() {
        collageView.clearSelection();
    }

    public void showRotatePanel() {
        if (rotatePanel == null) {
            rotatePanel = new CollageOpacityPanel(this, collageView);
        }
        showPanel(rotatePanel);
    }

    /** Opens the effects panel on its filter (0) or adjust (1) page. */
    public void showFilterPanel(int page) {
        if (effectPanel == null) {
            effectPanel = new CollageEffectPanel(this, collageView);
        }
        showPanel(effectPanel);
        effectPanel.selectPage(page);
    }

    public void showFramePanel() {
        if (framePanel == null) {
            framePanel = new FrameTabPanel(this);
        }
        showPanel(framePanel);
    }

    /** Opens the photo panel to add photos (mode 0) or to replace the selected one (mode 1). */
    public void selectPhoto(int mode) {
        if (photoPanel == null) {
            photoPanel = new CollagePhotoPanel(this, collageView);
        }
        photoPanel.scrollPhotoTo(mode);
        showPanel(photoPanel);
    }

    /** The photo panel's done button. */
    public void onPhotoPanelActionClick() {
        hidePanel();
    }

    /** A long press in the photo panel takes the last copy of that photo out of the collage. */
    public void onImageRemoved(ImageEntity image) {
        List<CollagePhoto> photos = collageView.getPhotos();
        // The collage always keeps at least one photo, and nothing is removed while it is busy
        // rendering.
        if (photos.size() <= 1 || collageView.isBusy()) {
            return;
        }
        // Searching from the end removes the last occurrence, so photos A, B, A with A removed
        // become A, B. The copy is changed and passed to setPhotos, leaving the list from
        // getPhotos untouched.
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (photos.get(i).getImage().equals(image)) {
                List<CollagePhoto> rest = new ArrayList<>(photos);
                rest.remove(i);
                collageView.setPhotos(rest);
                return;
            }
        }
    }

    public void openCamera() {
        ImageNavigator.openCamera(this);
    }

    /** The images of the collage's photos, in order; a photo used twice is listed twice. */
    public ArrayList<ImageEntity> getSelectedImages() {
        ArrayList<ImageEntity> images = new ArrayList<>();
        for (CollagePhoto photo : collageView.getPhotos()) {
            images.add(photo.getImage());
        }
        return images;
    }

    /** The layouts offered are those for the current number of photos. */
    public int getTemplateType() {
        // The template type is simply the photo count, so 4 photos offer the layouts for 4.
        return collageView.getPhotos().size();
    }

    public RatioEntity getRatio() {
        return ratio;
    }

    public void setRatio(RatioEntity entity) {
        ratio = entity;
        parentView.setRatio(ratioValue(entity));
    }

    /** Photos offered as backgrounds: recently picked ones first, then the collage's own. */
    public List<String> getBackgroundPhotos() {
        return backgroundPhotos;
    }

    /** A background kind other than a photo was picked: the blur bar and colour picker go away. */
    public void onBackgroundOptionClicked() {
        hideColorPicker();
        findViewById(R.id.background_seek_bar).setVisibility(View.GONE);
    }

    /** Takes the average colour of the selected (or first) photo as the background colour. */
    public void pickColorFromImage() {
        // Uses the first photo when none is selected. With no photo, no bitmap, or no background
        // panel yet, nothing happens.
        CollagePhoto photo = collageView.getSelectedPhoto() != null ? collageView.getSelectedPhoto()
                : collageView.getPhotos().isEmpty() ? null : collageView.getPhotos().get(0);
        Bitmap bitmap = photo == null ? null : photo.getBitmap();
        if (bitmap == null || backgroundPanel == null) {
            return;
        }
        hideColorPicker();
        findViewById(R.id.background_seek_bar).setVisibility(View.GONE);
        backgroundPanel.selectSizeItem(averageColor(bitmap));
    }

    private static int averageColor(Bitmap bitmap) {
        // Scaling down to 16x16 with filtering first blends neighbouring pixels, so the loop only
        // sums 256 pixels whatever the photo's size.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
        long r = 0;
        long g = 0;
        long b = 0;
        int[] pixels = new int[16 * 16];
        small.getPixels(pixels, 0, 16, 0, 0, 16, 16);
        for (int pixel : pixels) {
            r += Color.red(pixel);
            g += Color.green(pixel);
            b += Color.blue(pixel);
        }
        // Each channel is the integer mean of the 256 samples; red sums of 256 * 100 give 100.
        // Color.rgb makes the result fully opaque.
        return Color.rgb((int) (r / pixels.length), (int) (g / pixels.length), (int) (b / pixels.length));
    }

    /** Shows the hue bar; a picked hue becomes the border colour of the layout panel or the pen colour. */
    public void showColorPicker() {
        colorPickerLayout.setVisibility(View.VISIBLE);
    }

    public void hideColorPicker() {
        colorPickerLayout.setVisibility(View.GONE);
    }

    private void onColorPicked(int color) {
        if (currentPanel == layoutPanel && layoutPanel != null) {
            layoutPanel.setPanelIndex(color);
        } else if (currentPanel == doodlePanel && doodlePanel != null) {
            doodlePanel.applyStrokeWidth(color);
        }
    }

    /** The tool panel's done action closes the tool and goes back to the main menu. */
    public void onToolPanelActionClicked() {
        hideStickerPanel();
        backToMainMenu();
    }

    @Override
    public void onSelectionChanged(CollageItem item) {
        if (item != null) {
            // Selecting a photo while no panel or the rotate panel is open brings up the photo
            // toolbar. With the toolbar already open, it is only refreshed, and under any other
            // panel nothing changes. Deselecting closes only the toolbar.
            if (currentPanel == null || currentPanel == rotatePanel) {
                if (toolbarPanel == null) {
                    toolbarPanel = new CollageToolbarPanel(this, collageView);
                }
                showPanel(toolbarPanel);
            } else if (currentPanel == toolbarPanel) {
                toolbarPanel.refresh();
            }
        } else if (currentPanel == toolbarPanel) {
            hidePanel();
        }
    }

    @Override
    public void onPhotosChanged() {
        if (layoutPanel != null) {
            layoutPanel.refreshPanels();
        }
    }

    @Override
    public void onBusyChanged(boolean busy) {
        // The loading view mirrors the collage's busy state, which save and onImageRemoved also
        // check before acting.
        showLoading(busy);
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: the colour picker, then a sticker sub-panel, then the
        // sticker or text panel, then the open panel, and only then the screen.
        if (colorPickerLayout.getVisibility() == View.VISIBLE) {
            hideColorPicker();
            return;
        }
        // An open sticker sub-panel closes first; the sticker's tool buttons go with the pack.
        if (!stickerTools.isButtonPanelShown() && stickerTools.handleBack()) {
            return;
        }
        if (stickerPanel != null && stickerPanel.isShowing() || textPanel != null && textPanel.isShowing()) {
            hideStickerPanel();
            return;
        }
        if (currentPanel != null) {
            BasePanel panel = currentPanel;
            // The panel and the selection are closed when the panel did not take back itself, or
            // hid itself while handling it. Either way, back stops here.
            if (!panel.handleBack() || !panel.isShowing()) {
                hidePanel();
                collageView.clearSelection();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Renders the collage (background, photos and frame) at the export size into a new picture
     * in the output folder; the screen closes with RESULT_OK when it is written.
     */
    private void save() {
        // A save already under way ignores further taps.
        if (saving) {
            return;
        }
        // Export waits until the collage has finished rendering its photos, so a partly drawn
        // collage is never saved.
        if (collageView.isBusy()) {
            ToastUtil.show(this, R.string.collage_wait_rendering);
            return;
        }
        hidePanel();
        collageView.clearSelection();
        // Panels and selection are cleared first, so no selection marking is present when
        // parentView is exported together with the first photo's image and the params.
        exportView(parentView, collageView.getPhotos().get(0).getImage(), params, R.string.collage_saved);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GOOGLE_PHOTOS) {
            ImageEntity image = takenPhoto(requestCode, data);
            if (image != null && photoPanel != null) {
                photoPanel.selectPhoto(image);
            }
        } else if (requestCode == REQUEST_BACKGROUND_PHOTO && data != null) {
            ImageEntity image = data.getParcelableExtra(PhotoSelectListener.KEY_SELECTED_PHOTO);
            if (image != null && backgroundPanel != null) {
                // The picked path moves to the front with no duplicate: a, b, c with c picked
                // becomes c, a, b.
                backgroundPhotos.remove(image.getPath());
                backgroundPhotos.add(0, image.getPath());
                backgroundPanel.applyTextInput(image.getPath());
            }
        } else if (requestCode == REQUEST_SHOP_BACKGROUND && data != null) {
            // Results from the shop screens carry the group or item to use under the key_use_
            // extras.
            String group = data.getStringExtra("key_use_group");
            if (group != null && backgroundPanel != null) {
                backgroundPanel.showTextInput(group);
            }
        } else if (requestCode == REQUEST_SHOP_DETAILS) {
            if (backgroundPanel != null) {
                backgroundPanel.refreshColorPanel();
            }
        } else if (requestCode == REQUEST_SHOP_STICKER && data != null && stickerPanel != null) {
            String group = data.getStringExtra("key_use_group");
            if (group != null) {
                stickerPanel.reloadAndSelect(group);
            }
        } else if (requestCode == REQUEST_SHOP_FONT && data != null && textPanel != null) {
            textPanel.applyFont((com.prisario.photoeditor.entity.FontEntity) data.getParcelableExtra("key_use_font"));
        } else if (requestCode == REQUEST_SHOP_FRAME && data != null) {
            FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
            if (framePanel != null) {
                framePanel.selectFrame(frame);
            }
        } else if (requestCode == REQUEST_STICKER_CROP && data != null && stickerView.getCurrentSticker() != null) {
            // The cropped file's path replaces the current sticker's path, and the sticker is
            // rebuilt from it.
            stickerView.getCurrentSticker().setPath(data.getStringExtra(CropActivity.EXTRA_PATH));
            stickerView.replaceItem(this, stickerView.getCurrentSticker());
        } else if ((requestCode == REQUEST_CROP || requestCode == REQUEST_MOSAIC) && data != null) {
            // Crop and mosaic both return a new file path under each screen's own EXTRA_PATH key.
            // That path becomes the selected photo's source before it is reloaded; nothing happens
            // if the selection was dropped in the meantime.
            String path = data.getStringExtra(requestCode == REQUEST_CROP ? CropActivity.EXTRA_PATH : MosaicActivity.EXTRA_PATH);
            CollagePhoto photo = collageView.getSelectedPhoto();
            if (path != null && photo != null) {
                photo.setRealPath(path);
                collageView.reloadPhoto(photo);
            }
        }
    }
}
