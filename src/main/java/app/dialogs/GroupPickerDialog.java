/*
 * Lets the user pick one media group from a list, or all groups at once, inside a dialog. The
 * constructor copies the group list. createView wires the buttons and a RecyclerView whose adapter
 * puts an "all" row at position 0 ahead of one row per group, then sizes the list for the current
 * orientation. Tapping a group row toggles the single selection kept in selectedGroup and
 * refreshes the check marks. The OK button reports that selection, while tapping the "all" row
 * calls onAllSelected right away without waiting for OK.
 */
package app.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.BaseDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.util.DeviceUtil;
import util.DensityUtil;

import app.file.ImageLoader;

import app.gallery.adapter.HeaderAdapter;
import app.gallery.util.Config;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

// 选择分组的对话框，用于在多个媒体分组之间进行选择
public class GroupPickerDialog extends BaseDialog {
    // 分组选择结果的回调
    private final OnGroupPickedListener listener;
    // 存储所有分组实体的列表
    private final List groups;
    // 保存当前选中的分组实体
    private GroupEntity selectedGroup;
    // 用于显示分组列表的RecyclerView组件
    private GalleryRecyclerView recyclerView;

    // 构造函数，初始化GroupPickerDialog对象
    public GroupPickerDialog(BaseActivity activity, List groupList, OnGroupPickedListener picker) {
        // Because the list is copied, later changes to the caller's list do not change the rows
        // shown.
        super(activity);
        // 创建一个新的列表副本，避免直接引用外部传入的列表
        groups = new ArrayList(groupList);
        listener = picker;
    }

    /**
     * 更新RecyclerView的高度，根据设备方向调整显示的项目数
     * @param isLandscape 是否处于横屏状态
     */
    private void updateHeight(boolean isLandscape) {
        // 横屏时默认显示2.5项，竖屏时显示4.5项
        float visibleItems = isLandscape ? 2.5f : 4.5f;
        
        // 如果没有分组数据，则不进行处理
        if (groups == null) {
            return;
        }
        
        // 如果分组数量加上全部分组项小于预期可见项数，则调整可见项数
        if ((float) (groups.size() + 1) < visibleItems) {
            // Short lists shrink the view to fit. With 2 groups there are 3 rows including the
            // "all" row, so in portrait 3 replaces 4.5 and the height becomes 240dp, still capped
            // by the orientation's height limit. Long lists keep the fractional count, which
            // leaves a partly visible row at the bottom.
            visibleItems = (float) (groups.size() + 1);
        }
        
        // 获取RecyclerView的当前布局参数
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // 计算新的高度，取预期高度和屏幕高度限制的最小值
        params.height = Math.min(DensityUtil.dpToPx(context, 80.0f * visibleItems), isLandscape ? DeviceUtil.getLandscapeHeight(context) : DeviceUtil.getPortraitHeight(context));
        // 应用新的布局参数
        recyclerView.setLayoutParams(params);
    }

    @Override
    /**
     * 创建并初始化对话框视图
     * @return 构建好的视图对象
     */
    protected View createView() {
        // 通过LayoutInflater加载布局文件
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.dialog_group_picker, null);

        // 获取取消和确认按钮的引用
        View cancelButton = rootView.findViewById(ViewIds.dialog_cancel);
        View confirmButton = rootView.findViewById(ViewIds.dialog_ok);
        
        // 设置取消按钮的点击事件，用于取消选择操作
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupPickerDialog.this.dismiss();
            }
        });

        // 设置确认按钮的点击事件，用于确认选择操作并回调监听器
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives selectedGroup as it is. It is null when no row was checked
                // or when the checked row was tapped again.
                GroupPickerDialog.this.dismiss();
                // 调用监听器接口方法，通知选择结果
                GroupPickerDialog.this.listener.onGroupSelected(selectedGroup);
            }
        });

        // 初始化RecyclerView并设置相关参数
        recyclerView = rootView.findViewById(ViewIds.group_list);
        GroupListAdapter adapter = new GroupListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAnimationEnabled(false);
        recyclerView.setAdapter(adapter); // 设置适配器
        // updateHeight reads recyclerView's layout params, so it must run after recyclerView is
        // found. The params are cast to RelativeLayout.LayoutParams, which the inflated layout has
        // to provide.
        updateHeight(DeviceUtil.isLandscape(context)); // 更新高度以适应当前屏幕方向
        return rootView;
    }

    // 分组选择监听器接口，用于回调通知用户选择的分组
    public interface OnGroupPickedListener {
        /**
         * Called from the OK button, possibly with null.
         */
        void onGroupSelected(GroupEntity groupEntity);

        /**
         * Called when the "all" row is tapped, after the dialog has been dismissed.
         */
        void onAllSelected();
    }

    // 分组列表适配器内部类，用于管理和展示分组列表项
    public class GroupListAdapter extends HeaderAdapter {
        @Override
        public int getItemViewType(int position) {
            // Type 0 is the "all" row at position 0 and every later position is a group row, so a
            // group's index is its position minus one.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getDataCount() {
            // Returns one more than the group count to make room for the "all" row; for 5 groups
            // this returns 6.
            return groups != null ? 1 + groups.size() : 0;
        }

        @Override
        public void bindDataItem(HeaderAdapter.ContentHolder holder, int position, List payloads) {
            if ((holder instanceof GroupHolder)) {
                GroupEntity groupEntity = (GroupEntity) groups.get(position - 1);
                // Without payloads the row is fully bound, including the name and thumbnail. With
                // the "check" payload posted by GroupHolder.onClick, only the check mark is
                // updated, so thumbnails are not reloaded on every selection change.
                if (payloads == null || payloads.isEmpty()) {
                    ((GroupHolder) holder).nameView.setText(groupEntity.getBucketName());
                    // Thumbnails are loaded only when Config enables them.
                    if (Config.loadThumbnails) {
                        ImageLoader.loadGroupThumbnail(context, groupEntity, ((GroupHolder) holder).thumbView);
                    }
                    ((GroupHolder) holder).checkView.setSelected(selectedGroup == groupEntity);
                    return;
                }
                ((GroupHolder) holder).checkView.setSelected(selectedGroup == groupEntity);
            }
        }

        @Override
        /**
         * 创建数据持有者对象
         * @param parent 父级视图组
         * @param layoutType 布局类型，0表示所有分组选项，其他表示普通分组选项
         * @return 返回创建的ContentHolder实例
         */
        public HeaderAdapter.ContentHolder createDataHolder(ViewGroup parent, int layoutType) {
            // 根据不同的布局类型创建不同的ViewHolder
            if (layoutType == 0) {
                // 创建用于显示"所有分组"选项的视图持有者
                return new AllGroupsHolder(LayoutInflater.from(context).inflate(LayoutRes.item_group_picker_all, parent, false));
            } else {
                // 创建用于显示普通分组项的视图持有者
                return new GroupHolder(LayoutInflater.from(context).inflate(LayoutRes.item_group_picker, parent, false));
            }
        }

        class AllGroupsHolder extends HeaderAdapter.ContentHolder implements View.OnClickListener {
            public AllGroupsHolder(View view) {
                super(view);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Picking "all" closes the dialog immediately; no OK tap is needed and
                // selectedGroup is ignored.
                GroupPickerDialog.this.dismiss();
                listener.onAllSelected();
            }
        }

        class GroupHolder extends HeaderAdapter.ContentHolder implements View.OnClickListener {
            ImageView checkView;
            TextView nameView;
            ImageView thumbView;

            public GroupHolder(View view) {
                super(view);
                thumbView = view.findViewById(ViewIds.group_thumb);
                nameView = view.findViewById(ViewIds.group_name);
                checkView = view.findViewById(ViewIds.group_check);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The adapter position is shifted by one because position 0 is the "all" row.
                GroupEntity groupEntity = (GroupEntity) groups.get(getAdapterPosition() - 1);
                // Tapping the checked group again clears the choice, and tapping another group
                // replaces it, so at most one group is selected.
                if (groupEntity == selectedGroup) {
                    selectedGroup = null;
                } else {
                    selectedGroup = groupEntity;
                }
                // Every row is refreshed with the "check" payload because the previously checked
                // row also has to lose its mark. bindDataItem then only resets check states.
                notifyItemRangeChanged(0, getItemCount(), "check");
            }
        }
    }
}
