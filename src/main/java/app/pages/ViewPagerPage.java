/*
 * Base pager page that owns one pageView. It adds the view to a container on attach and removes it
 * from its parent on detach, and its refresh and back hooks do nothing by default.
 */
package app.pages;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ViewPagerPage extends ActivityAsyncLoader {

	protected View pageView;
	private AtomicBoolean detached = new AtomicBoolean(true);

	public ViewPagerPage(AppCompatActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/** The page's root view, or null until the page has inflated it. */
	public View getPageView() {
		return pageView;
	}

	public void attach(ViewGroup container) {
		detached.set(false);
		// Skipped when the view already has a parent, since addView throws for a child attached
		// elsewhere.
		if (pageView != null && pageView.getParent() == null) {
			container.addView(pageView);
		}
	}

	public void detach() {
		detached.set(true);
		if (pageView != null && pageView.getParent() != null) {
			((ViewGroup) pageView.getParent()).removeView(pageView);
		}
	}

	protected boolean isPageSelected(int position) {
		// Requires pageView to sit directly in a ViewPager. Returns true only when that pager's
		// current item equals position and the page is showing.
		return ((ViewPager) pageView.getParent()).getCurrentItem() == position && pageView.isShown();
	}

	public void refresh() {
	}

	public boolean handleBack() {
		return false;
	}
}
