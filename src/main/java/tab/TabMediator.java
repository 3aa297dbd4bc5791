/*
 * Wraps TabLayoutMediator so that callers supply a TabConfigurator instead of the library's
 * strategy type; the anonymous strategy only forwards each tab and its position. The link is
 * inactive until attach and ends at detach.
 */
package tab;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Links a TabLayout to a ViewPager2 for the frame and material pickers: one tab per page, each
 * dressed by the {@link TabConfigurator}, kept in step in both directions.
 */
public class TabMediator {
    private final TabLayoutMediator mediator;

    /** Sets up the tab at a position, usually with a custom view. */
    public interface TabConfigurator {
        void onConfigureTab(TabLayout.Tab tab, int position);
    }

    public TabMediator(TabLayout tabLayout, ViewPager2 viewPager, final TabConfigurator configurator) {
        this.mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // This runs for each position whenever the mediator builds the tabs, so the
                // configuration must not rely on being called only once.
                configurator.onConfigureTab(tab, position);
            }
        });
    }

    /** Builds the tabs from the pager's adapter; the adapter must be set before this call. */
    public void attach() {
        mediator.attach();
    }

    /** Unlinks the tabs from the pager. */
    public void detach() {
        mediator.detach();
    }
}
