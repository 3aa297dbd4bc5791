/*
 * Runs the multi-fit edit menu, where four menu buttons each switch a tool panel inside one shared
 * frame container. The selected button is tinted in the menu highlight color and the previous one
 * is reset to white. Each tool panel is created and added on its first selection; later selections
 * only bring its existing view to the front, so every created panel stays stacked in the
 * container. initViews creates the background controller by simulating a click on its button.
 * onHide, onShow, applyFont, applyStyle, reset and the end of onClick all depend on that
 * controller.
 */
package app.effects.multifit;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import panel.BasePanel;

import util.DensityUtil;

public class EditMenuPanel extends BasePanel implements View.OnClickListener {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private FrameLayout panelContainer;
    private View selectedButton;
    private BackgroundController adjustPanel;
    private LinearLayout btnAdjust;
    private LinearLayout btnBorder;
    private LinearLayout btnOverlay;
    private LinearLayout btnDecor;
    private BorderPanel borderPanel;
    private ShadowPanel overlayPanel;
    private ScalePanel decorPanel;
    private OverlayHost menuHelper;

    public EditMenuPanel(MultiFitActivity multiFitActivity, MultiFitConfigure multiFitConfigure) {
        super(multiFitActivity);
        this.activity = multiFitActivity;
        this.configure = multiFitConfigure;
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.multifit_edit_menu;
    }

    @Override
    public int getPanelHeight() {
        // Fixed panel height of 258 dp, converted to pixels for the current screen density.
        return DensityUtil.dpToPx(this.activity, 258.0f);
    }

    @Override
    public void onHide() {
        // Hiding the menu resets the background controller to its default panel.
        this.adjustPanel.resetDefaultPanel();
    }

    @Override
    public boolean handleBack() {
        // The overlay host's result is passed back as whether the back press was consumed.
        return this.menuHelper.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.back_button) {
            this.activity.onBackPressed();
        } else if (id == ViewIds.menu_background) {
            // Tapping the button that is already selected does nothing, so no panel is recreated
            // or reordered.
            if (this.selectedButton == this.btnAdjust) {
                return;
            }
            selectButton(this.selectedButton, this.btnAdjust);
            BackgroundController backgroundController = this.adjustPanel;
            if (backgroundController == null) {
                // On first selection the controller is created and attached to the container. It
                // receives the overlay host so that its overlays go into the overlay container.
                BackgroundController newAdjustPanel = new BackgroundController(this.activity, this.configure, this.menuHelper);
                this.adjustPanel = newAdjustPanel;
                newAdjustPanel.attachTo(this.panelContainer);
            } else {
                backgroundController.bringToFront(this.panelContainer);
            }
        } else {
            // The border, shadow and scale branches follow the same steps: ignore a repeat
            // selection, create and add the panel once, otherwise bring it to the front.
            if (id == ViewIds.menu_border) {
                if (this.selectedButton == this.btnBorder) {
                    return;
                }
                selectButton(this.selectedButton, this.btnBorder);
                BorderPanel borderPanel = this.borderPanel;
                if (borderPanel == null) {
                    BorderPanel newBorderPanel = new BorderPanel(this.activity, this.configure);
                    this.borderPanel = newBorderPanel;
                    newBorderPanel.addTo(this.panelContainer);
                } else {
                    borderPanel.bringToFront(this.panelContainer);
                }
            } else if (id == ViewIds.menu_shadow) {
                if (this.selectedButton == this.btnOverlay) {
                    return;
                }
                selectButton(this.selectedButton, this.btnOverlay);
                ShadowPanel shadowPanel = this.overlayPanel;
                if (shadowPanel == null) {
                    ShadowPanel newShadowPanel = new ShadowPanel(this.activity, this.configure);
                    this.overlayPanel = newShadowPanel;
                    newShadowPanel.addTo(this.panelContainer);
                } else {
                    shadowPanel.bringToFront(this.panelContainer);
                }
            } else {
                // Any clicked id other than back and the four menu buttons is ignored.
                if (id != ViewIds.menu_scale) {
                    return;
                }
                if (this.selectedButton == this.btnDecor) {
                    return;
                }
                selectButton(this.selectedButton, this.btnDecor);
                ScalePanel scalePanel = this.decorPanel;
                if (scalePanel == null) {
                    ScalePanel newScalePanel = new ScalePanel(this.activity, this.configure);
                    this.decorPanel = newScalePanel;
                    newScalePanel.addTo(this.panelContainer);
                } else {
                    scalePanel.bringToFront(this.panelContainer);
                }
            }
            // After switching to the border, shadow or scale tool, the background controller goes
            // back to its default panel. This needs the controller to exist already, which
            // initViews ensures by selecting background first.
            this.adjustPanel.resetDefaultPanel();
        }
    }

    @Override
    public void onShow() {
        BackgroundController backgroundController = this.adjustPanel;
        if (backgroundController != null) {
            // The default content of the background controller is refreshed each time the menu is
            // shown.
            backgroundController.refreshDefault();
        }
    }

    public void selectButton(View view, View view2) {
        // A LightingColorFilter with multiply 0 and add -1 (opaque white) drops the icon's own
        // colors and paints it white. The label is also set to white, marking the button as not
        // selected.
        if (view != null) {
            ((ImageView) view.findViewById(ViewIds.menu_item_icon)).setColorFilter(new LightingColorFilter(0, -1));
            ((TextView) view.findViewById(ViewIds.menu_item_text)).setTextColor(-1);
        }
        // The same filter with the highlight color as the add value tints the newly selected icon
        // and label in that color.
        if (view2 != null) {
            ((ImageView) view2.findViewById(ViewIds.menu_item_icon)).setColorFilter(new LightingColorFilter(0, ContextCompat.getColor(this.activity, ColorIds.menu_selected)));
            ((TextView) view2.findViewById(ViewIds.menu_item_text)).setTextColor(ContextCompat.getColor(this.activity, ColorIds.menu_selected));
        }
        // view2 may be null, which leaves no button recorded as selected.
        this.selectedButton = view2;
    }

    public void initViews() {
        this.rootView.findViewById(ViewIds.back_button).setOnClickListener(this);
        this.panelContainer = (FrameLayout) this.rootView.findViewById(ViewIds.tool_container);
        // The overlay host wraps the overlay container and is shared with the background
        // controller.
        this.menuHelper = new OverlayHost((ViewGroup) this.rootView.findViewById(ViewIds.overlay_container));
        this.btnAdjust = (LinearLayout) this.rootView.findViewById(ViewIds.menu_background);
        this.btnAdjust.setOnClickListener(this);
        ((ImageView) this.btnAdjust.findViewById(ViewIds.menu_item_icon)).setImageResource(ResourceIds.ic_menu_background);
        ((TextView) this.btnAdjust.findViewById(ViewIds.menu_item_text)).setText(StringIds.menu_background);
        this.btnBorder = (LinearLayout) this.rootView.findViewById(ViewIds.menu_border);
        this.btnBorder.setOnClickListener(this);
        ((ImageView) this.btnBorder.findViewById(ViewIds.menu_item_icon)).setImageResource(ResourceIds.ic_menu_border);
        ((TextView) this.btnBorder.findViewById(ViewIds.menu_item_text)).setText(StringIds.menu_border);
        this.btnOverlay = (LinearLayout) this.rootView.findViewById(ViewIds.menu_shadow);
        this.btnOverlay.setOnClickListener(this);
        ((ImageView) this.btnOverlay.findViewById(ViewIds.menu_item_icon)).setImageResource(ResourceIds.ic_menu_shadow);
        ((TextView) this.btnOverlay.findViewById(ViewIds.menu_item_text)).setText(StringIds.menu_shadow);
        this.btnDecor = (LinearLayout) this.rootView.findViewById(ViewIds.menu_scale);
        this.btnDecor.setOnClickListener(this);
        ((ImageView) this.btnDecor.findViewById(ViewIds.menu_item_icon)).setImageResource(ResourceIds.ic_menu_scale);
        ((TextView) this.btnDecor.findViewById(ViewIds.menu_item_text)).setText(StringIds.menu_scale);
        // When this simulated click runs, selectedButton is still null, so the repeat check passes
        // and nothing is deselected. The background controller is created here.
        onClick(this.btnAdjust);
    }

    public void applyFont(String imagePath) {
        // applyFont, applyStyle and reset each pass straight to the background controller, so they
        // work only after initViews has created it.
        this.adjustPanel.searchDefault(imagePath);
    }

    public void applyStyle(String groupName) {
        this.adjustPanel.searchResources(groupName);
    }

    public void reset() {
        this.adjustPanel.refreshResources();
    }
}
