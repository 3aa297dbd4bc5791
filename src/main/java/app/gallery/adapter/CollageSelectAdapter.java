/*
 * Lists albums for the collage picker and reports the tapped album to CollageSelectActivity
 * through setGroup. setGroups replaces the backing list and redraws everything. onBindViewHolder
 * hands each row to bindGroup, which binds the album at that position into a CollageGroupHolder.
 * There is no header row, so adapter positions index the list directly.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import app.gallery.album.AlbumHelper;
import common.FileUtils;
import app.file.ImageLoader;
import app.gallery.util.Config;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import java.util.List;

/**
 * 拼图选择页的相册列表适配器。
 *
 * @see com.prisario.gallery.activity.CollageSelectActivity
 */
public class CollageSelectAdapter extends RecyclerView.Adapter {

    /**
     * Null until setGroups is called. getItemCount returns 0 until then, so no row is bound
     * against a null list.
     */
    private List groups;
    private final CollageSelectActivity activity;

    public CollageSelectAdapter(CollageSelectActivity activity) {
        this.activity = activity;
    }

    class CollageGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView coverView;
        ImageView pinIcon;
        ColorImageView pinBadge;
        ImageView privacyIcon;
        TextView countView;
        TextView nameView;

        public CollageGroupHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(ResourceIds2.collageCover);
            this.pinIcon = (ImageView) itemView.findViewById(ResourceIds2.albumPin);
            this.pinBadge = (ColorImageView) itemView.findViewById(ResourceIds2.albumPinBadge);
            this.privacyIcon = (ImageView) itemView.findViewById(ResourceIds2.albumLock);
            this.nameView = itemView.findViewById(ResourceIds2.collageName);
            this.countView = itemView.findViewById(ResourceIds2.collageCount);
            // The whole item view is clickable. onClick resolves the album from groups at click
            // time rather than from a field on the holder.
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            // pin 显示逻辑与 AlbumAdapter 中保持一致：只按 isPin() 决定是否显示
            this.pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBadge.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);

            // 锁标识仅在开关开启时才考虑显示
            boolean privacyIconVisible = Config.lockIconEnabled
                    && !AlbumHelper.isSpecialGroup(group)
                    && FileUtils.isLockedPath(group.getPath());
            // The icon shows only when all three conditions hold. FileUtils.isLockedPath runs
            // last, so it is only called when the first two pass.
            this.privacyIcon.setVisibility(privacyIconVisible ? View.VISIBLE : View.GONE);
            ImageLoader.loadGroupCover(activity, group, this.coverView);
            this.nameView.setText(group.getBucketName());
            // The count goes through the photoCountFormat string resource with the count as its
            // single argument; a count of 12 fills the format's placeholder with 12, and the
            // wording around it comes from resources.
            this.countView.setText(activity.getResources().getString(ResourceIds3.photoCountFormat, new Object[]{group.getCount()}));
        }

        public void onClick(View v) {
            // Looks up the album at the row's current adapter position, which equals its index in
            // groups because this adapter has no header.
            CollageSelectAdapter.this.activity.setGroup((GroupEntity) CollageSelectAdapter.this.groups.get(getAdapterPosition()));
        }
    }

    public int getItemCount() {
        return this.groups == null ? 0 : this.groups.size();
    }

    public void bindGroup(CollageGroupHolder holder, int position) {
        holder.bind((GroupEntity) this.groups.get(position));
    }

    public CollageGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity as context and attached to the parent only for layout params
        // (attachToRoot false), as RecyclerView requires for item views.
        return new CollageGroupHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.collageAlbumItem, parent, false));
    }

    public void setGroups(List groups) {
        this.groups = groups;
        // A full refresh, since the new list may differ in size and order.
        notifyDataSetChanged();
    }

    /**
     * Every holder comes from onCreateViewHolder as a CollageGroupHolder, which makes the cast
     * hold.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((CollageGroupHolder) holder, position);
    }
}
