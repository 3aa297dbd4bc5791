/*
 * Lets the user pick a 2D or 3D background for the editor's current bitmap and bake it into a new
 * bitmap. Two tab pages each list backgrounds in a horizontal RecyclerView. Tapping an item stores
 * it in selected2D or selected3D and calls showBackground, which shows either the plain preview
 * image or the mirror view with that background. For a background with an image path, the full
 * image is first loaded on the IO executor. Each tab keeps its own selection, and switching tabs
 * shows it again. Apply renders the mirror view at the saved preview size off the UI thread and
 * hands the result to the activity.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.mirror.MirrorView;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.file.SettingsPrefs;
import app.file.TabStyler;
import app.pages.BaseEventFragment;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.shop.TabPagerAdapter;
import app.thread.ExecutorPools;
import drawable.TabIndicatorDrawable;
import util.DensityUtil;
import app.mirror.Background;
import app.mirror.BackgroundType;
import photoeditor.mirror.MirrorLayoutLoader;
import decoration.SpaceItemDecoration;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class BackgroundFragment extends BaseEventFragment implements View.OnClickListener {

    /**
     * Shared by both adapters: set as the foreground of the item frame whose Background equals its
     * tab's current selection, and cleared on every other item.
     */
    private Drawable selectionForeground;

    /**
     * After showBackground, only one of previewView and mirrorView is visible: the preview when
     * the selection's id is 0, the mirror view otherwise.
     */
    private ImageView previewView;
    private MirrorView mirrorView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private Bitmap bitmap;
    /**
     * Holds the two pages in tab order, 2D at index 0 and 3D at index 1; onPageSelected and the
     * apply check both rely on this order.
     */
    private List pages;
    private List titles;
    /**
     * Each tab's own current choice, first set by the page constructors to index 1 of their lists,
     * which is the first loaded layout after the leading entry.
     */
    private Background selected2D;
    private Background selected3D;
    /**
     * Assigned in onAttach, so it is set before initViews and the page constructors use it; a host
     * of any other type makes that cast throw ClassCastException.
     */
    private PhotoEditorActivity editorActivity;

    @Override
    protected int getLayoutId() {
        return LayoutRes.backgroundFragment;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {

        // Returning true consumes every touch on the root, so touches don't fall through to views
        // behind this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(ViewIds.back).setOnClickListener(this);
        view.findViewById(ViewIds.apply).setOnClickListener(this);

        mirrorView = view.findViewById(ViewIds.mirrorView);
        previewView = view.findViewById(ViewIds.previewImage);
        // Both views get the same bitmap, so switching their visibility never changes the
        // underlying photo.
        Bitmap bitmap = editorActivity.getCurrentBitmap();
        this.bitmap = bitmap;
        mirrorView.setBitmap(bitmap);
        previewView.setImageBitmap(bitmap);

        selectionForeground = ContextCompat.getDrawable(editorActivity, ResourceIds.selectionForeground);

        tabLayout = view.findViewById(ViewIds.tabLayout);
        viewPager = view.findViewById(ViewIds.viewPager);

        // Building the pages sets selected2D and selected3D as a side effect, so this must come
        // before the posted runnable and any page change that reads them.
        TwoDPage twoDPage = new TwoDPage(editorActivity);
        ThreeDPage threeDPage = new ThreeDPage(editorActivity);

        pages = new ArrayList();
        pages.add(twoDPage);
        pages.add(threeDPage);
        titles = new ArrayList();
        titles.add(editorActivity.getString(StringIds.tab2D));
        titles.add(editorActivity.getString(StringIds.tab3D));

        TabPagerAdapter adapter = new TabPagerAdapter(editorActivity, pages, titles);
        viewPager.setAdapter(adapter);

        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);

        tabLayout.setupWithViewPager(viewPager);
        // The indicator size comes from 60dp and 2dp converted to pixels for the screen density.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(
                editorActivity, DensityUtil.dp2px(editorActivity, 60.0F), DensityUtil.dp2px(editorActivity, 2.0F)));

        TabStyler.applyStyle(tabLayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the 3D page, matching the order in which
                // the pages were added.
                if (position == 0) {
                    showBackground(selected2D);
                } else {
                    showBackground(selected3D);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted to run on a later pass of the UI loop, after the view is attached. It applies the
        // 2D selection because the 2D tab is the one shown first, and passes a null bitmap the way
        // showBackground does for backgrounds without an image path.
        mirrorView.post(new Runnable() {
            @Override
            public void run() {
                mirrorView.applyBackground(null, selected2D);
            }
        });
    }

    /**
     * Picks one of three cases by the background: id 0 shows the unchanged preview; no image path
     * applies the background at once with a null bitmap; otherwise the mirror view is shown right
     * away and the background is applied only when its image arrives. In each case, every page is
     * then told to refresh its highlight.
     */
    public void showBackground(Background background) {
        if (background.getId() == 0) {
            mirrorView.setVisibility(View.GONE);
            previewView.setVisibility(View.VISIBLE);
        } else {
            if (background.getImagePath() == null) {
                mirrorView.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);
                mirrorView.applyBackground(null, background);
            } else {
                mirrorView.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);

                // The full image is loaded off the UI thread because get() blocks. A load that
                // finishes after the selection has changed is dropped.
                ExecutorPools.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap glideBitmap = com.bumptech.glide.Glide.with(editorActivity)
                                    .asBitmap()
                                    .load(background.getImagePath())
                                    .submit()
                                    .get();

                            editorActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The current selection is read when the result is delivered,
                                    // not when the load started, and for the tab shown then. A
                                    // load can therefore also be dropped after a tab switch whose
                                    // other selection differs.
                                    Background current = viewPager.getCurrentItem() == 0 ? selected2D : selected3D;
                                    if (background.equals(current)) {
                                        mirrorView.applyBackground(glideBitmap, background);
                                    }
                                }
                            });

                        } catch (ExecutionException | InterruptedException e) {
                            // A failed load is only logged; the mirror view stays visible with the
                            // background it already had.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // All pages are refreshed, not only the visible one, because a tab switch also comes
        // through here.
        for (Object page : pages) {
            ((ViewPagerPage) page).refresh();
        }
    }

    private class TwoDPage extends ViewPagerPage {

        private final TwoDAdapter adapter;

        public TwoDPage(AppCompatActivity activity) {
            super(activity);
            // Inflated with no parent, so the root's layout_params are not applied; the pager
            // adapter places the view.
            pageView = activity.getLayoutInflater().inflate(LayoutRes.backgroundPage, null);

            // Copied into a new list so inserting the leading entry leaves the loader's own list
            // unchanged.
            List layouts = new ArrayList(MirrorLayoutLoader.getInstance(activity).getLayouts(BackgroundType.TWO_D));
            // Leading entry that stands for "no background"
            Background noBackground = new Background();
            noBackground.setName("");
            layouts.add(0, noBackground);

            // Index 1 skips the leading entry, so a real layout starts selected; this needs the
            // loader to return at least one 2D layout, or get(1) throws IndexOutOfBoundsException.
            selected2D = (Background) layouts.get(1);

            RecyclerView recyclerView = pageView.findViewById(ViewIds.recyclerView);
            int spacing = DensityUtil.dp2px(activity, 4.0F);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            // Items are spaced by 4dp converted to pixels.
            recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));

            adapter = new TwoDAdapter(activity, layouts);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void refresh() {
            adapter.refreshChecked();
        }
    }

    /**
     * Full binds load the thumbnail and title; binds that carry a payload only repaint the
     * selection highlight, which avoids reloading images.
     */
    private class TwoDAdapter extends RecyclerView.Adapter {

        private List items;
        private LayoutInflater inflater;

        public TwoDAdapter(Activity activity, List items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        public void refreshChecked() {
            notifyChecked();
        }

        // The "check" payload only refreshes the selection state of each item
        private void notifyChecked() {
            // The range covers every item, so both the old and the new selection repaint; an empty
            // list gives a zero-length range.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public TwoDItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TwoDItemHolder(inflater.inflate(LayoutRes.backgroundItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TwoDItemHolder itemHolder = (TwoDItemHolder) holder;
            itemHolder.bind((Background) items.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            TwoDItemHolder itemHolder = (TwoDItemHolder) holder;
            // With no payload, the base implementation is called, which delegates to the
            // two-argument onBindViewHolder for a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                itemHolder.updateSelection();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }

    private class TwoDItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Background item;
        private ImageView imageView;
        private FrameLayout frameView;
        private TextView titleView;

        public TwoDItemHolder(View view) {
            super(view);
            imageView = view.findViewById(ViewIds.itemImage);
            frameView = view.findViewById(ViewIds.itemFrame);
            titleView = view.findViewById(ViewIds.itemTitle);
            view.setOnClickListener(this);
        }

        /**
         * Item id 0 gets the none icon and text centered inside; any other item gets its thumbnail
         * cropped with 5dp rounded corners. The scale type is set in both branches because
         * recycled holders may carry the other one.
         */
        public void bind(Background layout) {
            item = layout;
            if (layout.getId() == 0) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(ResourceIds.noneIcon);
                titleView.setText(editorActivity.getText(StringIds.none));
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions options = new RequestOptions().transform(
                        new RoundedCorners(DensityUtil.dp2px(editorActivity, 5.0F)));
                com.bumptech.glide.Glide.with(editorActivity).load(layout.getThumbPath()).apply(options).into(imageView);
                titleView.setText(layout.getName());
            }
            updateSelection();
        }

        public void updateSelection() {
            // Uses Background.equals against the 2D selection, so highlighting depends on how that
            // equality is defined.
            frameView.setForeground(selected2D.equals(item) ? selectionForeground : null);
        }

        @Override
        public void onClick(View v) {
            // Tapping the item that is already selected does nothing, which avoids reloading and
            // reapplying the same background.
            if (selected2D.equals(item)) {
                return;
            }
            selected2D = item;
            showBackground(selected2D);
        }
    }

    /**
     * Same layout as the 2D page, but filled with 3D layouts and driving selected3D.
     */
    private class ThreeDPage extends ViewPagerPage {

        private final ThreeDAdapter adapter;

        public ThreeDPage(AppCompatActivity activity) {
            super(activity);
            pageView = activity.getLayoutInflater().inflate(LayoutRes.backgroundPage, null);

            List layouts = new ArrayList(MirrorLayoutLoader.getInstance(activity).getLayouts(BackgroundType.THREE_D));
            // Leading entry that stands for "no background"
            Background noBackground = new Background();
            noBackground.setName("");
            layouts.add(0, noBackground);

            // As on the 2D page, index 1 skips the leading entry and needs at least one 3D layout
            // from the loader.
            selected3D = (Background) layouts.get(1);

            RecyclerView recyclerView = pageView.findViewById(ViewIds.recyclerView);
            int spacing = DensityUtil.dp2px(activity, 4.0F);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));

            adapter = new ThreeDAdapter(activity, layouts);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void refresh() {
            adapter.refreshChecked();
        }
    }

    /**
     * Mirrors TwoDAdapter but binds ThreeDItemHolder, whose highlight follows selected3D.
     */
    private class ThreeDAdapter extends RecyclerView.Adapter {

        private List items;
        private LayoutInflater inflater;

        public ThreeDAdapter(Activity activity, List items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        public void refreshChecked() {
            notifyChecked();
        }

        // The "check" payload only refreshes the selection state of each item
        private void notifyChecked() {
            // Covers every item so both the previous and the new 3D selection repaint.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public ThreeDItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThreeDItemHolder(inflater.inflate(LayoutRes.backgroundItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThreeDItemHolder itemHolder = (ThreeDItemHolder) holder;
            itemHolder.bind((Background) items.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            ThreeDItemHolder itemHolder = (ThreeDItemHolder) holder;
            // With no payload, the base implementation runs, which calls the two-argument bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                itemHolder.updateSelection();
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Same item behaviour as the 2D holder, compared and stored against selected3D.
     */
    private class ThreeDItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Background item;
        private ImageView imageView;
        private FrameLayout frameView;
        private TextView titleView;

        public ThreeDItemHolder(View view) {
            super(view);
            imageView = view.findViewById(ViewIds.itemImage);
            frameView = view.findViewById(ViewIds.itemFrame);
            titleView = view.findViewById(ViewIds.itemTitle);
            view.setOnClickListener(this);
        }

        public void bind(Background layout) {
            item = layout;
            // Scale type is reset in both branches because holders are reused between the none
            // entry and real thumbnails.
            if (layout.getId() == 0) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(ResourceIds.noneIcon);
                titleView.setText(editorActivity.getText(StringIds.none));
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions options = new RequestOptions().transform(
                        new RoundedCorners(DensityUtil.dp2px(editorActivity, 5.0F)));
                com.bumptech.glide.Glide.with(editorActivity).load(layout.getThumbPath()).apply(options).into(imageView);
                titleView.setText(layout.getName());
            }
            updateSelection();
        }

        public void updateSelection() {
            frameView.setForeground(selected3D.equals(item) ? selectionForeground : null);
        }

        @Override
        public void onClick(View v) {
            // A repeat tap on the current 3D item returns early, so nothing is reloaded.
            if (selected3D.equals(item)) {
                return;
            }
            selected3D = item;
            showBackground(selected3D);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later use of the activity depends on this cast.
        editorActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            goBack();
        } else if (id == ViewIds.apply) {
            // Only the tab now shown counts. On the 3D tab with selected3D at id 0, Apply just
            // goes back even if selected2D is a real background, and no loading indicator is
            // shown.
            if ((viewPager.getCurrentItem() == 0 && selected2D.getId() == 0)
                    || (viewPager.getCurrentItem() == 1 && selected3D.getId() == 0)) {
                goBack();
                return;
            }

            // The loading indicator is shown on the UI thread before the work starts and hidden on
            // the UI thread once the bitmap is ready.
            editorActivity.showLoading(true);
            ExecutorPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int previewSize = SettingsPrefs.getInstance().getPreviewSize();

                    // Scales map view pixels to a previewSize square. With a preview size of 1080
                    // and a mirror view 540 px wide and 720 px high, scaleX is 2.0 and scaleY is
                    // 1.5, so a non-square view is stretched unevenly.
                    float scaleX = previewSize / (float) mirrorView.getWidth();
                    float scaleY = previewSize / (float) mirrorView.getHeight();

                    // The output is always previewSize by previewSize, whatever the view's aspect
                    // ratio.
                    Bitmap bitmap = mirrorView.createBitmap(scaleX, scaleY, previewSize, previewSize);

                    editorActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editorActivity.showLoading(false);
                            // The rendered bitmap goes to the activity before the fragment closes,
                            // so the editor shows the result once back.
                            editorActivity.applyBitmap(bitmap);
                            goBack();
                        }
                    });
                }
            });
        }
    }
}
