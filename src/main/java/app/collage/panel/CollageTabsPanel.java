/*
 * Bottom panel with three tab pages, a CollageBackgroundPanel, a BackgroundPanel and a
 * ResourcePanel, all editing the same CollageParentView. Each page gets this panel, so a choice
 * made on one page can call back here. The select and show methods then keep the highlights
 * consistent: they refresh the first page, pick an item on the second page and set the third page
 * to group -1. selectColorItem works the other way, clearing the second page and picking a group
 * on the third. panels is indexed by the fixed positions 0 to 2, titles follows the same order for
 * the adapter, the pager starts on the second tab, and every tab change closes the color picker.
 */
package app.collage.panel;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.file.TabStyler;
import app.shop.TabPagerAdapter;
import drawable.TabIndicatorDrawable;
import panel.BasePanel;
import util.DensityUtil;

/**
 * Bottom tab panel for the Collage editor with three tab pages.
 */
public class CollageTabsPanel extends BasePanel {
    private CollageActivity activity;
    private CollageParentView parentView;

    /**
     * Holds the three pages in tab order. Every method below casts by index, so adding or
     * reordering pages means changing each of those casts.
     */
    private List panels;
    private List titles;

    private TabLayout tabLayout;
    private OverlayContainer tabBar;
    private NoScrollViewPager viewPager;

    /**
     * Create tabs panel
     */
    public CollageTabsPanel(CollageActivity activity, CollageParentView parentView) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        initViews();
    }

    /**
     * position is passed only to the second page's selectColor; the first page is refreshed and
     * the third page's group is reset to -1.
     */
    public void selectSizeItem(int position) {
        ((CollageBackgroundPanel) panels.get(0)).refresh();
        ((BackgroundPanel) panels.get(1)).selectColor(position);
        ((ResourcePanel) panels.get(2)).setSelectedGroup(-1);
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 152.0f);
    }

    /**
     * Picks black on the second page and clears the third page's group; the first page is only
     * refreshed.
     */
    public void showDefaultSeekBar() {
        ((CollageBackgroundPanel) panels.get(0)).refresh();
        ((BackgroundPanel) panels.get(1)).selectBlack();
        ((ResourcePanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * Unlike the other methods, this does not refresh the first page. The second page is cleared
     * by passing null to highlightItem, and the third by passing group -1.
     */
    public void clearSeekBarSelection() {
        ((BackgroundPanel) panels.get(1)).highlightItem(null);
        ((ResourcePanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * Same pattern as the methods above, with selectColorItem as the second page's choice.
     */
    public void showStrokeItems() {
        ((CollageBackgroundPanel) panels.get(0)).refresh();
        ((BackgroundPanel) panels.get(1)).selectColorItem();
        ((ResourcePanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * Same pattern as the other select methods: the second tab selects white and the third tab is
     * cleared.
     */
    public void showShapeItems() {
        ((CollageBackgroundPanel) panels.get(0)).refresh();
        ((BackgroundPanel) panels.get(1)).selectWhite();
        ((ResourcePanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * A photo from the first tab became the background, so the other tabs lose their selection.
     */
    public void onBackgroundChanged() {
        // Only the second and third pages are cleared; the first page keeps the photo it just
        // applied.
        clearSeekBarSelection();
    }

    /**
     * Same pattern, with selectDrawable as the second page's choice.
     */
    public void showHueItems() {
        ((CollageBackgroundPanel) panels.get(0)).refresh();
        ((BackgroundPanel) panels.get(1)).selectDrawable();
        ((ResourcePanel) panels.get(2)).setSelectedGroup(-1);
    }

    @Override
    protected int getLayoutId() {
        // Layout id that BasePanel presumably inflates into rootView, which initViews then
        // searches.
        return LayoutRes.collage_tabs_panel;
    }

    /**
     * Select a group on the third tab and clear the second tab's selection
     */
    public void selectColorItem(int index) {
        ((CollageBackgroundPanel) panels.get(0)).refresh();
        ((BackgroundPanel) panels.get(1)).highlightItem(null);
        ((ResourcePanel) panels.get(2)).setSelectedGroup(index);
    }

    /**
     * On hide, only the first page's seek bar is hidden; the other pages are left as they are.
     */
    @Override
    public void onHide() {
        ((CollageBackgroundPanel) panels.get(0)).setSeekBarVisible(false);
    }

    @Override
    public boolean handleBack() {
        // Back goes to the page at the pager's current index, so that page decides whether the
        // press is consumed.
        return ((ViewPagerPage) panels.get(viewPager.getCurrentItem())).handleBack();
    }

    /**
     * The first page reloads its photos every time the panel appears, so collage changes made
     * elsewhere show up.
     */
    @Override
    public void onShow() {
        ((CollageBackgroundPanel) panels.get(0)).refreshPhotos();
    }

    /**
     * Same pattern, with selectShader as the second page's choice.
     */
    public void showOpacityItems() {
        ((CollageBackgroundPanel) panels.get(0)).refresh();
        ((BackgroundPanel) panels.get(1)).selectShader();
        ((ResourcePanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * Same pattern, with selectPicture as the second page's choice.
     */
    public void showPictureItems() {
        ((CollageBackgroundPanel) panels.get(0)).refresh();
        ((BackgroundPanel) panels.get(1)).selectPicture();
        ((ResourcePanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * Initialize views
     */
    public void initViews() {

        // The same tabBar is passed to the second and third tabs, so both place their overlays
        // into one shared rootView.
        tabBar = new OverlayContainer((ViewGroup) rootView.findViewById(ResourceIds2.overlay_container));
        tabLayout = (TabLayout) rootView.findViewById(ResourceIds2.tab_layout);
        viewPager = (NoScrollViewPager) rootView.findViewById(ResourceIds2.view_pager);

        // All three pages receive the activity, the parent view and this panel; only the second
        // and third also receive tabBar.
        CollageBackgroundPanel backgroundPanel = new CollageBackgroundPanel(activity, parentView, this);
        BackgroundPanel backgroundTabPanel = new BackgroundPanel(activity, parentView, this, tabBar);
        ResourcePanel filterPanel = new ResourcePanel(activity, parentView, this, tabBar);

        panels = new ArrayList<>();
        panels.add(backgroundPanel);
        panels.add(backgroundTabPanel);
        panels.add(filterPanel);

        titles = new ArrayList<>();
        titles.add(activity.getString(ResourceIds3.tab_collage_background));
        titles.add(activity.getString(ResourceIds3.tab_background));
        titles.add(activity.getString(ResourceIds3.tab_resource));

        TabPagerAdapter adapter = new TabPagerAdapter(activity, panels, titles);
        viewPager.setAdapter(adapter);
        // With scrolling disabled, only tab taps and setCurrentItem calls change the page.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);

        // Builds the tabs from the pager, which is why the indicator and TabStyler are applied
        // after this line.
        tabLayout.setupWithViewPager(viewPager);

        // Setup tab styling
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(
                activity,
                DensityUtil.dp2px(activity, 60.0f),
                DensityUtil.dp2px(activity, 2.0f)
        ));
        TabStyler.applyStyle(tabLayout);

        // Listen for page changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            public void onPageSelected(int position) {
                // Hide the first page's seek bar when leaving it
                if (position != 0) {
                    ((CollageBackgroundPanel) panels.get(0)).setSeekBarVisible(false);
                }
                // Runs on every page change, whichever tab is chosen, so the picker never stays
                // open across tabs.
                activity.hideColorPicker();
            }
        });

        // Back button
        rootView.findViewById(ResourceIds2.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker is closed first, then the activity's normal back handling runs.
                activity.hideColorPicker();
                activity.onBackPressed();
            }
        });

        // Start on the second tab (index 1)
        viewPager.setCurrentItem(1);
    }

    /**
     * Pass text to the first tab and clear the other selections
     */
    public void applyTextInput(String text) {
        ((CollageBackgroundPanel) panels.get(0)).loadBackground(text);
        // After the text is passed to the first page, only the second and third pages are cleared;
        // the first page is not refreshed here.
        clearSeekBarSelection();
    }

    /**
     * Switch to the third tab and pass it the text
     */
    public void showTextInput(String text) {
        // The tab switch comes first, so the page listener hides the first page's seek bar and the
        // picker before the third page runs its search.
        viewPager.setCurrentItem(2);
        ((ResourcePanel) panels.get(2)).searchGroup(text);
    }

    /**
     * Refresh the third tab
     */
    public void refreshColorPanel() {
        ((ResourcePanel) panels.get(2)).refresh();
    }
}
