/*
 * Shows the main edit toolbar for a template photo: a horizontally scrolling row of tool tabs plus
 * a close button. Most tabs ask the activity to open another panel (edit, rotate, filter, glitch,
 * adjust) or ask ImageNavigator to start crop or draw on the selected photo's file. The zoom and
 * move tabs act directly on the template view. The row plays a scroll animation whenever the panel
 * appears: once after the first layout pass, then straight from onShow on each later show.
 */
package app.photoeditor.panel;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.CustomHorizontalScrollView;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import panel.BasePanel;

import util.DensityUtil;

import app.file.TabStyler;
import app.file.ImageNavigator;

public class TemplateScrollPanel extends BasePanel implements View.OnClickListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;
    private boolean initialized;
    private CustomHorizontalScrollView scrollView;

    public TemplateScrollPanel(TemplateActivity templateActivity1, TemplateViewGroup siteViewGroup) {
        super(templateActivity1);
        activity = templateActivity1;
        templateView = siteViewGroup;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // 72 dp converted to pixels, enough for the single toolbar row.
        return DensityUtil.dip2px(activity, 72.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_template_edit;
    }

    @Override
    public void onHide() {
        templateView.setPanelHidden(true);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.edit_close) {
            activity.closeMenu();
        } else if (id == ResourceIds2.btn_edit) {
            activity.showEditPanel(1);
        } else if (id == ResourceIds2.btn_rotate) {
            activity.showRotatePanel();
        } else if (id == ResourceIds2.btn_filter) {
            // The filter and glitch tabs use the same activity entry point and are told apart by
            // the argument, 0 or 1.
            activity.showFilterPanel(0);
        } else if (id == ResourceIds2.btn_glitch) {
            activity.showFilterPanel(1);
        } else if (id == ResourceIds2.btn_adjust) {
            activity.showAdjustPanel();
        } else if (id == ResourceIds2.btn_crop) {
            // Crop and draw read the selected photo's real path directly, so both need a photo to
            // be selected. The values 65 and 66 are handed to ImageNavigator as given.
            ImageNavigator.startCrop(activity, templateView.getSelectedPhoto().getRealPath(), 65);
        } else if (id == ResourceIds2.btn_draw) {
            ImageNavigator.startMosaic(activity, templateView.getSelectedPhoto().getRealPath(), 66);
        } else if (id == ResourceIds2.btn_zoom_in) {
            // Zoom and move act on the template view at once, without opening another panel.
            templateView.zoomIn();
        } else if (id == ResourceIds2.btn_zoom_out) {
            templateView.zoomOut();
        } else if (id == ResourceIds2.btn_move_down) {
            templateView.moveDown();
        } else if (id == ResourceIds2.btn_move_left) {
            templateView.moveLeft();
        } else if (id == ResourceIds2.btn_move_right) {
            templateView.moveRight();
        } else if (id == ResourceIds2.btn_move_up) {
            templateView.moveUp();
        }
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public void onShow() {
        templateView.setPanelHidden(false);
        // the first animation is started by the layout listener
        if (initialized) {
            // initialized is set only after this check, so the very first show skips the call and
            // only later shows replay the animation at once.
            scrollView.playScrollAnimation();
        }
        initialized = true;
    }

    public void initViews() {
        rootView.findViewById(ResourceIds2.edit_close).setOnClickListener(this);
        scrollView = (CustomHorizontalScrollView) rootView.findViewById(ResourceIds2.edit_scroll_view);
        // Each tab is a LinearLayout that TabStyler gives an icon, a label and this panel as
        // listener. The close button is wired separately above.
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_rotate), ResourceIds.ic_rotate, ResourceIds3.rotate, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_filter), ResourceIds.ic_filter, ResourceIds3.filter, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_glitch), ResourceIds.ic_glitch, ResourceIds3.glitch, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_adjust), ResourceIds.ic_adjust, ResourceIds3.adjust, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_zoom_in), ResourceIds.ic_zoom_in, ResourceIds3.zoom_in, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_zoom_out), ResourceIds.ic_zoom_out, ResourceIds3.zoom_out, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_move_down), ResourceIds.ic_move_down, ResourceIds3.move_down, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_move_left), ResourceIds.ic_move_left, ResourceIds3.move_left, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_move_right), ResourceIds.ic_move_right, ResourceIds3.move_right, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_move_up), ResourceIds.ic_move_up, ResourceIds3.move_up, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_crop), ResourceIds.ic_crop, ResourceIds3.crop, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_draw), ResourceIds.ic_draw, ResourceIds3.draw, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.btn_edit), ResourceIds.ic_edit, ResourceIds3.edit, this);
        // The first animation needs the scroll view measured, so it waits for a global layout
        // pass.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout callbacks fire on every layout pass, so removing the listener
                // first keeps the reset and the delayed animation to a single run.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.resetScroll();
                // The first animation starts after a one-second (1000 ms) delay.
                scrollView.playScrollAnimationDelayed(1000L);
            }
        });

    }
}
