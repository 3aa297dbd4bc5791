/*
 * Builds a three-tab background editor panel and keeps the selections on its pages consistent. The
 * constructor inflates the panel and creates a ColorPickerPanel, a BackgroundPanel and a
 * BackgroundGroupPanel. Each page gets this object, and the last two also get the PanelHost. The
 * pages are bound to a pager and tab bar. The public methods reach each page by its fixed list
 * index, 0 to 2, and cast it. Most show methods refresh page 0, select one kind of item on page 1
 * and pass -1 to setSelectedGroup on page 2, so a choice on one page overrides the others.
 */
package app.editor.background;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorMainFragment;
import app.file.TabStyler;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.shop.TabPagerAdapter;
import drawable.TabIndicatorDrawable;
import util.DensityUtil;

public class EditTabsPanel implements EditorListener {

    private PhotoEditorActivity activity;
    private EditorMainFragment editor;
    private PanelHost callback;
    private FitView fitView;
    private View rootView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Tab titles, added in the same order as pages so that tab n labels page n.
     */
    private List titles;
    /**
     * Holds the three pages in the order color picker, background, group. Every cast in this class
     * relies on that order, and reordering the adds would throw ClassCastException.
     */
    private List pages;

    public EditTabsPanel(PhotoEditorActivity a1, EditorMainFragment b1, PanelHost d, FitView c) {
        activity = a1;
        editor = b1;
        callback = d;
        fitView = c;
        // Inflated with no parent; addToLayout attaches it later.
        rootView = a1.getLayoutInflater().inflate(LayoutRes.editTabsPanel, null);
        tabLayout = (TabLayout) rootView.findViewById(ResourceIds2.tabLayout);
        viewPager = (NoScrollViewPager) rootView.findViewById(ResourceIds2.viewPager);
        ColorPickerPanel widgetColorPanel = new ColorPickerPanel(a1, b1, c, this);
        BackgroundPanel widgetWebsitePanel = new BackgroundPanel(a1, b1, c, this, d);
        BackgroundGroupPanel widgetWebGroupPanel = new BackgroundGroupPanel(a1, b1, c, this, d);
        pages = new ArrayList();
        pages.add(widgetColorPanel);
        pages.add(widgetWebsitePanel);
        pages.add(widgetWebGroupPanel);
        titles = new ArrayList();
        titles.add(activity.getString(ResourceIds3.resourceId2131821555));
        titles.add(activity.getString(ResourceIds3.resourceId2131821574));
        titles.add(activity.getString(ResourceIds3.resourceId2131821620));
        // The adapter is set before setupWithViewPager, since TabLayout builds its tabs from the
        // pager's adapter.
        viewPager.setAdapter(new TabPagerAdapter(a1, pages, titles));
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        // The indicator drawable is built from 60dp and 2dp, converted to pixels for the screen
        // density.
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
                // Leaving the color tab turns off the active state of page 0. Every selection, tab
                // 0 included, switches off color picking on FitView so that a pending pick does
                // not carry across tabs.
                if (position != 0) {
                    ((ColorPickerPanel)pages.get(0)).setActive(false);
                }
                fitView.setPickingColor(false);
            }
        });
    }

    /**
     * Must run before bringToFront, which only reorders a view that is already a child of the
     * group.
     */
    public void addToLayout(FrameLayout viewGroup) {
        viewGroup.addView(rootView);
    }

    public void bringToFront(FrameLayout viewGroup) {
        viewGroup.bringChildToFront(rootView);
    }

    public void setText(String path) {
        ((ColorPickerPanel)pages.get(0)).setText(path);
        // After page 0 takes the new text, refreshTextPanel clears the highlight on page 1 and
        // passes -1 to page 2.
        refreshTextPanel();
    }

    public void setStickerText(String groupName) {
        ((BackgroundGroupPanel)pages.get(2)).selectGroupByName(groupName);
    }

    public void clearStickers() {
        ((BackgroundGroupPanel)pages.get(2)).refresh();
    }

    /**
     * Page 1 selects the color item for index i, while page 0 is refreshed and page 2 gets -1.
     */
    public void setColorAndRefresh(int i) {
        ((ColorPickerPanel)pages.get(0)).refresh();
        ((BackgroundPanel)pages.get(1)).selectColorItem(i);
        ((BackgroundGroupPanel)pages.get(2)).setSelectedGroup(-1);
    }

    public void refreshAllPanels() {
        ((ColorPickerPanel)pages.get(0)).refresh();
        ((BackgroundPanel)pages.get(1)).selectTransparent();
        ((BackgroundGroupPanel)pages.get(2)).setSelectedGroup(-1);
    }

    /**
     * Unlike the show methods, this leaves page 0 untouched.
     */
    public void refreshTextPanel() {
        ((BackgroundPanel)pages.get(1)).highlightItem((FrameLayout) null);
        ((BackgroundGroupPanel)pages.get(2)).setSelectedGroup(-1);
    }

    public void showFilterPanel() {
        ((ColorPickerPanel)pages.get(0)).refresh();
        ((BackgroundPanel)pages.get(1)).selectGradientItem();
        ((BackgroundGroupPanel)pages.get(2)).setSelectedGroup(-1);
    }

    public void showBorderPanel() {
        ((ColorPickerPanel)pages.get(0)).refresh();
        ((BackgroundPanel)pages.get(1)).selectShaderItem();
        ((BackgroundGroupPanel)pages.get(2)).setSelectedGroup(-1);
    }

    /**
     * Differs from the other show methods: page 1 loses its highlight and page 2 gets the given
     * index instead of -1. For example, showColorIndex(3) passes 3 to setSelectedGroup.
     */
    public void showColorIndex(int i) {
        ((ColorPickerPanel)pages.get(0)).refresh();
        ((BackgroundPanel)pages.get(1)).highlightItem((FrameLayout) null);
        ((BackgroundGroupPanel)pages.get(2)).setSelectedGroup(i);
    }

    public void showOverlayPanel() {
        ((ColorPickerPanel)pages.get(0)).refresh();
        ((BackgroundPanel)pages.get(1)).selectImageItem();
        ((BackgroundGroupPanel)pages.get(2)).setSelectedGroup(-1);
    }

    public void showFramePanel() {
        ((ColorPickerPanel)pages.get(0)).refresh();
        ((BackgroundPanel)pages.get(1)).selectSolidItem();
        ((BackgroundGroupPanel)pages.get(2)).setSelectedGroup(-1);
    }
}
