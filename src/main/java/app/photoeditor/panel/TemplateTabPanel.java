/*
 * A bottom panel that hosts the filter and adjust pages in a ViewPager with tabs and swiping
 * turned off. While it is shown, editing on the TemplateViewGroup is disabled and each page is
 * refreshed. Hiding it re-enables editing and folds away the current page's extra controls.
 * currentPanel follows the visible page and receives back presses, and the page listener shows the
 * adjust controls only on page 1.
 */
package app.photoeditor.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import app.shop.TabPagerAdapter;
import app.pages.ViewPagerPage;
import app.file.TabStyler;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import drawable.TabIndicatorDrawable;
import panel.BasePanel;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateTabPanel extends BasePanel implements View.OnClickListener
{
    private TemplateActivity activity;
	private TabLayout tabLayout;
	private NoScrollViewPager viewPager;
	private List<ViewPagerPage> pages;
	private List<String> titles;
	private TemplateViewGroup templateViewGroup;
	/**
	 * The visible page. It starts at page 0 and is updated in onPageSelected.
	 */
	private ViewPagerPage currentPanel;

	public TemplateTabPanel(TemplateActivity activity, TemplateViewGroup templateViewGroup)
	{
        super(activity);
		this.activity = activity;
		this.templateViewGroup = templateViewGroup;
		initViews();
	}

    @Override
	public int getPanelHeight()
	{
		return DensityUtil.dp2px(activity, 148);
	}

	@Override
	protected int getLayoutId()
	{
		return LayoutRes.templateTabPanel;
	}

	@Override
	public void onHide()
	{
		templateViewGroup.setEditEnabled(true);
		// For the filter page, handleBack collapses the filter-set panel if it is open and hides
		// the intensity slider.
		if (currentPanel instanceof TemplateFilterPanel)
		{
			currentPanel.handleBack();
		}
		else if (currentPanel instanceof FilterAdjustPanel)
		{
			FilterAdjustPanel filterAdjustPanel = ((FilterAdjustPanel) currentPanel);
			filterAdjustPanel.setControlsVisible(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the done button, shown as a close icon, uses this listener.
		activity.closePanel();
	}

	@Override
	public boolean handleBack()
	{
		return currentPanel.handleBack();
	}

	@Override
	public void onShow()
	{
		templateViewGroup.setEditEnabled(false);
		for (ViewPagerPage pagerPage : pages)
		{
			pagerPage.refresh();
		}
		if (currentPanel instanceof FilterAdjustPanel)
		{
			FilterAdjustPanel filterAdjustPanel = ((FilterAdjustPanel) currentPanel);
			filterAdjustPanel.setControlsVisible(true);
		}
	}

    public void initViews()
    {
		// The back button is hidden, and the done button is reused as a close button.
		View tabView = rootView.findViewById(IdRes.backButton);
		tabView.setVisibility(View.GONE);
		ImageView tabImageView = (ImageView) rootView.findViewById(IdRes.doneButton);
		tabImageView.setImageResource(DrawableRes.closeIcon);
		tabImageView.setOnClickListener(this);

		tabLayout = rootView.findViewById(IdRes.tabLayout);
		viewPager = rootView.findViewById(IdRes.viewPager);

		TemplateFilterPanel filterPanel = new TemplateFilterPanel(activity, templateViewGroup);
		FilterAdjustPanel filterAdjustPanel = new FilterAdjustPanel(activity, templateViewGroup);

		// Order matters: onPageSelected casts index 0 to TemplateFilterPanel and index 1 to
		// FilterAdjustPanel.
		pages = new ArrayList<>();
		pages.add(filterPanel);
		pages.add(filterAdjustPanel);

		titles = new ArrayList<>();
		titles.add(activity.getString(StringRes.filter));
		titles.add(activity.getString(StringRes.adjust));

		TabPagerAdapter adapter = new TabPagerAdapter(activity, pages, titles);
		viewPager.setAdapter(adapter);
		// With scrolling off, pages change only through the tabs or selectPage.
		viewPager.setScrollEnabled(false);
		viewPager.setSmoothScrollEnabled(false);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dp2px(activity, 60), DensityUtil.dp2px(activity, 2)));
		TabStyler.applyStyle(tabLayout);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
		params.leftMargin = DensityUtil.dp2px(activity, 60);
		params.rightMargin = DensityUtil.dp2px(activity, 60);
		tabLayout.setLayoutParams(params);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				currentPanel = pages.get(position);
				// Moving to page 1 hides the filter page's slider, and the adjust controls show
				// only while page 1 is selected.
				if (position == 1)
				{
					((TemplateFilterPanel) pages.get(0)).setPanelVisible(false);
				}
				((FilterAdjustPanel) pages.get(1)).setControlsVisible(position == 1);
			}
		});
		// Set directly, because the page listener is not called for the initial page.
		currentPanel = pages.get(0);
	}

	public void selectPage(int position)
	{
		// When the position changes, the ViewPager reports it to onPageSelected, which updates
		// currentPanel.
		viewPager.setCurrentItem(position);
	}
}
