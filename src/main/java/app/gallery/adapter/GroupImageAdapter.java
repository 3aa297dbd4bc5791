/*
 * Shows groups of images in a sectioned RecyclerView, each group as a title header followed by its
 * image tiles, and handles multi-selection through one SelectionManager. Tap, long press, the
 * header checkbox, select-all and finger drags across tiles all change the manager's state. Each
 * then asks for a rebind with the "check" payload, so only checkboxes redraw and thumbnails are
 * not reloaded. bindLayout has to run before drag callbacks or taps that scroll, since those use
 * the stored RecyclerView. setGroups replaces the data and, while select mode is on, passes the
 * manager the flattened image list.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.ScrollInfoProvider;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.gallery.album.AlbumHelper;
import helper.SelectionManager;
import app.file.ImageLoader;
import resources.Dimens;
import resources.Layouts;
import app.resources.ViewIds;
import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Header positions come from the base class through isHeaderViewType and locatePosition, and this
 * class supplies the group count, group sizes and both holder kinds.
 */
public class GroupImageAdapter extends SectionAdapter
        implements ScrollInfoProvider, SlidingSelectLayout.SlideSelectListener {

    private final BaseGalleryActivity activity;
    private final SelectionManager selectManager;

    /**
     * Stays null until bindLayout runs; onSlideStart and onSlideSelect use it without a null
     * check.
     */
    private RecyclerView recyclerView;
    private SlidingSelectLayout slidingLayout;

    /**
     * The adapter owns this list; setGroups copies the caller's items into it rather than keeping
     * the caller's list.
     */
    private List<ImageGroupEntity> groups = new ArrayList<>();
    /**
     * Written by onSlideStart and read by every onSlideSelect of the same drag: the adapter
     * position where the drag began.
     */
    private int dragStartPosition;
    /**
     * The check state a drag applies, the opposite of the starting tile's state; a drag that
     * starts on a header keeps the previous drag's value.
     */
    private boolean dragSelectValue = false;

    public GroupImageAdapter(BaseGalleryActivity activity) {
        super();
        this.activity = activity;
        this.selectManager = new SelectionManager();
    }

    public SelectionManager getSelectManager() {
        return selectManager;
    }

    /**
     * 刷新UI界面
     */
    public void refreshCheckState() {
        // 刷新列表显示的选择框
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        // 数据更新时必须要调用SelectManager.updatePathList
        if (selectManager.isSelectMode()) {
            // Outside select mode the manager is not told about the new data.
            selectManager.updateData(copyGroups());
        }
        clearCache();
    }

    /**
     * Only turns select mode on and redraws checkboxes; items already recorded as selected in the
     * manager decide what shows as checked.
     */
    public void selectAll() {
        selectManager.setSelectMode(true);
        refreshCheckState();
    }

    public void unselectAll() {
        selectManager.setSelectMode(false);
        refreshCheckState();
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        ClickAnimImageView thumbView;
        TextView durationView;
        LinearLayout infoLayout;
        ColorImageView checkBox;
        ImageEntity image;
        /**
         * Used to find this tile's header, which sits indexInGroup + 1 positions above it.
         */
        private int indexInGroup;

        ImageViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ViewIds.group_image_thumbnail);
            infoLayout = itemView.findViewById(ViewIds.group_image_info_layout);
            durationView = itemView.findViewById(ViewIds.group_image_duration);
            checkBox = itemView.findViewById(ViewIds.group_image_checkbox);
            checkBox.setBackgroundView(itemView.findViewById(ViewIds.group_image_checkbox_background));
            itemView.findViewById(ViewIds.group_image_checkbox_layout).setOnClickListener(this);
            itemView.findViewById(ViewIds.group_image_checkbox_layout).setOnLongClickListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        private void scrollToPosition(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        void bindImage(ImageEntity image, int groupIndex, int itemIndex) {
            this.image = image;
            indexInGroup = itemIndex;
            ImageLoader.loadImage(activity, image, thumbView);
            // Non-image entries show their duration as text; images hide that label.
            if (!image.isImage()) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(SizeFormatter.format(image.getDuration()));
            } else {
                durationView.setVisibility(View.GONE);
            }
            infoLayout.setVisibility(
                    (MediaUtils.needsInfoBadge(image)) ? View.VISIBLE : View.GONE);
            refreshCheckBox();
        }

        void setChecked(boolean checked) {
            selectManager.select(image, checked);
            checkBox.setSelected(checked);
            // Example: a header at adapter position 10 and the third image of its group
            // (indexInGroup 2) at position 13 give 13 - 2 - 1 = 10. The header rebinds with the
            // payload so its group checkbox follows the change.
            int headerPosition = getAdapterPosition() - indexInGroup - 1;
            notifyItemChanged(headerPosition, "check");
        }

        void refreshCheckBox() {
            if (selectManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean isChecked = selectManager.isSelected(image);
                checkBox.setSelected(isChecked);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            thumbView.playClickAnim();
            // In select mode only the checkbox area toggles selection; a tap elsewhere on the tile
            // opens the preview even in select mode. The preview gets the flattened list of all
            // groups and this image's index in it, so tiles from every group can be paged through.
            if (selectManager.isSelectMode()
                    && v.getId() == ViewIds.group_image_checkbox_layout) {
                // 选择模式下，图片勾选
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                // The new state is the inverse of what the checkbox currently shows, not what the
                // manager reports.
                setChecked(!checkBox.isSelected());
            } else {
                // 启动预览
                List<ImageEntity> paths = copyGroups();
                ((BasePreviewActivity) activity)
                        .showPreviewWithCallback(paths,
                                paths.indexOf(image),
                                selectManager);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            thumbView.playClickAnim();
            // A long press only starts select mode, with this image selected; once select mode is
            // on it does nothing. It always returns true, which consumes the press so no click
            // follows it.
            if (!selectManager.isSelectMode()) {
                selectManager.setSelectMode(true);
                selectManager.select(image, true);
                refreshCheckState();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    // The scroll is posted 500 ms later instead of running at once, after the
                    // full-range rebind asked for above.
                    recyclerView.postDelayed(() -> scrollToPosition(position), 500L);
                }
            }
            return true;
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView titleView;
        ColorImageView checkView;
        int position;
        ImageGroupEntity group;

        GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.group_title);
            checkView = itemView.findViewById(ViewIds.group_checkbox);
            checkView.setBackgroundView(
                    itemView.findViewById(ViewIds.group_checkbox_background));
            checkView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group, int position) {
            this.group = group;
            this.position = position;
            this.titleView.setText(group.getTitle());
            refreshCheck();
        }

        void refreshCheck() {
            if (selectManager.isSelectMode()) {
                // The header shows as checked only when every image of its group is selected.
                boolean isSelected = selectManager.isAllSelected(group.getImages());
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(isSelected);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked checkbox's own selected state counts as the group's current state.
            if (!v.isSelected()) {
                // 当组别里的图片至少只有1个没选中，则进行全选
                List<ImageEntity> reserveList =
                        new ArrayList<>(group.getImages());
                int selectItems = 0;
                for (ImageEntity fileEntity : reserveList) {
                    if (selectManager.isSelected(fileEntity)) {
                        selectItems++;
                    }
                }
                // Worked cases: a group of 5 with 4 selected gives 4 + 1 >= 5, so all 5 get
                // selected. With 2 selected, 3 < 5, so the first image is deselected, the other 4
                // are selected and the header stays unchecked. An unselected group of 1 gives 0 +
                // 1 >= 1 and is selected in full.
                if (selectItems + 1 >= reserveList.size()) {
                    // 选择剩下的一项
                    selectManager.selectItems(group.getImages(), true);
                    checkView.setSelected(true);
                } else {
                    // 选择至少2项以上
                    selectManager.select((ImageEntity) group.getImages().get(0), false);
                    // 把剩余的项填充到选择列表中去
                    selectManager.selectItems(group.getImages().subList(1, group.getImages().size()),
                            true);
                    checkView.setSelected(false);
                }
            } else {
                v.setSelected(false);
                selectManager.selectItems(group.getImages(), false);
            }
            // Redraws every row so other headers and tiles pick up the change.
            refreshCheckState();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getGroupSize(int groupIndex) {
        // An index past the end gives size 0 rather than throwing.
        if (groupIndex < groups.size()) {
            return groups.get(groupIndex).getImages().size();
        }
        return 0;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder vh, int groupIndex,
                         int itemIndex, List payloads) {
        ImageViewHolder holder = (ImageViewHolder) vh;
        // The "check" payload sent by refreshCheckState and setChecked lands here and updates only
        // the checkbox. An empty payload does a full bind, including the thumbnail load.
        if (payloads == null || payloads.isEmpty()) {
            // 完全重绘ImageViewHolder
            holder.bindImage((ImageEntity) groups.get(groupIndex).getImages().get(itemIndex),
                    groupIndex, itemIndex);
        } else {
            // 只更新ImageViewHolder的变化部分
            holder.refreshCheckBox();
        }
    }

    @Override
    public void bindGroup(RecyclerView.ViewHolder vh, int groupIndex,
                          List payloads) {
        GroupViewHolder holder = (GroupViewHolder) vh;
        if (payloads == null || payloads.isEmpty()) {
            // 完全重绘GroupViewHolder
            holder.bind(groups.get(groupIndex), groupIndex);
        } else {
            // 只更新GroupViewHolder的变化部分
            holder.refreshCheck();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since the RecyclerView attaches item views itself; the
        // same holds for the header layout below.
        return new ImageViewHolder(activity.getLayoutInflater().inflate(Layouts.group_image_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(activity.getLayoutInflater().inflate(Layouts.group_list_item, parent, false));
    }

    @Override
    public void onSlideSelect(int start, int end) {
        // Outside select mode a drag changes nothing.
        if (!selectManager.isSelectMode()) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Walks the inclusive range between start and end whichever way the drag runs.
            for (int i = Math.min(start, end), length = Math.max(start, end); i <= length; i++) {
                boolean checked = dragSelectValue;
                // 滑回起点另一侧的项恢复为相反的选择状态
                if ((i < dragStartPosition && start < end) || (i > dragStartPosition && start > end)) {
                    checked = !dragSelectValue;
                }
                // Only tiles on screen are updated, because findViewByPosition returns null for
                // positions that are not laid out. Headers are skipped by the instanceof check.
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    if (holder instanceof ImageViewHolder) {
                        ((ImageViewHolder) holder).setChecked(checked);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onScroll(int offset) {

    }

    @Override
    public void onSlideStart(int position) {
        if (!selectManager.isSelectMode()) return;
        dragStartPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageViewHolder) {
                    // A drag that starts on an unchecked tile checks tiles, and one that starts on
                    // a checked tile unchecks them.
                    dragSelectValue = !((ImageViewHolder) holder).checkBox.isSelected();
                }
            }
        }
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int position) {
        // Header height is the header dimension plus the top and bottom decoration of the first
        // visible child, not of the header itself.
        if (isHeaderViewType(position)) {
            int headerHeight = 0;
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                View view = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (view != null && layoutManager != null) {
                    headerHeight = layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
                }
            }
            return (int) (activity.getResources().getDimension(Dimens.item_header_height) + headerHeight);
        }
        // Tiles are square: for example a 1080-pixel-wide list with 4 columns gives 270.
        return recyclerView.getWidth() / Config.imageColumns;
    }

    @Override
    public String getSectionTitle(int position) {
        // The first entry of the located position is read as the group index; an empty array or an
        // index out of range gives an empty title.
        if (locatePosition(position).length > 0) {
            int groupIndex = locatePosition(position)[0];
            if (groupIndex < groups.size()) {
                return groups.get(groupIndex).getTitle();
            }
        }
        return "";
    }

    public void bindLayout(SlidingSelectLayout slidingSelectLayout,
                           RecyclerView recyclerView) {
        // A null sliding layout leaves the earlier one and its listener in place.
        if (slidingSelectLayout != null) {
            this.slidingLayout = slidingSelectLayout;
            slidingSelectLayout.setSlideSelectListener(this);
            this.selectManager.attachLayout(this.slidingLayout);
        }
        // Without an explicit RecyclerView, it is looked up inside the sliding layout by id.
        if (recyclerView == null) {
            this.recyclerView =
                    slidingLayout.findViewById(ViewIds.group_recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public void toggleSelectAll(boolean selectAll) {
        if (!selectManager.isSelectMode()) {
            selectManager.setSelectMode(true);
        }
        if (!selectAll) {
            selectManager.clearSelection();
        } else {
            // Repeated select-all widens the selection. The first call selects every image except
            // the first of each group. Once those are all selected, the next call selects every
            // image. Groups of one image have nothing but leads, so they are selected in full at once.
            List<ImageEntity> nonLead = collectNonLeadImages();
            // Example: groups of sizes 3 and 1. The first call selects only the last two images of
            // the first group. The second call finds those already selected and selects all four
            // images.
            if (nonLead.isEmpty() || selectManager.isAllSelected(nonLead)) {
                selectManager.setSelectedItems(copyGroups());
            } else {
                selectManager.setSelectedItems(nonLead);
            }
        }
        refreshCheckState();
    }

    /**
     * @return 当前groups数据库的复制列表
     */
    public List<ImageEntity> copyGroups() {
        // Preview indexes are taken from this list, so its order has to match the order in which
        // groups and images are shown.
        return AlbumHelper.flattenImages(groups);
    }

    /**
     * @return 当前groups数据库的复制列表(除去头列)
     */
    private List<ImageEntity> collectNonLeadImages() {
        // The capacity is only a sizing hint; the list grows if more images are added.
        List<ImageEntity> entities = new ArrayList<>(countItems() - getGroupCount());
        for (int i = 0; i < groups.size(); i++) {
            // Groups of zero or one image add nothing, since all they can hold is a lead.
            if (groups.get(i).getImages().size() >
                    1) {
                entities.addAll(
                        groups.get(i).getImages().subList(1,
                                groups.get(i).getImages().size()));
            }
        }
        return entities;
    }
}
