/*
 * Drives a ViewPager whose pages are ImageLoadTask objects rather than views. instantiateItem asks
 * the task at that position to attach to the container and returns the task as the page key.
 * destroyItem tells the same task to detach. isViewFromObject matches a view against the task's
 * createView result. Titles repeat by page position modulo their count.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.album.group.ImageLoadTask;

import java.util.List;

/**
 * ViewPager 的自定义 PagerAdapter：使用 {@link ImageLoadTask} 作为每页的数据载体，
 * 统一管理页面标题与实例化逻辑。
 */
public class HolderPagerAdapter extends PagerAdapter {

    private final List pages;
    private final List titles;

    public HolderPagerAdapter(List pages, List titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ImageLoadTask) this.pages.get(position)).onDetach();
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return this.pages != null ? this.pages.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (this.titles != null) {
            // Titles cycle, so with 3 titles page 4 gets title 1. A non-null but empty list
            // divides by zero here, so titles must be null or non-empty.
            return (CharSequence) this.titles.get(position % this.titles.size());
        }
        return "";
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ImageLoadTask imageTask = (ImageLoadTask) this.pages.get(position);
        imageTask.onAttach((ViewGroup) container);
        return imageTask;
    }

    /** 判断视图是否属于该页对象 */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ImageLoadTask) object).createView();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE. After notifyDataSetChanged, every page is treated as
        // removed and instantiated again.
        return -2;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so pages are rebuilt from the list rather than restored.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
