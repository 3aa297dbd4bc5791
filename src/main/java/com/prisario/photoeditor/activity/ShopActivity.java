/*
 * Hosts the material shop as a ViewPager2 with one store fragment per TAB_ value, linked to a
 * TabLayout through TabMediator. Callers start it with open(), passing the editor source, the
 * first tab and a browse-only flag as extras. The store fragments report a choice by calling
 * showGroup, useFrame, useFont or useTemplate. In normal mode each of these puts the choice and
 * the source into the result and finishes. In browse-only mode they only show a download-complete
 * toast and keep the shop open. groupDir is shared with ShopDetailsActivity so both screens
 * resolve a downloaded group to the same folder.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.base.activity.BActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.TemplateBean;

import app.download.ServerUrls;
import app.material.ui.BackgroundStoreFragment;
import app.material.ui.DecorateStoreFragment;
import app.material.ui.FontStoreFragment;
import app.material.ui.FrameTabFragment;
import app.material.ui.StickerStoreFragment;
import app.material.ui.TemplateStoreFragment;
import app.resources.R;
import common.ToastUtil;
import tab.TabMediator;

/**
 * Material shop: one tab each for stickers, decorations, backgrounds, frames, fonts and
 * templates, listing the groups of the server's config. A used group comes back to the opening
 * editor as "key_use_group", a chosen frame as "key_use_frame", a font as "key_use_font", a
 * template as "key_use_template".
 */
public class ShopActivity extends BActivity {
    /**
     * TAB_ values are ids, not pager positions: PAGES gives the order, so TAB_FONTS (3) sits at
     * position 4 and TAB_BACKGROUNDS (4) at position 2.
     */
    public static final int TAB_STICKERS = 1;
    public static final int TAB_DECORATIONS = 2;
    public static final int TAB_FONTS = 3;
    public static final int TAB_BACKGROUNDS = 4;
    public static final int TAB_FRAMES = 5;
    public static final int TAB_TEMPLATES = 6;

    /**
     * Extra keys of the opening intent; KEY_SOURCE is also reused as the key that carries the
     * source back in every result.
     */
    private static final String KEY_SOURCE = "key_source";
    private static final String KEY_TAB = "key_tab";
    private static final String KEY_BROWSE_ONLY = "key_browse_only";

    /** Page order of the pager; each entry is a TAB_ value. */
    private static final int[] PAGES = {TAB_STICKERS, TAB_DECORATIONS, TAB_BACKGROUNDS, TAB_FRAMES, TAB_FONTS, TAB_TEMPLATES};
    /**
     * Parallel to PAGES: TITLES[i] names the page that shows PAGES[i], so both arrays must keep
     * the same order and length.
     */
    private static final int[] TITLES = {R.string.shop_tab_stickers, R.string.shop_tab_decorations,
            R.string.shop_tab_backgrounds, R.string.shop_tab_frames, R.string.shop_tab_fonts,
            R.string.shop_tab_templates};

    /**
     * Read from the opening intent and copied unchanged into every result, so the caller can tell
     * which editor asked.
     */
    private int source;
    /**
     * When true, the use methods only toast and never set a result, so the shop stays open after
     * each download.
     */
    private boolean browseOnly;

    /**
     * @param source     the opening editor (0 photo editor, 1 collage, 2 freestyle, 4 multi-fit,
     *                   5 template); handed back in the result as "key_source"
     * @param tab        TAB_ value of the page to show first
     * @param browseOnly true to only browse and download, without handing a material back
     */
    public static void open(Activity activity, int source, int tab, boolean browseOnly, int requestCode) {
        activity.startActivityForResult(intent(activity, source, tab, browseOnly), requestCode);
    }

    /**
     * Same as the activity form; the result goes to the fragment's onActivityResult.
     */
    public static void open(Fragment fragment, int source, int tab, boolean browseOnly, int requestCode) {
        // requireContext throws if the fragment is not attached, so this form must be called while
        // the fragment is added.
        fragment.startActivityForResult(intent(fragment.requireContext(), source, tab, browseOnly), requestCode);
    }

    private static Intent intent(android.content.Context context, int source, int tab, boolean browseOnly) {
        return new Intent(context, ShopActivity.class)
                .putExtra(KEY_SOURCE, source)
                .putExtra(KEY_TAB, tab)
                .putExtra(KEY_BROWSE_ONLY, browseOnly);
    }

    /**
     * Local folder of a downloaded group: backgrounds (type 0) under the background folder,
     * stickers and decorations under the sticker folder.
     */
    public static String groupDir(int type, String groupName) {
        // The folder string and the group name are joined with no separator added. Only type 0
        // selects the background folder; types 1 and 2, and any other value, use the sticker
        // folder.
        return (type == 0 ? ServerUrls.backgroundUrl : ServerUrls.stickerUrl) + groupName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // A missing source defaults to 0 and a missing browse flag to false, so a bare intent
        // behaves as a photo-editor pick.
        source = getIntent().getIntExtra(KEY_SOURCE, 0);
        browseOnly = getIntent().getBooleanExtra(KEY_BROWSE_ONLY, false);
        setTitle(R.string.shop_title);

        TabLayout tabs = rootView.findViewById(R.id.shop_tabs);
        ViewPager2 pager = rootView.findViewById(R.id.shop_pager);
        // The adapter is tied to this activity, and createFragment is called only when a page is
        // first needed, not for all six pages up front.
        pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return PAGES.length;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // The switch goes by the TAB_ value at that position, so reordering PAGES moves
                // pages without touching this code. TAB_STICKERS and any unknown value fall to the
                // default sticker store.
                switch (PAGES[position]) {
                    case TAB_DECORATIONS:
                        return new DecorateStoreFragment();
                    case TAB_BACKGROUNDS:
                        return new BackgroundStoreFragment();
                    case TAB_FRAMES:
                        return new FrameTabFragment();
                    case TAB_FONTS:
                        return new FontStoreFragment();
                    case TAB_TEMPLATES:
                        return new TemplateStoreFragment();
                    default:
                        return new StickerStoreFragment();
                }
            }
        });
        new TabMediator(tabs, pager, new TabMediator.TabConfigurator() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Positions here are pager positions, which is why TITLES follows PAGES order
                // rather than TAB_ values.
                tab.setText(TITLES[position]);
            }
        }).attach();
        // The first tab is applied only on first creation; after recreation the pager keeps the
        // page it restored.
        if (savedInstanceState == null) {
            // The requested TAB_ value is looked up in PAGES: TAB_FRAMES (5) gives position 3. A
            // value found in no entry leaves the pager on position 0, the sticker page.
            int tab = getIntent().getIntExtra(KEY_TAB, TAB_STICKERS);
            for (int i = 0; i < PAGES.length; i++) {
                if (PAGES[i] == tab) {
                    // smoothScroll is false, so the pager jumps straight to the page with no
                    // scroll animation.
                    pager.setCurrentItem(i, false);
                }
            }
        }
    }

    /**
     * Hands a downloaded group back to the editor and closes the shop.
     *
     * @param type 0 backgrounds, 1 stickers, 2 decorations
     */
    public void showGroup(int type, String groupName) {
        // In browse-only mode the caller gets no result at all from a download, and the shop stays
        // on the current tab.
        if (browseOnly) {
            ToastUtil.show(this, getString(R.string.download_complete));
            return;
        }
        // The group type goes back with the name because one name alone does not say whether it is
        // in the background or sticker folder; see groupDir.
        Intent data = new Intent()
                .putExtra("key_use_group", groupName)
                .putExtra("key_group_type", type)
                .putExtra(KEY_SOURCE, source);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Hands a chosen frame back to the editor and closes the shop.
     */
    public void useFrame(FrameBean.Frame frame) {
        if (browseOnly) {
            ToastUtil.show(this, getString(R.string.download_complete));
            return;
        }
        Intent data = new Intent()
                .putExtra("key_use_frame", frame)
                .putExtra(KEY_SOURCE, source);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Hands a downloaded font back to the editor and closes the shop.
     */
    public void useFont(FontEntity font) {
        if (browseOnly) {
            ToastUtil.show(this, getString(R.string.download_complete));
            return;
        }
        Intent data = new Intent()
                .putExtra("key_use_font", font)
                .putExtra(KEY_SOURCE, source);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Hands a downloaded template back to the editor and closes the shop.
     */
    public void useTemplate(TemplateBean.Template template) {
        if (browseOnly) {
            ToastUtil.show(this, getString(R.string.download_complete));
            return;
        }
        Intent data = new Intent()
                .putExtra("key_use_template", template)
                .putExtra(KEY_SOURCE, source);
        setResult(RESULT_OK, data);
        finish();
    }
}
