/*
 * Bottom toolbar acting on the item selected in FreeStyleView, with edit, replace, filter, adjust,
 * border, crop, draw, rotate, flip and shadow actions. onClick first checks for a selected style
 * and closes the panel if there is none. Otherwise it opens another panel or screen through the
 * activity, or changes the style in place and redraws the view, or closes the panel. onShow hides
 * the edit button when nothing is selected or the entity type is 0. On the first layout, the row
 * scrolls to the end and then back to the start after a delay; later shows reset it to the start.
 */
package freestyle.panel;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.CustomHorizontalScrollView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

import item.FreestyleStyle;

import app.editor.FreestyleFragment;
import app.file.ImageNavigator;
import app.file.TabStyler;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.StringIds;

import util.DensityUtil;

import panel.BasePanel;

public class ToolbarPanel extends BasePanel implements View.OnClickListener {

    private CustomHorizontalScrollView scrollView;
    /**
     * Stays false until the first onShow, so the first show leaves scrolling to the one-shot
     * layout listener set in initView.
     */
    private boolean layoutDone;
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;

    public ToolbarPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initView();
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 72.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_toolbar_panel;
    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        FreestyleStyle freestyleStyle = this.freeStyleView.getSelectedStyle();
        // With nothing selected, no tool can apply, so any tap just closes the toolbar.
        if (freestyleStyle == null) {
            activity.closePanel();
            return;
        }
        int id = v.getId();
        // btn_close skips every branch below and reaches closePanel at the end.
        if (id != ResourceIds2.btn_close) {
            if (id == ResourceIds2.tool_edit) {
                activity.showFragment(new FreestyleFragment());
                return;
            } else if (id == ResourceIds2.tool_replace) {
                activity.replaceItem();
                return;
            } else if (id == ResourceIds2.tool_filter) {
                // Filter and adjust open the same filter panel and differ only in the argument, 0
                // or 1.
                activity.showFilterPanel(0);
                return;
            } else if (id == ResourceIds2.tool_adjust) {
                activity.showFilterPanel(1);
                return;
            } else if (id == ResourceIds2.tool_border) {
                activity.showBorderPanel();
                return;
            } else if (id == ResourceIds2.tool_crop) {
                // Crop and draw need a selected config for its photo. Without one, control leaves
                // the chain and the panel closes.
                if (this.freeStyleView.getSelectedConfig() != null) {
                    ImageNavigator.startCrop(this.activity, this.freeStyleView.getSelectedConfig().getPhoto(), 66);
                    return;
                }
            } else if (id == ResourceIds2.tool_draw) {
                if (this.freeStyleView.getSelectedConfig() != null) {
                    ImageNavigator.startMosaic(this.activity, this.freeStyleView.getSelectedConfig().getPhoto(), 65);
                    return;
                }
            } else {
                // Rotate and both flips change the style object directly, then share the
                // invalidate below so the view redraws.
                if (id == ResourceIds2.tool_rotate) {
                    freestyleStyle.rotate();
                } else if (id == ResourceIds2.tool_flip_horizontal) {
                    freestyleStyle.flipHorizontal();
                } else if (id == ResourceIds2.tool_flip_vertical) {
                    freestyleStyle.flipVertical();
                } else if (id == ResourceIds2.tool_shadow) {
                    // Shadow opens the style panel and returns before invalidate.
                    activity.showStylePanel(1);
                    return;
                } else {
                    // Any other id is ignored and the panel stays open.
                    return;
                }
                this.freeStyleView.invalidate();
                return;
            }
        }
        activity.closePanel();
    }

    @Override
    public boolean useAnimation() {
        return false;
    }

    @Override
    public void onShow() {
        FreestyleStyle freestyleStyle = this.freeStyleView.getSelectedStyle();
        // The edit button hides when nothing is selected or the entity type is 0; for example,
        // type 1 keeps it visible.
        boolean visible = freestyleStyle != null && freestyleStyle.getEntity().getType() != 0;
        rootView.findViewById(ResourceIds2.tool_edit).setVisibility(visible ? View.VISIBLE : View.GONE);
        // Skipped on the first show, when the layout listener's scroll sequence runs instead.
        if (this.layoutDone) {
            this.scrollView.scrollToStart();
        }
        this.layoutDone = true;
    }

    public void initView() {
        rootView.findViewById(ResourceIds2.btn_close).setOnClickListener(this);

        scrollView = rootView.findViewById(ResourceIds2.scroll_view);

        // Each tool view gets its icon, its label and this panel as click listener, and onClick
        // tells them apart by view id.
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_edit), DrawableIds.ic_edit, StringIds.edit, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_replace), DrawableIds.ic_replace, StringIds.replace, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_filter), DrawableIds.ic_filter, StringIds.filter, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_adjust), DrawableIds.ic_adjust, StringIds.adjust, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_border), DrawableIds.ic_border, StringIds.border, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_crop), DrawableIds.ic_crop, StringIds.crop, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_draw), DrawableIds.ic_draw, StringIds.draw, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_rotate), DrawableIds.ic_rotate, StringIds.rotate, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_flip_horizontal), DrawableIds.ic_flip_horizontal, StringIds.flip_horizontal, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_flip_vertical), DrawableIds.ic_flip_vertical, StringIds.flip_vertical, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.tool_shadow), DrawableIds.ic_shadow, StringIds.shadow, this);

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so the end-then-start scroll runs only on the
                // first layout pass and not on every later layout.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollToEnd();
                scrollView.scrollToStartDelayed(1000L);
            }
        });
    }

}
