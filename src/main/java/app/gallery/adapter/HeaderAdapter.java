/*
 * Adds an optional header row in front of a subclass's data rows in a RecyclerView. When a header
 * is set, position 0 has view type 0 and wraps the header view itself, and every data row is
 * shifted down by one. getItemCount adds the header to getDataCount, and getDataPosition removes
 * the offset before bindDataItem is called. Binding with or without payloads skips the header row.
 * In grid layouts the header takes a full row, and in staggered grids the item at layout position
 * 0 spans all columns.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * 支持「头部视图 + 数据项」的 Adapter 抽象基类，统一封装 GridLayoutManager span 适配与 StaggeredGridLayoutManager 支持。
 * <p>
 * 子类只需实现 {@link #createDataHolder}、{@link #bindDataItem} 与 {@link #getDataCount} 即可。
 * 缺省情况下头部视图为空，可通过 setHeaderView 动态添加。
 * </p>
 */
public abstract class HeaderAdapter extends RecyclerView.Adapter {

    // 头部视图布局类型
    private static final int LAYOUT_TYPE_HEADER = 0;

    /**
     * Null means no header; view types, counts and positions then map one to one onto the data.
     */
    private View headerView;

    /** 获取数据项数量，由子类提供 */
    protected abstract int getDataCount();

    /** 创建头部之外的数据项 ViewHolder，由子类实现 */
    public abstract HeaderAdapter.ContentHolder createDataHolder(ViewGroup parent, int viewType);

    /** 在瀑布流布局中让第 0 项占满整行 */
    public void onHolderAttached(HeaderAdapter.ContentHolder holder) {
        // Runs RecyclerView's default attach handling before the layout params are adjusted.
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Only position 0 spans all columns. Setting false for every other position also
            // clears a full span left on a recycled holder that once sat at position 0.
            slp.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Every holder here is a ContentHolder, both the header wrapper and those from
        // createDataHolder, so the cast holds.
        onHolderAttached((HeaderAdapter.ContentHolder) holder);
    }

    /** Sets the header view and reports row 0 as inserted, changed or removed. */
    public void setHeaderView(final View headerView){
        // The old header is kept only to choose which notification to send. Setting null when
        // there was no header sends none.
        View oldHeader = this.headerView;
        this.headerView = headerView;
        // Only a header where there was none is an insert; replacing one changes row 0, and
        // removing one removes it.
        if (oldHeader == null && headerView != null) {
            notifyItemInserted(0);
        } else if (oldHeader != null && headerView == null) {
            notifyItemRemoved(0);
        } else if (oldHeader != null) {
            notifyItemChanged(0);
        }
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Only GridLayoutManager gets a span lookup. Staggered grids are handled in
        // onHolderAttached instead, and other layouts need nothing.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    // The header (type 0) and any row of view type 2 fill the whole row; every
                    // other row takes one span. With 3 spans, the header takes 3 and each data row
                    // takes 1.
                    if (getItemViewType(position) == LAYOUT_TYPE_HEADER || getItemViewType(position) == 2) {
                        return glm.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /** 对外返回总条目数（头部 + 数据项） */
    public int getItemCount() {
        return this.headerView == null ? getDataCount() : getDataCount() + 1;
    }

    /** HEADER 固定为 0，其余 DATA 类型为 1 */
    public int getItemViewType(int position) {
        // Without a header every row is data type 1. With a header, only position 0 is type 0.
        return this.headerView == null ? 1 : position == 0 ? 0 : 1;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HeaderAdapter.ContentHolder) holder, position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemWithPayload((HeaderAdapter.ContentHolder) holder, position, payloads);
    }

    public HeaderAdapter.ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 maps to the header only while a header is set. The header view is wrapped in a
        // new holder each time this runs.
        if (this.headerView != null && viewType == 0) {
            return new HeaderAdapter.ContentHolder(this.headerView);
        }
        return createDataHolder(parent, viewType);
    }

    /** 获取数据 position（去掉头部偏移） */
    public int getDataPosition(HeaderAdapter.ContentHolder holder) {
        // Uses the holder's layout position, not the position passed to bind, and subtracts one
        // when there is a header. With a header, layout position 3 is data item 2.
        int pos = holder.getLayoutPosition();
        return this.headerView != null ? pos - 1 : pos;
    }

    /** 转接绑定逻辑，跳过头部位置 */
    public void bindItem(HeaderAdapter.ContentHolder holder, int position) {
        // The header row gets no binding call; its view is shown exactly as it was given to
        // setHeaderView.
        if (getItemViewType(position) != 0) {
            bindDataItem(holder, getDataPosition(holder), null);
        }
    }

    /** 转接绑定逻辑（带 payload），跳过头部位置 */
    public void bindItemWithPayload(HeaderAdapter.ContentHolder holder, int position, List payloads) {
        // Same skip as bindItem, but payloads are passed through so subclasses can do partial
        // updates.
        if (getItemViewType(position) != 0) {
            bindDataItem(holder, getDataPosition(holder), payloads);
        }
    }

    /** 子类实现该方法进行数据绑定 */
    public abstract void bindDataItem(HeaderAdapter.ContentHolder holder, int dataPosition, List payloads);

    public static class ContentHolder extends RecyclerView.ViewHolder {
        public ContentHolder(View itemView) {
            super(itemView);
        }
    }

}
