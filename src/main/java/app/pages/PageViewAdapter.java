/*
 * PagerAdapter whose page objects are ViewPagerPage instances. instantiateItem builds one with
 * createPage, attaches it and stores it by position in pageMap. destroyItem detaches it and drops
 * the entry, and isViewFromObject matches a view against the page's pageView.
 */
package app.pages;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class PageViewAdapter extends PagerAdapter {

	private final SparseArray pageMap = new SparseArray<>();

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPagerPage) object).detach();
		pageMap.remove(position);
	}

	public abstract ViewPagerPage createPage(int position);

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ViewPagerPage) object).pageView;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPagerPage page = createPage(position);
		page.attach(container);
		pageMap.put(position, page);
		return page;
	}
}
