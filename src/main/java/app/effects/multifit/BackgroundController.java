/*
 * Builds a three-tab background panel (blur, solid/colour, downloaded resources) inside a pager
 * that cannot be swiped, and keeps the selection marks of the three pages in step. Each select
 * method refreshes the blur page, sets the colour page's highlighted frame and sets the resource
 * page's selected index, so only one page shows a choice at a time. Pages are reached by fixed
 * list position (0 blur, 1 colour, 2 resources), so every cast below relies on the order in which
 * the constructor adds them. The host is handed to the colour and resource pages so they can open
 * overlay panels on it.
 */
package app.effects.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import app.shop.TabPagerAdapter;
import drawable.TabIndicatorDrawable;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;
import app.file.TabStyler;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景 图片 模糊  渐变 纯色
 *
 */
public class BackgroundController {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private OverlayHost host;
    private View rootView;
    /**
     * Order is fixed by the constructor: index 0 BlurBackgroundPanel, 1 ColorBgPanel, 2
     * ResourcePanel; each accessor casts by these indices.
     */
    private List pages;
    /**
     * Parallel to pages: entry i is the tab label of page i.
     */
    private List titles;
    private NoScrollViewPager pager;
    private TabLayout tabs;

    public BackgroundController(MultiFitActivity activity, MultiFitConfigure configure, OverlayHost host) {
        this.activity = activity;
        this.configure = configure;
        this.host = host;
        // Inflated without a parent; it is only shown once attachTo adds it to a frame.
        rootView = activity.getLayoutInflater().inflate(LayoutRes.backgroundPanel, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.hiddenBar).setVisibility(View.GONE);
        tabs = rootView.findViewById(ViewIds.tabLayout);
        pager = rootView.findViewById(ViewIds.viewPager);
        BlurBackgroundPanel lv = new BlurBackgroundPanel(activity, configure, this);
        ColorBgPanel lh = new ColorBgPanel(activity, configure, this, host);
        ResourcePanel ll = new ResourcePanel(activity, configure, this, host);
        // Adding the pages in any other order would make the index casts below throw
        // ClassCastException.
        pages = new ArrayList();
        pages.add(lv);
        pages.add(lh);
        pages.add(ll);
        titles = new ArrayList();
        titles.add(activity.getString(StringRes.blurTitle));
        titles.add(activity.getString(StringRes.colorTitle));
        titles.add(activity.getString(StringRes.resourceTitle));
        pager.setAdapter(new TabPagerAdapter(activity, pages, titles));
        // With swiping and smooth scrolling off, pages change only through tab taps or
        // setCurrentItem, and they change without animation.
        pager.setScrollEnabled(false);
        pager.setSmoothScrollEnabled(false);
        tabs.setupWithViewPager(pager);
        tabs.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dp2px(activity, 60f), DensityUtil.dp2px(activity, 2f)));
        TabStyler.applyStyle(tabs);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the blur page hides its seek bar; selecting page 0 itself changes
                // nothing here.
                if(position != 0) {
                    resetDefaultPanel();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the colour page; the listener is already registered, so this switch away from
        // page 0 also hides the blur seek bar.
        pager.setCurrentItem(1);
    }

    public void attachTo(FrameLayout frameLayout) {
        frameLayout.addView(rootView);
    }

    /**
     * Only valid after attachTo has put rootView into the same frame.
     */
    public void bringToFront(FrameLayout frameLayout) {
        frameLayout.bringChildToFront(rootView);
    }

    public void resetDefaultPanel() {
        (((BlurBackgroundPanel)pages.get(0))).setBlurSeekBarVisible(false);
    }

    /**
     * The blur image becomes the only selection, so the colour highlight and the resource index
     * are both cleared afterwards.
     */
    public void searchDefault(String imagePath) {
        (((BlurBackgroundPanel)pages.get(0))).applyBlurImage(imagePath);
        clearSelection();
    }

    /**
     * The tab switch comes first so the group opens over the resources page; if the group is not
     * loaded yet, the page defers the opening until its reload finishes.
     */
    public void searchResources(String groupName) {
        pager.setCurrentItem(2);
        (((ResourcePanel)pages.get(2))).selectGroupByName(groupName);
    }

    public void refreshDefault() {
        (((BlurBackgroundPanel)pages.get(0))).refreshBackgrounds();
    }

    public void refreshResources() {
        (((ResourcePanel)pages.get(2))).refresh();
    }

    /**
     * The colour page writes black into the configuration itself, and -1 marks no resource group
     * as selected.
     */
    public void selectBlack() {
        (((BlurBackgroundPanel)pages.get(0))).refresh();
        (((ColorBgPanel)pages.get(1))).selectBlack();
        (((ResourcePanel)pages.get(2))).setSelectedIndex(-1);
    }

    /**
     * Passing null removes the border from every colour frame.
     */
    public void clearSelection() {
        (((ColorBgPanel)pages.get(1))).highlightFrame(null);
        (((ResourcePanel)pages.get(2))).setSelectedIndex(-1);
    }

    public void selectColorList() {
        (((BlurBackgroundPanel)pages.get(0))).refresh();
        (((ColorBgPanel)pages.get(1))).selectColor();
        (((ResourcePanel)pages.get(2))).setSelectedIndex(-1);
    }

    public void selectGradient() {
        (((BlurBackgroundPanel)pages.get(0))).refresh();
        (((ColorBgPanel)pages.get(1))).selectGradient();
        (((ResourcePanel)pages.get(2))).setSelectedIndex(-1);
    }

    /**
     * index is the group's position in the resource list, where position 0 is the shop entry.
     */
    public void selectImage(int index) {
        (((BlurBackgroundPanel)pages.get(0))).refresh();
        (((ColorBgPanel)pages.get(1))).highlightFrame(null);
        (((ResourcePanel)pages.get(2))).setSelectedIndex(index);
    }

    public void selectShader() {
        (((BlurBackgroundPanel)pages.get(0))).refresh();
        (((ColorBgPanel)pages.get(1))).selectShader();
        (((ResourcePanel)pages.get(2))).setSelectedIndex(-1);
    }

    public void selectWhite() {
        (((BlurBackgroundPanel)pages.get(0))).refresh();
        (((ColorBgPanel)pages.get(1))).selectWhite();
        (((ResourcePanel)pages.get(2))).setSelectedIndex(-1);
    }

}
