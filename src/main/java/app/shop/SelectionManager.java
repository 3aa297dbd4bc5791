/*
 * Keeps the ordered list of selected images, which may hold one image more than once, and reports
 * the list size to an optional listener after add, setAll, clear, removeAt and keepMatching.
 * countOf and keepMatching match images by path. getEntities exposes the live list, and move
 * reorders it without a callback.
 */
package app.shop;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择管理器
 * 管理图片的选择状态（添加、删除、移动等操作）
 */
public class SelectionManager {

    // 选中的实体列表
    private final ArrayList entities = new ArrayList();
    // 选择变化监听
    private SelectionListener listener;

    private void notifyChanged() {
        // Without a listener, changes happen with no callback.
        if (listener != null) {
            listener.onCountChanged(entities.size());
        }
    }

    // 添加
    public void add(ImageEntity item) {
        entities.add(item);
        notifyChanged();
    }

    // 设置所有
    public void setAll(ArrayList entities) {
        this.entities.clear();
        this.entities.addAll(entities);
        notifyChanged();
    }

    // 清空
    public void clear() {
        entities.clear();
        notifyChanged();
    }

    // 是否选中
    public boolean contains(ImageEntity item) {
        // ArrayList.contains relies on ImageEntity's equals, not the path comparison that countOf
        // uses.
        return entities.contains(item);
    }

    public ArrayList getEntities() {
        return entities;
    }

    // 计数
    public int countOf(ImageEntity item) {
        // Duplicates are counted: a list holding the same path twice gives 2 for that image.
        int count = 0;
        for (ImageEntity e : (ArrayList<ImageEntity>) entities) {
            if (e.getPath().equals(item.getPath())) count++;
        }
        return count;
    }

    // 过滤保留匹配元素
    public void keepMatching(List allItems) {
        // Rebuilds the list in selection order from allItems' matching objects; a selected path
        // absent from allItems is dropped and one present twice there is added twice. Example:
        // selection [a, b] with allItems [b', c] gives [b'].
        List<ImageEntity> newList = new ArrayList<>();
        for (ImageEntity selected : (ArrayList<ImageEntity>) entities) {
            for (ImageEntity item : (List<ImageEntity>) allItems) {
                if (selected.getPath().equals(item.getPath())) { // 按路径匹配
                    newList.add(item);
                }
            }
        }
        setAll((ArrayList<ImageEntity>) newList);
    }

    // 按索引删除
    public void removeAt(int position) {
        // ArrayList.remove(int) shifts later entries left by one.
        entities.remove(position);
        notifyChanged();
    }

    public void setListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    public interface SelectionListener {
        void onCountChanged(int count);        // 数量变化回调
    }

    // 移动位置（拖拽支持）
    public void move(int fromPosition, int toPosition) {
        // Moving index 1 to 3 in [A, B, C, D] swaps (1,2) then (2,3), giving [A, C, D, B]; moving
        // 3 to 1 swaps downward instead. Equal indexes run no swaps, and no listener call is made
        // because the count is unchanged.
        if (fromPosition == 0 && toPosition == 0) {
            return;
        } else if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++)
                Collections.swap(this.entities, i, i + 1);
        } else {
            for (int i = fromPosition; i > toPosition; i--)
                Collections.swap(this.entities, i, i - 1);
        }
    }
}
