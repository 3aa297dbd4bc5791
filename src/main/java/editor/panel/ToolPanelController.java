/*
 * Hosts a two-tab pager over the sticker editing pages, with the colour panel at index 0 and the
 * image tab panel at index 1. Swiping and smooth scrolling are turned off, so pages change through
 * the TabLayout. Each page change stores the page in currentPanel and re-runs applyPanelState,
 * which casts panels at fixed indexes and relies on that order. Both pages are built from the same
 * rootView and StickerView, so they act on the same first sticker.
 */
package editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import app.pages.ViewPagerPage;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.shop.TabPagerAdapter;

import app.file.TabStyler;

import drawable.TabIndicatorDrawable;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ToolPanelController implements View.OnClickListener {
    private PhotoEditorActivity activity;
    private ViewGroup container;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Order is fixed: applyPanelState casts index 0 to StickerColorPanel and index 1 to
     * ImageTabPanel.
     */
    private List panels;
    /**
     * Titles pair with panels by index, so both lists must keep the same length and order.
     */
    private List panelTitles;
    private ViewPagerPage currentPanel;
    private StickerView stickerView;

    public ToolPanelController(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        container = (ViewGroup) rootView.findViewById(ResourceIds2.toolPanelLayout);
        // Consumes touches so they do not reach the views below the panel
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        container.findViewById(ResourceIds2.toolPanelClose).setOnClickListener(this);
        tabLayout = (TabLayout) container.findViewById(ResourceIds2.toolPanelTabLayout);
        viewPager = (NoScrollViewPager) container.findViewById(ResourceIds2.toolPanelViewPager);

        StickerColorPanel colorPanel = new StickerColorPanel(activity, rootView, stickerView);
        ImageTabPanel imageTabPanel = new ImageTabPanel(activity, rootView, stickerView);

        panels = new ArrayList();
        panels.add(colorPanel);
        panels.add(imageTabPanel);

        panelTitles = new ArrayList();
        panelTitles.add(activity.getString(ResourceIds3.resourceId2131821602));
        panelTitles.add(activity.getString(ResourceIds3.resourceId2131821550));

        viewPager.setAdapter(new TabPagerAdapter(activity, panels, panelTitles));
        // With swiping off, setupWithViewPager makes tab taps the way to change pages.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dp2px(activity, 60.0F), DensityUtil.dp2px(activity, 2.0F)));
        TabStyler.applyStyle(tabLayout);

        // The cast requires the TabLayout's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        // 60dp margins on each side narrow the tab strip; the indicator drawable above is also
        // built from 60dp and 2dp sizes.
        layoutParams.leftMargin = DensityUtil.dp2px(activity, 60.0F);
        layoutParams.rightMargin = DensityUtil.dp2px(activity, 60.0F);
        tabLayout.setLayoutParams(layoutParams);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ToolPanelController.this.currentPanel = (ViewPagerPage) ToolPanelController.this.panels.get(position);
                // Re-checks which seek bar row to show for the new page; selecting position 1
                // shows the image panel's row and hides the colour row.
                ToolPanelController.this.applyPanelState(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Page 0 counts as current from the start, without waiting for a page-change callback.
        currentPanel = (ViewPagerPage) panels.get(0);
    }

    // Only the image tab panel is shown, and only while it is the selected page
    private void applyPanelState(boolean visible) {
        if (visible) {
            ViewPagerPage page = currentPanel;
            if (!(page instanceof StickerColorPanel)) {
                if (page instanceof ImageTabPanel) {
                    ((StickerColorPanel) panels.get(0)).setColorPanelVisible(false);
                    ((ImageTabPanel) panels.get(1)).setPanelShown(true);
                }
                // A current page that is neither panel type leaves both rows as they are.
                return;
            }
        }
        ((StickerColorPanel) panels.get(0)).setColorPanelVisible(false);
        ((ImageTabPanel) panels.get(1)).setPanelShown(false);
    }

    public boolean isContainerShown() {
        // isShown also checks ancestors, so this is false when any parent is hidden.
        return container != null && container.isShown();
    }

    public boolean isColorPanelOpen() {
        ViewPagerPage page = currentPanel;
        // Returns handleBack's result, so while the colour list is open this call also closes it
        // and hides its seek bar row; on the image page it is always false.
        return page instanceof StickerColorPanel ? ((StickerColorPanel) page).handleBack() : false;
    }

    public void setPanelVisible(boolean visible) {
        // Hiding the container also hides both pages' seek bar rows through
        // applyPanelState(false).
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        applyPanelState(visible);
    }

    @Override
    public void onClick(View v) {
        // The close button hands off to the activity's back handling instead of hiding the
        // container itself.
        activity.onBackPressed();
    }
}
