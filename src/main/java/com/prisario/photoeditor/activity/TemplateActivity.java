/*
 * Runs the template editing screen. initViews fills a TemplateViewGroup from the intent extras.
 * Every tool is a panel that is created on first use and replaces the menu bar through showPanel,
 * and currentPanel tracks the single panel that is open. Selecting a photo in the view opens its
 * edit strip; closePanel, closeMenu and onBackPressed then decide whether the strip or the menu
 * bar comes back. Results from other screens (shop, camera, crop, draw) arrive in
 * onActivityResult, which swaps the template, adds a photo, or points the selected photo at an
 * edited file. Saving scales the view to the export size and hands it to a save task.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import app.file.ImageNavigator;
import app.file.SettingsPrefs;
import app.photoeditor.panel.TemplateCursorPanel;
import app.photoeditor.panel.TemplateDoodlePanel;
import app.photoeditor.panel.TemplateFilterPanel2;
import app.photoeditor.panel.TemplateGalleryPanel;
import app.photoeditor.panel.TemplateScrollPanel;
import app.photoeditor.panel.TemplateTabPanel;
import app.resources.R;
import app.shop.ColorListAdapter;
import editor.save.ImageSaveTask;
import editor.save.ImageFormats;
import panel.BasePanel;

import java.util.ArrayList;

/**
 * Template editor: the chosen photos placed in the slots of a template, each movable, zoomable,
 * rotatable and mirrorable in its slot, with filters, adjustments and glitch effects for all
 * photos or the selected one, and the template's artwork over them. Started through
 * openActivity with the template (null for a plain grid) and the first photos.
 */
public class TemplateActivity extends EditorActivity implements View.OnClickListener {
    /**
     * Intent extra keys that openActivity writes and initViews reads back. The photos travel as a
     * parcelable list.
     */
    public static final String EXTRA_TEMPLATE = "key_template";
    public static final String EXTRA_PHOTOS = "key_photos";
    /** Request codes of the screens this editor opens. */
    private static final int REQUEST_CROP = 65;
    /**
     * The crop and draw results are handled alike: both point the selected photo at a new file and
     * differ only in the extra that holds its path.
     */
    private static final int REQUEST_DRAW = 66;
    private static final int REQUEST_TEMPLATE = 37;
    /** Gallery panel modes: replace the selected photo, or add photos. */
    private static final int MODE_REPLACE = 1;
    /**
     * showEditPanel falls back to this mode whenever no photo is selected.
     */
    private static final int MODE_ADD = 2;

    /**
     * Draws the template and its photos and holds the selection. It is handed to every panel, so
     * the panels edit it directly.
     */
    private TemplateViewGroup templateView;
    /**
     * Each panel is created on first use and then reused, so it keeps its state between openings.
     * Null means it has never been opened.
     */
    private TemplateGalleryPanel galleryPanel;
    private TemplateScrollPanel editPanel;
    private TemplateTabPanel tabPanel;
    private TemplateFilterPanel2 glitchPanel;
    private TemplateCursorPanel rotatePanel;
    private TemplateDoodlePanel doodlePanel;
    /**
     * The colour palette dialog while it is open. dismissPopup clears it.
     */
    private Dialog popup;

    /**
     * @param template the template to fill, or null for a plain grid
     * @param photos   the photos placed first, in slot order
     */
    public static void openActivity(Activity activity, int requestCode, TemplateBean.Template template, ArrayList<ImageEntity> photos) {
        Intent intent = new Intent(activity, TemplateActivity.class);
        // The template may be null. initViews passes it to the view unchanged.
        intent.putExtra(EXTRA_TEMPLATE, template);
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        templateView = rootView.findViewById(R.id.template_view_group);
        // menuBar, loadingView and panelContainer are not declared here; this layout supplies the
        // views for them.
        menuBar = rootView.findViewById(R.id.template_menu);
        loadingView = rootView.findViewById(R.id.template_loading);
        panelContainer = rootView.findViewById(R.id.template_panel_container);
        rootView.findViewById(R.id.template_back).setOnClickListener(this);
        rootView.findViewById(R.id.template_save).setOnClickListener(this);
        rootView.findViewById(R.id.template_menu_templates).setOnClickListener(this);
        rootView.findViewById(R.id.template_menu_photos).setOnClickListener(this);
        rootView.findViewById(R.id.template_menu_filter).setOnClickListener(this);
        rootView.findViewById(R.id.template_menu_glitch).setOnClickListener(this);
        rootView.findViewById(R.id.template_menu_draw).setOnClickListener(this);
        // The template is set first, and the photos are then added in list order, so the first
        // photo goes to the first slot.
        templateView.setTemplate((TemplateBean.Template) getIntent().getParcelableExtra(EXTRA_TEMPLATE));
        ArrayList<ImageEntity> photos = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);
        // Without the photos extra the template starts with no photos.
        if (photos != null) {
            for (ImageEntity image : photos) {
                templateView.addPhoto(new TemplatePhoto(this, image));
            }
        }
        // Selecting a photo opens its edit strip. Clearing the selection closes the strip only if
        // the strip is the open panel, so another tool stays on screen.
        templateView.setOnSelectListener(new TemplateViewGroup.OnSelectListener() {
            @Override
            public void onSelect(TemplatePhoto photo) {
                if (photo != null) {
                    showPanel(editPanel());
                } else if (currentPanel == editPanel) {
                    hideCurrentPanel();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.template_back) {
            onBackPressed();
        } else if (id == R.id.template_save) {
            save();
        } else if (id == R.id.template_menu_templates) {
            // The shop lists the templates; a downloaded one tapped there comes back as
            // "key_use_template" and is laid over the photos.
            ShopActivity.open(this, 5, ShopActivity.TAB_TEMPLATES, false, REQUEST_TEMPLATE);
        } else if (id == R.id.template_menu_photos) {
            showEditPanel(MODE_ADD);
        } else if (id == R.id.template_menu_filter) {
            // Argument 0 opens the filter and adjust tabs; argument 1 opens the glitch panel.
            showFilterPanel(0);
        } else if (id == R.id.template_menu_glitch) {
            showFilterPanel(1);
        } else if (id == R.id.template_menu_draw) {
            showDoodlePanel();
        }
    }

    /**
     * Opens drawing over the template. Its tools live in the activity layout; they are inflated
     * from their stub the first time.
     */
    private void showDoodlePanel() {
        // A ViewStub can be inflated only once and is gone from the layout afterwards, so the
        // panel is built on the first call and reused after that.
        if (doodlePanel == null) {
            ViewStub stub = findViewById(R.id.template_doodle_stub);
            stub.inflate();
            doodlePanel = new TemplateDoodlePanel(this);
        }
        showPanel(doodlePanel);
    }

    /**
     * Builds the selected photo's edit strip on first use. Until this has run, code that compares
     * currentPanel with the editPanel field sees null.
     */
    private TemplateScrollPanel editPanel() {
        if (editPanel == null) {
            editPanel = new TemplateScrollPanel(this, templateView);
        }
        return editPanel;
    }

    /** Puts the panel in place of the menu bar; the one already open is refreshed instead. */
    @Override
    protected void showPanel(BasePanel panel) {
        // Any open palette closes first, so it never floats over a different panel.
        dismissPopup();
        // Asking for the panel that is already open refreshes it instead of adding it again, for
        // example when another photo is selected while the strip is open.
        if (currentPanel == panel) {
            panel.refresh();
        } else if (panel != doodlePanel) {
            super.showPanel(panel);
        } else {
            // The doodle tools are part of the activity layout; the panel shows them itself.
            hideCurrentPanel();
            // currentPanel is set by hand here, so back handling and the refresh check above treat
            // the doodle tools like any other panel.
            currentPanel = panel;
            menuBar.setVisibility(View.GONE);
            panel.show();
        }
    }

    /**
     * Opens the photo picker panel.
     *
     * @param mode 1 replaces the selected photo with the picked one, 2 adds picked photos
     */
    public void showEditPanel(int mode) {
        if (galleryPanel == null) {
            galleryPanel = new TemplateGalleryPanel(this, templateView);
        }
        // Replacing needs a target photo. MODE_REPLACE with nothing selected becomes MODE_ADD, so
        // showEditPanel(1) with no selection adds photos instead.
        galleryPanel.setPhotoPosition(mode == MODE_REPLACE && templateView.getSelectedPhoto() != null ? MODE_REPLACE : MODE_ADD);
        showPanel(galleryPanel);
    }

    /**
     * @param mode 0 the filter and adjust pages, 1 the glitch effects
     */
    public void showFilterPanel(int mode) {
        // The glitch branch returns early and leaves the tab panel's page as it was.
        if (mode == 1) {
            if (glitchPanel == null) {
                glitchPanel = new TemplateFilterPanel2(this, templateView);
            }
            showPanel(glitchPanel);
            return;
        }
        if (tabPanel == null) {
            tabPanel = new TemplateTabPanel(this, templateView);
        }
        showPanel(tabPanel);
        // The page is reset after the panel is shown, so reopening filters always lands on the
        // filter page, even if the adjust page was last open.
        tabPanel.selectPage(0);
    }

    /** The filter panel on its adjust page. */
    public void showAdjustPanel() {
        // showFilterPanel makes sure tabPanel exists and selects page 0; switching to page 1
        // afterwards overrides that.
        showFilterPanel(0);
        tabPanel.selectPage(1);
    }

    public void showRotatePanel() {
        if (rotatePanel == null) {
            rotatePanel = new TemplateCursorPanel(this, templateView);
        }
        showPanel(rotatePanel);
    }

    /**
     * Closes the open panel; with a photo still selected its edit strip comes back, otherwise the
     * menu bar.
     */
    public void closePanel() {
        // The open panel is saved before hiding, so the check below knows which panel was closed.
        BasePanel panel = currentPanel;
        hideCurrentPanel();
        // Closing any tool other than the edit strip while a photo is still selected returns to
        // that photo's strip. Closing the strip itself leaves the menu bar.
        if (panel != editPanel && templateView.getSelectedPhoto() != null) {
            showPanel(editPanel());
        }
    }

    /** Closes every panel and clears the photo selection. */
    public void closeMenu() {
        dismissPopup();
        hideCurrentPanel();
        // The view is told to deselect only when something is selected.
        if (templateView.getSelectedPhoto() != null) {
            templateView.selectPhoto(null);
        }
    }

    /** The tool panel's done action ends the tool. */
    public void onToolPanelActionClicked() {
        closeMenu();
    }

    /**
     * Shows a colour palette for the drawing brush; the picked colour goes to the doodle panel.
     */
    public void showColorPicker() {
        dismissPopup();
        // 54 swatches in six columns fill nine rows exactly.
        final int[] colors = palette();
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 6));
        // 12 dp of padding, converted to pixels with the screen density.
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        grid.setPadding(padding, padding, padding, padding);
        // The one-element arrays are holders that the anonymous listener can write to, since it
        // may capture only effectively final locals. Transparent is not in the palette, so no
        // swatch starts checked.
        final int[] picked = {Color.TRANSPARENT};
        // The adapter must be reachable from inside its own listener, so it is stored in a holder
        // that is filled before any pick can arrive.
        final ColorListAdapter[] adapter = new ColorListAdapter[1];
        adapter[0] = new ColorListAdapter(this, colors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public void onColorPicked(int index, int color) {
                // Storing the pick makes getSelectedColor return it, and refreshCheckState then
                // redraws the check marks from that value.
                picked[0] = colors[index];
                adapter[0].refreshCheckState();
                if (doodlePanel != null) {
                    doodlePanel.applyBrushSize(colors[index]);
                }
            }

            @Override
            public int getSelectedColor() {
                return picked[0];
            }
        });
        grid.setAdapter(adapter[0]);
        // The OK button has no listener, so it only closes the dialog. The dialog is kept in popup
        // so that back and showPanel can dismiss it.
        popup = new AlertDialog.Builder(this).setView(grid).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Twelve hues in four shades, then greys from white to black. */
    private static int[] palette() {
        // 4 shades × 12 hues = 48 colours, plus 6 greys, fill the 54 entries exactly.
        int[] colors = new int[54];
        // Values and saturations pair up by shade. For example, shade 0 at hue 1 is HSV(30, 0.35,
        // 1), a pale tint, and shade 3 at the same hue is HSV(30, 1, 0.4), a dark one.
        float[] values = {1f, 0.8f, 0.6f, 0.4f};
        float[] saturations = {0.35f, 0.7f, 1f, 1f};
        int n = 0;
        for (int shade = 0; shade < 4; shade++) {
            for (int hue = 0; hue < 12; hue++) {
                // Hues step by 30 degrees, so hue indexes 0 to 11 cover 0 to 330 degrees once
                // around the colour wheel.
                colors[n++] = Color.HSVToColor(new float[]{hue * 30f, saturations[shade], values[shade]});
            }
        }
        for (int grey = 0; grey < 6; grey++) {
            // Greys step down by 51: 255, 204, 153, 102, 51 and 0, from white to black.
            int v = 255 - grey * 51;
            colors[n++] = Color.rgb(v, v, v);
        }
        return colors;
    }

    /** Closes the colour palette, if it is open. */
    public void dismissPopup() {
        // The dialog is dismissed only if it is still showing, but popup is cleared in every case.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    /** The photos placed so far, in slot order. */
    public ArrayList<ImageEntity> getSelectedImages() {
        // Builds a new list on each call from the view's photos, in their order.
        ArrayList<ImageEntity> images = new ArrayList<>();
        for (TemplatePhoto photo : templateView.getPhotos()) {
            images.add(photo.getPhoto());
        }
        return images;
    }

    public void openCamera() {
        ImageNavigator.openCamera(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost thing first: the palette, then the open panel. Only when
        // nothing is open does it leave the screen.
        if (popup != null) {
            dismissPopup();
            return;
        }
        if (currentPanel != null) {
            BasePanel panel = currentPanel;
            // From the edit strip, back closes the strip and also clears the photo selection.
            if (panel == editPanel) {
                closeMenu();
            } else if (!panel.handleBack() || !panel.isShowing()) {
                closePanel();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Saves the filled template at the export width into the storage folder; the screen closes
     * with RESULT_OK when done.
     */
    private void save() {
        // Nothing is saved while a save is running, before layout (a width of 0 would make the
        // scale infinite), or when there are no photos.
        if (saving || templateView.getWidth() == 0 || templateView.getPhotos().isEmpty()) {
            return;
        }
        // All panels close and the selection is cleared before the view is handed to the save
        // task.
        closeMenu();
        // The longer side of the view is scaled to the export size. For example, an export size of
        // 2048 with a 1024 × 768 view gives scale 2 and a 2048 × 1536 image.
        float scale = SettingsPrefs.getInstance().getExportSize() / (float) Math.max(templateView.getWidth(), templateView.getHeight());
        // Each rounded side is kept at 1 pixel or more, so a very thin view still yields a valid
        // size.
        int width = Math.max(1, Math.round(templateView.getWidth() * scale));
        int height = Math.max(1, Math.round(templateView.getHeight() * scale));
        // The output format is the first entry of ImageFormats.formats.
        runSaveTask(new ImageSaveTask(templateView, width, height, scale, SettingsPrefs.getInstance().getStoragePath(),
                ImageFormats.formats[0]), null, R.string.multifit_saved, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base editor sees every result first. Only RESULT_OK results are handled below.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The selection is read once up front, because crop and draw results apply to the photo
        // selected now.
        TemplatePhoto selected = templateView.getSelectedPhoto();
        // The template chosen in the shop replaces the current one. A result without data is
        // ignored.
        if (requestCode == REQUEST_TEMPLATE && data != null) {
            templateView.setTemplate((TemplateBean.Template) data.getParcelableExtra("key_use_template"));
        } else if (requestCode == REQUEST_CAMERA) {
            ImageEntity image = takenPhoto(requestCode, data);
            if (image != null) {
                // A camera shot goes to the picker when the picker is open, so it is handled like
                // a picked image. Otherwise it is added straight to the template.
                if (galleryPanel != null && currentPanel == galleryPanel) {
                    galleryPanel.onImageSelected(image);
                } else {
                    templateView.addPhoto(new TemplatePhoto(this, image));
                }
            }
        } else if ((requestCode == REQUEST_CROP || requestCode == REQUEST_DRAW) && selected != null && data != null) {
            // The crop screen returns its file under CROP_PATH; the draw screen returns it under
            // MOSAIC_PATH.
            String path = data.getStringExtra(requestCode == REQUEST_CROP ? "CROP_PATH" : "MOSAIC_PATH");
            // An empty or missing path leaves the photo unchanged. Otherwise the photo is pointed
            // at the new file and reloaded in place.
            if (!TextUtils.isEmpty(path)) {
                selected.setRealPath(path);
                templateView.loadPhoto(selected);
            }
        }
    }
}
