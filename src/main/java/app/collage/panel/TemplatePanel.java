/*
 * Lists the templates of the activity's current template type in a two-row horizontal grid and
 * applies a tapped one to the canvas. refresh reloads only when the type has changed. The loaded
 * list arrives in onPostExecute, which swaps it in and scrolls to the canvas's current template.
 * Selection is shown as a tint on each thumbnail, decided by comparing it with
 * collageView.getTemplate. A tap refreshes every row with a "check" payload, so only the tint is
 * redrawn.
 */
package app.collage.panel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.EditorPaths;
import app.file.ImageLoader;
import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import util.DensityUtil;
import decoration.SpaceDecoration;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import java.util.List;

/**
 * 拼图模板面板：
 * 展示与当前模板类型对应的模板列表，支持选中高亮。
 */
public class TemplatePanel extends ViewPagerPage {
    private CollageActivity collageActivity;  // 所属的 Activity
    private CollageView collageView;   // 拼图画布视图

    /**
     * Starts at 0, so the refresh in the constructor loads only if getTemplateType returns a
     * different type.
     */
    private int templateType;     // 当前模板类型

    private RecyclerView templateList;           // 模板列表
    private TemplateAdapter templateAdapter;    // 模板列表适配器
    /**
     * Null until the first load finishes; getItemCount reports 0 in the meantime.
     */
    private List templates;   // 当前类型的模板列表

    public TemplatePanel(CollageActivity activity, CollageView collageView) {
        super(activity);               // 初始化父类
        this.collageActivity = activity;         // 保存 Activity 引用
        this.collageView = collageView; // 保存画布视图引用
        initViews();                    // 初始化视图和事件监听
        refresh();                      // 加载初始模板列表
    }

    @Override
    protected Object doInBackground(Object bean) {
        // Fetches the templates for the type that refresh stored just before calling load.
        return TemplateHelper.get().getTemplates(templateType);  // 根据类型加载模板数据
    }

    @Override
    protected void onPostExecute(Object data, Object bean) {
        // onPostExecute receives the loaded list as its second argument.
        templates = (List) bean;
        templateAdapter.notifyDataSetChanged();
        templateList.scrollToPosition(templates.indexOf(collageView.getTemplate()));
    }

    /**
     * 初始化模板列表。
     */
    private void initViews() {
        pageView = collageActivity.getLayoutInflater().inflate(LayoutRes.templatePanel, null);
        templateList = pageView.findViewById(ResourceIds2.templateList);  // 初始化模板列表
        // With two rows laid out horizontally, items fill each column top then bottom; for
        // example, five templates take three columns.
        templateList.setLayoutManager(new GridLayoutManager(collageActivity, 2, RecyclerView.HORIZONTAL, false));  // 2行水平排列
        templateList.addItemDecoration(new SpaceDecoration(DensityUtil.dp2px(collageActivity, 8)));  // 添加间距
        templateAdapter = new TemplateAdapter();  // 创建适配器
        templateList.setAdapter(templateAdapter);
    }

    /**
     * 刷新模板列表（当模板类型变化时调用）。
     */
    @Override
    public void refresh() {
        // 只有当类型改变时才重新加载
        if (templateType != collageActivity.getTemplateType()) {
            templateType = collageActivity.getTemplateType();
            load();  // 重新加载数据
        }
    }

    /**
     * 模板列表适配器。
     */
    class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {
        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateHolder(LayoutInflater.from(collageActivity).inflate(LayoutRes.templateItem, parent, false));
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position, List payloads) {
            // An empty payload list means a full rebind, which RecyclerView routes to the
            // two-argument overload. Any payload, such as "check" from refreshItems, only updates
            // the tint.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);  // 完整绑定
            } else {
                holder.updateSelection();  // 局部更新（选中状态）
            }
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position) {
            holder.bindTemplate(position);
        }

        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }

        /**
         * 局部刷新模板列表的选中状态。
         */
        private void refreshItems() {
            // Marks every row as changed with a payload, so the thumbnails are tinted again
            // without being reloaded.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    /**
     * 模板项 ViewHolder。
     */
    class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbView;      // 缩略图
        ImageView shapeView;        // 形状蒙版视图
        Template template;          // 当前模板

        public TemplateHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds2.templateThumb);      // 缩略图
            shapeView = itemView.findViewById(ResourceIds2.templateShape);  // 形状蒙版
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Order matters: updateSelection reads collageView.getTemplate, so the canvas must
            // hold the new template before the rows refresh.
            collageView.setTemplate(template);      // 应用模板到画布
            templateAdapter.refreshItems();  // 刷新模板列表（更新选中状态）
        }

        /**
         * 绑定模板数据到视图。
         *
         * @param position 模板在列表中的位置索引
         */
        public void bindTemplate(int position) {
            template = (Template) templates.get(position);

            // 加载缩略图
            ImageLoader.loadImage(collageActivity, EditorPaths.assetPrefix.concat(template.getThumbPath()), thumbView);

            // 显示形状蒙版（如有）
            if (template.getShapePath() != null) {
                shapeView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(collageActivity, EditorPaths.assetPrefix.concat(template.getShapePath()), 0, shapeView);

            } else {
                // GONE also clears a shape left behind by a recycled holder that showed a
                // different template.
                shapeView.setVisibility(View.GONE);
            }

            updateSelection();  // 更新选中状态
        }

        /**
         * 更新模板选中状态（通过颜色滤镜高亮）。
         */
        public void updateSelection() {
            // The selected template gets the highlight color and all others are tinted white.
            thumbView.setColorFilter(template.equals(collageView.getTemplate()) ?
                    collageActivity.getResources().getColor(ColorIds.selectedColor) : Color.WHITE);
        }
    }
}
