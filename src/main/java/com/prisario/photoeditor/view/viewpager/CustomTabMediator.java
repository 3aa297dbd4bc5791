/*
 * Wraps a TabLayoutMediator whose configuration strategy builds each tab's custom view. It
 * inflates the binder's layout in the tab strip's context, lets the binder fill it for the page
 * position, then sets its selected state and opacity with the same values CustomTabLayout's
 * listener uses. The order of calls is: construct, set the pager's adapter, then attach.
 */
package com.prisario.photoeditor.view.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Links a CustomTabLayout to a ViewPager2: one tab per page, each tab a view inflated from the
 * binder's layout and filled by the binder. The tabs follow later changes of the pager's adapter.
 */
public class CustomTabMediator {
    private final TabLayoutMediator mediator;

    /** Supplies and fills the custom view of each tab. */
    public interface TabViewBinder {
        int getTabLayoutId();

        void bindTab(View convertView, int position);
    }

    public CustomTabMediator(final CustomTabLayout tabLayout, ViewPager2 viewPager, final TabViewBinder binder) {
        this.mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // attachToRoot is false: the tab strip only supplies layout parameters, and the
                // tab becomes the view's parent through setCustomView.
                View view = LayoutInflater.from(tabLayout.getContext()).inflate(binder.getTabLayoutId(), tabLayout, false);
                binder.bindTab(view, position);
                tab.setCustomView(view);
                // Gives the fresh view the look the tab strip's listener would give it, so every
                // tab shows dimmed or full before any selection change reaches the listener.
                view.setSelected(tab.isSelected());
                view.setAlpha(tab.isSelected() ? 1f : 0.5f);
            }
        });
    }

    /** Builds the tabs; the pager's adapter must be set before. */
    public void attach() {
        mediator.attach();
    }
}
