/*
 * Feeds a ViewPager from a fixed list of pages. The pager asks for the count, then has each page
 * attach itself when needed and detach when dropped. The page object itself is the key the pager
 * later matches against views. Titles, when given, are read by position and may be text or string
 * resource ids.
 */
package app.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.pages.ViewPagerPage;

/**
 * Pager adapter for the editors' tabbed panels: each page is a {@link ViewPagerPage} that adds its
 * own view to the pager, and the titles (when given) label the tabs by position.
 */
public class TabPagerAdapter extends PagerAdapter {
    /**
     * Used only to turn titles given as string resource ids into text.
     */
    private final Context context;
    /**
     * Raw list: every element must be a ViewPagerPage, or getPage throws ClassCastException. A
     * null list gives a pager with no pages.
     */
    private final List pages;
    /**
     * May be null or shorter than pages; a tab without a title gets null.
     */
    private final List titles;

    public TabPagerAdapter(Context context, List pages) {
        this(context, pages, null);
    }

    public TabPagerAdapter(Context context, List pages, List titles) {
        this.context = context;
        this.pages = pages;
        this.titles = titles;
    }

    public ViewPagerPage getPage(int position) {
        return (ViewPagerPage) pages.get(position);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPagerPage page = getPage(position);
        page.attach(container);
        // The page itself is the key, so destroyItem and isViewFromObject get it back as object.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPagerPage) object).detach();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pager finds a page's view by this test, so it holds only if getPageView returns the
        // view that attach put in the container.
        return view == ((ViewPagerPage) object).getPageView();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: with three pages and two titles, position 2 gets null.
        if (titles == null || position >= titles.size()) {
            return null;
        }
        Object title = titles.get(position);
        // Titles may be given as strings or as string resource ids.
        return title instanceof Integer ? context.getString((Integer) title) : (CharSequence) title;
    }
}
