/*
 * Sets up a scrollable TabLayout with no indicator and adds one listener in the constructor. On
 * selection or reselection, the listener marks the tab's custom view as selected and fully opaque;
 * on unselection, it marks the view unselected at half opacity.
 */
package com.prisario.photoeditor.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * A scrollable tab strip whose tabs are custom views (icons of sticker groups) with no
 * indicator line; the selected tab is shown by its view's selected state, dimming the others.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
        // Height 0 hides the indicator line, so the view state set by mark is the only sign of
        // which tab is chosen.
        setSelectedTabIndicatorHeight(0);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                mark(tab, true);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                mark(tab, false);
            }

            @Override
            public void onTabReselected(Tab tab) {
                // Reselecting re-applies the selected look, so a tab whose view was reset
                // elsewhere is shown as selected again.
                mark(tab, true);
            }
        });
    }

    private static void mark(Tab tab, boolean selected) {
        // Tabs without a custom view are left untouched; CustomTabMediator gives one to every tab
        // it builds.
        if (tab.getCustomView() != null) {
            tab.getCustomView().setSelected(selected);
            tab.getCustomView().setAlpha(selected ? 1f : 0.5f);
        }
    }
}
