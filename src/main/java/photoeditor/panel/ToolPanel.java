/*
 * Bottom tool panel for working on the current sticker of a StickerView. Four icon tabs switch a
 * pager that cannot be swiped between StickerPatternPanel, FontPanel, StickerColorPanel and
 * StickerOptionsPanel pages, all built on the same StickerView. Pressing a tab opens the panel
 * when needed and shows the matching page, and that tab stays marked as selected until the panel
 * hides. The action button forwards to the host activity, and the close button clears the current
 * sticker before sliding the panel away.
 */
package photoeditor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.TabPagerAdapter;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import photoeditor.sticker.panel.StickerColorPanel;
import photoeditor.sticker.panel.StickerOptionsPanel;
import photoeditor.sticker.panel.StickerPatternPanel;
import photoeditor.sticker.panel.FontPanel;

public class ToolPanel extends AnimatedPanel implements View.OnClickListener {
    private ImageView firstTab;
    private StickerPatternPanel firstPage;
    private ImageView fourthTab;
    private StickerOptionsPanel fourthPage;
    private List pages;
    private NoScrollViewPager pager;
    private View rootView;
    /**
     * Tab view last marked as selected; it still points there after hide clears its selected
     * state.
     */
    private View selectedTool;
    private ImageView secondTab;
    private FontPanel secondPage;
    private StickerView stickerView;
    private ImageView thirdTab;
    private StickerColorPanel thirdPage;

    public ToolPanel(AppCompatActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        View inflate = activity.getLayoutInflater().inflate(LayoutRes.tool_panel, null);
        this.rootView = inflate;
        // Consumes every touch on the panel so taps never reach the views beneath it.
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        this.rootView.findViewById(ViewIds.tool_action_button).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.close_button).setOnClickListener(this);
        this.firstTab = (ImageView) this.rootView.findViewById(ViewIds.first_tab);
        this.secondTab = (ImageView) this.rootView.findViewById(ViewIds.second_tab);
        this.thirdTab = (ImageView) this.rootView.findViewById(ViewIds.third_tab);
        this.fourthTab = (ImageView) this.rootView.findViewById(ViewIds.fourth_tab);
        this.firstTab.setOnClickListener(this);
        this.secondTab.setOnClickListener(this);
        this.thirdTab.setOnClickListener(this);
        this.fourthTab.setOnClickListener(this);
        this.pager = (NoScrollViewPager) this.rootView.findViewById(ViewIds.tool_pager);
        // Swiping is turned off, so pages change only through the tab clicks below.
        this.pager.setScrollEnabled(false);
        this.pages = new ArrayList();
        // The order pages are added in must match the tab indices 0 to 3 used in onClick. The
        // first three pages also get this panel; the options page does not.
        this.firstPage = new StickerPatternPanel(activity, this, stickerView, true);
        this.secondPage = new FontPanel(activity, this, stickerView, true);
        this.thirdPage = new StickerColorPanel(activity, this, stickerView, true);
        this.fourthPage = new StickerOptionsPanel(activity, stickerView, true);
        this.pages.add(this.firstPage);
        this.pages.add(this.secondPage);
        this.pages.add(this.thirdPage);
        this.pages.add(this.fourthPage);
        this.pager.setAdapter(new TabPagerAdapter(activity, this.pages));
    }

    /**
     * Clears the old highlight before marking the new tab; passing null only clears it and leaves
     * selectedTool pointing at the old view.
     */
    private void selectTab(View tab) {
        View view = this.selectedTool;
        if (view != null) {
            view.setSelected(false);
        }
        if (tab != null) {
            this.selectedTool = tab;
            tab.setSelected(true);
        }
    }

    @Override
    public void hide(boolean animate) {
        // The tab highlight is cleared on every hide, even when super.hide did nothing because the
        // panel was already hidden.
        super.hide(animate);
        selectTab(null);
    }

    @Override
    public void onClick(View view) {
        View tabView;
        int id = view.getId();
        if (id == ViewIds.tool_action_button) {
            AppCompatActivity appCompatActivity = this.activity;
            if (appCompatActivity instanceof PhotoEditorActivity) {
                ((PhotoEditorActivity) appCompatActivity).onToolPanelActionClicked();
            } else if (appCompatActivity instanceof CollageActivity) {
                ((CollageActivity) appCompatActivity).onToolPanelActionClicked();
            } else if (appCompatActivity instanceof FreestyleActivity) {
                ((FreestyleActivity) appCompatActivity).onToolPanelActionClicked();
            } else if (appCompatActivity instanceof TemplateActivity) {
                ((TemplateActivity) appCompatActivity).onToolPanelActionClicked();
            }
        } else if (id == ViewIds.first_tab) {
            // show(false) returns at once when the margin is already 0, so switching tabs on an
            // open panel only changes the page; on a closed panel it runs the 200 ms animator to
            // margin 0.
            show(false);
            this.pager.setCurrentItem(0, false);
            tabView = this.firstTab;
            selectTab(tabView);
        } else if (id == ViewIds.second_tab) {
            show(false);
            this.pager.setCurrentItem(1, false);
            tabView = this.secondTab;
            selectTab(tabView);
        } else if (id == ViewIds.third_tab) {
            show(false);
            this.pager.setCurrentItem(2, false);
            tabView = this.thirdTab;
            selectTab(tabView);
        } else if (id == ViewIds.fourth_tab) {
            show(false);
            this.pager.setCurrentItem(3, false);
            tabView = this.fourthTab;
            selectTab(tabView);
        } else if (id == ViewIds.close_button) {
            // The sticker is deselected and the view redrawn before hiding, so the view no longer
            // shows a current sticker.
            this.stickerView.setCurrentSticker(null);
            this.stickerView.invalidate();
            hide(true);
        }
    }

    public void refreshThirdPage() {
        // Only the StickerColorPanel page is refreshed here.
        this.thirdPage.refresh();
    }

    public void refreshAllPages() {
        this.firstPage.refresh();
        this.secondPage.refresh();
        this.thirdPage.refresh();
        this.fourthPage.refresh();
    }

    /**
     * Same rule as the sticker panel: addView only while rootView is not yet a child of the
     * container.
     */
    public void showPanel(boolean animate, boolean addView) {
        show(animate);
        if (addView) {
            this.container.addView(this.rootView);
        } else {
            this.container.bringChildToFront(this.rootView);
        }
    }

    /**
     * Does the same as tapping the second tab, for callers outside the panel.
     */
    public void selectSecondTab() {
        show(false);
        this.pager.setCurrentItem(1, false);
        selectTab(this.secondTab);
    }

    public void applyFont(FontEntity fontEntity) {
        // Passes the font straight to the FontPanel page; it does not switch to that page or open
        // the panel.
        this.secondPage.selectFont(fontEntity);
    }
}
