/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each view is itself the page key, and
 * optional titles are matched by index.
 */
package app.shop;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over fixed, already inflated page views, with one tab title per page in the
 * same order.
 */
public class PanelPagerAdapter extends PagerAdapter {
    private final List<View> views;
    private final List<String> titles;

    public PanelPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so a page still attached elsewhere is detached before
        // being added here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null titles or a shorter title list give no title instead of an index error.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
