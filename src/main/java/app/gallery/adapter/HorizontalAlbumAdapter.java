/*
 * Binds album groups to fixed-width cards that show the cover and the album name, and a tap opens
 * that album in AlbumImageActivity. setGroups swaps the list and rebinds every row, and the card
 * width is recomputed from the screen on each bind.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.ClickAnimImageView;

import app.util.DeviceUtil;
import app.file.ImageLoader;

import app.gallery.util.Config;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import java.util.List;

public class HorizontalAlbumAdapter extends HeaderAdapter {

    /**
     * List of GroupEntity that is null until setGroups runs; getDataCount reports 0 while it is
     * null.
     */
    private List groups;
    private final BaseGalleryActivity activity;

    public HorizontalAlbumAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getDataCount() {
        return this.groups != null ? this.groups.size() : 0;
    }

    @Override
    public void bindDataItem(final ContentHolder holder, int position, final List payloads) {
        AlbumHolder albumHolder = (AlbumHolder) holder;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) albumHolder.container.getLayoutParams();
        // The screen width is divided by the column count plus half a column, or plus one and a
        // half in landscape. With 3 columns on a 1080 px wide portrait screen that is 1080 / 3.5,
        // which truncates to 308 px.
        float detColumn = Config.albumColumns + (DeviceUtil.isLandscape(activity) ? 1.5f : 0.5f);
        params.width = (int) (((float) DeviceUtil.getScreenWidth(this.activity)) / detColumn);
        // The width is updated even on payload binds, but the cover and name are only rebound on a
        // full bind.
        if (payloads == null || payloads.isEmpty()) {
            albumHolder.bind((GroupEntity) this.groups.get(position));
        }
    }

    @Override
    public ContentHolder createDataHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the root keeps the layout
        // parameters declared in item_album_horizontal.
        return new AlbumHolder(activity.getLayoutInflater().inflate(LayoutRes.item_album_horizontal, parent, false));
    }

    public void setGroups(List paths) {
        this.groups = paths;
        notifyDataSetChanged();
    }

    private class AlbumHolder extends ContentHolder implements View.OnClickListener {
        ClickAnimImageView cover;
        TextView nameText;
        GroupEntity entity;

        ConstraintLayout container;

        AlbumHolder(View view) {
            super(view);
            this.container = (ConstraintLayout) view.findViewById(ResourceIds2.album_container);
            this.cover = (ClickAnimImageView) view.findViewById(ResourceIds2.album_cover);
            this.nameText = (TextView) view.findViewById(ResourceIds2.album_name);
            this.itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity entity) {
            ImageLoader.loadCover(activity, entity, this.cover);
            this.nameText.setText(entity.getBucketName());
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            this.cover.startClickAnim();
            AlbumImageActivity.start(HorizontalAlbumAdapter.this.activity, this.entity);
        }

    }
}
