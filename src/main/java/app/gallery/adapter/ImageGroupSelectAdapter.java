/*
 * Shows groups of images as a grid with one header per group and lets the user check images by
 * tapping a check area, long-pressing, dragging across cells or checking a whole group from its
 * header. All check state lives in one SelectionManager2; holders only mirror it, and updates sent
 * with the "check" payload redraw just the marks instead of reloading thumbnails. setData copies
 * the groups into the adapter's own list and, in select mode, passes the new flat image list to
 * the selection manager. setSelectLayout has to run before any slide callback or scroll, because
 * those paths use recyclerView, which only that method assigns.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import event.EventDispatcher;
import event.PreviewOpenEvent;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;

import app.file.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;

/**
 * Grid adapter with one header row per group followed by that group's images, supporting tap,
 * long-press and drag selection through the shared SelectionManager2.
 */
public class ImageGroupSelectAdapter extends SectionAdapter implements com.prisario.gallery.view.recyclerview.SectionInfoProvider, SlidingSelectLayout.SlidingSelectListener {
    private final BaseActivity activity;
    private final GroupEntity groupEntity;
    /**
     * One selection manager per adapter; getSelectionHelper exposes it, and taps in select mode
     * pass it to the preview.
     */
    private final SelectionManager2 selectionHelper;
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;
    /**
     * Refilled in place by setData, so it holds copies of the caller's references, not the
     * caller's list.
     */
    private final List groups = new ArrayList<>();
    /**
     * Read only when an ImageHolder is built, so long-press listeners are registered only on
     * holders created while it is true.
     */
    private boolean longClickEnabled = true;
    // state given to the items crossed while sliding
    private boolean slideSelected = false;
    /**
     * Adapter position where the current slide began; onSlideChanged compares every crossed
     * position with it.
     */
    private int slideStartPosition;
    // set when a long click has already selected the start item
    private boolean startSelectedByLongClick;

    public ImageGroupSelectAdapter(BaseActivity activity, GroupEntity groupEntity) {
        this.activity = activity;
        this.groupEntity = groupEntity;
        selectionHelper = new SelectionManager2();
    }

    public void setSelectLayout(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setSelectListener(this);
            selectionHelper.attachLayout(this.selectLayout);
        }
        // Without a RecyclerView argument, the list is looked up inside the select layout, which
        // then has to be non-null from this or an earlier call.
        if (recyclerView == null) {
            this.recyclerView = this.selectLayout.findViewById(res.Id.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public void selectAllImages(boolean select) {
        // Checking or clearing everything also enters select mode, so that the check marks become
        // visible.
        if (!selectionHelper.isSelectMode()) {
            selectionHelper.setSelectMode(true);
        }
        if (!select) {
            selectionHelper.clearSelection();
        } else {
            selectionHelper.selectAll(getAllImages());
        }
        notifyCheckChanged();
    }

    public List getAllImages() {
        return AlbumHelper.getAllImages(groups);
    }

    public int getImagePosition(ImageEntity imageEntity) {
        // Counts one position for each group header and then one for each of its images, matching
        // the adapter layout: with groups of 2 and 3 images, the first image of the second group
        // gives header 0, images 1 and 2, header 3, and then 4. Equality is by equals, and -1
        // means not found.
        int position = -1;
        for (ImageGroupEntity group : (List<ImageGroupEntity>) this.groups) {
            position++;
            for (ImageEntity image : (List<ImageEntity>) group.getImages()) {
                position++;
                if (image.equals(imageEntity)) {
                    return position;
                }
            }
        }
        return -1;
    }

    public SelectionManager2 getSelectionHelper() {
        return selectionHelper;
    }

    /** Number of images that select-all would check: every image of every group. */
    public int getSelectableCount() {
        return getAllImages().size();
    }

    public void notifyCheckChanged() {
        // The "check" payload routes bindItem and bindGroup to their check-only refresh, so
        // thumbnails are not reloaded.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setData(List list) {
        groups.clear();
        groups.addAll(list);
        // Only in select mode is the selection reconciled with the new images; outside it the
        // manager is not touched.
        if (selectionHelper.isSelectMode()) {
            selectionHelper.updateData(getAllImages());
        }
        clearCache();
    }

    public void enterSelectMode() {
        selectionHelper.setSelectMode(true);
        notifyCheckChanged();
    }

    public void exitSelectMode() {
        selectionHelper.setSelectMode(false);
        notifyCheckChanged();
    }

    @Override
    public void onSlideChanged(int from, int to) {
        // Drag gestures outside select mode change nothing.
        if (!selectionHelper.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // The range is walked from low to high, inclusive, whatever the drag direction.
            int position = Math.min(from, to);
            int max = Math.max(from, to);
            while (position <= max) {
                // positions on the other side of the start position get the opposite state
                boolean selected = position < slideStartPosition && from < to || position > slideStartPosition && from > to ? !slideSelected : slideSelected;
                // After a long press has already checked the start item, it is skipped so the drag
                // does not toggle it again.
                if (!startSelectedByLongClick || position != slideStartPosition) {
                    View findViewByPosition = layoutManager.findViewByPosition(position);
                    // Only positions with a laid-out view are changed, so off-screen items in the
                    // range are passed over, and header rows fail the ImageHolder check.
                    if (findViewByPosition != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(findViewByPosition);
                        if (holder instanceof ImageHolder) {
                            ((ImageHolder) holder).select(selected);
                        }
                    }
                }
                position++;
            }
        }
    }

    @Override
    public void onSlideFinished() {
    }

    @Override
    public void onSlideStarted(int position) {
        // Cleared on every slide start; only onLongClick sets it.
        startSelectedByLongClick = false;
        slideStartPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View findViewByPosition = layoutManager.findViewByPosition(position);
            if (findViewByPosition != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(findViewByPosition);
                if (holder instanceof ImageHolder) {
                    // A drag applies the opposite of the start item's current mark, so starting on
                    // an unchecked image checks the crossed images. If the start position has no
                    // image view, slideSelected keeps its value from the previous slide.
                    slideSelected = !((ImageHolder) holder).check.isSelected();
                }
            }
        }
    }

    /**
     * A header's height is the header dimension plus the first child's top and bottom decorations.
     * Image cells are square at width / imageColumns, e.g. 1080 / 4 = 270.
     */
    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        if (isHeader(i)) {
            int decorationHeight = 0;
            if (recyclerView.getChildCount() > 0) {
                View firstView = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (firstView != null && layoutManager != null) {
                    decorationHeight = layoutManager.getTopDecorationHeight(firstView) + layoutManager.getBottomDecorationHeight(firstView);
                }
            }
            return (int) (activity.getResources().getDimension(res.Dimen.section_header_height) + decorationHeight);
        }
        return recyclerView.getWidth() / Config.imageColumns;
    }

    @Override
    public String getSectionName(int i) {
        if (locatePosition(i).length > 0) {
            // An empty array from locatePosition, or a group index past the list end, gives an
            // empty name.
            int groupIndex = locatePosition(i)[0];
            if (groupIndex < groups.size()) {
                return ((ImageGroupEntity) groups.get(groupIndex)).getTitle();
            }
        }
        return "";
    }

    /**
     * The pinned copy of a section header has moved off the section that starts at position. In
     * select mode the real header row is refreshed after the draw pass, so its all-selected mark
     * matches the selection made while it was covered.
     */
    @Override
    public void onFastScrollTo(int position) {
        if (recyclerView != null && selectionHelper.isSelectMode() && position >= 0 && position < getItemCount()) {
            // Posting defers the notify until after the current pass, so the notify is not made
            // while the list is still laying out or scrolling.
            recyclerView.post(() -> notifyItemChanged(position, "check"));
        }
    }

    @Override
    public void onSlideCancelled(int i) {
    }

    @Override
    public int getGroupSize(int i) {
        // Assumes i is a valid group index.
        return ((ImageGroupEntity) groups.get(i)).getImages().size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int groupPosition, int childPosition, List payloads) {
        final ImageHolder contentHolder = (ImageHolder) holder;
        // Any payload is treated as a check-only update; a full bind also reloads the thumbnail
        // and duration.
        if (payloads != null && !payloads.isEmpty()) {
            contentHolder.updateCheck();
        } else {
            contentHolder.bindImage((ImageEntity) ((ImageGroupEntity) groups.get(groupPosition)).getImages().get(childPosition), groupPosition, childPosition);
        }
    }

    @Override
    public void bindGroup(RecyclerView.ViewHolder holder, final int groupPosition, List payloads) {
        GroupHolder headerHolder = ((GroupHolder) holder);
        // A payload refreshes only the header's all-selected mark, keeping the bound group and
        // title.
        if (payloads != null && !payloads.isEmpty()) {
            headerHolder.refreshCheck();
        } else {
            headerHolder.bindGroup((ImageGroupEntity) groups.get(groupPosition), groupPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(activity.getLayoutInflater().inflate(res.Layout.item_select_image, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(activity.getLayoutInflater().inflate(res.Layout.item_select_header, parent, false));
    }

    /**
     * The header's check mark checks or clears every image of its group at once.
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ColorImageView check;
        int position;
        ImageGroupEntity group;

        GroupHolder(View view) {
            super(view);
            title = view.findViewById(res.Id.section_title);
            check = view.findViewById(res.Id.section_check);
            check.attachView(view.findViewById(res.Id.section_check_bg));
            check.setOnClickListener(this);
        }

        void bindGroup(ImageGroupEntity group, int position) {
            this.group = group;
            this.position = position;
            title.setText(group.getTitle());
            refreshCheck();
        }

        void refreshCheck() {
            if (selectionHelper.isSelectMode()) {
                check.setVisibility(View.VISIBLE);
                // The mark is on only when the selection manager reports all of this group's
                // images as selected.
                boolean allItemChecked = selectionHelper.isAllSelected(group.getImages());
                check.setSelected(allItemChecked);
            } else {
                check.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The new state is the inverse of the mark as drawn, and is set on the view at once
            // before the full refresh re-reads it.
            boolean checked = !v.isSelected();
            selectionHelper.selectItems(group.getImages(), checked);
            v.setSelected(checked);
            // A whole-group change can touch many cells, so every item gets a check refresh.
            notifyCheckChanged();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView thumbnail;
        ColorImageView check;
        TextView durationText;
        ImageEntity image;
        LinearLayout tagLayout;
        private int childPosition;

        ImageHolder(View view) {
            super(view);
            thumbnail = view.findViewById(res.Id.item_image);
            check = view.findViewById(res.Id.item_check);
            check.attachView(view.findViewById(res.Id.item_check_bg));
            tagLayout = view.findViewById(res.Id.item_anim_tag);
            durationText = view.findViewById(res.Id.item_duration);
            // The check area and the whole cell share one listener; onClick tells them apart by
            // view id.
            view.findViewById(res.Id.item_check_area).setOnClickListener(this);
            itemView.setOnClickListener(this);
            if (longClickEnabled) {
                view.findViewById(res.Id.item_check_area).setOnLongClickListener(this);
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * Scrolls the list so the given adapter position comes into view.
         */
        private void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        private void showCheck(boolean isChecked) {
            check.setVisibility(View.VISIBLE);
            check.setSelected(isChecked);
        }

        void bindImage(ImageEntity imageEntity, int groupPosition, int childPosition) {
            image = imageEntity;
            this.childPosition = childPosition;
            ImageLoader.loadThumbnail(activity, imageEntity, thumbnail);
            if (!imageEntity.isImage()) {
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(SizeFormatter.format(imageEntity.getDuration()));
            } else {
                durationText.setVisibility(View.GONE);
            }
            // The animation tag follows MediaUtils.isAnimated for each bind, so a recycled holder
            // never keeps a stale tag.
            tagLayout.setVisibility(MediaUtils.isAnimated(imageEntity) ? View.VISIBLE : View.GONE);
            updateCheck();
        }

        void select(boolean isSelected) {
            // Updates the manager first, so the header refresh below reads the new state.
            selectionHelper.select(image, isSelected);
            check.setSelected(isSelected);
            // adapter position of the group header above this item
            int position = getAdapterPosition() - childPosition - 1;
            ImageGroupSelectAdapter.this.notifyItemChanged(position, "check");
            this.showCheck(isSelected);
        }

        void updateCheck() {
            if (selectionHelper.isSelectMode()) {
                showCheck(selectionHelper.isSelected(image));
            } else {
                // Outside select mode the mark is reset as well as hidden, so a recycled holder
                // shows no leftover check.
                check.setSelected(false);
                check.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            thumbnail.playClickAnim();
            // In select mode only the check area toggles the mark; any other tap, or any tap
            // outside select mode, opens the preview.
            if (selectionHelper.isSelectMode() && v.getId() == res.Id.item_check_area) {
                int adapterPosition = getAdapterPosition();
                // getAdapterPosition can be negative while the holder has no settled position, and
                // the scroll is skipped then.
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.smoothScrollToPosition(adapterPosition);
                }
                select(!check.isSelected());
            } else {
                // The preview gets every image of every group as one flat list, with the tapped
                // image's index taken from it.
                List list = getAllImages();
                // In select mode the selection manager goes along, so the preview can work on the
                // same selection.
                if (selectionHelper.isSelectMode()) {
                    ((BasePreviewActivity) activity).showPreviewWithCallback(list, list.indexOf(image), selectionHelper);
                } else {
                    if (activity instanceof SearchActivity) {
                        EventDispatcher.getInstance().post(PreviewOpenEvent.create());
                    }
                    ((BasePreviewActivity) activity).showPreview(list, list.indexOf(image), groupEntity);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            thumbnail.playClickAnim();
            // A long press in select mode is consumed but changes nothing.
            if (selectionHelper.isSelectMode()) {
                return true;
            }
            selectionHelper.setSelectMode(true);
            // Marks the pressed item as already checked, so a drag that follows does not toggle it
            // back.
            startSelectedByLongClick = true;
            selectionHelper.select(image, true);
            notifyCheckChanged();
            final int adapterPosition = getAdapterPosition();
            if (recyclerView != null && adapterPosition >= 0) {
                // The position is captured now and scrolled to 500 ms later; if items move in
                // between, the scroll lands on whatever is at that position then.
                recyclerView.postDelayed(() -> scrollTo(adapterPosition), 500);
            }
            return true;
        }
    }
}
