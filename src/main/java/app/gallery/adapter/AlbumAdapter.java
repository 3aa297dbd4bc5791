/*
 * Shows a list of albums (GroupEntity) under an optional header row and passes the tapped album
 * back to the hosting activity. setAlbums stores the list that rows are bound from. It also
 * computes sortedAlbums through MediaDatabase, using the sortMode given at construction, and then
 * refreshes the whole list. getSortedAlbums only returns that second list; it does not drive what
 * is displayed. Holder creation and binding are reached through HeaderAdapter, which removes the
 * header offset before calling bindDataItem.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDatabase;
import common.FileUtils;
import app.file.ImageLoader;
import app.gallery.util.Config;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import java.util.List;

/**
 * 相册列表 Adapter。
 * <p>
 * 功能：
 * <ul>
 *   <li>展示相册封面、名称、图片数量、置顶状态</li>
 *   <li>按条件展示锁定图标</li>
 *   <li>点击相册条目：回调 Activity 的 updateAlbum/updateGroup</li>
 * </ul>
 * </p>
 */
public class AlbumAdapter extends HeaderAdapter {

    /**
     * Rows are bound from this list by data position. It stays null until setAlbums is called, and
     * getDataCount reports 0 until then.
     */
    private List albums;
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /** 传给 queryImagesInGroups 的模式参数 */
    private final int sortMode;
    /** 由 queryImagesInGroups 得到的相册列表 */
    private List sortedAlbums;

    /**
     * The inflater is taken once from the activity, so every row is inflated through the activity.
     */
    public AlbumAdapter(BaseActivity activity, int sortMode) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.sortMode = sortMode;
    }

    /** 绑定相册数据项 */
    @Override
    public void bindDataItem(HeaderAdapter.ContentHolder holder, int position, List payloads) {
        // The cast holds because createDataHolder builds only AlbumHolder for data rows, and
        // HeaderAdapter never calls this method for the header row.
        AlbumHolder h = (AlbumHolder) holder;
        // payloads 非空时不重新绑定
        if (payloads == null || payloads.isEmpty()) {
            // HeaderAdapter's plain bind path passes null payloads, so a normal bind reaches
            // bindAlbum. The position here already has the header offset removed.
            h.bindAlbum((GroupEntity) this.albums.get(position));
        }
    }

    @Override
    public HeaderAdapter.ContentHolder createDataHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(this.inflater.inflate(LayoutRes.albumItem, parent, false));
    }

    public List getSortedAlbums() {
        return this.sortedAlbums;
    }

    /**
     * Ids are the row positions, so an id follows the slot rather than the album shown in it.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getDataCount() {
        return this.albums != null ? this.albums.size() : 0;
    }


    /** 设置相册列表并生成 sortedAlbums */
    public void setAlbums(List albums) {
        this.albums = albums;
        // Recomputed from the same list on every call. The list shown on screen is still albums;
        // sortedAlbums is only handed out by getSortedAlbums.
        this.sortedAlbums = MediaDatabase.getInstance().queryImagesInGroups(albums, sortMode);
        // A full refresh, because the whole list may have changed in size and content.
        notifyDataSetChanged();
    }

    /**
     * 相册列表项 ViewHolder。
     * <p>
     * 控件说明：
     * <ul>
     *   <li>coverView：相册封面</li>
     *   <li>bucketName：相册名</li>
     *   <li>countView：图片数量</li>
     *   <li>pinIcon/pinBadge：置顶标识</li>
     *   <li>lockIcon：锁定标识</li>
     *   <li>checkBox：复选框（此列表中隐藏）</li>
     * </ul>
     * </p>
     */
    private class AlbumHolder extends HeaderAdapter.ContentHolder implements View.OnClickListener {
        TextView bucketName;
        GroupEntity album;
        TextView countView;
        ColorImageView checkBox;
        ImageView coverView;
        ImageView lockIcon;
        ImageView pinIcon;
        ColorImageView pinBadge;

        AlbumHolder(View view) {
            super(view);
            this.coverView = (ImageView) view.findViewById(ResourceIds2.albumCover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.albumPin);
            this.pinBadge = (ColorImageView) view.findViewById(ResourceIds2.albumPinBadge);
            this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.albumCheck);
            this.checkBox.setLinkedView(view.findViewById(ResourceIds2.albumCheckLayer));
            // The checkbox is linked to its layer view and then hidden with 8 (View.GONE), so
            // album rows in this list show no check mark.
            this.checkBox.setVisibility(8);
            this.lockIcon = (ImageView) view.findViewById(ResourceIds2.albumLock);
            this.bucketName = (TextView) view.findViewById(ResourceIds2.albumName);
            this.countView = (TextView) view.findViewById(ResourceIds2.albumCount);
            // The whole row is the click target, and clicks go to onClick below.
            view.setOnClickListener(this);
        }

        /** 绑定单个相册数据到视图 */
        void bindAlbum(GroupEntity album) {
            boolean pinned = album.isPin();
            this.pinIcon.setVisibility(pinned ? View.VISIBLE : View.GONE);
            this.pinBadge.setVisibility(pinned ? View.VISIBLE : View.GONE);
            ImageLoader.loadGroupCover(activity, album, this.coverView);
            // The lock icon needs all three conditions. Because of the && order,
            // FileUtils.isLocked, which takes the activity and the album path, is only called when
            // the switch is on and the album is not a special group.
            boolean locked = Config.lockIconEnabled
                    && !AlbumHelper.isSpecialGroup(album)
                    && FileUtils.isLocked(activity, album.getPath());
            this.lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
            this.countView.setText(String.valueOf(album.getCount()));
            this.bucketName.setText(album.getBucketName());
            // Kept on the holder, although onClick reads the album from albums by adapter position
            // instead.
            this.album = album;
        }

        public void onClick(View v) {
            // The activity must be either AddPrivacyActivity or AddSelectPictureActivity. Any
            // other type reaches the cast in the else branch and throws ClassCastException. Both
            // branches pass the album at the row's adapter position.
            if (activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) activity).updateAlbum((GroupEntity) albums.get(getAdapterPosition()));
            } else {
                ((AddSelectPictureActivity) activity).updateGroup((GroupEntity) albums.get(getAdapterPosition()));
            }
        }
    }
}
