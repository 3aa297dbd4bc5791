/*
 * Lists albums as cells showing cover, name, item count and an optional private-folder icon, on
 * top of HeaderAdapter. Tapping a cell opens PickImageActivity for that album. The list is set by
 * reference through setGroups, which redraws everything.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import common.FileUtils;

import app.gallery.album.AlbumHelper;

import app.file.ImageLoader;

import java.util.List;

import app.gallery.util.Config;
import app.gallery.util.StringUtils;

public class PickGroupAdapter extends HeaderAdapter {
    private final BaseActivity activity;

    /**
     * Null until setGroups is called, in which case getDataCount reports 0 items.
     */
    private List groups;

    public PickGroupAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    private class PickGroupHolder extends HeaderAdapter.ContentHolder implements View.OnClickListener {
        GroupEntity group;
        ClickAnimImageView thumbnail;
        TextView countText;
        TextView nameText;
        ImageView privateIcon;

        PickGroupHolder(View view) {
            super(view);
            thumbnail = view.findViewById(res.Id.group_thumbnail);
            privateIcon = view.findViewById(res.Id.group_private_icon);
            nameText = view.findViewById(res.Id.group_name);
            countText = view.findViewById(res.Id.group_count);
            itemView.setOnClickListener(this);
        }

        void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupCover(activity, groupEntity, thumbnail);
            // The private icon needs the global setting on, a non-default album and a folder that
            // FileUtils reports as private.
            boolean b = Config.showPrivateIcon && !AlbumHelper.isDefaultAlbum(groupEntity) && FileUtils.isPrivateFolder(groupEntity.getPath());
            privateIcon.setVisibility(b ? View.VISIBLE : View.GONE);
            countText.setText(StringUtils.formatCount(groupEntity.getCount()));
            nameText.setText(groupEntity.getBucketName());
            group = groupEntity;
        }

        @Override
        public void onClick(View v) {
            thumbnail.playClickAnim();
            PickImageActivity.startPickImage(activity, group);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an album's id changes whenever the list order changes.
        return position;
    }

    @Override
    public int getDataCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void bindDataItem(HeaderAdapter.ContentHolder holder, int position, List payloads) {
        // Holders of view type 0 get no album data.
        if (holder.getItemViewType() == 0) {
            return;
        }
        PickGroupHolder pickGroupHolder = (PickGroupHolder) holder;
        // Binds that carry payloads leave the cell as it was.
        if (payloads == null || payloads.isEmpty()) {
            pickGroupHolder.bind((GroupEntity) groups.get(position));
        }
    }

    @Override
    public HeaderAdapter.ContentHolder createDataHolder(ViewGroup parent, int viewType) {
        return new PickGroupHolder(activity.getLayoutInflater().inflate(res.Layout.item_pick_group, null));
    }

    public void setGroups(List list) {
        groups = list;
        // Replacing the list redraws all cells, since no finer change information is passed on.
        notifyDataSetChanged();
    }
}
