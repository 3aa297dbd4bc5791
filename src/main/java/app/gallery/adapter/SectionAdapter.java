/*
 * Maps flat RecyclerView positions onto groups for subclasses that supply the group count, group
 * sizes, holders and binding; each group is a header row plus its items. locatePosition turns a
 * position into [group, item], with item -1 for a header, and view types, binding and the span
 * lookup all go through it. The mapping and the total count share one SparseArray cache and stay
 * valid only until clearCache, which subclasses must call after their data changes. In grid
 * layouts headers take a full row.
 */
package app.gallery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.DragSelectListener;

import java.util.List;

/**
 * 分组列表 Adapter 抽象基类，统一管理「分组头部 + 分组项」的数据结构。
 * <p>
 * 将 position 到分组信息的映射缓存到 {@link SparseArray}。
 * 实际使用：{@link ImageGroupAdapter}
 * </p>
 *
 * <p>数据组织方式（hasHeaders 为 false 时，头部在组前）：</p>
 * <pre>
 *   0: 分组0头[0,-1]  1: 图[0,0]  2: 图[0,1] ...
 *   N: 分组1头[1,-1]  N+1: 图[1,0] ...
 * </pre>
 * <p>数据组织方式（hasHeaders 为 true 时，头部在组后）：</p>
 * <pre>
 *   0: 图[0,0] ... N: 分组0头[0,-1]  ...
 * </pre>
 */
public abstract class SectionAdapter extends RecyclerView.Adapter implements DragSelectListener {

    /**
     * Keys 0 and up hold [group, item] for that position. Key -10 holds the total count in element
     * 0, and no position can take that key.
     */
    private final SparseArray cache = new SparseArray();
    /**
     * False puts each header before its group and true puts it after. Nothing here changes it, so
     * it stays false unless a subclass sets it.
     */
    protected boolean hasHeaders;

    public abstract void bindGroup(RecyclerView.ViewHolder holder, int groupIndex, List payloads);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int groupIndex, int itemIndex, List payloads);

    public abstract RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, int groupType);

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType);

    public abstract int getGroupCount();

    public abstract int getGroupSize(int groupIndex);

    /**
     * 统计所有分组的项数之和（不含头部）。
     */
    public int countItems() {
        // Not cached, unlike getItemCount, so it walks every group on each call.
        int groupCount = getGroupCount();
        int size = 0;
        for (int i = 0; i < groupCount; i++) {
            size += getGroupSize(i);
        }
        return size;
    }

    /** 返回当前 Adapter 的全部条目数量（分组头 + 图片项总计），结果缓存在 cache 中 */
    @Override
    public int getItemCount() {
        int[] cachedItemCount = (int[]) cache.get(-10);
        if (cachedItemCount == null) {
            int groupCount = getGroupCount();
            int size = 0;
            for (int i = 0; i < groupCount; i++) {
                size += getGroupSize(i);
            }
            cachedItemCount = new int[2];
            // One header per group plus all items: group sizes 3 and 2 give 2 + 5 = 7.
            cachedItemCount[0] = groupCount + size;
            cache.put(-10, cachedItemCount);
        }
        return cachedItemCount[0];
    }

    /** 通过 ViewType 判断是头部还是项 */
    public int getItemViewType(int position) {
        // View type 1 is a header and 2 is an item.
        return locatePosition(position)[1] == -1 ? 1 : 2;
    }

    /** 判断是否为头部视图类型 */
    public boolean isHeaderViewType(int viewType) {
        return viewType == 1;
    }

    /** 判断指定 position 是否为头部位置 */
    public boolean isHeader(int position) {
        return getItemViewType(position) == 1;
    }

    /**
     * 将 position 转换为 [group, item] 坐标，带自动缓存。
     * <ul>
     *   <li>item 为 -1 表示头部项</li>
     *   <li>item 为 >=0 表示分组内的第 item 个元素</li>
     * </ul>
     */
    protected int[] locatePosition(int position) {
        int[] itemTag = (int[]) cache.get(position);
        // Each position is computed once and then served from the cache until clearCache.
        if (itemTag == null) {
            itemTag = new int[2];
            int groupCount = getGroupCount();
            // The loop walks groups while currentItem holds the position of the group's first row:
            // its header, or its first item when headers come last.
            for (int currentItem = 0, groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                if (this.hasHeaders) {
                    int itemCount = getGroupSize(groupIndex);
                    // With headers after their groups and sizes 3 and 2, group 0's items sit at 0
                    // to 2, its header at 3, group 1's items at 4 and 5, and its header at 6.
                    // Position 4 misses group 0 (delta 4 is not under 3), moves currentItem to 4,
                    // and yields [1, 0].
                    if (position == currentItem + itemCount) {
                        itemTag[0] = groupIndex;
                        itemTag[1] = -1;
                        break;
                    }
                    int delta = position - currentItem;
                    if (delta < itemCount) {
                        itemTag[0] = groupIndex;
                        itemTag[1] = delta;
                        break;
                    }
                    currentItem += itemCount + 1;
                } else {
                    // With headers first and sizes 3 and 2, header 0 sits at 0, its items at 1 to
                    // 3, header 1 at 4 and its items at 5 and 6. Position 5 gives delta 4 in group
                    // 0, moves currentItem to 4, then gives delta 0 in group 1, so the result is
                    // [1, 0].
                    if (position == currentItem) {
                        itemTag[0] = groupIndex;
                        itemTag[1] = -1;
                        break;
                    }
                    int delta = position - (currentItem + 1);
                    int itemCount = getGroupSize(groupIndex);
                    if (delta < itemCount) {
                        itemTag[0] = groupIndex;
                        itemTag[1] = delta;
                        break;
                    }
                    // Skips past the group's items plus its header.
                    currentItem += itemCount + 1;
                }
            }
            // A position past the last row matches no group and is cached as [0, 0].
            cache.put(position, itemTag);
        }
        return itemTag;
    }

    /** 绑定列表内容。当位于头部分组时，绑定分组头部，否则绑定分组项 */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] locate = locatePosition(position);
        // isHeader calls locatePosition again, and the cache answers it.
        if (isHeader(position)) {
            bindGroup(holder, locate[0], null);
        } else {
            bindItem(holder, locate[0], locate[1], null);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers span the full row; items take one column each.
                    return SectionAdapter.this.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Same routing as the two-argument version, but payloads are passed on so subclasses can do
     * partial updates such as the "check" refresh.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int[] location = locatePosition(position);
        if (isHeader(position)) {
            bindGroup(holder, location[0], payloads);
        } else {
            bindItem(holder, location[0], location[1], payloads);
        }
    }

    /** 创建对应类型的 Holder */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 creates a group holder; any other type creates an item holder.
        return isHeaderViewType(viewType) ? createGroupHolder(parent, viewType) : createItemHolder(parent, viewType);
    }

    /** 数据变化后清空缓存并刷新 */
    public void clearCache() {
        // Drops both the position map and the cached count. Without this, positions would keep
        // pointing into the old groups.
        this.cache.clear();
        // A full refresh, since every position may now map differently.
        notifyDataSetChanged();
    }
}
