/*
 * Edits the list of chosen languages using two RecyclerViews: a horizontal strip of the chosen
 * ones, each with a remove button, and a vertical list of all languages with check marks. Both
 * lists are fetched from LanguageManager in createView. The row holders add to or remove from
 * selectedLanguages directly, then refresh both adapters so the strip and the check marks stay in
 * step. OK saves the list through LanguageManager and reports it to the callback only when it is
 * not empty; cancel just closes.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialog;

import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.lb.country.Language;

import language.LanguageManager;

import java.util.List;

import common.CollectionUtils;
import util.DensityUtil;

import app.resources.LayoutRes;
import app.resources.ViewIds;

// 语言选择对话框 - 包含两个区域：已选语言区域和所有语言区域
public class LanguageSelectDialog extends BaseDialog implements View.OnClickListener {
    // 回调接口实例，用于处理确认选择的语言列表
    private final OnLanguagesConfirmedListener callback;
    // 存储已选择的语言列表
    private List selectedLanguages;
    // 存储所有可用的语言列表
    private List allLanguages;
    // 水平布局管理器，用于管理已选语言区域的滚动
    private LinearLayoutManager horizontalLayoutManager;
    // 已选语言区域的适配器
    private LanguageListAdapter topAdapter;
    // 所有语言区域的适配器
    private LanguageListAdapter bottomAdapter;

    /**
     * 构造函数 - 初始化语言选择对话框
     * @param context 上下文环境
     * @param listener 确认回调接口
     */
    protected LanguageSelectDialog(Context context, OnLanguagesConfirmedListener listener) {
        // The language lists are loaded in createView, not here.
        super(context);
        // 保存回调监听器
        callback = listener;
    }

    /**
     * 创建并返回对话框的视图
     * @return 构建好的对话框视图
     */
    @Override
    protected View createView() {
        // 获取当前已选的语言列表
        selectedLanguages = LanguageManager.getSelectedLanguages();
        // 获取所有可用语言列表
        allLanguages = LanguageManager.getAllLanguages();
        
        // 创建LayoutInflater实例
        LayoutInflater inflater = LayoutInflater.from(context);
        // 加载自定义对话框布局
        View dialogView = inflater.inflate(LayoutRes.dialog_language_select, null);
        // 获取已选语言的RecyclerView
        RecyclerView topListView = dialogView.findViewById(ViewIds.selected_language_list);
        // 添加间距装饰器
        topListView.addItemDecoration(new GridSpacingItemDecoration(0, DensityUtil.dpToPx(context, 6)));
        // 设置水平布局管理器
        topListView.setLayoutManager(horizontalLayoutManager = new LinearLayoutManager(context, 0, false));
        // 设置已选语言适配器
        topListView.setAdapter(topAdapter = new LanguageListAdapter(inflater, 0));

        // 获取所有语言的RecyclerView
        RecyclerView bottomListView = dialogView.findViewById(ViewIds.all_language_list);
        // 设置垂直线性布局管理器
        bottomListView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        // 设置所有语言适配器
        bottomListView.setAdapter(bottomAdapter = new LanguageListAdapter(inflater, 1));
        
        // 取消按钮点击事件监听
        dialogView.findViewById(ViewIds.language_cancel).setOnClickListener(this);
        // 确定按钮点击事件监听
        dialogView.findViewById(ViewIds.language_ok).setOnClickListener(this);
        // The two adapters differ only in the viewType passed in: 0 for the strip, whose
        // LinearLayoutManager orientation 0 is horizontal, and 1 for the vertical list of all
        // languages. horizontalLayoutManager and topAdapter are kept in fields because the holders
        // use them to refresh and scroll.
        return dialogView;
    }

    /**
     * 处理按钮点击事件
     * @param v 被点击的视图
     */
    public void onClick(View v) {
        int viewId = v.getId();
        // Dismissal happens before saving. A null or empty selection closes the dialog without
        // saving or calling back, so the stored languages are left unchanged.
        if (viewId == ViewIds.language_ok) {
            // 点击确定按钮
            dismiss();
            if (selectedLanguages != null && !selectedLanguages.isEmpty()) {
                // 更新语言设置
                LanguageManager.saveSelectedLanguages(selectedLanguages);
                // 触发回调
                if (callback != null) {
                    callback.onLanguagesConfirmed(selectedLanguages);
                }
            }
        } else if (viewId == ViewIds.language_cancel) {
            // 点击取消按钮
            dismiss();
        }
    }

    /**
     * 语言选择确认回调接口
     */
    interface OnLanguagesConfirmedListener {
        /**
         * 当语言选择确认时调用
         * @param languages 最终选择的语言列表
         */
        void onLanguagesConfirmed(List languages);
    }

    /**
     * 添加语言项持有者 - 用于显示所有可选语言项
     */
    private class AddLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * 当前绑定的语言
         */
        private Language language;

        /**
         * 语言名称显示组件
         */
        private final TextView nameView;
        
        /**
         * 选中状态指示器
         */
        private final ImageView checkView;

        /**
         * 构造函数 - 初始化添加语言项视图
         * @param itemView 对话框中的单个项目视图
         */
        public AddLanguageHolder(View itemView) {
            super(itemView);
            // 获取名称视图引用
            nameView = itemView.findViewById(ViewIds.language_name);
            // 获取复选框视图引用
            checkView = itemView.findViewById(ViewIds.language_check);
            // 设置整个项的点击监听器
            itemView.setOnClickListener(this);
        }

        /**
         * 绑定语言数据到UI组件
         * @param language 要绑定的语言对象
         */
        public void bind(Language language) {
            // The language is stored so onClick knows which entry to add or remove. The check mark
            // reflects whether selectedLanguages currently contains it.
            this.language = language;
            // 设置语言名称
            nameView.setText(language.getDisplayName());
            // 设置选中状态
            checkView.setSelected(selectedLanguages.contains(language));
        }

        /**
         * 处理语言项的点击事件（切换选择状态）
         * @param v 被点击的视图
         */
        public void onClick(View v) {
            // The decision follows the check mark set in bind, so a language already in the list
            // is never added twice through this row.
            if (!checkView.isSelected()) {
                // 如果未被选中，则添加到已选列表尾部并更新UI
                selectedLanguages.add(language);
                // Both adapters are refreshed: the strip gains the new entry and the full list
                // redraws its check marks. The strip then scrolls to its last position so the
                // added language is visible; with 3 languages chosen it scrolls to index 2.
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
                // 滚动到新添加的项目
                horizontalLayoutManager.scrollToPosition(topAdapter.getItemCount() - 1);
            } else {
                // 如果已选中，则从已选列表移除并更新UI
                selectedLanguages.remove(language);
                // Removal refreshes both lists but does not scroll the strip.
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 语言列表适配器类 - 用于RecyclerView中管理两种不同类型的视图
     */
    private class LanguageListAdapter extends RecyclerView.Adapter {
        /**
         * LayoutInflater 实例，用于创建 view holder
         */
        private final LayoutInflater inflater;
        
        /**
         * 类型标识 (0=已选语言, 1=所有语言)
         */
        private final int viewType;

        /**
         * 构造函数 - 初始化语言列表适配器
         * @param layoutInflater 布局填充器
         * @param type 视图类型标识 (0=顶部选择区域, 1=底部所有语言区域)
         */
        public LanguageListAdapter(LayoutInflater layoutInflater, int type) {
            inflater = layoutInflater;
            viewType = type;
        }

        /**
         * 创建视图持有者实例
         * @param parent 父容器
         * @param type 视图类型
         * @return 创建的 ViewHolder 实例
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // type comes from getItemViewType, which returns this adapter's fixed viewType. So the
            // strip adapter only creates remove rows and the full-list adapter only creates add
            // rows.
            if (type == 0) {
                // 创建已选语言区域的持有者（移除语言项）
                return new RemoveLanguageHolder(inflater.inflate(LayoutRes.item_language_selected, parent, false));
            } else {
                // 创建所有语言区域的持有者（添加语言项）
                return new AddLanguageHolder(inflater.inflate(LayoutRes.item_language, parent, false));
            }
        }

        /**
         * 绑定数据到视图持有者
         * @param holder 视图持有者
         * @param position 数据位置
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's type decides which list the position indexes: allLanguages for the full
            // list, selectedLanguages for the strip.
            if (holder.getItemViewType() == 1) {
                // 为所有语言区域绑定数据
                ((AddLanguageHolder) holder).bind((Language) allLanguages.get(position));
            } else {
                // 为已选语言区域绑定数据
                ((RemoveLanguageHolder) holder).bind((Language) selectedLanguages.get(position));
            }
        }

        /**
         * 获取指定位置项的视图类型
         * @param position 指定位置
         * @return 视图类型
         */
        public int getItemViewType(int position) {
            return viewType;
        }

        /**
         * 获取数据项总数
         * @return 数据项总数
         */
        public int getItemCount() {
            // 根据视图类型返回相应的列表大小
            return CollectionUtils.size(viewType == 0 ?
                    selectedLanguages : allLanguages);
        }
    }

    /**
     * 移除语言项持有者 - 用于显示已选语言项
     */
    private class RemoveLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * 当前绑定的语言
         */
        private Language language;

        /**
         * 语言名称显示组件
         */
        private final TextView nameView;

        /**
         * 构造函数 - 初始化移除语言项视图
         * @param itemView 视图
         */
        public RemoveLanguageHolder(View itemView) {
            // Only the remove button reacts to taps; the rest of a strip row does nothing.
            super(itemView);
            // 获取名称视图引用
            nameView = itemView.findViewById(ViewIds.language_name);
            // 获取移除按钮并设置点击监听器
            itemView.findViewById(ViewIds.language_remove).setOnClickListener(this);
        }

        /**
         * 绑定语言数据到UI组件
         * @param language 要绑定的语言对象
         */
        public void bind(Language language) {
            this.language = language;
            // 设置语言名称
            nameView.setText(language.getDisplayName());
        }

        /**
         * 处理移除按钮的点击事件
         * @param v 被点击的视图
         */
        public void onClick(View v) {
            // 从已选列表移除当前语言项并刷新UI
            selectedLanguages.remove(language);
            // The full list is refreshed too, so the removed language's check mark clears there as
            // well.
            topAdapter.notifyDataSetChanged();
            bottomAdapter.notifyDataSetChanged();
        }
    }

}
