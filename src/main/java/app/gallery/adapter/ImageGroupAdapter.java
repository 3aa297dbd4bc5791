/*
 * Shows images in groups on top of SectionAdapter's position mapping, with each group as a header
 * row followed by its images, and ties them to a SelectionManager2 selection. Tapping an image's
 * check area toggles it. Tapping elsewhere opens a preview over all images flattened in group
 * order. A header checkbox selects or clears its whole group. Drag selection arrives through
 * SlidingSelectLayout: onSlideStart decides from the first item whether the drag selects or
 * clears, and onSlideSelect applies that to visible rows in the dragged range. Partial refreshes
 * use the "check" payload, which rebinds only check states.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.file.ImageLoader;
import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;
import app.resources.DimenRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组图片列表 Adapter。
 * <p>
 * 按 {@link ImageGroupEntity} 分组展示，每组由分组头部与组内的 {@link ImageEntity} 组成。
 * 支持缩略图展示、视频时长、勾选、滑动区域多选与分组全选。
 * </p>
 */
public class ImageGroupAdapter extends SectionAdapter implements com.prisario.gallery.view.recyclerview.SectionInfoProvider, SlidingSelectLayout.SlideSelectListener {

    /**
     * Starts empty so counts work before setGroups is called. Each element is an ImageGroupEntity
     * whose getImages list supplies the group's rows.
     */
    private List groups = new ArrayList();

    private final BaseActivity activity;

    /** 记忆拖动起点位置，便于判断滑动方向 */
    private int dragStartPosition;
    /**
     * All images of all groups in group order, rebuilt by setGroups. The preview is opened on this
     * list, and the tapped image is located in it with indexOf.
     */
    private List flatImages = new ArrayList<>();

    /**
     * True means the current drag selects items and false means it clears them. Set by
     * onSlideStart from the start item's check state.
     */
    private boolean dragSelect = false;
    /**
     * When true, onSlideSelect leaves the start position untouched. onSlideStart always resets it
     * to false.
     */
    private boolean ignoreStart;
    private final SelectionManager2 selector;
    private RecyclerView recyclerView;
    private SlidingSelectLayout selectLayout;

    public ImageGroupAdapter(BaseActivity activity, RecyclerView recyclerView, SelectionManager2 selector) {
        this.activity = activity;
        this.selector = selector;
        this.recyclerView = recyclerView;
    }

    private List flattenImages() {
        return AlbumHelper.flattenImages(groups);
    }

    /** 仅刷新所有可见项的勾选状态 */
    public void refreshCheckState() {
        // Rebinding every row with the "check" payload sends image rows to refreshChecked and
        // headers to refreshSelected, leaving thumbnails as they are.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /** 设置分组列表并清空缓存 */
    public void setGroups(List groups) {
        this.groups = groups;
        // The flat list and the position mapping both derive from the new groups. clearCache drops
        // the old mapping and cached count, then calls notifyDataSetChanged.
        this.flatImages = flattenImages();
        clearCache();
    }

    /**
     * 滑动多选回调：对拖动经过的区间内各项批量选择/取消。
     * <p>
     * 仅当选择模式开启时才处理；基于拖动方向与起点位置决定各项的选中状态。
     * </p>
     */
    @Override
    public void onSlideSelect(int fromPosition, int toPosition) {
        // Outside select mode, a drag changes nothing.
        if (!this.selector.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // The range is walked from low to high whichever way the drag goes.
            int minFrom = Math.min(fromPosition, toPosition);
            int maxTo = Math.max(fromPosition, toPosition);
            for (int i = minFrom; i <= maxTo; i++) {
                boolean willSelect = dragSelect;
                int position = dragStartPosition;
                // Rows on the far side of the start, opposite to the current drag direction, get
                // the inverse state, so dragging back past the start undoes them. With start 5, a
                // drag from 5 to 8 gives rows 5 to 8 dragSelect. A following drag from 8 to 3
                // gives rows 6 to 8 the inverse and rows 3 to 5 dragSelect.
                if (i < position && fromPosition < toPosition ||
                        (i > position && fromPosition > toPosition)) {
                    willSelect = !dragSelect;
                }
                if (!ignoreStart || i != position) {
                    // Only rows currently laid out have a view, so off-screen rows in the range
                    // are skipped.
                    View childAt = layoutManager.findViewByPosition(i);
                    if (childAt != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
                        if (holder instanceof ImageHolder) {
                            ((ImageHolder) holder).setChecked(willSelect);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    /**
     * 滑动多选开始回调。
     * <ol>
     *   <li>记录起点位置，用于方向判断</li>
     *   <li>根据起点项的当前选中状态，确定是选还是取消</li>
     * </ol>
     */
    @Override
    public void onSlideStart(int position) {
        this.ignoreStart = false;
        this.dragStartPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View childAt = layoutManager.findViewByPosition(position);
            if (childAt != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
                if (holder instanceof ImageHolder) {
                    // The drag does the opposite of the start item's current state: starting on a
                    // checked image clears, and starting on an unchecked one selects. If the start
                    // row is not an image, dragSelect keeps its last value.
                    dragSelect = !((ImageHolder) holder).checkBox.isSelected();
                }
            }
        }
    }

    /** 返回条目高度：分组头部为固定尺寸加上装饰高度，图片项按列数平分列表宽度 */
    @Override
    public int getItemHeight(RecyclerView view, int viewType) {
        // A header's height is the header dimension plus the top and bottom decorations of the
        // first visible child. The decoration counts as zero when the list has no children.
        if (isHeaderViewType(viewType)) {
            int childCount = view.getChildCount();
            int decorationHeight = 0;
            if (childCount > 0) {
                View firstChild = view.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (firstChild != null && layoutManager != null) {
                    decorationHeight = layoutManager.getTopDecorationHeight(firstChild)
                            + layoutManager.getBottomDecorationHeight(firstChild);
                }
            }
            return (int) (activity.getResources().getDimension(DimenRes.groupHeaderHeight) + decorationHeight);
        }
        // Image rows are the list width divided by the column count, by integer division: a width
        // of 1080 px with 4 columns gives 270.
        return view.getWidth() / Config.imageColumns;
    }

    /** 为快速滚动条提供当前分组名称 */
    @Override
    public String getSectionName(int position) {
        // locatePosition returns a two-element [group, item] array. The group index is checked
        // against groups before its title is read.
        if (locatePosition(position).length > 0) {
            int groupIndex = locatePosition(position)[0];
            if (groupIndex < groups.size()) {
                return ((ImageGroupEntity) groups.get(groupIndex)).getTitle();
            }
        }
        return "";
    }

    @Override
    public void onFastScrollTo(int position) {

    }

    @Override
    public int getGroupSize(int section) {
        // Indexes groups directly, so section must be in range.
        return ((ImageGroupEntity) groups.get(section)).getImages().size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /** 创建图片项 Holder */
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new ImageHolder(activity.getLayoutInflater().inflate(LayoutRes.imageGroupItem, parent, false));
    }

    /** 创建分组头部 Holder */
    @Override
    public RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, int groupType) {
        return new GroupHolder(activity.getLayoutInflater().inflate(LayoutRes.imageGroupHeader, parent, false));
    }

    /**
     * 绑定图片项。
     * <p>
     * 要点：
     * <ul>
     *   <li>若 payloads 非空，仅刷新勾选状态；</li>
     *   <li>否则执行完整的缩略图、时长绑定。</li>
     * </ul>
     * </p>
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex, List payloads) {
        ImageHolder h = (ImageHolder) holder;
        // A non-empty payload such as "check" only re-reads the selection. Otherwise the image is
        // fully bound from its group and index.
        if (payloads != null && !payloads.isEmpty()) {
            h.refreshChecked();
        } else {
            h.bindImage((ImageEntity) ((ImageGroupEntity) groups.get(sectionIndex)).getImages().get(itemIndex), itemIndex);
        }
    }

    @Override
    public void bindGroup(RecyclerView.ViewHolder holder, int sectionIndex, List payloads) {
        GroupHolder h = (GroupHolder) holder;
        // Same split for headers: a payload only updates the group checkbox.
        if (payloads != null && !payloads.isEmpty()) {
            h.refreshSelected();
        } else {
            h.bindGroup((ImageGroupEntity) groups.get(sectionIndex), sectionIndex);
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView durationView;
        ImageEntity image;
        ColorImageView checkBox;
        ClickAnimImageView thumbnail;
        LinearLayout infoLayout;
        /**
         * The image's index within its group, used by setChecked to find the group's header row.
         */
        private int positionInGroup;

        ImageHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(ResourceIds2.imageThumbnail);
            this.checkBox = (ColorImageView) itemView.findViewById(ResourceIds2.imageCheck);
            this.checkBox.setLinkedView(itemView.findViewById(ResourceIds2.imageCheckLayer));
            this.infoLayout = itemView.findViewById(ResourceIds2.imageInfoLayout);
            // 0 is View.VISIBLE, so image checkboxes are shown from the start.
            this.checkBox.setVisibility(0);
            this.durationView = itemView.findViewById(ResourceIds2.imageDuration);
            // The check area and the rest of the item share one listener, and onClick tells them
            // apart by view id.
            itemView.findViewById(ResourceIds2.imageCheckArea).setOnClickListener(this);
            this.itemView.setOnClickListener(this);
        }

        /** 绑定图片数据、加载缩略图并设置时长显示 */
        void bindImage(ImageEntity image, int position) {
            this.image = image;
            this.positionInGroup = position;
            ImageLoader.loadImage(activity, image, this.thumbnail);
            // Non-images show their duration formatted by SizeFormatter, while images hide the
            // duration label.
            if (image.isImage()) {
                this.durationView.setVisibility(View.GONE);
            } else {
                this.durationView.setText(SizeFormatter.format(image.getDuration()));
                this.durationView.setVisibility(0);
            }
            this.infoLayout.setVisibility(MediaUtils.shouldShowInfo(image) ? View.VISIBLE : View.GONE);
            // Check state is read from the selector, so a recycled holder does not keep the
            // previous image's state.
            refreshChecked();
        }

        /** 设置当前图片的选中状态，并刷新所在分组的头部 */
        void setChecked(boolean checked) {
            // The selector is updated first, and the checkbox is set directly without waiting for
            // a rebind.
            selector.select(this.image, checked);
            this.checkBox.setSelected(checked);
            // With headers placed before their groups, the header row sits positionInGroup + 1
            // above this item. Item 2 at adapter position 7 gives header position 4. The "check"
            // payload makes only that header refresh its select-all box.
            notifyItemChanged(getAdapterPosition() - this.positionInGroup - 1, "check");
        }

        /** 刷新当前图片的勾选状态（不触发外部回调） */
        void refreshChecked() {
            this.checkBox.setSelected(selector.isSelected(this.image));
        }

        @Override
        public void onClick(View v) {
            this.thumbnail.playClickAnim();
            if (v.getId() == ResourceIds2.imageCheckArea) {
                int adapterPosition = getAdapterPosition();
                // Adapter position is -1 when the holder is no longer tied to a row. Scrolling is
                // skipped then, but the toggle below still runs.
                if (recyclerView != null && adapterPosition >= 0) {
                        recyclerView.smoothScrollToPosition(adapterPosition);
                }
                // Toggles from the state the checkbox shows, not from the selector.
                setChecked(!checkBox.isSelected());
            } else {
                // Opens the preview over every image in all groups, starting at the tapped one.
                // The activity must be a BasePreviewActivity.
                List flatImages = getFlatImages();
                ((BasePreviewActivity) activity).showPreviewWithCallback(flatImages, flatImages.indexOf(image), selector);
            }
        }
    }

    public void bindSelectLayout(SlidingSelectLayout contentView, RecyclerView contentRecyclerView) {
        // A given layout becomes the slide-select source: this adapter receives its callbacks, and
        // the selector is attached to it.
        if (contentView != null) {
            this.selectLayout = contentView;
            this.selectLayout.setSlideSelectListener(this);
            this.selector.attachLayout(this.selectLayout);
        }
        // Without an explicit RecyclerView, the list is looked up inside the select layout, which
        // must then have been set by this call or an earlier one.
        if (contentRecyclerView == null) {
            this.recyclerView = (RecyclerView)this.selectLayout.findViewById(ResourceIds2.recyclerView);
        } else {
            this.recyclerView = contentRecyclerView;
        }

    }

    public List getFlatImages() {
        return this.flatImages;
    }

    /** Number of images over all groups, headers not counted. */
    public int getImageCount() {
        // Counts images only; getItemCount also counts one header per group.
        return this.flatImages == null ? 0 : this.flatImages.size();
    }


    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageGroupEntity group;
        int position;
        TextView nameView;
        ColorImageView checkBox;

        GroupHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIds2.groupName);
            checkBox = itemView.findViewById(ResourceIds2.groupCheck);
            checkBox.setLinkedView(itemView.findViewById(ResourceIds2.groupCheckLayer));
            checkBox.setVisibility(0);
            checkBox.setOnClickListener(this);
        }

        void bindGroup(ImageGroupEntity group, int position) {
            this.group = group;
            this.position = position;
            this.nameView.setText(group.getTitle());
            refreshSelected();
        }

        void refreshSelected() {
            // The group box is checked only when the selector reports every image of the group as
            // selected.
            checkBox.setSelected(selector.isAllSelected(group.getImages()));
        }

        @Override
        public void onClick(View view) {
            // The new state is the inverse of what the box currently shows.
            boolean selected = !view.isSelected();
            selector.selectItems(group.getImages(), selected);
            view.setSelected(selected);
            // A full "check" rebind, since every image row in the group and its header need new
            // states.
            refreshCheckState();
        }
    }


}
