/*
 * Shows a gallery screen as one sectioned RecyclerView: an optional albums section first, then one
 * section per image group, each with a header row. View types tell the sections apart: 1 is an
 * album cell, 2 the albums header, 3 an image group header and 4 an image cell. Two selection
 * managers hold the checked state, one for albums and one for images. Every check change ends in a
 * "check" payload refresh, which re-renders only checkmarks. Album cells can be dragged to reorder
 * and persist the new order. Image cells support tap, long-press and finger-slide selection.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelectionManager;
import app.gallery.album.SelectionManager;
import imageset.ImageSetManager;
import app.file.ImageLoader;
import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;
import app.gallery.util.StringUtils;
import app.gallery.util.ViewUtils;
import app.resources.DimenRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoGroupAdapter extends SectionAdapter implements com.prisario.gallery.view.recyclerview.SectionHeaderCallback, com.prisario.gallery.view.recyclerview.ItemDragListener, SlidingSelectLayout.SlideSelectListener {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Album entries shown in section 0; when empty, the albums section and its header disappear
     * and image groups start at section 0.
     */
    private final List albums;
    /**
     * Image groups, each rendered as a header followed by its images.
     */
    private final List imageGroups;
    private final ImageSelectionManager imageSelectionManager;
    private final SelectionManager albumSelectionManager;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Set by an image long-press that enters selection mode; while set, onSlideSelect leaves the
     * slide's start cell untouched.
     */
    private boolean dragging;
    /**
     * Adapter position where the current finger slide began, used as the pivot in onSlideSelect.
     */
    private int dragStartPosition;
    /**
     * Check state the slide applies on the start side; it is the inverse of the start cell's
     * state, so sliding from an unchecked cell checks and from a checked cell unchecks.
     */
    private boolean selectTarget = false;

    public PhotoGroupAdapter(BaseActivity activity) {
        this.albums = new ArrayList<>();
        this.imageGroups = new ArrayList<>();
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.imageSelectionManager = new ImageSelectionManager();
        this.albumSelectionManager = new SelectionManager();
    }

    /**
     * Checks an index into albums, not an adapter position; callers subtract the albums header
     * first.
     */
    private boolean isValidPosition(int position) {
        return position < albums.size() && position > -1;
    }

    public void attachSlidingSelect(SlidingSelectLayout slidingSelectLayout) {
        if (slidingSelectLayout == null) {
            return;
        }
        slidingSelectLayout.setSlideSelectListener(this);
        imageSelectionManager.attachSlidingSelectLayout(slidingSelectLayout);
    }

    /**
     * Turns selection mode on for both managers, then selects everything when list is true or
     * clears everything when false, and repaints all checkmarks.
     */
    public void setSelectionMode(boolean list) {
        if (!albumSelectionManager.isSelectMode()) {
            albumSelectionManager.setSelectMode(true);
        }
        if (!list) {
            albumSelectionManager.clearSelection();
        } else {
            albumSelectionManager.selectAll(albums);
        }
        if (!imageSelectionManager.isSelectMode()) {
            imageSelectionManager.setSelectMode(true);
        }
        if (!list) {
            imageSelectionManager.clearSelection();
        } else {
            imageSelectionManager.selectAll(getAllImages());
        }
        refreshCheckState();
    }

    public List getAlbums() {
        return albums;
    }

    public SelectionManager getAlbumSelection() {
        return albumSelectionManager;
    }

    /**
     * Returns every image across all groups as one list; the preview and select-all use this
     * order.
     */
    public List getAllImages() {
        return AlbumHelper.flattenImages(imageGroups);
    }

    /**
     * Computes the adapter position by walking the rows in display order. The counter starts at
     * -1, so the first group header lands on 0. If albums exist, it then adds one for the albums
     * header plus one per album. Example with 3 albums, for the second image of the first group:
     * header 0, image 1, image 2, then +1 +3 gives 6. That matches the rows: albums header 0,
     * albums 1 to 3, group header 4, images 5 and 6. Returns -1 when the image is not found.
     */
    public int indexOfImage(ImageEntity imageEntity) {
        int positionCounter = -1;
        for (ImageGroupEntity group : (List<ImageGroupEntity>) imageGroups) {
            positionCounter += 1; // header
            List<ImageEntity> groupList = group.getImages();
            for (ImageEntity image : groupList) {
                positionCounter += 1;
                if (image.equals(imageEntity)) {
                    if (!albums.isEmpty()) {
                        positionCounter += 1; // albums header
                    }
                    return positionCounter + albums.size();
                }
            }
        }
        return -1;
    }

    public ImageSelectionManager getImageSelection() {
        return imageSelectionManager;
    }

    public boolean isImageItem(int position) {
        return getItemViewType(position) == 4;
    }

    /**
     * Rebinds every row with the "check" payload, so bindItem and bindGroup only refresh selection
     * state instead of reloading covers.
     */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Copies both lists into the adapter's own lists. If a manager is in selection mode, it gets
     * the new data too, so its selection stays matched to the current items.
     */
    public void setData(List albumList, List imageList) {
        albums.clear();
        albums.addAll(albumList);
        imageGroups.clear();
        imageGroups.addAll(imageList);
        if (imageSelectionManager.isSelectMode()) {
            imageSelectionManager.updateData(getAllImages());
        }
        if (albumSelectionManager.isSelectMode()) {
            albumSelectionManager.updateData(albumList);
        }
        clearCache();
    }

    public void attachRecyclerView(RecyclerView recyclerView, ItemTouchHelper touchHelper) {
        this.recyclerView = recyclerView;
        this.itemTouchHelper = touchHelper;
    }

    /**
     * Enters selection mode for both managers together, so checkboxes show on album and image
     * cells alike.
     */
    public void enterSelectionMode() {
        imageSelectionManager.setSelectMode(true);
        albumSelectionManager.setSelectMode(true);
        refreshCheckState();
    }

    public void exitSelectionMode() {
        imageSelectionManager.setSelectMode(false);
        albumSelectionManager.setSelectMode(false);
        refreshCheckState();
    }

    /**
     * Drag positions are adapter positions. Subtracting 1 skips the albums header at position 0,
     * which turns them into indices into albums.
     */
    @Override
    public void onItemMove(int fromPos, int toPos) {
        fromPos -= 1;
        toPos -= 1;
        if (isValidPosition(fromPos) && isValidPosition(toPos)) {
            // Moves the item one swap at a time, so the items between the two positions shift by
            // one. Example: from 0 to 2 swaps (0,1) then (1,2), and the first album ends at index
            // 2.
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(albums, i, i + 1);
                }
            } else if (fromPos > toPos) {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(albums, i, i - 1);
                }
            }
            // Persists the new order on every move and switches the folder sort type to 4. Only
            // valid moves reach this point.
            ImageSetManager.getInstance().saveGroupOrder(albums);
            AppSettings.getInstance().setPrivateFolderSortType(4);
        }
    }

    /**
     * Paints the check state over every visible row between the previous and current finger
     * positions.
     */
    @Override
    public void onSlideSelect(int oldPos, int newPos) {
        // Slides do nothing outside image selection mode. The method reads recyclerView, so
        // attachRecyclerView must have been called first.
        if (!imageSelectionManager.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int start = Math.min(oldPos, newPos);
        int end = Math.max(oldPos, newPos);
        for (int i = start; i <= end; i++) {
            boolean checkState = selectTarget;
            // Rows on the far side of the start cell from the slide direction get the opposite
            // state. This undoes cells the finger passed over and then moved back from. Example:
            // start 10 with selectTarget true, the slide goes from 8 to 12; rows 8 and 9 are set
            // unchecked, and rows 10 to 12 checked.
            if (i < dragStartPosition && oldPos < newPos || i > dragStartPosition && oldPos > newPos) {
                checkState = !selectTarget;
            }
            if (dragging) {
                if (i == dragStartPosition) {
                    continue;
                }
            }
            // Only rows that are on screen can be updated here; rows that are not laid out are
            // skipped.
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView == null) {
                continue;
            }

            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(itemView);
            // Album and header rows in the range are ignored; only image cells change.
            if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).setSelectedState(checkState);
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    /**
     * Records the pivot and resets dragging. It sets selectTarget from the start cell's current
     * checkmark, so the slide toggles that cell's state.
     */
    @Override
    public void onSlideStart(int index) {
        dragging = false;
        dragStartPosition = index;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View itemView = layoutManager.findViewByPosition(index);
        if (itemView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(itemView);
        if (holder instanceof ImageHolder) {
            selectTarget = !((ImageHolder) holder).checkBox.isSelected();
        }
    }

    /**
     * Gives the height of the row at adapterPosition for the section header decoration.
     */
    @Override
    public int getSectionHeight(RecyclerView parent, int adapterPosition) {
        // Header rows use the section header dimension plus the top and bottom decoration insets
        // of the first visible child.
        if (isHeader(adapterPosition)) { //header
            int insets = 0;
            if (parent.getChildCount() > 0) {
                View view = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (view != null && layoutManager != null) {
                    insets = layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
                }
            }
            return (int) (activity.getResources().getDimension(DimenRes.sectionHeaderHeight) + insets);
        }
        // Position 1 is taken as an album row. Its height is one column width (a square cover)
        // plus the measured height of a freshly inflated album layout.
        if (adapterPosition == 1) {
            View view = inflater.inflate(LayoutRes.albumItem, null);// itemview未被加载
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return (parent.getWidth() / Config.albumColumns) + view.getMeasuredHeight();
        }
        // Any other row is an image cell, which is square at one column width.
        return parent.getWidth() / Config.imageColumns;
    }

    /**
     * locatePosition returns the section index and the index within it, and -1 marks a header.
     * Section 0 is the albums section only when albums is non-empty.
     */
    @Override
    public int getItemViewType(int position) {
        int[] location = locatePosition(position);
        if (location[1] == -1) {//header
            if (!albums.isEmpty() && location[0] == 0) {
                return 2;
            }
            return 3;
        }
        if (!albums.isEmpty() && location[0] == 0) { //albums
            return 1;
        }
        return 4;
    }

    @Override
    public String getSectionTitle(int position) {
        int[] location = locatePosition(position);
        if (!albums.isEmpty() && location[0] == 0) {//albums
            return activity.getResources().getString(StringIds.albumsTitle);
        }
        if (location.length > 0) {
            int groupIndex = location[0];
            if (!albums.isEmpty()) {
                groupIndex -= 1;
            }
            if (groupIndex < imageGroups.size()) {
                return ((ImageGroupEntity) imageGroups.get(groupIndex)).getTitle();
            }
        }
        return "";
    }

    @Override
    public void onSectionDetached(int position) {
    }

    /**
     * Row count of a section, header excluded. When albums exist, section 0 is the album list and
     * later sections map to imageGroups[group - 1].
     */
    @Override
    public int getGroupSize(int group) {
        List data;
        if (!albums.isEmpty() && group == 0) {
            data = albums;
        } else {
            int index = group;
            if (!albums.isEmpty()) {
                index = group - 1;
            }
            data = ((ImageGroupEntity) imageGroups.get(index)).getImages();
        }
        return data.size();
    }

    /**
     * Counts the albums section as one extra section when albums exist.
     */
    @Override
    public int getGroupCount() {
        if (!albums.isEmpty()) {
            return imageGroups.size() + 1;
        }
        if (imageGroups.isEmpty()) {
            return 0;
        }
        return imageGroups.size();
    }

    @Override
    public boolean isHeader(int position) {
        // Header rows are the two header view types, 2 for albums and 3 for image groups.
        return getItemViewType(position) == 2 || getItemViewType(position) == 3;
    }

    @Override
    public boolean isHeaderViewType(int viewType) {
        return viewType == 2 || viewType == 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        if (isHeaderViewType(viewType)) {
            return createGroupHolder(group, viewType);
        }
        return createItemHolder(group, viewType);
    }

    /**
     * group and position come from the section split. A non-empty payload means a
     * refreshCheckState call, so only the checkmark is updated.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int group, int position, List payloads) {
        if (!albums.isEmpty() && group == 0) {// albums
            AlbumHolder albumHolder = (AlbumHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                albumHolder.updateSelection();
            } else if (position >= 0 && position < albums.size()) {
                albumHolder.bind((GroupEntity) albums.get(position));
            }
            return;
        }
        ImageHolder imageHolder = (ImageHolder) holder;
        //item
        if (!albums.isEmpty()) {
            // Turns the section index into an index into imageGroups.
            group -= 1;
        }
        if (payloads != null && !payloads.isEmpty()) {
            imageHolder.updateSelection();
        } else {
            // Any exception from the lookup or the bind is swallowed, and the holder keeps
            // whatever it showed before.
            try {
                imageHolder.bind((ImageEntity) ((ImageGroupEntity) imageGroups.get(group)).getImages().get(position), position);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void bindGroup(RecyclerView.ViewHolder holder, int group, List payloads) {
        // The albums header shows only when both albums and image groups exist; with albums alone
        // it is hidden.
        if (!albums.isEmpty() && group == 0) {// albums
            HeaderHolder albumHolder = (HeaderHolder) holder;
            albumHolder.titleView.setText(StringIds.albumsTitle);
            ViewUtils.setVisibility(albumHolder.itemView, albums.isEmpty() || imageGroups.isEmpty() ? View.GONE : View.VISIBLE);
            return;
        }
        GroupHolder groupHolder = (GroupHolder) holder;
        if (payloads != null && !payloads.isEmpty()) {
            groupHolder.updateSelection();
        } else {
            int index = group;
            if (!albums.isEmpty()) {
                index -= 1;
            }
            // index is passed as the holder's position; GroupHolder uses index 0 to decide whether
            // its divider shows.
            groupHolder.bind((ImageGroupEntity) imageGroups.get(index), index);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup group, int viewType) {
        if (viewType == 1) {
            return new AlbumHolder(inflater.inflate(LayoutRes.albumItem, group, false));
        }
        return new ImageHolder(inflater.inflate(LayoutRes.imageItem, group, false));
    }

    @Override
    public RecyclerView.ViewHolder createGroupHolder(ViewGroup group, int viewType) {
        if (viewType == 2) {
            return new HeaderHolder(inflater.inflate(LayoutRes.albumHeader, group, false));
        }
        return new GroupHolder(inflater.inflate(LayoutRes.groupHeader, group, false));
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View divider;

        HeaderHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ViewIds.headerTitle);
            this.divider = view.findViewById(ViewIds.headerDivider);
        }
    }

    /**
     * Header row of an image group, with a checkbox that selects or clears every image in that
     * group.
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View checkContainer;
        ColorImageView checkBox;
        TextView nameView;
        ImageGroupEntity group;
        int position;

        GroupHolder(View view) {
            super(view);
            this.checkContainer = view.findViewById(ViewIds.headerDivider);
            this.nameView = view.findViewById(ViewIds.groupName);
            this.checkBox = view.findViewById(ViewIds.groupCheck);
            this.checkBox.attachView(view.findViewById(ViewIds.groupCheckBackground));
            this.checkBox.setOnClickListener(this);
        }

        /**
         * The divider view shows only above the first image group, and only when an albums section
         * sits above it.
         */
        void bind(ImageGroupEntity group, int position) {
            this.checkContainer.setVisibility((!albums.isEmpty() && position == 0) ? View.VISIBLE : View.GONE);
            this.group = group;
            this.position = position;
            this.nameView.setText(group.getTitle());
            updateSelection();
        }

        /**
         * The group checkbox shows checked only when every image of the group is selected.
         */
        void updateSelection() {
            if (imageSelectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setSelected(imageSelectionManager.isAllSelected(group.getImages()));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            boolean selected = !v.isSelected();
            imageSelectionManager.selectItems(group.getImages(), selected);
            v.setSelected(selected);
            refreshCheckState();
        }
    }

    /**
     * Image cell. Tapping the check area toggles the image in selection mode; any other tap opens
     * the preview; a long-press starts selection mode.
     */
    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView coverView;
        ColorImageView checkBox;
        TextView durationView;
        LinearLayout infoLayout;
        ImageEntity image;

        /**
         * Index of the image within its group, not the adapter position; setSelectedState uses it
         * to find the group header.
         */
        private int position;

        ImageHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ViewIds.imageCover);
            this.infoLayout = itemView.findViewById(ViewIds.imageInfoLayout);
            this.checkBox = view.findViewById(ViewIds.imageCheck);
            this.checkBox.attachView(view.findViewById(ViewIds.imageCheckBackground));
            this.durationView = view.findViewById(ViewIds.imageDuration);
            view.findViewById(ViewIds.imageCheckArea).setOnClickListener(this);
            view.findViewById(ViewIds.imageCheckArea).setOnLongClickListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        private void scrollToPosition(int position1) {
            recyclerView.smoothScrollToPosition(position1);
        }

        void bind(ImageEntity image, int position) {
            this.image = image;
            this.position = position;
            ImageLoader.loadImage(activity, image, this.coverView);
            if (image.isImage()) {
                this.durationView.setVisibility(View.GONE);
            } else {
                this.durationView.setText(SizeFormatter.format(image.getDuration()));
                this.durationView.setVisibility(View.VISIBLE);
            }
            this.infoLayout.setVisibility(MediaUtils.hasBadge(image) ? View.VISIBLE : View.GONE);
            updateSelection();
        }

        /**
         * Updates the selection manager and the checkbox, then notifies only the group header row
         * so its all-selected checkbox is recomputed.
         */
        void setSelectedState(boolean selected) {
            imageSelectionManager.select(this.image, selected);
            this.checkBox.setSelected(selected);
            int currentPosition = getAdapterPosition();
            // position of this item's group header
            int localPosition = currentPosition - this.position - 1;
            notifyItemChanged(localPosition, "check");
        }

        void updateSelection() {
            if (imageSelectionManager.isSelectMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                this.checkBox.setSelected(imageSelectionManager.isSelected(this.image));
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            this.coverView.playClickAnimation();
            if (imageSelectionManager.isSelectMode() && v.getId() == ViewIds.imageCheckArea) {
                final int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                setSelectedState(!checkBox.isSelected());
            } else {
                // The preview gets the flattened list and this image's index in it. In selection
                // mode it also receives the selection manager, so choices made in the preview can
                // be shared with this adapter.
                List images = getAllImages();
                if (imageSelectionManager.isSelectMode()) {
                    ((BasePreviewActivity) activity).showPreviewWithCallback(images, images.indexOf(this.image), imageSelectionManager);
                } else {
                    ((BasePreviewActivity) activity).showPreview(images, images.indexOf(this.image), null);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            coverView.playClickAnimation();
            // The first long-press puts both managers into selection mode, checks this image and
            // marks the press as a drag start. Later long-presses change nothing but are still
            // consumed.
            if (!imageSelectionManager.isSelectMode()) {
                imageSelectionManager.setSelectMode(true);
                if (!albumSelectionManager.isSelectMode()) {
                    albumSelectionManager.setSelectMode(true);
                }
                dragging = true;
                imageSelectionManager.select(image, true);
                refreshCheckState();
                final int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    // The scroll is posted 500 ms later, after the full rebind from
                    // refreshCheckState has started.
                    recyclerView.postDelayed(() -> scrollToPosition(position), 500);
                }
            }
            return true;
        }
    }

    /**
     * Album cell. Tapping opens the album or toggles its check; a long-press starts a reorder drag
     * and enters selection mode.
     */
    private class AlbumHolder extends HeaderAdapter.ContentHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView coverView;
        TextView countView;
        ColorImageView checkBox;
        TextView nameView;
        GroupEntity album;

        AlbumHolder(View view) {
            super(view);
            this.checkBox = view.findViewById(ViewIds.albumCheck);
            this.checkBox.attachView(view.findViewById(ViewIds.albumCheckBackground));
            this.coverView = view.findViewById(ViewIds.albumCover);
            this.nameView = view.findViewById(ViewIds.albumName);
            this.countView = view.findViewById(ViewIds.albumCount);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        private void scrollToPosition(int position1) {
            recyclerView.smoothScrollToPosition(position1);
        }

        public void bind(GroupEntity album) {
            ImageLoader.loadAlbumCover(activity, album, this.coverView);
            this.countView.setText(StringUtils.formatCount(album.getCount()));
            this.nameView.setText(album.getBucketName());
            this.album = album;
            updateSelection();
        }

        /**
         * The checkbox is shown only in album selection mode, and its state comes from
         * albumSelectionManager.
         */
        void updateSelection() {
            if (albumSelectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = albumSelectionManager.isSelected(this.album);
                checkBox.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            coverView.playClickAnimation();
            // Outside selection mode, a tap opens the album's screen; inside it, the tap flips the
            // album's check and repaints every row.
            if (!albumSelectionManager.isSelectMode()) {
                AlbumPrivacyActivity.start(activity, this.album);
            } else {
                final int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean selected = !checkBox.isSelected();
                albumSelectionManager.setSelected(this.album, selected);
                refreshCheckState();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            coverView.playClickAnimation();
            // The drag starts only when no item animation is running, and it also needs
            // attachRecyclerView to have supplied itemTouchHelper. The moves then arrive in
            // onItemMove.
            if (recyclerView != null && !recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }
            // As with images, the first long-press turns on both selection modes and checks the
            // pressed album. A long-press already in selection mode only starts the drag.
            if (!albumSelectionManager.isSelectMode()) {
                albumSelectionManager.setSelectMode(true);
                if (!imageSelectionManager.isSelectMode()) {
                    imageSelectionManager.setSelectMode(true);
                }
                albumSelectionManager.setSelected(album, true);
                refreshCheckState();
                final int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> scrollToPosition(position), 500);
                }
            }
            return true;
        }
    }
}
