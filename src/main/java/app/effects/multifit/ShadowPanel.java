/*
 * Builds a shadow-settings panel with two tabs: one page holds size and opacity seek bars, the
 * other a horizontal list of shadow colors. Every control writes its value into the shared
 * MultiFitConfigure and then calls the activity's onShadowChanged, so the activity can redraw from
 * the updated configuration. The whole view tree is created in the constructor. The panel shows
 * nothing until addTo attaches its root view to a FrameLayout, and bringToFront then raises it
 * above sibling panels in that container.
 */
package app.effects.multifit;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import app.file.TabStyler;
import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.shop.ColorListAdapter;
import app.shop.PanelPagerAdapter;
import util.DensityUtil;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import drawable.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel for adjusting shadow parameters (size, opacity, color) in multi-fit mode.
 */
public class ShadowPanel {

    private MultiFitActivity activity;
    private View rootView;
    private MultiFitConfigure configure;

    private ColorListAdapter colorAdapter;
    private RecyclerView colorRecycler;
    private int[] shadowColors;

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    private CustomSeekBar shadowSizeBar;
    private CustomSeekBar shadowOpacityBar;
    private TextView shadowSizeText;
    private TextView shadowOpacityText;

    public ShadowPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        this.activity = activity;
        this.configure = configure;

        rootView = activity.getLayoutInflater().inflate(LayoutRes.multifit_panel_shadow, null);
        // Returning true consumes every touch that reaches the panel's root, so taps on empty
        // areas of the panel do not fall through to views stacked beneath it in the same
        // FrameLayout.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rootView.findViewById(ResourceIds2.optional_view).setVisibility(View.GONE);
        tabLayout = rootView.findViewById(ResourceIds2.tab_layout);
        viewPager = rootView.findViewById(ResourceIds2.view_pager);

        // With scrolling turned off on the pager, pages are changed through the tab layout
        // instead.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);

         final View tabSize = LayoutInflater.from(activity).inflate(LayoutRes.multifit_panel_shadow_size, null);
         final View tabColor = LayoutInflater.from(activity).inflate(LayoutRes.multifit_panel_bg_item_adjust, null);
         // Page order here must match the title order below: index 0 is the size page and index 1
         // is the color page.
         List<View> views = new ArrayList<>();
         views.add(tabSize);
         views.add(tabColor);

         List<String> titles = new ArrayList<>();
         titles.add(activity.getString(ResourceIds3.glitch_size));
         titles.add(activity.getString(ResourceIds3.color));

         viewPager.setAdapter(new PanelPagerAdapter(views, titles));
         // Tabs are generated from the pager's adapter, one per page, labelled with the titles
         // list, so the adapter must be set before this call.
         tabLayout.setupWithViewPager(viewPager);
         // Indicator dimensions are given in dp and converted to pixels for the current screen
         // density.
         tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dpToPx(activity, 60.0f), DensityUtil.dpToPx(activity, 2.0f)));
         TabStyler.applyStyle(tabLayout);

         // These controls live inside the size page's own inflated layout, not in rootView, so the
         // lookups must go through tabSize.
         shadowSizeBar = tabSize.findViewById(ResourceIds2.shadow_size_seek_bar);
         shadowOpacityBar = tabSize.findViewById(ResourceIds2.shadow_opacity_seek_bar);
         shadowSizeText = tabSize.findViewById(ResourceIds2.shadow_size_text);
         shadowOpacityText = tabSize.findViewById(ResourceIds2.shadow_opacity_text);

        shadowSizeBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                shadowSizeText.setText(String.valueOf(progress));
                // The raw seek bar progress is stored as the shadow size with no scaling; the text
                // shows the same number.
                configure.setShadowSize(progress);
                activity.onShadowChanged();
            }
        });

        shadowOpacityBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                shadowOpacityText.setText(String.valueOf(progress));
                // Opacity is also passed through unscaled, so its range is whatever range the
                // opacity seek bar is configured with.
                configure.setShadowOpacity(progress);
                activity.onShadowChanged();
            }
        });

        // The adapter and the pick callback both index this same array, so a list position maps
        // directly to a color in it.
        shadowColors = activity.getResources().getIntArray(ArrayRes.shadow_color);
        int spacing = DensityUtil.dpToPx(activity, 16.0f);
        colorRecycler = tabColor.findViewById(ResourceIds2.color_recycler);
        colorRecycler.setHasFixedSize(true);
        // 16 dp of spacing is applied between color items.
        colorRecycler.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        // Orientation 0 is horizontal, and the layout is not reversed.
        colorRecycler.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        colorAdapter = new ColorListAdapter(activity, shadowColors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public int getSelectedColor() {
                // The selection is read from the configuration each time, so the highlighted item
                // always follows the stored shadow color.
                return configure.getShadowColor();
            }

            @Override
            public void onColorPicked(int position, int color) {
                // The stored color is taken from shadowColors by position, so position must be a
                // valid index into that array.
                configure.setShadowColor(shadowColors[position]);
                activity.onShadowChanged();
                // The check state is refreshed only after the configuration changes, so the
                // adapter sees the new color through getSelectedColor.
                colorAdapter.refreshCheckState();
            }
        });
        colorRecycler.setAdapter(colorAdapter);
    }

    /**
     * Adds this panel's root view to the given parent layout.
     *
     * @param parent the FrameLayout to receive this panel
     */
    public void addTo(FrameLayout parent) {
        // Call this once per parent, because a view that already has a parent cannot be added to
        // another container.
        parent.addView(rootView);
    }

    /**
     * Brings this panel's root view to the front of the given parent container.
     *
     * @param parent the container holding the panel's root view
     */
    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }
}
