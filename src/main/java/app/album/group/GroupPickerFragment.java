/*
 * Lets the user pick an album and then images from it, switching one RecyclerView between two
 * modes. In list mode an AlbumAdapter shows merged albums, minus groups with id 3 or 2 and minus
 * the parent album, in a grid or a linear list. loadGroupAsync loads one album's images on an
 * executor and applyResult swaps in the ImageGroupAdapter, a full-width-header grid and selection
 * decorations; isEmpty2 undoes that swap. Each swap calls callback.notifyChanged, and inSelection
 * records the current mode.
 */
package app.album.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.decoration.MarginDecoration;

import app.gallery.adapter.AlbumAdapter;
import app.gallery.adapter.ImageGroupAdapter;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;

import app.gallery.album2.MediaDatabase;

import app.gallery.util.Config;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import executor.Executors;

import common.CollectionUtils;
import util.DensityUtil;

import java.util.List;

public class GroupPickerFragment extends ImageLoadTask {
        private final SelectionManager2 callback;
        /**
         * Chooses the linear manager instead of the album grid for list mode; the four-argument
         * constructor passes false.
         */
        private final boolean linearLayout;
        private final int groupType;
        private ImageGroupAdapter selectAdapter;
        private AlbumAdapter listAdapter;
        private GroupEntity parentGroup;
        private GalleryRecyclerView recyclerView;
        private View emptyView;
        private GridLayoutManager gridManager;
        private GridLayoutManager gridManagerFull;
        private LinearLayoutManager linearManager;
        private SlidingSelectLayout slidingLayout;
        private LottieAnimationView loadingView;
        private boolean inSelection;
        private GridSpacingItemDecoration gridDecoration;
        private GridSpacingItemDecoration selectDecoration;
        /**
         * The album whose images loadRunnable loads; set by loadGroupAsync just before the
         * runnable is queued.
         */
        private GroupEntity group;
        private SectionHeaderDecoration selectedDecoration;

        public GroupPickerFragment(BaseActivity activity, SelectionManager2 callback, GroupEntity parentGroup, int groupType) {
            this(activity, callback, parentGroup, groupType, false);
        }

        private void setupRecycler() {
            // All managers, decorations and both adapters are built up front, so switching modes
            // only swaps existing objects.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
            listAdapter = new AlbumAdapter(activity, groupType);
            gridManager = new GridLayoutManager(activity, Config.albumColumns);
            linearManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            gridDecoration = new GridSpacingItemDecoration(DensityUtil.dp2px(activity, 4f));
            selectDecoration = new GridSpacingItemDecoration(2);
            recyclerView.setLayoutManager(linearLayout ? linearManager : gridManager);
            // List mode starts with item selection off; applyResult turns it on for the image
            // grid.
            recyclerView.setSelectable(false);
            recyclerView.setAdapter(listAdapter);
            recyclerView.addItemDecoration(gridDecoration);
            selectAdapter = new ImageGroupAdapter(activity, recyclerView, callback);
            selectAdapter.bindSelectLayout(slidingLayout, recyclerView);
            slidingLayout.setSlideEnabled(true);
            selectedDecoration = new SectionHeaderDecoration(activity, selectAdapter);
            gridManagerFull = new GridLayoutManager(activity, Config.imageColumns);
            // Headers take a full row and images one span, e.g. with 4 image columns a header
            // spans 4 cells.
            gridManagerFull.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // headers take the whole row
                @Override
                public int getSpanSize(int position) {
                    return selectAdapter.isHeader(position) ? gridManagerFull.getSpanCount() : 1;
                }
            });
        }

        private void initViews() {
            contentView = activity.getLayoutInflater().inflate(LayoutRes.pickerContent, null);
            slidingLayout = contentView.findViewById(ResourceIds2.slidingSelectLayout);
            loadingView = contentView.findViewById(ResourceIds2.loadingAnimation);
            recyclerView = contentView.findViewById(ResourceIds2.recyclerView);
            // These two decorations are added once and stay in both modes; only the mode-specific
            // ones are swapped.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
            recyclerView.addItemDecoration(new MarginDecoration(DensityUtil.dp2px(activity, 16f)));
            recyclerView.setVisibility(View.GONE);
            emptyView = contentView.findViewById(ResourceIds2.emptyView);
        }

        private static boolean isSpecialGroup(GroupEntity group) {
            // Groups with id 3 or 2 are dropped from the album list in loadInBackground.
            return group.getId() == 3 || group.getId() == 2;
        }

        private void scrollToEnd() {
            recyclerView.scrollToPosition(Config.reverseOrder ? selectAdapter.getItemCount() - 1 : 0);
            // Making the grid visible only after the scroll keeps the image grid hidden until it
            // has moved to its start or end row.
            recyclerView.setVisibility(View.VISIBLE);
        }

        private final Runnable loadRunnable = new Runnable() {
            private void onLoaded(List images) {
                applyResult(images);
            }

            @Override
            public void run() {
                // Runs on the executor thread and reads group, so loadGroupAsync must set it
                // before queuing; the result is handed back to the UI thread before any view is
                // touched.
                List images = AlbumHelper.groupImagesBySortMode(MediaDatabase.getInstance().getGroupImagesSorted(group, groupType));
                activity.runOnUiThread(() -> onLoaded(images));
            }
        };

        private void applyResult(List images) {
            // Marks image mode so isEmpty2 knows there is a swap to undo.
            inSelection = true;
            recyclerView.setSelectable(true);
            recyclerView.setVisibility(View.GONE);
            selectAdapter.setGroups(images);
            // Removes the list spacing and adds the two image-mode decorations; isEmpty2 reverses
            // exactly these three so decorations do not pile up across swaps.
            recyclerView.removeItemDecoration(gridDecoration);
            recyclerView.addItemDecoration(selectDecoration);
            recyclerView.addItemDecoration(selectedDecoration);
            recyclerView.setLayoutManager(gridManagerFull);
            recyclerView.setAdapter(selectAdapter);
            recyclerView.post(() -> scrollToEnd());
            // Tells the host that the mode has changed.
            callback.notifyChanged();
        }

        public List getSelectedItems() {
            return selectAdapter.getFlatImages();
        }

        public boolean isLoaded() {
            // True only while the image grid from applyResult is showing.
            return inSelection;
        }

        public void clearSelection() {
            selectAdapter.refreshCheckState();
        }

        public void loadGroupAsync(GroupEntity group) {
            this.group = group;
            Executors.get().execute(loadRunnable);
        }

        @Override
        protected Object loadInBackground() {
            List<GroupEntity> groups = AlbumHelper.getMergedAlbums(activity, groupType);
            // Filters out groups with id 3 or 2 before looking for the parent album.
            CollectionUtils.removeIf(groups, item -> isSpecialGroup((GroupEntity) item));
            int parentIndex = -1;
            for (int i = 0; i < groups.size(); i++) {
                // The parent album is matched by album path, and only the first match is removed.
                if (groups.get(i).getAlbumPath().equals(parentGroup.getAlbumPath())) {
                    parentIndex = i;
                    break;
                }
            }
            if (parentIndex != -1) {
                groups.remove(parentIndex);
            }
            return groups;
        }

        @Override
        public boolean isEmpty2() {
            // In image mode this restores the album list exactly as setupRecycler left it and
            // returns true; in list mode it returns false and changes nothing.
            if (inSelection) {
                inSelection = false;
                recyclerView.setSelectable(false);
                recyclerView.removeItemDecoration(selectedDecoration);
                recyclerView.removeItemDecoration(selectDecoration);
                recyclerView.addItemDecoration(gridDecoration);
                recyclerView.setLayoutManager(linearLayout ? linearManager : gridManager);
                recyclerView.setAdapter(listAdapter);
                callback.notifyChanged();
                return true;
            }
            return false;
        }

        @Override
        protected void applyLoadedData(Object data) {
            List<GroupEntity> groups = (List<GroupEntity>) data;
            listAdapter.setAlbums(groups);
            // The first load ends the loading animation and shows the album list, with the empty
            // view attached for an empty result.
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyView);
        }

        public List getPickedItems() {
            return listAdapter.getSortedAlbums();
        }

        public int getSelectedCount() {
            return selectAdapter.getImageCount();
        }

        public GroupPickerFragment(BaseActivity activity, SelectionManager2 callback, GroupEntity parentGroup, int groupType, boolean linearLayout) {
            super(activity);
            this.callback = callback;
            this.parentGroup = parentGroup;
            this.groupType = groupType;
            this.linearLayout = linearLayout;
            // initViews must run first because setupRecycler uses loadingView, recyclerView and
            // slidingLayout.
            initViews();
            setupRecycler();
        }
    }
