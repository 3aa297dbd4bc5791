/*
 * Shows the images held by a SelectionManager, reading the manager's own list object, so removals
 * and moves made through the manager are what each later bind sees. Each row loads its thumbnail
 * and has a delete button that removes that entry by adapter position. As an
 * ItemTouchStateListener the holder hides the delete button and plays a grow-and-fade animation in
 * onSelected, and onDeselected undoes both.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;

import java.util.List;

import touch.ItemTouchStateListener;

/**
 * 照片选择项适配器
 * 用于选择结果列表的图片显示，支持选中动画和删除功能
 */
public class PhotoSelectAdapter extends RecyclerView.Adapter {

    // 父Activity
    private PhotoSelectActivity activity;
    // 选择管理器
    private SelectionManager selection;
    // 图片数据列表
    private List items;

    public PhotoSelectAdapter(PhotoSelectActivity activity, SelectionManager selection) {
        this.activity = activity;
        this.selection = selection;
        // getEntities returns the manager's field itself, so this adapter and the manager share
        // one list.
        this.items = selection.getEntities();
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call, so it tracks adds and removals made
        // through the manager.
        return items == null ? 0 : items.size();
    }

    public void bindItem(PhotoViewHolder holder, int position) { holder.bind(position); }

    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_selected_photo, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindItem((PhotoViewHolder) holder, position); }

    // 照片选择项ViewHolder，实现选中状态接口
    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchStateListener {

        // 缩略图
        private ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds2.thumbnail);
            // 设置删除按钮点击
            itemView.findViewById(ResourceIds2.delete_button).setOnClickListener(this);
        }

        @Override
        public void onSelected() {
            // 选中时隐藏删除按钮
            itemView.findViewById(ResourceIds2.delete_button).setVisibility(View.GONE);
            // 缩放和淡出动画
            AnimationSet animationSet = new AnimationSet(true);
            // Scales from 1 to 1.1 on both axes about the view's centre (pivot 0.5 of its own
            // size), so the item grows evenly instead of from a corner.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            // fillAfter keeps the enlarged, faded end state after the 200 ms run until
            // onDeselected calls clearAnimation.
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);
        }

        @Override
        public void onDeselected() {
            // 恢复显示删除按钮
            itemView.findViewById(ResourceIds2.delete_button).setVisibility(View.VISIBLE);
            // Clearing the animation drops the retained end state, returning the view to full size
            // and opacity.
            itemView.clearAnimation();
        }

        /**
         * The entity is read from the shared list at bind time, so the list must still hold this
         * position.
         */
        public void bind(int position) {
            // 加载图片
            ImageLoader.loadImage(activity, ((ImageEntity)items.get(position)).getPath(), thumbnail);
        }

        public void onClick(View v) {
            // The manager removes the entry from the shared list and reports the new count; this
            // method itself sends no adapter notification.
            int i = getAdapterPosition();
            // 点击删除按钮移除该项
            selection.removeAt(i);
        }
    }
}
