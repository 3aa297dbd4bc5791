/*
 * Drives a ViewPager whose pages are plain View objects held in a list, with each view serving as
 * its own page key. instantiateItem adds the view at that position to the container, destroyItem
 * removes it, and isViewFromObject compares by identity. Titles repeat by page position modulo
 * their count.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** 使用普通 List 包装的 ViewPager Adapter。 */
public class ListPagerAdapter extends PagerAdapter {

    private List pages;
    private List titles;

    public ListPagerAdapter(List pages, List titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.pages != null ? this.pages.size() : 0;
    }

    /** 标题按页码对标题数取余循环取用 */
    @Override
    public CharSequence getPageTitle(int position) {
        if (this.titles != null) {
            // With 3 titles, page 5 gets title 2. An empty non-null list would divide by zero, so
            // pass null when there are no titles.
            return (CharSequence) this.titles.get(position % this.titles.size());
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView((View) this.pages.get(position));
        return this.pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: a data set change drops every page and adds it again.
        return -2;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is kept, so pages always come from the current list.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
