/*
 * Adapter for a grid of pickable images whose row 0 is a placeholder cell with no entity, so list
 * item i appears at adapter position i + 1. A full bind loads the thumbnail and then sets the
 * badge, count text and icons from the listener's countOf result. refresh and setMode rebind every
 * row with the "check" payload, which skips the image load and only reruns updateSelection.
 * Clicks, long presses and extra-icon taps go back to the listener.
 */
package app.shop;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * 图片选择适配器
 * 用于项目图片选择界面，支持多选模式
 */
public class ImagePickAdapter extends RecyclerView.Adapter {

    // 父Activity
    private AppCompatActivity activity;
    // 图片数据列表
    private List items;
    // 选择模式（0=默认，2=特定模式）
    private int selectMode = 0;
    // 监听接口
    private ImagePickListener listener;
    // 是否为选择模式（显示数字）
    private boolean checkMode;

    public ImagePickAdapter(AppCompatActivity activity, ImagePickListener listener) {
        // Defaults checkMode to true, so in mode 0 a selected image can show its count text and
        // the extra icon.
        this(activity, true, listener);
    }
    public ImagePickAdapter(AppCompatActivity activity, boolean checkMode, ImagePickListener listener) {
        this.activity = activity;
        this.checkMode = checkMode;
        this.listener = listener;
    }

    /**
     * With items null this still returns 1, so the placeholder row is shown; with three images it
     * returns 4.
     */
    @Override
    public int getItemCount() {
        // 项目数 = 图片数量 + 1（首项为特殊项）
        return items != null ? items.size() + 1 : 1;
    }

    public int getMode() { return selectMode; }

    public void refresh() {
        // The "check" payload sends each row to updateSelection only, so thumbnails are not
        // reloaded for a selection change.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setMode(int selectMode) {
        // The mode is stored before refresh because updateSelection reads selectMode while each
        // row is rebound.
        this.selectMode = selectMode;
        refresh();
    }


    public interface ImagePickListener {
        // 点击图片回调
        void onItemClick(int position, ImageEntity entity);
        // 长按图片回调
        void onItemLongClick(ImageEntity entity);
        // 点击额外按钮回调
        void onExtraClick(int position, ImageEntity entity);
        // 返回选中该图片的次数
        int countOf(ImageEntity item);
    }

    /**
     * Position 0 binds null, the placeholder; position 3 binds items.get(2).
     */
    public void bindItem(ImagePickViewHolder holder, int position) { holder.bind(position == 0 ? null : (ImageEntity) items.get(position - 1)); }

    public void bindItemWithPayload(ImagePickViewHolder holder, int position, List payloads) {
        // RecyclerView's default three-argument bind forwards to the two-argument
        // onBindViewHolder, so an empty payload list means a full bindItem, while any payload only
        // refreshes the selection views.
        if (payloads.isEmpty()) { super.onBindViewHolder(holder, position, payloads); }
        else { holder.updateSelection(); }
    }

    public ImagePickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Placeholder and image rows share this layout and viewType is ignored, so bind must reset
        // every view property either kind of row changes.
        return new ImagePickViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_select_image, parent, false));
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) { bindItemWithPayload((ImagePickViewHolder) holder, position, payloads); }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindItem((ImagePickViewHolder) holder, position); }

    // 图片选择项ViewHolder
    class ImagePickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        // 图片实体（第一个项为null，显示占位图标）
        private ImageEntity entity;
        // 缩略图
        private ImageView thumbnail;
        // 选中标记
        private ImageView checkBadge;
        // 选中数字显示
        private TextView countText;
        // 选择图标（编辑模式）
        private ImageView selectIcon;
        // 额外操作图标
        private ImageView extraIcon;

        public ImagePickViewHolder(View itemView) {
            super(itemView);
            // 初始化视图
            thumbnail = itemView.findViewById(ResourceIds2.thumbnail);
            checkBadge = itemView.findViewById(ResourceIds2.check_badge);
            countText = itemView.findViewById(ResourceIds2.count_text);
            selectIcon = itemView.findViewById(ResourceIds2.select_icon);
            extraIcon = itemView.findViewById(ResourceIds2.extra_icon);
            extraIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(ImageEntity entity) {
            this.entity = entity;
            if (entity == null) {
                // 第一个项显示为占位图标
                thumbnail.setBackground(new ColorDrawable(ContextCompat.getColor(activity, ColorIds.placeholder_background)));
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // ImageLoader.clear runs on the thumbnail before the placeholder icon is set,
                // since this holder may earlier have shown an image row.
                ImageLoader.clear(activity, this.thumbnail);
                thumbnail.setImageResource(ResourceIds.placeholder_icon);
            } else {
                // 普通图片项
                thumbnail.setBackground(null);
                // Scale type and background (cleared just above) are reset because the placeholder
                // branch changes both and a recycled holder may come from that row.
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImage(activity, entity.getPath(), thumbnail);
            }
            updateSelection();
        }

        public void updateSelection() {
            if (entity == null) {
                // 首项不显示选中状态
                checkBadge.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                selectIcon.setVisibility(View.GONE);
                extraIcon.setVisibility(View.GONE);
                // Returning early keeps countOf from being called with a null entity.
                return;
            }
            // 获取选中计数
            int count = listener.countOf(entity);
            // Mode 0 with count 2: when checkMode is true, the badge, the text "2" and the extra
            // icon show and the select icon is hidden; when it is false, only the badge and the
            // select icon show. Count 0 hides everything.
            if (selectMode == 0) {
                // 模式0：默认模式
                checkBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                countText.setText(String.valueOf(count));
                countText.setVisibility(count == 0 || !checkMode ? View.GONE : View.VISIBLE);
                selectIcon.setVisibility(count == 0 || checkMode ? View.GONE : View.VISIBLE);
                extraIcon.setVisibility(count == 0 || !checkMode ? View.GONE : View.VISIBLE);
            } else if (selectMode == 2) {
                // 模式2：特定场景显示
                checkBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                // Mode 2 and any other nonzero mode give the same result: badge and count text
                // follow the mode 0 rules, while the select and extra icons stay hidden.
                countText.setText(String.valueOf(count));
                countText.setVisibility(count == 0 || !checkMode ? View.GONE : View.VISIBLE);
                selectIcon.setVisibility(View.GONE);
                extraIcon.setVisibility(View.GONE);
            } else {
                // 其他模式
                checkBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                countText.setText(String.valueOf(count));
                countText.setVisibility(count == 0 || !checkMode ? View.GONE : View.VISIBLE);
                selectIcon.setVisibility(View.GONE);
                extraIcon.setVisibility(View.GONE);
            }
        }

        public void onClick(View v) {
            // Views are told apart by id; anything else is the row itself, so a tap on the
            // placeholder reaches onItemClick with position 0 and a null entity.
            if (v.getId() == ResourceIds2.extra_icon) {
                // 点击额外按钮
                listener.onExtraClick(getAdapterPosition(), entity);
            } else {
                // 点击图片
                listener.onItemClick(getAdapterPosition(), entity);
            }
        }

        /**
         * A long press on the placeholder does nothing, yet true is still returned, so the event
         * is consumed and no ordinary click follows.
         */
        public boolean onLongClick(View v) {
            if (entity != null) {
                listener.onItemLongClick(entity);
            }
            return true;
        }
    }
}
