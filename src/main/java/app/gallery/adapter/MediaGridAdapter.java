/*
 * Backs a two-section RecyclerView grid: album entries first, then media items, each section
 * preceded by a header that is visible only when both sections have content. setData fills the two
 * lists, the base section adapter maps flat adapter positions to section/child pairs through
 * locatePosition, and the view-type, bind and header methods all branch on that pair. Two
 * selection trackers, one for albums and one for images, are switched into and out of select mode
 * together, and check changes are pushed as partial rebinds carrying the "check" payload.
 * Long-pressing an album starts an ItemTouchHelper drag whose moves reorder and persist the album
 * list, while a sliding gesture over images applies one selection state across the touched range;
 * setRecyclerView must be called before any of these gestures.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.ImageSelectionManager;
import app.gallery.album.SelectionManager;
import app.file.ImageLoader;
import imageset.ImageSetManager;
import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;
import app.gallery.util.StringUtils;
import app.gallery.util.ViewUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View type codes used throughout: 1 is an album row, 2 is an image cell, 3 is a section header.
 */
public class MediaGridAdapter extends SectionAdapter
        implements com.prisario.gallery.view.recyclerview.SectionAdapter, ItemDragListener, SlidingSelectLayout.SlideSelectListener {

    private final List<GroupEntity> groups;
    private final List<ImageEntity> images;
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Tracks selected images; it also receives the sliding layout, so slide gestures and taps
     * share one selection set.
     */
    private final ImageSelectionManager slideSelectHelper;
    /**
     * Tracks selected albums, separately from the image selection.
     */
    private final SelectionManager selectionManager;
    private ItemTouchHelper touchHelper;

    /**
     * State that a slide gesture applies, taken as the opposite of the check state of the image
     * where the drag began.
     */
    private boolean selectTarget = false;
    private RecyclerView recyclerView;
    /**
     * Set by an image long-press so the slide loop leaves the just-selected start item alone;
     * reset by onDragBegin.
     */
    private boolean dragging;
    /**
     * Adapter position where the current slide began, the pivot for deciding which side gets
     * selectTarget.
     */
    private int dragFromPosition;

    public MediaGridAdapter(BaseActivity activity) {
        groups = new ArrayList<>();
        images = new ArrayList<>();
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        slideSelectHelper = new ImageSelectionManager();
        selectionManager = new SelectionManager();
    }

    /**
     * A null layout is ignored, so slide selection simply stays inactive.
     */
    public void attachSlidingSelectLayout(SlidingSelectLayout selectLayout) {
        if (selectLayout != null) {
            selectLayout.setSlideSelectListener(this);
            this.slideSelectHelper.attachLayout(selectLayout);
        }
    }

    /**
     * Despite the boolean name, both trackers always end up in select mode; the flag only picks
     * select-all versus clear-all.
     */
    public void setSelectMode(boolean selectMode) {
        if (!selectionManager.isSelectMode())
            selectionManager.setSelectMode(true);
        if (selectMode)
            selectionManager.selectAll(groups);
        else
            selectionManager.clearSelection();
        if (!slideSelectHelper.isSelectMode())
            slideSelectHelper.setSelectMode(true);
        if (selectMode)
            slideSelectHelper.selectAll(images);
        else
            slideSelectHelper.clearSelection();
        // Rebinds every row with the "check" payload, so only check boxes are refreshed and
        // thumbnails are not reloaded.
        refreshCheckState();
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    /**
     * Maps an image to its flat adapter position by skipping every header and album row. With 3
     * albums and 5 images, the image at index 2 gives 2 + 2 headers + 3 albums = 7. Returns -1
     * when the image is not in the list.
     */
    public int getImagePosition(ImageEntity imageEntity) {
        int position = -1;
        for (ImageEntity image : images) {
            position++;
            if (image.equals(imageEntity)) {
                return position + getGroupCount() + groups.size();
            }
        }
        return -1;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public ImageSelectionManager getSlideSelectHelper() {
        return slideSelectHelper;
    }

    public boolean isGroupItem(int position) {
        return getItemViewType(position) == 1;
    }

    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Copies the given lists into the adapter's own lists, so later changes to the caller's lists
     * do not affect the grid.
     */
    public void setData(List<? extends GroupEntity> groups, List<ImageEntity> images) {
        this.groups.clear();
        this.groups.addAll(groups);
        this.images.clear();
        this.images.addAll(images);
        // Trackers are refreshed only while in select mode, letting them reconcile their
        // selections with the new content.
        if (slideSelectHelper.isSelectMode())
            slideSelectHelper.updateData(this.images);
        if (selectionManager.isSelectMode())
            selectionManager.onDataChanged(this.groups);
        clearCache();
    }

    public void setRecyclerView(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        this.recyclerView = recyclerView;
        this.touchHelper = itemTouchHelper;
    }

    public void openSelectMode() {
        slideSelectHelper.setSelectMode(true);
        selectionManager.setSelectMode(true);
        refreshCheckState();
    }

    public void closeSelectMode() {
        slideSelectHelper.setSelectMode(false);
        selectionManager.setSelectMode(false);
        refreshCheckState();
    }

    /**
     * Section 0 holds albums only when there are albums; otherwise the single section holds
     * images.
     */
    @Override
    public int getGroupSize(int group) {
        return (!this.groups.isEmpty() && group == 0) ? this.groups.size() : images.size();
    }

    /**
     * Two sections when both lists have items, none when both are empty, otherwise one.
     */
    @Override
    public int getGroupCount() {
        if (!groups.isEmpty() && !images.isEmpty())
            return 2;
        if (groups.isEmpty() && images.isEmpty())
            return 0;
        return 1;
    }

    @Override
    public boolean isHeader(int position) {
        return getItemViewType(position) == 3;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? new GroupViewHolder(inflater.inflate(LayoutRes.albumItem, parent, false)) :
                new ImageViewHolder(inflater.inflate(LayoutRes.imageItem, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(inflater.inflate(LayoutRes.sectionHeader, parent, false));
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int group, int position, List payloads) {
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                groupHolder.updateCheckState();
            } else if (position >= 0 && position < groups.size()) {
                groupHolder.bind(groups.get(position));
            }
        } else {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                if (position >= 0 && position < images.size()) {
                    imageHolder.updateCheckState(images.get(position));
                }
            } else if (position >= 0 && position < images.size()) {
                imageHolder.bind(images.get(position));
            }
        }
    }

    @Override
    public void bindGroup(RecyclerView.ViewHolder holder, int group, List payloads) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.titleText.setText(
                (groups.isEmpty() || group != 0) ? StringRes.sectionImages : StringRes.sectionAlbums);
        // 8 and 0 are View.GONE and View.VISIBLE: a lone section shows no header at all. The
        // divider is hidden above the first section.
        ViewUtils.setVisibility(headerViewHolder.itemView, (groups.isEmpty() || images.isEmpty() ? 8 : 0));
        headerViewHolder.divider.setVisibility(group == 0 ? 8 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // locatePosition returns {section, child}; a child of -1 marks the section's header row.
        int[] groupChildPosition = locatePosition(position);
        if (groupChildPosition[1] == -1) {
            return 3;
        }
        return (!groups.isEmpty() && groupChildPosition[0] == 0) ? 1 : 2;
    }

    @Override
    public boolean isHeaderViewType(int type) {
        return type == 3;
    }

    @Override
    public String getHeaderTitle(int position) {
        int[] groupChildPosition = locatePosition(position);
        // Returns an empty title when only one section exists, matching the hidden header in
        // bindGroup.
        return (groups.isEmpty() || images.isEmpty())
                ? ""
                : activity.getResources().getString(
                groupChildPosition[0] == 0 ? StringRes.sectionAlbums : StringRes.sectionImages);
    }

    @Override
    public int getHeaderHeight(RecyclerView parent, int position) {
        if (isHeaderViewType(position)) {
            int margin = 0;
            // Decoration insets are read from the first attached child, so a header drawn with no
            // children attached counts no margin.
            if (parent.getChildCount() > 0) {
                View headerView = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (headerView != null && layoutManager != null) {
                    margin = layoutManager.getTopDecorationHeight(headerView) + layoutManager.getBottomDecorationHeight(headerView);
                }
            }
            return (int) (margin + activity.getResources().getDimension(DimenRes.sectionHeaderHeight));
        }
        if (position == 1) {
            // Album rows are a square cover plus the measured label area
            View headerView = inflater.inflate(LayoutRes.albumItem, null);
            headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Column width plus the label area. For example, a 1080-pixel-wide list with 3 album
            // columns and a measured label height of 120 gives 360 + 120 = 480.
            return parent.getWidth() / Config.albumColumns + headerView.getMeasuredHeight();
        }
        // Image cells are square: the list width divided by the image column count.
        return parent.getWidth() / Config.imageColumns;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Shift past the header item at position 0
        fromPosition--;
        toPosition--;
        // Only moves that start and end inside the album block reorder anything; moves touching
        // headers or images are ignored.
        if (isGroupPosition(fromPosition) && isGroupPosition(toPosition)) {
            // Adjacent swaps shift the dragged album step by step. Moving adapter 4 to 2 becomes 3
            // to 1, swapping (3,2) then (2,1), so the album lands at index 1 and the others slide
            // down one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(groups, i, i + 1);
                }
            } else if (fromPosition > toPosition) {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(groups, i, i - 1);
                }
            }
            // The new order is saved and the sort type is set to 4 right away, so the manual order
            // outlives the adapter.
            ImageSetManager.getInstance().saveGroupOrder(groups);
            AppSettings.getInstance().setPrivateFolderSortType(4);
        }
    }

    private boolean isGroupPosition(int position) {
        // True for indexes 0 through groups.size() - 1 of the album list after the header shift.
        return position < groups.size() && position > -1;
    }

    @Override
    public void onItemClear(int position) {
    }

    @Override
    public void onDragBegin(int viewHolderPosition) {
        dragging = false;
        dragFromPosition = viewHolderPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;
        View drageView = layoutManager.findViewByPosition(viewHolderPosition);
        if (drageView != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(drageView);
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                // The slide inverts the starting image's state: starting on a checked image
                // deselects, starting on an unchecked one selects.
                selectTarget = !imageHolder.checkBox.isSelected();
            }
        }
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onSlideSelect(int start, int end) {
        if (!slideSelectHelper.isSelectMode())
            return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;

        // The gesture may run in either direction, so the loop walks the range in ascending order
        // while start and end keep the direction.
        int startPosition = Math.min(start, end);
        int endPosition = Math.max(start, end);
        boolean select;
        for (int slidingPos = startPosition; slidingPos <= endPosition; slidingPos++) {
            // Items behind the drag start relative to the slide direction get the opposite state
            if ((slidingPos < dragFromPosition && start < end) || (slidingPos > dragFromPosition && start > end)) {
                select = !selectTarget;
            } else {
                select = selectTarget;
            }
            // After a long-press the start image is already selected, so it is skipped to avoid
            // toggling it again.
            if (dragging && slidingPos == dragFromPosition) {
                continue;
            }
            // Only rows that are currently laid out can be updated; positions scrolled off screen
            // are skipped.
            View view = layoutManager.findViewByPosition(slidingPos);
            if (view == null)
                continue;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).setChecked(select);
            }
        }
    }

    /**
     * Album row; the check box reflects the album tracker and is visible only in select mode.
     */
    private class GroupViewHolder extends HeaderAdapter.ContentHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ClickAnimImageView cover;
        ColorImageView checkBox;
        TextView nameText;
        TextView countText;

        GroupViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(IdRes.albumCheck);
            checkBox.setFrameView(itemView.findViewById(IdRes.albumCheckFrame));
            cover = itemView.findViewById(IdRes.albumCover);
            nameText = itemView.findViewById(IdRes.albumName);
            countText = itemView.findViewById(IdRes.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, cover);
            countText.setText(StringUtils.formatCount(group.getCount()));
            nameText.setText(group.getBucketName());
            // group must be set before updateCheckState, which looks up this album's selection.
            this.group = group;
            updateCheckState();
        }

        void updateCheckState() {
            if (selectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = selectionManager.isSelected(group);
                checkBox.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            cover.playClickAnimation();
            if (!selectionManager.isSelectMode()) {
                AlbumPrivacyActivity.start(activity, group);
            } else {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean selected = !checkBox.isSelected();
                selectionManager.setSelected(group, selected);
                refreshCheckState();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            cover.playClickAnimation();
            // Drag starts only when the list is idle, and touchHelper must have been supplied
            // through setRecyclerView.
            if (recyclerView != null && !recyclerView.getItemAnimator().isRunning()) {
                touchHelper.startDrag(this);
            }
            // The first long-press turns on select mode for both trackers and selects the pressed
            // album; later long-presses only start a drag.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                if (!slideSelectHelper.isSelectMode())
                    slideSelectHelper.setSelectMode(true);
                selectionManager.setSelected(group, true);
                refreshCheckState();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    // The scroll is delayed by 500 ms so it runs after the check-state rebinds.
                    recyclerView.postDelayed(() -> scrollToPosition(position), 500);
                }
            }
            return true;
        }

        private void scrollToPosition(int position) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Image cell; taps on the check area toggle selection, and taps elsewhere open a preview.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageEntity image;
        ClickAnimImageView thumb;
        ColorImageView checkBox;
        LinearLayout infoLayout;
        TextView sizeText;

        ImageViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(IdRes.imageThumb);
            infoLayout = itemView.findViewById(IdRes.imageInfoLayout);
            checkBox = itemView.findViewById(IdRes.imageCheck);
            checkBox.setFrameView(itemView.findViewById(IdRes.imageCheckFrame));
            sizeText = itemView.findViewById(IdRes.imageSizeText);
            itemView.findViewById(IdRes.imageCheckArea).setOnClickListener(this);
            itemView.findViewById(IdRes.imageCheckArea).setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(activity, image, thumb);
            // Size text is shown only for items whose isImage() is false.
            if (!image.isImage()) {
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(SizeFormatter.format(image.getSize()));
            } else {
                sizeText.setVisibility(View.GONE);
            }
            infoLayout.setVisibility(MediaUtils.shouldShowInfo(image) ? View.VISIBLE : View.GONE);
            updateCheckState(image);
        }

        /**
         * Updates the tracker first, then the visible box, then queues a partial "check" rebind so
         * the row stays consistent after recycling.
         */
        void setChecked(boolean selected) {
            slideSelectHelper.select(image, selected);
            checkBox.setSelected(selected);
            notifyItemChanged(images.indexOf(image), "check");
            setCheckVisible(selected);
        }

        /**
         * In select mode the box is shown for selected and unselected items alike; outside it the
         * box is hidden.
         */
        void updateCheckState(ImageEntity image) {
            if (slideSelectHelper.isSelectMode()) {
                boolean selected = slideSelectHelper.isSelected(image);
                setCheckVisible(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        private void setCheckVisible(boolean selected) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            thumb.playClickAnimation();
            if (slideSelectHelper.isSelectMode()) {
                if (v.getId() == IdRes.imageCheckArea) {
                    int position = getAdapterPosition();
                    if (recyclerView != null && position >= 0) {
                        recyclerView.smoothScrollToPosition(position);
                    }
                    boolean selected = !checkBox.isSelected();
                    setChecked(selected);
                } else {
                    ((BasePreviewActivity) activity).showPreviewWithCallback(images, images.indexOf(image), slideSelectHelper);
                }
                return;
            }
            ((BasePreviewActivity) activity).showPreview(images, images.indexOf(image), null);
        }

        @Override
        public boolean onLongClick(View v) {
            thumb.playClickAnimation();
            if (!slideSelectHelper.isSelectMode()) {
                slideSelectHelper.setSelectMode(true);
                if (!selectionManager.isSelectMode())
                    selectionManager.setSelectMode(true);
                dragging = true;
                slideSelectHelper.select(image, true);
                refreshCheckState();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> scrollToPosition(position), 500);
                }
            }
            return true;
        }

        private void scrollToPosition(int position) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Holds the section title and the divider that bindGroup hides above the first section.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        View divider;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(IdRes.headerTitle);
            divider = itemView.findViewById(IdRes.headerDivider);
        }
    }
}
