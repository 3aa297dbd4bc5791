/*
 * Runs the template editor's rotation panel: a cursor seek bar sets a free rotation on the
 * template view, and buttons handle reset, rotate90, horizontal and vertical flips, and closing.
 * On show, the bar is loaded from the selected view's current rotation and the template view is
 * told a panel is open. On hide, the rotate session is ended and the bar goes back to zero. All
 * template changes go through the shared TemplateViewGroup, and the activity only handles closing.
 */
package app.photoeditor.panel;

import android.view.View;
import android.widget.LinearLayout;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import panel.BasePanel;

import util.DensityUtil;

import app.file.TabStyler;

public class TemplateCursorPanel extends BasePanel implements View.OnClickListener, CursorSeekBar.CursorSeekBarListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;
    private CursorSeekBar cursorSeekBar;

    public TemplateCursorPanel(TemplateActivity templateActivity1, TemplateViewGroup siteViewGroup) {
        super(templateActivity1);
        activity = templateActivity1;
        templateView = siteViewGroup;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // Fixed 180 dp height, converted to pixels for the screen density.
        return DensityUtil.dip2px(activity, 180.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_template_rotate;
    }

    @Override
    public void onHide() {
        templateView.setPanelHidden(true);
        // Ends the rotate session on the template view, then zeroes the bar; onShow reloads the
        // real value, so the zero only stands while the panel is hidden.
        templateView.endRotate();
        cursorSeekBar.setProgress(0.0f, false);
    }

    @Override
    public void onStartTrackingTouch(CursorSeekBar cursorSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(CursorSeekBar cursorSeekBar) {
    }

    @Override
    public void onProgressChanged(CursorSeekBar cursorSeekBar, float progress, boolean fromUser) {
        // Progress shares units with the view's rotation, since onShow copies getRotate() straight
        // into the bar. Only changes flagged fromUser are passed on to setRotate.
        if (fromUser) {
            templateView.setRotate(progress);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.btn_reset) {
            // Reset clears the view's rotation first, then moves the bar back to zero.
            this.templateView.resetRotate();
            this.cursorSeekBar.setProgress(0.0f, true);
        } else if (id == ResourceIds2.rotate_close) {
            this.activity.closeMenu();
        } else if (id == ResourceIds2.btn_rotate) {
            this.templateView.rotate90();
        } else if (id == ResourceIds2.btn_flip_horizontal) {
            this.templateView.flipHorizontal();
        } else if (id == ResourceIds2.btn_flip_vertical) {
            this.templateView.flipVertical();
        }

    }

    @Override
    public void onShow() {
        this.templateView.setPanelHidden(false);
        // Needs a selected view, because its rotation is read directly into the bar.
        this.cursorSeekBar.setProgress(this.templateView.getSelectedView().getRotate(), false);

    }

    public void initViews() {
        this.rootView.findViewById(ResourceIds2.btn_reset).setOnClickListener(this);
        this.rootView.findViewById(ResourceIds2.rotate_close).setOnClickListener(this);
        this.cursorSeekBar = (CursorSeekBar) this.rootView.findViewById(ResourceIds2.rotate_seek_bar);
        this.cursorSeekBar.setOnSeekBarChangeListener(this);
        // The three tabs are LinearLayouts that TabStyler gives an icon, a label and this panel as
        // click listener; onClick tells them apart from the two plain buttons by view id.
        TabStyler.setupTab((LinearLayout) this.rootView.findViewById(ResourceIds2.btn_rotate), ResourceIds.ic_rotate, ResourceIds3.rotate_90, this);
        TabStyler.setupTab((LinearLayout) this.rootView.findViewById(ResourceIds2.btn_flip_horizontal), ResourceIds.ic_flip_horizontal, ResourceIds3.flip_horizontal, this);
        TabStyler.setupTab((LinearLayout) this.rootView.findViewById(ResourceIds2.btn_flip_vertical), ResourceIds.ic_flip_vertical, ResourceIds3.flip_vertical, this);

    }
}
