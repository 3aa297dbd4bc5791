/*
 * Hosts a two-tab panel, a StylePanel and a TemplatePanel, and switches FitView between mode 1 and
 * mode 2 as the page changes. The root view swallows touches, and the pager is wired to the tab
 * bar with scrolling disabled. Every onPageScrolled callback runs onPageChanged. Page 0 sets mode
 * 1 and may show the intensity seek bar. Page 1 sets mode 2, hides the bar, and previews the
 * current bitmap merged with the template selected in TemplatePanel, if there is one.
 */
package app.editor.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.track.Track;
import app.editor.EditorMainFragment;
import app.file.BitmapMerger;
import app.file.TabStyler;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.shop.TabPagerAdapter;
import drawable.TabIndicatorDrawable;
import util.DensityUtil;

public class EffectTabsPanel {

    private PhotoEditorActivity activity;
    private EditorMainFragment fragment;
    private FitView fitView;
    private TemplateHost templateHost;
    private View view;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List titles;
    /**
     * Index 0 is the StylePanel and index 1 the TemplatePanel. The casts in setPanelVisible,
     * refreshCurrent, onPageChanged and setColorIndex rely on that order.
     */
    private List pages;

    public EffectTabsPanel(PhotoEditorActivity a1, EditorMainFragment b1, FitView c, TemplateHost d) {
        activity = a1;
        fragment = b1;
        fitView = c;
        templateHost = d;
        view = a1.getLayoutInflater().inflate(LayoutRes.effectTabsPanel, null);
        // Consuming every touch keeps taps on empty areas of the panel from reaching views stacked
        // beneath it in the parent FrameLayout.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view1, MotionEvent motionEventE) {
                return true;
            }
        });
        tabLayout = (TabLayout) view.findViewById(ResourceIds2.tabLayout);
        viewPager = (NoScrollViewPager) view.findViewById(ResourceIds2.viewPager);
        StylePanel widgetEffectPage = new StylePanel(a1, b1, c, this);
        TemplatePanel widgetTemplatePanel = new TemplatePanel(a1, b1, c, d);
        pages = new ArrayList();
        pages.add(widgetEffectPage);
        pages.add(widgetTemplatePanel);
        titles = new ArrayList();
        titles.add(activity.getString(ResourceIds3.resourceId2131821574));
        titles.add(activity.getString(ResourceIds3.resourceId2131821620));
        viewPager.setAdapter(new TabPagerAdapter(a1, pages, titles));
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dpToPx(activity, 60.0f), DensityUtil.dpToPx(activity, 2.0f)));
        TabStyler.applyStyle(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            /**
             * 在页面滑动时调用
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled can report the same position many times, so onPageChanged runs
                // once per callback and has to tolerate repeats.
                onPageChanged(position);
            }


            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * StylePanel shows the seek bar only in mode 1 with a nonzero color, so passing true is a
     * request and not a guarantee.
     */
    private void setPanelVisible(boolean visible) {
        ((StylePanel)pages.get(0)).setSeekBarVisible(visible);
    }

    public void addToLayout(FrameLayout viewGroup) {
        viewGroup.addView(view);
    }

    public void show(FrameLayout viewGroup) {
        // The panel is raised first, then the seek bar is offered again.
        viewGroup.bringChildToFront(view);
        setPanelVisible(true);
    }

    public void refreshCurrent() {
        ((StylePanel)pages.get(0)).refreshColors();
    }


    public void onPageChanged(int index) {
        if (index == 0) {
            // Coming back from mode 2 restores the unmerged bitmap. Because mode becomes 1 right
            // after, repeated calls at index 0 skip the reload.
            if (fitView.getMode() == 2) {
                fitView.setBitmap(activity.getCurrentBitmap(), true);
            }
            fitView.setMode(1);
            setPanelVisible(true);
        } else {
            fitView.setMode(2);
            // Reads the current selection from TemplatePanel, so the preview follows whatever was
            // last picked there.
            Track template = ((TemplatePanel)pages.get(1)).getSelected();
            if (template != null) {
                Bitmap bitmap = activity.getCurrentBitmap();
                String coverDir = template.getCover();
                String separator = File.separator;
                // Both layer files come from the template's cover directory. For example, cover
                // "/t/a" with url "bg.png" gives "/t/a/bg.png". Both layers are merged over the
                // current bitmap.
                Bitmap decodeFile = BitmapFactory.decodeFile(coverDir + separator + template.getUrl());
                Bitmap decodeFile2 = BitmapFactory.decodeFile(template.getCover() + separator + template.getPath());
                fitView.setBitmap(BitmapMerger.merge(bitmap, decodeFile, decodeFile2), true);
            } else {
                // With no template chosen, mode 2 still shows the plain current bitmap.
                fitView.setBitmap(activity.getCurrentBitmap(), true);
            }
            setPanelVisible(false);
        }
        // Any page change ends color picking on FitView.
        fitView.setPickingColor(false);
    }

    public void setColorIndex(int i) {
        ((StylePanel)pages.get(0)).selectColor(i);
    }
}
