/*
 * Edits the current bitmap through one FilterChain shown on a GPU view, controlled from two tabbed
 * pages: an effect list and a CalviRix page. The chain starts with fifteen slots: fourteen named
 * effects and a plain Filter at index 14. applyFilter swaps that last slot, and getAdjustFilters
 * appends the curve group on its first call; both set the chain on the view again. Each page
 * receives this fragment in its constructor, and the public getters, applyFilter and
 * refreshPreview give access to the chain and the preview. Save first asks the current page
 * whether to stop, then renders the chain off the UI thread and applies the result to the
 * activity.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.GPUImageView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.pages.BaseEventFragment;
import app.pages.ViewPagerPage;
import app.shop.TabPagerAdapter;
import app.file.TabStyler;
import app.thread.ExecutorPools;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import drawable.TabIndicatorDrawable;
import util.DensityUtil;
import app.view.ViewUtil;
import filter.Filter;
import filter.FilterChain;
import app.effect.SepiaFilter;
import app.effect.GrayscaleFilter;
import app.effect.InvertFilter;
import app.effect.SharpenFilter;
import app.effect.VignetteFilter;
import app.effect.BlurFilter;
import app.effect.EmbossFilter;
import app.effect.PosterizeFilter;
import app.effect.MirrorFilter;
import app.effect.FlipFilter;
import app.effect.BorderFilter;
import app.effect.NoiseFilter;
import app.effect.GlowFilter;
import app.effect.FrameFilter;
import calvirix.CalviRix;
import calvirix.EffectListPage;

public class FilterTabFragment extends BaseEventFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Index 0 is the effect list page and index 1 the CalviRix page. titles follows the same
     * order, and the starting tab index picks from this list.
     */
    private List pages;
    private List titles;

    /**
     * The page whose handleBack decides isPanelEnabled; set at start and on every tab change.
     */
    private ViewPagerPage currentPage;
    private Bitmap bitmap;
    private GPUImageView imageView;
    private PhotoEditorActivity activity;

    /**
     * A plain Filter, shown in place of the whole chain while compare is held.
     */
    private Filter originalFilter;
    /**
     * Fifteen entries: indexes 0 to 13 hold the named effects and index 14 a plain Filter. The
     * chain is built from this list.
     */
    private List effects;
    private FilterChain filterChain;

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Null until getAdjustFilters first runs; once set, it marks that the curve group has been
     * appended to the chain.
     */
    private List adjustFilters;

    /**
     * The type is used as the starting tab index. It must be 0 for effects or 1 for curves, or
     * pages.get throws in initViews.
     */
    public static FilterTabFragment newInstance(int type) {
        FilterTabFragment fragment = new FilterTabFragment();
        Bundle bundle = new Bundle();
        // The same key is read back twice at the end of initViews.
        bundle.putInt("key_filter_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragmentFilterTab;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Consuming every touch on the root keeps taps from reaching views under this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bitmap = activity.getCurrentBitmap();

        imageView = (GPUImageView) view.findViewById(ResourceIds2.gpuImageView);
        ViewUtil.attachToContainer((FrameLayout) view.findViewById(ResourceIds2.gpuImageContainer), imageView, true, true, false);

        int colorIdValue = activity.getResources().getColor(ColorIds.previewBackground);
        imageView.setClearColor(((float) Color.red(colorIdValue)) / 255.0F, ((float) Color.green(colorIdValue)) / 255.0F, ((float) Color.blue(colorIdValue)) / 255.0F);
        // Aspect ratio as width over height; for example, a 3000x4000 bitmap gives 0.75.
        imageView.setRatio(((float) this.bitmap.getWidth()) * 1.0f / ((float) this.bitmap.getHeight()));
        imageView.setImage(this.bitmap);

        effects = new ArrayList();
        effects.add(new SepiaFilter());
        effects.add(new GrayscaleFilter());
        effects.add(new InvertFilter());
        effects.add(new SharpenFilter());
        effects.add(new VignetteFilter());
        effects.add(new BlurFilter());
        effects.add(new EmbossFilter());
        effects.add(new PosterizeFilter());
        effects.add(new MirrorFilter());
        effects.add(new FlipFilter());
        effects.add(new BorderFilter(activity));
        effects.add(new NoiseFilter());
        effects.add(new GlowFilter(activity));
        effects.add(new FrameFilter(activity));
        // Index 14: a plain Filter that applyFilter later replaces.
        effects.add(new Filter());

        filterChain = new FilterChain(effects);
        imageView.setFilter(filterChain);
        // A separate plain Filter, not the one in the chain, so swapping slot 14 never changes
        // what compare shows.
        originalFilter = new Filter();

        view.findViewById(ResourceIds2.saveButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.cancelButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.compareButton).setOnTouchListener(this);

        tabLayout = (TabLayout) view.findViewById(ResourceIds2.tabLayout);
        viewPager = (NoScrollViewPager) view.findViewById(ResourceIds2.viewPager);

        EffectListPage effectListPage = new EffectListPage(activity, this);
        CalviRix calviRix = new CalviRix(activity, this);

        pages = new ArrayList();
        pages.add(effectListPage);
        pages.add(calviRix);

        titles = new ArrayList();
        titles.add(getString(ResourceIds3.effectTabTitle));
        titles.add(getString(ResourceIds3.curveTabTitle));

        TabPagerAdapter adapter = new TabPagerAdapter(activity, pages, titles);

        viewPager.setAdapter(adapter);
        // With swiping and smooth scrolling off, pages change only through the tabs or
        // setCurrentItem, without animation.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);

        // The indicator's arguments are 60 dp and 2 dp converted to pixels for this screen.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtil.dp2px(activity, 60.0f), DensityUtil.dp2px(activity, 2.0f)));

        TabStyler.applyStyle(tabLayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // currentPage is updated before the loop, so a later save or back check consults
                // the newly shown page.
                currentPage = (ViewPagerPage) pages.get(position);

                // The selected page keeps its controls active; the others are made inactive.
                for (Object element : pages) {

                    ViewPagerPage page = (ViewPagerPage) element;

                    if (page == currentPage) {

                        // The effect list is set active when it is the selected page.
                        if (page instanceof EffectListPage) {
                            ((EffectListPage) page).setActive(true);
                        } else if (page instanceof CalviRix) {
                            ((CalviRix) page).updateControlBar(true);
                        }

                    } else {

                        // Pages that are not shown have their list or control bar switched off.
                        if (page instanceof EffectListPage) {
                            ((EffectListPage) page).setActive(false);
                        } else if (page instanceof CalviRix) {
                            ((CalviRix) page).updateControlBar(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Opens on the tab named in the arguments, without animation.
        viewPager.setCurrentItem(getArguments().getInt("key_filter_type"), false);

        // Also set directly, so currentPage holds the starting page even if no page-selected
        // callback fires for it.
        currentPage = (ViewPagerPage) pages.get(getArguments().getInt("key_filter_type"));
    }

    /**
     * Returns false once eventRegistered has been set by cancel or by saving from the effect page.
     * Otherwise the current page's handleBack decides, and the result is false when no page is
     * set.
     */
    @Override
    public boolean isPanelEnabled() {
        if (eventRegistered) {
            return false;
        }
        return currentPage != null && currentPage.handleBack();
    }

    /**
     * Hands out the same list object the chain was built from.
     */
    public List getEffectList() {
        return effects;
    }

    /**
     * The curve tab's filters (the curve first, then the adjust filters), made on first use and
     * joined to the end of the chain as one group, after the effect slots, so the preview and the
     * saved picture show them.
     */
    public List getAdjustFilters() {
        // Later calls skip this block and return the cached list, so the group is appended only
        // once.
        if (adjustFilters == null) {
            adjustFilters = app.file.FilterFactory.createFiltersWithCurve(activity);
            filterChain.addFilter(new filter.FilterGroup(adjustFilters));
            // Setting the chain again after appending makes the view use the longer chain.
            imageView.setFilter(filterChain);
        }
        return adjustFilters;
    }

    /**
     * Redraws with the chain unchanged, for filters whose settings were changed in place.
     */
    public void refreshPreview() {
        imageView.requestRender();
    }

    /**
     * Index 14 is where initViews placed the plain Filter, the fifteenth entry after the fourteen
     * named effects; setting the chain on the view again after the swap makes the preview use the
     * new filter.
     */
    public void applyFilter(Filter filter) {
        // Slot 14 is the last filter of the chain.
        filterChain.replaceFilter(14, filter);
        imageView.setFilter(filterChain);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View clickedView) {
        int id = clickedView.getId();
        if (id == ResourceIds2.cancelButton) {
            // Set before leaving, so isPanelEnabled returns false from this point on.
            eventRegistered = true;
            this.goBack();
        } else if (id == ResourceIds2.saveButton) {

            // On the effect page this flag makes isPanelEnabled false, so the save goes ahead; on
            // the CalviRix page, handleBack decides instead.
            if (currentPage instanceof EffectListPage) {
                eventRegistered = true;

            }

            // A true result from the CalviRix page's handleBack stops the save, and nothing is
            // rendered.
            if (isPanelEnabled()) {
                return;
            }

            activity.showLoading(true);
            imageView.setVisibility(View.GONE);

            // Rendering runs on the IO executor; hiding the loading indicator, applying the result
            // and leaving are posted back to the UI thread.
            ExecutorPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final android.graphics.Bitmap result = imageView.getImageRenderer().renderBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.applyBitmap(result);
                            FilterTabFragment.this.goBack();
                        }
                    });
                }
            });
        }
    }

    // While the compare button is held, the unfiltered image is shown.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on any other view are consumed with no effect.
        if (view.getId() != ResourceIds2.compareButton) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.imageView.setFilter(this.originalFilter);
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Release restores the full chain, including any slot 14 replacement and the
                // appended curve group.
                this.imageView.setFilter(this.filterChain);
                view.setPressed(false);
                return true;
            default:
                // Other actions, such as moves, are reported as unhandled.
                return false;
        }
    }
}
