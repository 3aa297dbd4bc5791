/*
 * readIntent takes the parameters, and initViews wires the views and fills the canvas. Menu clicks
 * open panels that are created on first use and kept in a stack whose top is the one the user
 * works in. A single hue bar serves the background, border and pen pickers, with pickTarget
 * routing each colour. Canvas callbacks drive the toolbar panel and the loading view,
 * onActivityResult feeds other screens' results into the matching panels, and save renders
 * parentView.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleFrameView;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import java.util.ArrayList;
import java.util.List;

import app.file.ImageNavigator;
import app.pages.BaseEventFragment;
import app.resources.R;
import common.ToastUtil;
import freestyle.panel.DoodlePenPanel;
import freestyle.panel.EffectPanel;
import freestyle.panel.FrameStylePanel;
import freestyle.panel.FreestylePanel;
import freestyle.panel.FreestyleTabPanel;
import freestyle.panel.FreestyleTabsPanel;
import freestyle.panel.ShapeTabPanel;
import freestyle.panel.SizePanel;
import freestyle.panel.ToolbarPanel;
import item.FreestyleStyle;
import item.ImageAction;
import panel.BasePanel;

/**
 * Freestyle editor: the picked photos (1 to 9) are placed on a canvas of a chosen aspect ratio by
 * a template and can then be moved, scaled and turned freely; the canvas gets a background
 * (colour, gradient, picture or pattern), borders, a frame, filters and effects, and doodles, and
 * is saved as one new picture. Started through openActivity with its FreestyleParams; without
 * photos the screen closes at once.
 * <p>
 * Panels are stacked in the panel area above the menu: a panel opened over another hides it
 * until it closes (overlay panels leave it showing), and closing the last one brings the menu
 * back.
 */
public class FreestyleActivity extends EditorActivity implements View.OnClickListener, FreeStyleView.OnFreestyleListener {
    /** Request codes of the screens this editor opens. */
    private static final int REQUEST_BACKGROUND_PHOTO = 51;
    /**
     * Each code is matched in onActivityResult to route that screen's result to its panel or
     * photo.
     */
    private static final int REQUEST_SHOP_BACKGROUND = 34;
    private static final int REQUEST_SHOP_FRAME = 36;
    private static final int REQUEST_SHOP_DETAILS = 39;
    private static final int REQUEST_DRAW = 65;
    private static final int REQUEST_CROP = 66;

    /** What a colour picked on the hue bar is for. */
    private static final int PICK_NONE = 0;
    /**
     * Stored in pickTarget; PICK_NONE means the hue bar is hidden and picked colours go nowhere.
     */
    private static final int PICK_BACKGROUND = 1;
    private static final int PICK_BORDER = 2;
    private static final int PICK_PEN = 3;

    /**
     * Null only when readIntent has ended the screen.
     */
    protected FreestyleParams params;

    /** The canvas with the photos; panels and the adjust screen work on it. */
    public FreeStyleView freestyleView;
    /** The seek bars and colour picker under the canvas; the adjust screen hides them. */
    public View controlLayout;
    /** The frame over the canvas; the frame panels read and set it. */
    public FreestyleFrameView frameManager;

    /**
     * The view rendered on save; it holds the ratio and the background.
     */
    private FreestyleParentView parentView;
    private DrawBlankView drawView;
    private RatioEntity ratio;
    /**
     * Each path appears once; a photo picked as background is moved to the front.
     */
    private final List<String> bgImagePaths = new ArrayList<>();

    private View titleBar;
    private View fragmentContainer;
    private SeekBar colorHueBar;
    private int pickTarget = PICK_NONE;

    /**
     * The panel stack, top last; showPanel keeps a panel in it at most once.
     */
    private final List<BasePanel> panels = new ArrayList<>();
    /**
     * The full-screen tool shown over the editor, if any; back closes it before anything else.
     */
    private Fragment currentFragment;
    private ToolbarPanel toolbarPanel;
    private ShapeTabPanel shapePanel;
    private FreestylePanel photoPanel;
    private FreestyleTabsPanel backgroundPanel;
    private FreestyleTabPanel filterPanel;
    private EffectPanel effectPanel;
    private SizePanel borderPanel;
    private FrameStylePanel framePanel;
    private DoodlePenPanel doodlePanel;

    public static void openActivity(Activity activity, int requestCode, FreestyleParams params) {
        EditorIntents.start(activity, FreestyleActivity.class, requestCode, params);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        params = readParams(FreestyleParams.class);
        // Returns true when the screen cannot go on, in which case readParams has already called
        // finish.
        return params == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_freestyle;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        parentView = rootView.findViewById(R.id.freestyle_parent);
        freestyleView = rootView.findViewById(R.id.freestyle_view);
        drawView = rootView.findViewById(R.id.freestyle_draw_view);
        frameManager = rootView.findViewById(R.id.freestyle_frame_view);
        controlLayout = rootView.findViewById(R.id.freestyle_control_layout);
        titleBar = rootView.findViewById(R.id.title_bar);
        menuBar = rootView.findViewById(R.id.bottom_bar);
        loadingView = rootView.findViewById(R.id.freestyle_loading);
        // The view with id menu_bar holds the panels, while menuBar is the bottom_bar view.
        panelContainer = rootView.findViewById(R.id.menu_bar);
        fragmentContainer = rootView.findViewById(R.id.freestyle_fragment_container);
        colorHueBar = rootView.findViewById(R.id.freestyle_color_hue);
        watchHueBar(colorHueBar, this::onColorPicked);
        rootView.findViewById(R.id.freestyle_back).setOnClickListener(this);
        rootView.findViewById(R.id.freestyle_save).setOnClickListener(this);
        int[] menuIds = {R.id.freestyle_menu_template, R.id.freestyle_menu_ratio, R.id.freestyle_menu_photos,
                R.id.freestyle_menu_background, R.id.freestyle_menu_filter, R.id.freestyle_menu_effect,
                R.id.freestyle_menu_border, R.id.freestyle_menu_frame, R.id.freestyle_menu_doodle};
        for (int id : menuIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        ratio = RatioEntity.getRatioEntity(this, 1);
        parentView.setRatio(ratioValue(ratio));
        parentView.setBgColor(Color.WHITE, false);
        freestyleView.setOnFreestyleListener(this);
        List<ImageAction> items = new ArrayList<>();
        for (ImageEntity image : params.getPhotos()) {
            // Photos beyond MAX_ITEMS are dropped, both from the canvas and from the background
            // list.
            if (items.size() < FreeStyleView.MAX_ITEMS) {
                items.add(new ImageAction(this, image));
                // A repeated path gets a canvas item each time but only one background entry.
                if (!bgImagePaths.contains(image.getPath())) {
                    bgImagePaths.add(image.getPath());
                }
            }
        }
        freestyleView.setItems(items);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.freestyle_back) {
            onBackPressed();
        } else if (id == R.id.freestyle_save) {
            save();
        } else if (id == R.id.freestyle_menu_template || id == R.id.freestyle_menu_ratio) {
            freestyleView.clearSelection();
            // Panels are created on first use and then reused, so their state lasts between
            // openings.
            if (shapePanel == null) {
                shapePanel = new ShapeTabPanel(this, freestyleView);
            }
            showPanel(shapePanel);
            // Template and ratio share one panel: template opens page 1, ratio opens page 0.
            shapePanel.setPage(id == R.id.freestyle_menu_template ? 1 : 0);
        } else if (id == R.id.freestyle_menu_photos) {
            freestyleView.clearSelection();
            showPhotoPanel(0);
        } else if (id == R.id.freestyle_menu_background) {
            freestyleView.clearSelection();
            if (backgroundPanel == null) {
                backgroundPanel = new FreestyleTabsPanel(this, parentView);
            }
            showPanel(backgroundPanel);
        } else if (id == R.id.freestyle_menu_filter) {
            freestyleView.clearSelection();
            showFilterPanel(0);
        } else if (id == R.id.freestyle_menu_effect) {
            freestyleView.clearSelection();
            if (effectPanel == null) {
                effectPanel = new EffectPanel(this, freestyleView);
            }
            showPanel(effectPanel);
        } else if (id == R.id.freestyle_menu_border) {
            freestyleView.clearSelection();
            showBorderPanel();
        } else if (id == R.id.freestyle_menu_frame) {
            freestyleView.clearSelection();
            if (framePanel == null) {
                framePanel = new FrameStylePanel(this);
            }
            showPanel(framePanel);
        } else if (id == R.id.freestyle_menu_doodle) {
            freestyleView.clearSelection();
            if (doodlePanel == null) {
                doodlePanel = new DoodlePenPanel(this, drawView);
            }
            showPanel(doodlePanel);
        }
    }

    /**
     * Puts the panel on top of the stack in the panel area. The panel below is hidden unless the
     * new one is an overlay; the menu (and the title bar for panels that ask) go away.
     */
    @Override
    protected void showPanel(BasePanel panel) {
        // A panel already on top is left as it is.
        if (!panels.isEmpty() && panels.get(panels.size() - 1) == panel) {
            return;
        }
        // A panel lower in the stack moves to the top. With [shape, photo], showing shape hides
        // photo and gives [photo, shape].
        if (panels.contains(panel)) {
            panels.remove(panel);
            panel.hide();
        }
        // An overlay leaves the panel below it visible.
        if (!panels.isEmpty() && !panel.isOverlay()) {
            panels.get(panels.size() - 1).getRootView().setVisibility(View.GONE);
        }
        // A panel's view is added once and then only hidden, so its lists stay attached.
        View root = panel.getRootView();
        if (root.getParent() != panelContainer) {
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panel.getPanelHeight());
            lp.gravity = Gravity.BOTTOM;
            panelContainer.addView(root, lp);
            // Only a newly added root starts GONE; show() decides when it appears.
            root.setVisibility(View.GONE);
        }
        // Brought to the front so it draws over a lower panel that an overlay left showing.
        root.bringToFront();
        panels.add(panel);
        menuBar.setVisibility(View.GONE);
        // The title bar follows the new top panel.
        titleBar.setVisibility(panel.hidesToolbar() ? View.GONE : View.VISIBLE);
        panel.show();
    }

    /** Closes the top panel; the one below shows again, or the menu when none is left. */
    public void closeCurrentPanel() {
        if (panels.isEmpty()) {
            return;
        }
        // The hue bar belongs to whatever panel was working, so it goes with it.
        hideEditPopup();
        BasePanel panel = panels.remove(panels.size() - 1);
        panel.hide();
        if (panels.isEmpty()) {
            menuBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        } else {
            BasePanel below = panels.get(panels.size() - 1);
            // showPanel hid this panel, so it is shown again; refresh lets it catch up with
            // changes made while it was covered.
            below.getRootView().setVisibility(View.VISIBLE);
            titleBar.setVisibility(below.hidesToolbar() ? View.GONE : View.VISIBLE);
            below.refresh();
        }
    }

    /** Closes every panel and drops the photo selection, back to the main menu. */
    public void closePanel() {
        while (!panels.isEmpty()) {
            // Each call pops one panel, so the loop ends with an empty stack.
            closeCurrentPanel();
        }
        freestyleView.clearSelection();
    }

    /** The photo panel's close button. */
    public void closeImagePanel() {
        if (photoPanel != null && panels.contains(photoPanel)) {
            // Pops everything above the photo panel and then the panel itself: [toolbar, photo,
            // filter] closes filter and photo and leaves toolbar.
            while (panels.contains(photoPanel)) {
                closeCurrentPanel();
            }
        }
    }

    /** Opens the photo panel to add photos (mode 0) or to replace the selected one (mode 1). */
    private void showPhotoPanel(int mode) {
        if (photoPanel == null) {
            photoPanel = new FreestylePanel(this, freestyleView);
        }
        // The mode is set before showPanel, which returns early when the panel is already on top,
        // so the mode still changes then.
        photoPanel.selectPosition(mode);
        showPanel(photoPanel);
    }

    /** The toolbar's replace button: picks a photo to put in place of the selected one. */
    public void replaceItem() {
        showPhotoPanel(1);
    }

    /** Opens the filter panel on its filter (0) or adjust (1) page. */
    public void showFilterPanel(int page) {
        if (filterPanel == null) {
            filterPanel = new FreestyleTabPanel(this, freestyleView);
        }
        showPanel(filterPanel);
        // The tab is set after showPanel, so it applies whether the panel was just added or was
        // already on top.
        filterPanel.setCurrentTab(page);
    }

    public void showBorderPanel() {
        if (borderPanel == null) {
            borderPanel = new SizePanel(this, freestyleView);
        }
        showPanel(borderPanel);
    }

    /** The border panel's back button. */
    public void hideBorderPanel() {
        if (borderPanel != null) {
            while (panels.contains(borderPanel)) {
                closeCurrentPanel();
            }
        }
    }

    /**
     * The selected photo's style tools: page 1 turns its shadow on or off, any other page opens
     * the border panel.
     */
    public void showStylePanel(int page) {
        FreestyleStyle style = freestyleView.getSelectedStyle();
        if (page == 1 && style != null) {
            // The shadow is flipped, the canvas redrawn, and the toast reports the new state; page
            // 1 with no photo selected opens the border panel.
            style.setShadow(!style.hasShadow());
            freestyleView.invalidate();
            ToastUtil.show(this, style.hasShadow() ? R.string.freestyle_shadow_on : R.string.freestyle_shadow_off);
        } else {
            showBorderPanel();
        }
    }

    /** Shows a full-screen tool (the adjust screen) over the editor. */
    public void showFragment(Fragment fragment) {
        hideEditPopup();
        currentFragment = fragment;
        fragmentContainer.setVisibility(View.VISIBLE);
        // replace keeps a single tool in the container. The commit runs at once and does not throw
        // after the state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.freestyle_fragment_container, fragment)
                .commitNowAllowingStateLoss();
    }

    private void closeFragment() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitNowAllowingStateLoss();
            currentFragment = null;
        }
        fragmentContainer.setVisibility(View.GONE);
    }

    /** The photos on the canvas, in drawing order; a photo used twice is listed twice. */
    public ArrayList<ImageEntity> getSelectedImages() {
        ArrayList<ImageEntity> images = new ArrayList<>();
        for (ImageAction item : freestyleView.getItems()) {
            images.add(item.getImage());
        }
        return images;
    }

    /** The templates offered are those for the current number of photos. */
    public int getPhotoCount() {
        // Counts canvas items, so a photo used twice counts twice.
        return freestyleView.getItems().size();
    }

    /** A long press in the photo panel takes the last copy of that photo off the canvas. */
    public void removeSelectedImage(ImageEntity image) {
        // Ignored while the canvas is locked, the same state in which save waits for rendering.
        if (freestyleView.isLocked()) {
            return;
        }
        freestyleView.removeItem(new ImageAction(this, image));
        if (photoPanel != null) {
            photoPanel.refresh();
        }
    }

    /** The first cell of the photo grid: takes a new photo with the camera. */
    public void openImagePicker() {
        ImageNavigator.openCamera(this);
    }

    /** Photos offered as backgrounds: recently picked ones first, then the canvas's own. */
    public List<String> getBgImagePaths() {
        // The live list itself is returned, so the background panel sees later reorders.
        return bgImagePaths;
    }

    public RatioEntity getRatio() {
        return ratio;
    }

    public void setRatio(RatioEntity entity) {
        ratio = entity;
        parentView.setRatio(ratioValue(entity));
    }

    /** Shows the hue bar; a picked hue becomes a custom background colour. */
    public void showColorPicker() {
        showHueBar(PICK_BACKGROUND);
    }

    /** Hides the hue bar when it picks the background colour. */
    public void hideColorPicker() {
        // The bar is hidden only while it serves this picker, so a bar opened for the border or
        // the pen stays open.
        if (pickTarget == PICK_BACKGROUND) {
            hideEditPopup();
        }
    }

    /** Shows the hue bar; a picked hue becomes a custom border colour. */
    public void openColorPicker() {
        showHueBar(PICK_BORDER);
    }

    /** Shows the hue bar; a picked hue becomes the doodle pen's colour. */
    public void showColorMenu() {
        showHueBar(PICK_PEN);
    }

    /** Hides the hue bar when it picks the pen colour. */
    public void hideColorMenu() {
        if (pickTarget == PICK_PEN) {
            hideEditPopup();
        }
    }

    /** Hides the hue bar, whatever it was picking for. */
    public void hideEditPopup() {
        pickTarget = PICK_NONE;
        colorHueBar.setVisibility(View.GONE);
    }

    private void showHueBar(int target) {
        pickTarget = target;
        colorHueBar.setVisibility(View.VISIBLE);
    }

    private void onColorPicked(int color) {
        // A colour goes to the panel of the current target; if that panel was never created, the
        // colour is dropped.
        if (pickTarget == PICK_BACKGROUND && backgroundPanel != null) {
            backgroundPanel.selectPage(color);
        } else if (pickTarget == PICK_BORDER && borderPanel != null) {
            borderPanel.applyStyleIndex(color);
        } else if (pickTarget == PICK_PEN && doodlePanel != null) {
            doodlePanel.selectPickedColor(color);
        }
    }

    /** A sticker panel slid out: the menu comes back unless a panel is open. */
    @Override
    public void onBottomPanelHidden() {
        // This screen tracks its panels in the stack, and its showPanel never sets currentPanel,
        // so the stack is checked instead.
        if (panels.isEmpty()) {
            menuBar.setVisibility(View.VISIBLE);
        }
    }

    /** A tool panel's action button: closes the open panels. */
    public void onToolPanelActionClicked() {
        closePanel();
    }

    @Override
    public void onSelectionChanged(ImageAction item) {
        if (item != null) {
            if (toolbarPanel == null) {
                toolbarPanel = new ToolbarPanel(this, freestyleView);
            }
            // The toolbar opens on selection only when no panel is open; under another panel it
            // stays closed, and on top it is refreshed.
            if (panels.isEmpty()) {
                showPanel(toolbarPanel);
            } else if (panels.get(panels.size() - 1) == toolbarPanel) {
                toolbarPanel.refresh();
            }
        } else if (toolbarPanel != null && !panels.isEmpty() && panels.get(panels.size() - 1) == toolbarPanel) {
            closeCurrentPanel();
        }
    }

    @Override
    public void onItemsChanged() {
        if (shapePanel != null) {
            // Templates depend on the number of photos, so they are rebuilt when the items change.
            shapePanel.refreshTemplates();
        }
        if (photoPanel != null) {
            photoPanel.refresh();
        }
    }

    @Override
    public void onBusyChanged(boolean busy) {
        showLoading(busy);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a save runs.
        if (saving) {
            return;
        }
        if (currentFragment != null) {
            // A tool whose panel is enabled keeps back to itself; otherwise back closes the tool.
            if (currentFragment instanceof BaseEventFragment && ((BaseEventFragment) currentFragment).isPanelEnabled()) {
                return;
            }
            closeFragment();
            return;
        }
        if (colorHueBar.getVisibility() == View.VISIBLE) {
            hideEditPopup();
            return;
        }
        if (!panels.isEmpty()) {
            BasePanel panel = panels.get(panels.size() - 1);
            // The top panel handles back first. It is popped when it does not handle back, or when
            // it is no longer showing after doing so.
            if (!panel.handleBack() || !panel.isShowing()) {
                // Checked again in case handling back has already taken the panel off the stack.
                if (panels.contains(panel)) {
                    closeCurrentPanel();
                }
                // Leaving the last panel also drops the selection, so the toolbar does not reopen.
                if (panels.isEmpty()) {
                    freestyleView.clearSelection();
                }
            }
            return;
        }
        if (freestyleView.getSelectedItem() != null) {
            freestyleView.clearSelection();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Renders the canvas (background, photos, doodles and frame) at the export size into a new
     * picture in the output folder; the screen closes with RESULT_OK when it is written.
     */
    private void save() {
        if (saving) {
            return;
        }
        // While the canvas is locked, the photos are not ready to render and the user is asked to
        // wait.
        if (freestyleView.isLocked()) {
            ToastUtil.show(this, R.string.freestyle_wait_rendering);
            return;
        }
        // Panels and the selection are cleared before parentView is rendered.
        closePanel();
        // Assumes at least one photo on the canvas; the first one's image is passed as the source.
        exportView(parentView, freestyleView.getItems().get(0).getImage(), params, R.string.freestyle_saved);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from every screen are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GOOGLE_PHOTOS) {
            ImageEntity image = takenPhoto(requestCode, data);
            if (image != null && photoPanel != null) {
                photoPanel.toggleImage(image);
            }
        } else if (requestCode == REQUEST_BACKGROUND_PHOTO && data != null) {
            ImageEntity image = data.getParcelableExtra(PhotoSelectListener.KEY_SELECTED_PHOTO);
            if (image != null && backgroundPanel != null) {
                // Removing the path before inserting it keeps it unique: [a, b, c] with c picked
                // becomes [c, a, b].
                bgImagePaths.remove(image.getPath());
                bgImagePaths.add(0, image.getPath());
                backgroundPanel.applyText(image.getPath());
            }
        } else if (requestCode == REQUEST_SHOP_BACKGROUND && data != null) {
            String group = data.getStringExtra("key_use_group");
            if (group != null && backgroundPanel != null) {
                backgroundPanel.applyTitle(group);
            }
        } else if (requestCode == REQUEST_SHOP_DETAILS) {
            if (backgroundPanel != null) {
                backgroundPanel.clearSecondary();
            }
        } else if (requestCode == REQUEST_SHOP_FRAME && data != null) {
            FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
            // The frame is passed on as read, even when the extra is missing.
            if (framePanel != null) {
                framePanel.selectFrame(frame);
            }
        } else if ((requestCode == REQUEST_CROP || requestCode == REQUEST_DRAW) && data != null) {
            // A crop returns its path under CropActivity.EXTRA_PATH, and a draw result under
            // MosaicActivity.EXTRA_PATH.
            String path = data.getStringExtra(requestCode == REQUEST_CROP ? CropActivity.EXTRA_PATH : MosaicActivity.EXTRA_PATH);
            ImageAction item = freestyleView.getSelectedItem();
            if (path != null && item != null) {
                // The path goes to whichever photo is selected now; with none selected it is
                // dropped.
                item.setPhoto(path);
                freestyleView.reloadItem(item);
            }
        }
    }
}
