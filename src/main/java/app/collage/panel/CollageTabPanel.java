/*
 * Builds a two-tab panel for filters and backgrounds over a sticker view, with paging scroll
 * switched off on its pager. A page-change listener records the current page and calls
 * refreshTabs, which keeps each page's extra controls in step with the visible tab.
 * setPanelVisible reloads both pages before showing and hides their controls when hiding.
 * hasPendingBack lets the host pass back presses to the filter page first.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import drawable.TabIndicatorDrawable;
import app.file.TabStyler;
import app.pages.ViewPagerPage;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.shop.TabPagerAdapter;
import util.DensityUtil;

public class CollageTabPanel implements View.OnClickListener {

	private CollageActivity activity;
	private ViewGroup tabPanelLayout;
	private TabLayout tabLayout;
	private NoScrollViewPager viewPager;
	private StickerView stickerView;

	private List pageList;
	private List titleList;
	private ViewPagerPage currentPage;

	public CollageTabPanel(CollageActivity activity, StickerView stickerView) {
		this.activity = activity;
		this.stickerView = stickerView;

		tabPanelLayout = activity.findViewById(ResourceIds2.tab_panel_layout_2);
		// Returning true consumes every touch on the panel, so taps on its empty areas don't reach
		// views lying beneath it.
		tabPanelLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		tabPanelLayout.findViewById(ResourceIds2.decoration_panel_back).setOnClickListener(this);
		tabLayout = tabPanelLayout.findViewById(ResourceIds2.decoration_panel_tab);
		viewPager = tabPanelLayout.findViewById(ResourceIds2.decoration_panel_viewpager);

		// pageList must keep the same order as titleList and the indices used by refreshTabs and
		// setPanelVisible: index 0 is the filter page and index 1 the background page, and the
		// casts there depend on it.
		FilterPagePanel filterPage = new FilterPagePanel(activity, stickerView);
		BackgroundPagePanel backgroundPage = new BackgroundPagePanel(activity, stickerView);
		pageList = new ArrayList();
		pageList.add(filterPage);
		pageList.add(backgroundPage);

		titleList = new ArrayList();
		titleList.add(activity.getString(ResourceIds3.filter));
		titleList.add(activity.getString(ResourceIds3.background));
		viewPager.setAdapter(new TabPagerAdapter(activity, pageList, titleList));

		viewPager.setScrollEnabled(false);
		viewPager.setSmoothScrollEnabled(false);
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dpToPx(activity, 60.0F), DensityUtil.dpToPx(activity, 2.0F)));
		TabStyler.applyStyle(tabLayout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
		layoutParams.leftMargin = DensityUtil.dpToPx(activity, 60.0F);
		layoutParams.rightMargin = DensityUtil.dpToPx(activity, 60.0F);
		tabLayout.setLayoutParams(layoutParams);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = (ViewPagerPage) pageList.get(position);
				refreshTabs(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		currentPage = (ViewPagerPage) pageList.get(0);
	}

	/**
	 * With animate true on the filter tab, the method falls through and hides both the filter seek
	 * bar and the background panel. On the background tab it hides the seek bar, shows the
	 * background panel and returns. Any other page leaves both untouched. With false it hides
	 * both.
	 */
	private void refreshTabs(boolean animate) {
		if (animate) {
			if (!(currentPage instanceof FilterPagePanel)) {
				if (currentPage instanceof BackgroundPagePanel) {
					FilterPagePanel filterPage = (FilterPagePanel) pageList.get(0);
					filterPage.showFilterSeekBar(false);

					BackgroundPagePanel backgroundPage = (BackgroundPagePanel) pageList.get(1);
					backgroundPage.setPanelVisible(true);
				}
				return;
			}
		}
		FilterPagePanel filterPage = (FilterPagePanel) pageList.get(0);
		filterPage.showFilterSeekBar(false);

		BackgroundPagePanel backgroundPage = (BackgroundPagePanel) pageList.get(1);
		backgroundPage.setPanelVisible(false);
	}

	public boolean isPanelVisible() {
		// isShown also needs every ancestor visible and the view attached, so a panel inside a
		// hidden parent reports false.
		return tabPanelLayout != null && tabPanelLayout.isShown();
	}

	/**
	 * Returns true when the filter page used the back press, for example to close its open filter
	 * list. The background tab never uses it.
	 */
	public boolean hasPendingBack() {
		if (currentPage instanceof FilterPagePanel) {
			return ((FilterPagePanel) currentPage).handleBack();
		}
		return false;
	}

	public void setPanelVisible(boolean show) {
		if (show) {
			((ViewPagerPage) pageList.get(0)).refresh();
			((ViewPagerPage) pageList.get(1)).refresh();
		}
		tabPanelLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		refreshTabs(show);
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
