/*
 * Hosts three background pages (image, fill type and resource) in a tabbed pager and keeps their
 * selection highlights in step with each other. The pages sit in pages at positions 0, 1 and 2,
 * and every method casts by position. The order in initViews, the titles list and these casts must
 * therefore stay aligned. BackgroundPanel and PatternPanel call selectIndex and showPreset on
 * confirm, so the matching page shows the choice while the other pages drop theirs. Back presses
 * go to whichever page is current, and the fill and resource pages share one PanelHost built over
 * the picker container.
 */
package freestyle.panel;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.shop.TabPagerAdapter;
import app.file.TabStyler;
import drawable.TabIndicatorDrawable;
import panel.BasePanel;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FreestyleTabsPanel extends BasePanel {
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    /**
     * Built in initViews over the picker container and handed to both the fill and resource pages.
     */
    private PanelHost previewPanel;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List pages;
    private List titles;

    public FreestyleTabsPanel(FreestyleActivity freestyleActivity, FreestyleParentView freestyleParentView) {
        super(freestyleActivity);
        activity = freestyleActivity;
        parentView = freestyleParentView;
        initViews();
    }

    /**
     * For a custom color, the fill page selects custom color i while the image and resource pages
     * drop their highlights.
     */
    public void selectPage(int i) {
        ((ImagePanel) pages.get(0)).clearSelection();
        ((FillTypePanel) pages.get(1)).selectCustomColor(i);
        ((ResourcePanel) pages.get(2)).setSelectedPosition(-1);
    }

    public void resetPage() {
        ((ImagePanel) pages.get(0)).clearSelection();
        ((FillTypePanel) pages.get(1)).selectBlack();
        ((ResourcePanel) pages.get(2)).setSelectedPosition(-1);
    }

    /**
     * Unlike the other selectors, this leaves the image page untouched. It clears the fill
     * highlight by passing null and resets the resource position to -1.
     */
    public void clearSelection() {
        ((FillTypePanel) pages.get(1)).highlight(null);
        ((ResourcePanel) pages.get(2)).setSelectedPosition(-1);
    }

    public void showDefault() {
        ((ImagePanel) pages.get(0)).clearSelection();
        ((FillTypePanel) pages.get(1)).selectPalette();
        ((ResourcePanel) pages.get(2)).setSelectedPosition(-1);
    }

    public void showAlternate() {
        ((ImagePanel) pages.get(0)).clearSelection();
        ((FillTypePanel) pages.get(1)).selectGradient();
        ((ResourcePanel) pages.get(2)).setSelectedPosition(-1);
    }

    /**
     * BackgroundPanel calls this on confirm with its own index, making i the resource page's
     * selected position. Every other selector here passes -1 to mean no resource selection.
     */
    public void selectIndex(int i) {
        ((ImagePanel) pages.get(0)).clearSelection();
        ((FillTypePanel) pages.get(1)).highlight(null);
        ((ResourcePanel) pages.get(2)).setSelectedPosition(i);
    }

    public void showPreset() {
        ((ImagePanel) pages.get(0)).clearSelection();
        ((FillTypePanel) pages.get(1)).selectTexture();
        ((ResourcePanel) pages.get(2)).setSelectedPosition(-1);
    }

    public void showNone() {
        ((ImagePanel) pages.get(0)).clearSelection();
        ((FillTypePanel) pages.get(1)).selectWhite();
        ((ResourcePanel) pages.get(2)).setSelectedPosition(-1);
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dpToPx(activity, 152.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.freestyleTabsPanel;
    }

    /**
     * Hiding the panel also hides the image page's seek bar, so it is not still visible the next
     * time the panel appears.
     */
    @Override
    public void onHide() {
        ((ImagePanel) pages.get(0)).setSeekBarVisible(false);
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    /**
     * Delegates to the current page, so each page must be a ViewPagerPage or this cast throws.
     */
    @Override
    public boolean handleBack() {
        return ((ViewPagerPage) pages.get(viewPager.getCurrentItem())).handleBack();
    }

    @Override
    public void onShow() {
        ((ImagePanel) pages.get(0)).refresh2();
    }

    public void initViews() {
        // rootView comes from BasePanel, and the constructor calls this method right after super,
        // so it must already be set by then.
        previewPanel = new PanelHost((ViewGroup) rootView.findViewById(ResourceIds2.pickerContainer));
        tabLayout = rootView.findViewById(ResourceIds2.tabLayout);
        viewPager = rootView.findViewById(ResourceIds2.viewPager);
        ImagePanel imagePanel = new ImagePanel(activity, parentView, this);
        FillTypePanel fillTypePanel = new FillTypePanel(activity, parentView, this, previewPanel);
        ResourcePanel resourcePanel = new ResourcePanel(activity, parentView, this, previewPanel);
        pages = new ArrayList();
        pages.add(imagePanel);
        pages.add(fillTypePanel);
        pages.add(resourcePanel);
        titles = new ArrayList();
        titles.add(activity.getString(ResourceIds3.tabImage));
        titles.add(activity.getString(ResourceIds3.tabFill));
        titles.add(activity.getString(ResourceIds3.tabResource));
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(activity, pages, titles);
        viewPager.setAdapter(pagerAdapter);
        // With scrolling and smooth scrolling switched off on the custom pager, pages change
        // through tab taps and setCurrentItem.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        // setupWithViewPager builds the tabs from the adapter, so titles must line up with pages
        // by index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dpToPx(activity, 60.0f), DensityUtil.dpToPx(activity, 2.0f)));
        TabStyler.applyStyle(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the image page hides its seek bar. Every page change also closes an open
                // edit popup.
                if (position != 0) {
                    ((ImagePanel) pages.get(0)).setSeekBarVisible(false);
                }
                activity.hideEditPopup();
            }
        });
        rootView.findViewById(ResourceIds2.closeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.hideEditPopup();
                // Any edit popup is closed before the close is handed to the activity's back
                // handling.
                activity.onBackPressed();
            }
        });
        // The panel starts on the fill tab (position 1) rather than the first tab.
        viewPager.setCurrentItem(1);
    }

    public void applyText(String text) {
        ((ImagePanel) pages.get(0)).applyImage(text);
        // clearSelection leaves the image page alone, so the image just applied stays selected
        // while the fill and resource highlights are cleared.
        clearSelection();
    }

    public void applyTitle(String title) {
        // Switches to the resource tab before asking that page to search for the given group.
        viewPager.setCurrentItem(2);
        ((ResourcePanel) pages.get(2)).searchGroup(title);
    }

    public void clearSecondary() {
        ((ResourcePanel) pages.get(2)).refresh();
    }

}
