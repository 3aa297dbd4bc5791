/*
 * Shows images from every bucket except one, grouped by the sort mode, in a grid that supports
 * sliding selection for a picker. The constructor inflates the views and then builds the grid and
 * its adapter while a loading animation plays. loadInBackground queries the images, and
 * applyLoadedData gives them to the adapter, then posts a scroll and the swap from animation to
 * grid. Selection state lives in the ImageGroupAdapter, which reports through the
 * SelectionManager2 passed in.
 */
package app.album.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.decoration.MarginDecoration;

import app.gallery.adapter.ImageGroupAdapter;

import app.gallery.album.SelectionManager2;

import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDatabase;

import app.gallery.util.Config;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import util.DensityUtil;

import java.util.List;

public class BucketGroupFragment extends ImageLoadTask {

        /**
         * Its bucket id is the one bucket left out of the image query in loadInBackground.
         */
        private final GroupEntity bucketGroup;
        private final SelectionManager2 callback;
        private final int groupType;
        private ImageGroupAdapter adapter;
        private GalleryRecyclerView recyclerView;
        private View emptyView;
        private GridLayoutManager gridLayout;
        private SlidingSelectLayout slidingLayout;
        private LottieAnimationView loadingView;

        public BucketGroupFragment(BaseActivity activity, SelectionManager2 callback, GroupEntity bucketGroup, int groupType) {
            super(activity);
            this.callback = callback;
            this.bucketGroup = bucketGroup;
            this.groupType = groupType;
            // initViews must run first: initRecycler uses loadingView, recyclerView and
            // slidingLayout, which stay null until the layout is inflated.
            initViews();
            initRecycler();
        }

        private void initRecycler() {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
            // The column count is read once from Config.imageColumns, so a later change to that
            // value does not reach this manager.
            gridLayout = new GridLayoutManager(activity, Config.imageColumns);
            recyclerView.setLayoutManager(gridLayout);
            if (adapter == null) {
                adapter = new ImageGroupAdapter(activity, recyclerView, callback);
                adapter.bindSelectLayout(slidingLayout, recyclerView);
                slidingLayout.setSlideEnabled(true);
                recyclerView.setAdapter(adapter);
            }
            // The header decoration is built around this adapter instance, so it has to follow the
            // adapter's creation.
            recyclerView.addItemDecoration(new SectionHeaderDecoration(activity, adapter));
        }

        private void initViews() {
            contentView = activity.getLayoutInflater().inflate(LayoutRes.pickerContent, null);
            slidingLayout = contentView.findViewById(ResourceIds2.slidingSelectLayout);
            loadingView = contentView.findViewById(ResourceIds2.loadingAnimation);
            recyclerView = contentView.findViewById(ResourceIds2.recyclerView);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
            recyclerView.addItemDecoration(new MarginDecoration(DensityUtil.dp2px(activity, 16f)));
            // The grid stays hidden until hideLoading runs after the first load, so only the
            // loading animation shows meanwhile.
            recyclerView.setVisibility(View.GONE);
            emptyView = contentView.findViewById(ResourceIds2.emptyView);
        }

        private void scrollToEnd() {
            // With reverse order the target is the last position, e.g. 120 items scroll to
            // position 119; otherwise it is position 0.
            recyclerView.scrollToPosition(Config.reverseOrder ? adapter.getItemCount() - 1 : 0);
        }

        private void hideLoading() {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyView);
        }

        @Override
        protected Object loadInBackground() {
            return AlbumHelper.groupImagesBySortMode(MediaDatabase.getInstance().getImagesExcludingBucket(bucketGroup.getBucketId(), groupType));
        }

        @Override
        protected void applyLoadedData(Object data) {
            // The data must be a List, as built by groupImagesBySortMode in loadInBackground.
            List images = (List) data;
            adapter.setGroups(images);
            // Both runnables go to the same view queue in this order, so the scroll is applied
            // before the grid is made visible and the empty view is attached.
            recyclerView.post(() -> scrollToEnd());
            recyclerView.post(() -> hideLoading());
        }

        public int getSelectedCount() {
            // Delegates to the adapter's image count rather than keeping a counter here.
            return adapter.getImageCount();
        }

        public List getSelectedItems() {
            return adapter.getFlatImages();
        }

        public void clearSelection() {
            adapter.refreshCheckState();
        }
    }
