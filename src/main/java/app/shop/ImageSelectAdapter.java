/*
 * Adapter for a plain image grid where adapter position equals list index. A full bind loads the
 * thumbnail and then sets the badge, count text and select icon from the listener's countOf
 * result; refreshChecks rebinds all rows with the "check" payload so only that step reruns.
 * checkMode, fixed at construction, decides whether a selected image shows its count number or a
 * select icon.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * 图片选择适配器
 * 用于显示图片，支持选中计数显示
 */
public class ImageSelectAdapter extends RecyclerView.Adapter {

    // 父Activity
    private AppCompatActivity activity;
    // 图片数据列表
    private List items;
    // 监听接口
    private ImageSelectListener listener;
    // 是否为选择模式（显示数字）
    private boolean checkMode;

    public ImageSelectAdapter(AppCompatActivity activity, boolean checkMode, ImageSelectListener listener) {
        this.activity = activity;
        this.checkMode = checkMode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing binds until setItems is called.
        return items == null ? 0 : items.size();
    }
    public void refreshChecks() {
        // The "check" payload routes each row to updateSelection only, keeping loaded thumbnails.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }


    public interface ImageSelectListener {
        // 点击图片回调
        void onItemClick(int position, ImageEntity entity);
        // 长按图片回调
        void onItemLongClick(int position, List entities);
        // 返回选中该图片的次数
        int countOf(ImageEntity item);
    }

    /**
     * Position maps straight to the list index, and each element must be an ImageEntity for the
     * cast.
     */
    public void bindItem(ImageViewHolder holder, int position) { holder.bind((ImageEntity) items.get(position)); }

    public void bindItemWithPayload(ImageViewHolder holder, int position, List payloads) {
        // An empty payload list falls through RecyclerView's default to the two-argument bind,
        // which loads the image; any payload only refreshes the indicators.
        if (payloads.isEmpty()) { super.onBindViewHolder(holder, position, payloads); }
        else { holder.updateSelection(); }
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_select_image, parent, false));
    }

    public void setItems(List items) {
        this.items = items;
        // Whole-set notification, since the list reference and every position may change.
        this.notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) { bindItemWithPayload((ImageViewHolder) holder, position, payloads); }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindItem((ImageViewHolder) holder, position); }

    // 图片项ViewHolder
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        // 图片实体
        private ImageEntity entity;
        // 缩略图
        private ImageView thumbnail;
        // 选中标记
        private ImageView checkBadge;
        // 选中数字显示
        private TextView countText;
        // 选择图标（编辑模式）
        private ImageView selectIcon;
        // 额外图标（此处始终隐藏）
        private ImageView extraIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // 初始化视图
            thumbnail = itemView.findViewById(ResourceIds2.thumbnail);
            checkBadge = itemView.findViewById(ResourceIds2.check_badge);
            countText = itemView.findViewById(ResourceIds2.count_text);
            selectIcon = itemView.findViewById(ResourceIds2.select_icon);
            extraIcon = itemView.findViewById(ResourceIds2.extra_icon);
            // 设置点击和长按监听
            itemView.setOnClickListener(this);
            // No listener is set on the extra icon here, and updateSelection keeps it hidden.
            itemView.setOnLongClickListener(this);
        }

        public void bind(ImageEntity entity) {
            this.entity = entity;
            // 加载图片
            ImageLoader.loadImage(activity, entity.getPath(), thumbnail);
            updateSelection();
        }

        public void updateSelection() {
            // 获取选中计数
            int count = listener.countOf(entity);
            // Count 3: with checkMode true the badge and the text "3" show; with it false the
            // badge and the select icon show, without text. Count 0 hides all of them in both
            // modes.
            if (checkMode) {
                // 多选模式：显示数字
                checkBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                countText.setText(String.valueOf(count));
                countText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                selectIcon.setVisibility(View.GONE);
            } else {
                // 编辑模式：显示选择图标
                checkBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                countText.setVisibility(View.GONE);
                selectIcon.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            }
            // 隐藏额外图标
            extraIcon.setVisibility(View.GONE);
        }

        public void onClick(View v) {
                // getAdapterPosition gives the row's current place, which can differ from the
                // position it was bound at if the list changed since.
                listener.onItemClick(getAdapterPosition(), entity);
        }

        public boolean onLongClick(View v) {
             // The long press passes the adapter's whole item list with the pressed position
             // rather than the single entity, and returns true to consume the event.
             listener.onItemLongClick(getAdapterPosition(), items);
           return true;
        }
    }
}
