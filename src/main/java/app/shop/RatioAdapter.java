/*
 * Lists ratio entries, each row an icon and a name tinted with one color when the listener reports
 * that entry as selected and another otherwise. Selection state lives with the listener: a tap
 * calls onSelect and then refresh, which rebinds every row with the "check" payload so only the
 * tint is recomputed. That way the newly chosen row and any previously chosen one both change
 * color after one tap.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import com.prisario.photoeditor.entity.RatioEntity;

import java.util.List;

/**
 * 比例选择适配器
 * 用于显示和选择比例（图标+名称）
 */
public class RatioAdapter extends RecyclerView.Adapter {

    // 父Activity
    private AppCompatActivity activity;
    // 比例数据列表
    private List ratios;
    // 监听接口
    private RatioSelectListener listener;
    // 颜色定义
    private int selectedColor;  // 选中颜色
    private int normalColor;           // 未选中颜色

    public RatioAdapter(AppCompatActivity activity, List ratios, RatioSelectListener listener) {
        this.activity = activity;
        this.ratios = ratios;
        this.listener = listener;
        // 初始化颜色
        selectedColor = ContextCompat.getColor(activity, ColorIds.ratio_selected);
        // The unselected color is a fixed ARGB literal, while the selected color comes from a
        // color resource.
        normalColor = 0xFF8E8E8E ;
    }

    @Override
    public int getItemCount() {
        // ratios is the list given to the constructor and is never replaced.
        return ratios.size();
    }

    public void refresh() {
        // Every row gets the payload because the adapter does not track which row lost the
        // selection.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public interface RatioSelectListener {
        // 是否选中该比例
        boolean isSelected(RatioEntity item);
        // 选择该比例
        void onSelect(RatioEntity item);
    }


    public void bindItem(RatioViewHolder holder, int position) { holder.bind(position); }

    public void bindItemWithPayload(RatioViewHolder holder, int position, List payloads) {
        // An empty payload list reaches the full bind through RecyclerView's default; any payload
        // only retints the row.
        if (payloads.isEmpty()) { super.onBindViewHolder(holder, position, payloads); }
        else { holder.updateColors(position); }
    }

    public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RatioViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_ratio, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) { bindItemWithPayload((RatioViewHolder) holder, position, payloads); }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindItem((RatioViewHolder) holder, position); }

    // 比例项ViewHolder
    class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // 比例图标
        private ImageView icon;
        // 比例名称
        private TextView nameText;
        // 比例实体
        private RatioEntity ratio;

        public RatioViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds2.ratio_icon);
            nameText = itemView.findViewById(ResourceIds2.ratio_name);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            ratio = (RatioEntity) ratios.get(position);
            icon.setImageResource(ratio.getDrawableId());
            nameText.setText(ratio.getRatioName());
            // bind stores the ratio before calling updateColors, which reads that field rather
            // than its position argument, so updateColors needs bind to have run on this holder
            // first.
            updateColors(position);
        }

        public void updateColors(int position) {
            // Both branches tint the icon filter and the name text with the same color, so the two
            // parts of a row match.
            if (listener.isSelected(ratio)) {
                icon.setColorFilter(selectedColor);
                nameText.setTextColor(selectedColor);
            } else {
                icon.setColorFilter(normalColor);
                nameText.setTextColor(normalColor);
            }
        }

        public void onClick(View v) {
            listener.onSelect(ratio);
            // refresh runs after onSelect so the listener has already recorded the new choice when
            // isSelected is asked during the rebind.
            refresh();
        }
    }
}
