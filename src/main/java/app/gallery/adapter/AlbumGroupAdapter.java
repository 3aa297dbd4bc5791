/*
 * Shows a search or gallery result as up to three sections in one RecyclerView: photos, albums and
 * groups, each with a header that gives the full count and can expand or collapse the section.
 * setData copies the three lists, and rebuildItems cuts them into display lists and works out the
 * header positions; getItemViewType, getDataCount and each holder's index method all read those
 * positions. Each section has its own selection manager. A long press puts one of them into select
 * mode, and rows of the other two sections are dimmed and ignore clicks until it leaves. Photo
 * cells also take part in drag-to-select through the sliding layout callbacks.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;

import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;
import app.gallery.util.StringUtils;
import app.gallery.util.ViewUtils;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import event.EventBus;
import event.SaveSearchTextEvent;

import common.FileUtils;

import app.file.ImageLoader;

import listener.DragSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat positions run photo header, shown photos, album header, shown albums, group header, shown
 * groups. Any section with nothing to show is dropped together with its header.
 */
public class AlbumGroupAdapter extends HeaderAdapter implements SlidingSelectLayout.SlideSelectListener, DragSelectListener {
    /**
     * The full lists as last passed to setData; header counts and the selectors' selectAll calls
     * use these.
     */
    private final List photos = new ArrayList();
    /**
     * The shown slice of photos; rebuildItems refills it and the two lists below it from the full
     * lists on each rebuild.
     */
    private final List displayItems = new ArrayList();
    private final List albumDisplayItems = new ArrayList();
    private final List albums = new ArrayList();
    private final List groupDisplayItems = new ArrayList();
    private final List groups = new ArrayList();
    /**
     * Set only by the header action button; while false, a long section is cut to its collapsed
     * size.
     */
    private boolean photosExpanded = false;
    private boolean albumsExpanded = false;
    private boolean groupsExpanded = false;
    /**
     * The checked state a drag writes onto the cells it covers: the opposite of the start cell's
     * check when the slide began.
     */
    private boolean dragSelectValue = false;
    /**
     * When set, onSlideSelect leaves the pressed cell alone; ImageHolder.onLongClick sets it and
     * onSlideStart clears it.
     */
    private boolean slidingActive;
    private SlidingSelectLayout slidingLayout;
    /**
     * Adapter position where the current slide began; onSlideSelect uses it to decide which cells
     * get the inverted value.
     */
    private int pressedPosition;
    /**
     * Photos use a separate manager type that is also attached to the sliding layout in bind.
     */
    private final SelectionManager2 photoSelector;
    private final SelectionManager albumSelector;
    private final SelectionManager groupSelector;
    private final BaseGalleryActivity activity;
    private final GroupEntity group;
    private RecyclerView recyclerView;
    /**
     * Each header position is -1 while its section is empty, else its flat adapter position as set
     * by rebuildItems.
     */
    private int albumHeaderPosition = -1;
    private int photoHeaderPosition = -1;
    private int groupHeaderPosition = -1;

    /**
     * Header row; headerType is the view type it was created for: 1 photos, 3 albums, 5 groups.
     */
    private class HeaderHolder extends ContentHolder implements View.OnClickListener {
        TextView actionView;
        TextView titleView;
        TextView countView;
        int headerType;

        public HeaderHolder(View view, int viewType) {
            super(view);
            this.headerType = viewType;
            this.titleView = (TextView) view.findViewById(ResourceIds2.section_title);
            this.countView = (TextView) view.findViewById(ResourceIds2.section_count);
            // Any type other than 1 or 5 gets the album title, so type 3 lands here.
            if (viewType == 1) {
                this.titleView.setText(ResourceIds3.section_photos);
            } else if (viewType == 5) {
                this.titleView.setText(ResourceIds3.section_groups);
            } else {
                this.titleView.setText(ResourceIds3.section_albums);
            }
            TextView gmBtn = (TextView) view.findViewById(ResourceIds2.section_action);
            this.actionView = gmBtn;
            gmBtn.setOnClickListener(this);
        }

        /**
         * Shows the size of the full list rather than the shown slice, then sets the look of the
         * expand button.
         */
        public void bindCount() {
            int i = this.headerType;
            if (i == 1) {
                this.countView.setText(AlbumGroupAdapter.this.activity.getString(ResourceIds3.item_count_format, Integer.valueOf(AlbumGroupAdapter.this.photos.size())));
            } else if (i == 5) {
                this.countView.setText(AlbumGroupAdapter.this.activity.getString(ResourceIds3.item_count_format, Integer.valueOf(AlbumGroupAdapter.this.groups.size())));
            } else {
                this.countView.setText(AlbumGroupAdapter.this.activity.getString(ResourceIds3.item_count_format, Integer.valueOf(AlbumGroupAdapter.this.albums.size())));
            }
            // The button is hidden when the whole list already fits in the collapsed size, e.g. 10
            // photos with 4 image columns fit in 12 cells.
            if ((this.headerType == 1 && AlbumGroupAdapter.this.photos.size() <= Config.imageColumns * 3)
                    || ((this.headerType == 3 && AlbumGroupAdapter.this.albums.size() <= Config.albumColumns)
                    || (this.headerType == 5 && AlbumGroupAdapter.this.groups.size() <= Config.albumColumns))) {
                this.actionView.setAlpha(0.0f);
            } else if ((this.headerType != 1 || !(AlbumGroupAdapter.this.albumSelector.isSelectMode() || AlbumGroupAdapter.this.groupSelector.isSelectMode()))
                    && (!(this.headerType == 3 && (AlbumGroupAdapter.this.photoSelector.isSelectMode() || AlbumGroupAdapter.this.groupSelector.isSelectMode()))
                    && !(this.headerType == 5 && (AlbumGroupAdapter.this.albumSelector.isSelectMode() || AlbumGroupAdapter.this.photoSelector.isSelectMode())))) {
                this.actionView.setEnabled(true);
                this.actionView.setAlpha(1.0f);
            } else {
                this.actionView.setEnabled(false);
                this.actionView.setAlpha(0.2f);
            }
        }

        @Override
        public void onClick(View view) {
            // The button's selected flag is the expanded state of this section; it flips on each
            // click.
            boolean isSelected = !this.actionView.isSelected();
            this.actionView.setSelected(isSelected);
            this.actionView.setText(isSelected ? ResourceIds3.show_less : ResourceIds3.show_more);
            int i = this.headerType;
            if (i == 1) {
                AlbumGroupAdapter.this.photosExpanded = isSelected;
            } else if (i == 5) {
                AlbumGroupAdapter.this.groupsExpanded = isSelected;
            } else {
                AlbumGroupAdapter.this.albumsExpanded = isSelected;
            }
            // The display lists and all header positions below this section shift, so the whole
            // list is rebuilt and redrawn.
            AlbumGroupAdapter.this.rebuildItems();
            AlbumGroupAdapter.this.notifyDataSetChanged();
        }
    }

    private class AlbumHolder extends ContentHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ImageView badgeView;
        ColorImageView checkView;
        ClickAnimImageView thumbView;
        TextView nameView;
        TextView countView;

        AlbumHolder(View itemView) {
            super(itemView);
            this.thumbView = (ClickAnimImageView) itemView.findViewById(ResourceIds2.album_thumb);
            this.checkView = (ColorImageView) itemView.findViewById(ResourceIds2.album_check);
            this.checkView.setLinkedView(itemView.findViewById(ResourceIds2.album_check_bg));
            this.badgeView = (ImageView) itemView.findViewById(ResourceIds2.album_badge);
            this.nameView = (TextView) itemView.findViewById(ResourceIds2.album_name);
            this.countView = (TextView) itemView.findViewById(ResourceIds2.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int i) {
            AlbumGroupAdapter.this.recyclerView.smoothScrollToPosition(i);
        }

        /**
         * Returns early when the computed index runs past the album list, which leaves the row
         * showing its old content.
         */
        public void bind() {
            int index = getAdapterIndex();
            if (index >= AlbumGroupAdapter.this.albums.size()) {
                return;
            }
            this.group = (GroupEntity) AlbumGroupAdapter.this.albums.get(index);
            String groupPath = this.group.getPath();
            // The thumbnail tag holds the loaded path, so a rebind for the same album does not
            // load the image again.
            if (!groupPath.equals(this.thumbView.getTag())) {
                ImageLoader.loadGroup(AlbumGroupAdapter.this.activity, this.group, this.thumbView);
                this.thumbView.setTag(this.group.getPath());
            }
            // 0 stands for visible here: the badge shows only when badges are on in Config and the
            // path passes FileUtils.isBadgePath.
            int videoBadgeVisibility = (Config.showBadge && FileUtils.isBadgePath(this.group.getPath())) ? 0 : 1;
            this.badgeView.setVisibility(videoBadgeVisibility != 0 ? View.GONE : View.VISIBLE);
            this.countView.setText(StringUtils.formatCount(this.group.getCount()));
            this.nameView.setText(this.group.getBucketName());
            updateSelection();
        }

        int getAdapterIndex() {
            // album items follow the photo header and the shown photos plus their own header
            int offset = 1;
            if (AlbumGroupAdapter.this.photoHeaderPosition >= 0) {
                offset = AlbumGroupAdapter.this.displayItems.size() + 2;
            }
            // Example: 6 photos shown put the album header at 7, so the first album at position 8
            // maps to 8 - 8 = 0.
            return getAdapterPosition() - offset;
        }

        void updateSelection() {
            // Rows are dimmed to 0.2 while photos or groups are being selected, and the check
            // shows only in album select mode.
            boolean isSelectionMode = AlbumGroupAdapter.this.photoSelector.isSelectMode() || AlbumGroupAdapter.this.groupSelector.isSelectMode();
            ViewUtils.setAlpha(this.itemView, isSelectionMode ? 0.2f : 1.0f);
            if (isSelectionMode || !AlbumGroupAdapter.this.albumSelector.isSelectMode()) {
                this.checkView.setVisibility(View.GONE);
            } else {
                this.checkView.setVisibility(View.VISIBLE);
                this.checkView.setSelected(AlbumGroupAdapter.this.albumSelector.isSelected(this.group));
                this.itemView.setSelected(AlbumGroupAdapter.this.albumSelector.isSelected(this.group));
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing while another section is in select mode.
            if (!AlbumGroupAdapter.this.photoSelector.isSelectMode() && !AlbumGroupAdapter.this.groupSelector.isSelectMode()) {
                this.thumbView.startClickAnim();
                // Outside album select mode a click opens the album; from a search screen the
                // search text is first saved through an event.
                if (!AlbumGroupAdapter.this.albumSelector.isSelectMode()) {
                    if (AlbumGroupAdapter.this.activity instanceof SearchActivity) {
                        EventBus.getDefault().post(SaveSearchTextEvent.create());
                    }
                    AlbumImageActivity.start(AlbumGroupAdapter.this.activity, this.group);
                    return;
                }
                int adapterPosition = getAdapterPosition();
                if (AlbumGroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                    AlbumGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                }
                // Toggles from the check view's state, which updateSelection keeps in step with
                // the selector.
                boolean selected = !this.checkView.isSelected();
                AlbumGroupAdapter.this.albumSelector.select(this.group, selected);
                // Every row is refreshed, since select state also changes dimming and header
                // buttons.
                AlbumGroupAdapter.this.notifyChecks();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.thumbView.startClickAnim();
            // Only the first long press starts album select mode and selects this album; later
            // long presses just animate.
            if (!AlbumGroupAdapter.this.photoSelector.isSelectMode() && !AlbumGroupAdapter.this.albumSelector.isSelectMode() && !AlbumGroupAdapter.this.groupSelector.isSelectMode()) {
                AlbumGroupAdapter.this.albumSelector.setSelectMode(true);
                AlbumGroupAdapter.this.albumSelector.select(this.group, true);
                AlbumGroupAdapter.this.notifyChecks();
                int adapterPosition = getAdapterPosition();
                if (AlbumGroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                    // The scroll waits 500 ms, letting the refresh from notifyChecks run first.
                    AlbumGroupAdapter.this.recyclerView.postDelayed(() -> this.scrollTo(adapterPosition), 500L);
                }
            }
            // Always consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Same layout as an album row, without the badge; selection goes through groupSelector.
     */
    private class GroupHolder extends ContentHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ColorImageView checkView;
        ClickAnimImageView thumbView;
        TextView nameView;
        TextView countView;

        GroupHolder(View itemView) {
            super(itemView);
            this.thumbView = (ClickAnimImageView) itemView.findViewById(ResourceIds2.album_thumb);
            this.checkView = (ColorImageView) itemView.findViewById(ResourceIds2.album_check);
            this.checkView.setLinkedView(itemView.findViewById(ResourceIds2.album_check_bg));
            this.nameView = (TextView) itemView.findViewById(ResourceIds2.album_name);
            this.countView = (TextView) itemView.findViewById(ResourceIds2.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int i) {
            AlbumGroupAdapter.this.recyclerView.smoothScrollToPosition(i);
        }

        public void bind() {
            int index = getAdapterIndex();
            if (index >= AlbumGroupAdapter.this.groups.size()) {
                return;
            }
            this.group = (GroupEntity) AlbumGroupAdapter.this.groups.get(index);
            // The tag joins path and orientation, so a change of orientation reloads the thumbnail
            // even when the path is the same.
            String thumbTag = this.group.getPath() + "-" + this.group.getOrientation();
            if (!thumbTag.equals(this.thumbView.getTag())) {
                ImageLoader.loadGroup(AlbumGroupAdapter.this.activity, this.group, this.thumbView);
                this.thumbView.setTag(thumbTag);
            }
            this.countView.setText(AlbumGroupAdapter.this.activity.getString(ResourceIds3.item_count_format, Integer.valueOf(this.group.getCount())));
            this.nameView.setText(this.group.getBucketName());
            updateSelection();
        }

        int getAdapterIndex() {
            // group items follow the shown photo and album sections, each with its header
            int offset = 1;
            if (AlbumGroupAdapter.this.photoHeaderPosition >= 0) {
                // Example: 6 photos and 4 albums shown give offset 8 + 5 = 13, matching the first
                // group after the group header at 12.
                offset = AlbumGroupAdapter.this.displayItems.size() + 1 + 1;
            }
            if (AlbumGroupAdapter.this.albumHeaderPosition >= 0) {
                offset += AlbumGroupAdapter.this.albumDisplayItems.size() + 1;
            }
            return getAdapterPosition() - offset;
        }

        /**
         * Mirror of the album rule: dimmed while photos or albums are in select mode, with the
         * check shown only in group select mode.
         */
        void updateSelection() {
            boolean isSelectionMode = AlbumGroupAdapter.this.photoSelector.isSelectMode() || AlbumGroupAdapter.this.albumSelector.isSelectMode();
            ViewUtils.setAlpha(this.itemView, isSelectionMode ? 0.2f : 1.0f);
            if (isSelectionMode || !AlbumGroupAdapter.this.groupSelector.isSelectMode()) {
                this.checkView.setVisibility(View.GONE);
                return;
            }
            this.checkView.setVisibility(View.VISIBLE);
            boolean isSelected = AlbumGroupAdapter.this.groupSelector.isSelected(this.group);
            this.checkView.setSelected(isSelected);
            this.checkView.setCheckedState(isSelected);
            this.itemView.setSelected(isSelected);
        }

        @Override
        public void onClick(View view) {
            if (!AlbumGroupAdapter.this.photoSelector.isSelectMode() && !AlbumGroupAdapter.this.albumSelector.isSelectMode()) {
                this.thumbView.startClickAnim();
                // The search-text event is posted before the select-mode check, so it also goes
                // out when a click toggles selection.
                if (AlbumGroupAdapter.this.activity instanceof SearchActivity) {
                    EventBus.getDefault().post(SaveSearchTextEvent.create());
                }
                if (!AlbumGroupAdapter.this.groupSelector.isSelectMode()) {
                    AlbumImageActivity.start(AlbumGroupAdapter.this.activity, this.group);
                    return;
                }
                int adapterPosition = getAdapterPosition();
                if (AlbumGroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                    AlbumGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                }
                // Reads the item view's selected flag, which updateSelection sets from the group
                // selector.
                boolean selected = !view.isSelected();
                AlbumGroupAdapter.this.groupSelector.select(this.group, selected);
                AlbumGroupAdapter.this.notifyChecks();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.thumbView.startClickAnim();
            if (!AlbumGroupAdapter.this.photoSelector.isSelectMode() && !AlbumGroupAdapter.this.albumSelector.isSelectMode() && !AlbumGroupAdapter.this.groupSelector.isSelectMode()) {
                AlbumGroupAdapter.this.groupSelector.setSelectMode(true);
                AlbumGroupAdapter.this.groupSelector.select(this.group, true);
                AlbumGroupAdapter.this.notifyChecks();
                int adapterPosition = getAdapterPosition();
                if (AlbumGroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                    AlbumGroupAdapter.this.recyclerView.postDelayed(() -> this.scrollTo(adapterPosition), 500L);
                }
            }
            return true;
        }
    }

    /**
     * Photo cell; its check area and the whole cell share the same click and long-click handlers,
     * told apart by view id.
     */
    private class ImageHolder extends ContentHolder implements View.OnClickListener, View.OnLongClickListener {
        ColorImageView checkView;
        TextView dateView;
        ImageEntity image;
        LinearLayout infoLayout;
        ClickAnimImageView thumbView;

        ImageHolder(View itemView) {
            super(itemView);
            this.thumbView = (ClickAnimImageView) itemView.findViewById(ResourceIds2.image_thumb);
            this.checkView = (ColorImageView) itemView.findViewById(ResourceIds2.image_check);
            this.checkView.setLinkedView(itemView.findViewById(ResourceIds2.image_check_bg));
            this.infoLayout = (LinearLayout) this.itemView.findViewById(ResourceIds2.image_info);
            this.dateView = (TextView) itemView.findViewById(ResourceIds2.image_label);
            itemView.findViewById(ResourceIds2.image_check_area).setOnClickListener(this);
            itemView.findViewById(ResourceIds2.image_check_area).setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollTo(int i) {
            AlbumGroupAdapter.this.recyclerView.smoothScrollToPosition(i);
        }

        private void setCheckVisible(boolean isSelected) {
            this.checkView.setVisibility(View.VISIBLE);
            this.checkView.setSelected(isSelected);
        }

        /**
         * Thumbnails are loaded on every full bind; only non-image items show a formatted duration
         * label.
         */
        void bind() {
            int index = getImageIndex();
            if (index >= AlbumGroupAdapter.this.photos.size()) {
                return;
            }
            this.image = (ImageEntity) AlbumGroupAdapter.this.photos.get(index);
            ImageLoader.loadImage(AlbumGroupAdapter.this.activity, this.image, this.thumbView);
            if (!this.image.isImage()) {
                this.dateView.setText(SizeFormatter.format(this.image.getDuration()));
                this.dateView.setVisibility(View.VISIBLE);
            } else {
                this.dateView.setVisibility(View.GONE);
            }
            this.infoLayout.setVisibility(MediaUtils.isInfoVisible(this.image) ? View.VISIBLE : View.GONE);
            updateCheck();
        }

        /**
         * Posts a "check" payload for its own position, so bindDataItem refreshes only the check
         * and does not reload the thumbnail.
         */
        void setChecked(boolean isSelected) {
            AlbumGroupAdapter.this.photoSelector.select(this.image, isSelected);
            this.checkView.setSelected(isSelected);
            AlbumGroupAdapter.this.notifyItemChanged(getAdapterPosition(), "check");
            setCheckVisible(isSelected);
        }

        int getImageIndex() {
            // With the photo header at 0, position p shows photos[p - 1]; without it the photo
            // section is empty.
            return AlbumGroupAdapter.this.photoHeaderPosition >= 0 ? getAdapterPosition() - 1 : getAdapterPosition();
        }

        void updateCheck() {
            boolean isSelectionMode = AlbumGroupAdapter.this.albumSelector.isSelectMode() || AlbumGroupAdapter.this.groupSelector.isSelectMode();
            ViewUtils.setAlpha(this.itemView, isSelectionMode ? 0.2f : 1.0f);
            if (isSelectionMode || !AlbumGroupAdapter.this.photoSelector.isSelectMode()) {
                this.checkView.setVisibility(View.GONE);
            } else {
                setCheckVisible(AlbumGroupAdapter.this.photoSelector.isSelected(this.image));
            }
        }

        @Override
        public void onClick(View view) {
            if (!AlbumGroupAdapter.this.albumSelector.isSelectMode() && !AlbumGroupAdapter.this.groupSelector.isSelectMode()) {
                this.thumbView.startClickAnim();
                // In select mode a tap on the check area toggles the photo, while a tap elsewhere
                // opens the preview tied to the selector.
                if (AlbumGroupAdapter.this.photoSelector.isSelectMode() && view.getId() == ResourceIds2.image_check_area) {
                    int adapterPosition = getAdapterPosition();
                    if (AlbumGroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                        AlbumGroupAdapter.this.recyclerView.smoothScrollToPosition(adapterPosition);
                    }
                    setChecked(!this.checkView.isSelected());
                    return;
                }
                if (AlbumGroupAdapter.this.photoSelector.isSelectMode()) {
                    ((BasePreviewActivity) AlbumGroupAdapter.this.activity).showPreviewWithCallback(AlbumGroupAdapter.this.photos, getImageIndex(), AlbumGroupAdapter.this.photoSelector);
                    return;
                }
                if (AlbumGroupAdapter.this.activity instanceof SearchActivity) {
                    EventBus.getDefault().post(SaveSearchTextEvent.create());
                }
                ((BasePreviewActivity) AlbumGroupAdapter.this.activity).showPreview(AlbumGroupAdapter.this.photos, getImageIndex(), AlbumGroupAdapter.this.group);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.thumbView.startClickAnim();
            if (!AlbumGroupAdapter.this.albumSelector.isSelectMode() && !AlbumGroupAdapter.this.photoSelector.isSelectMode() && !AlbumGroupAdapter.this.groupSelector.isSelectMode()) {
                // Starting select mode also sets slidingActive, which marks the pressed cell for
                // onSlideSelect to skip.
                AlbumGroupAdapter.this.photoSelector.setSelectMode(true);
                AlbumGroupAdapter.this.slidingActive = true;
                AlbumGroupAdapter.this.photoSelector.select(this.image, true);
                AlbumGroupAdapter.this.notifyChecks();
                int adapterPosition = getAdapterPosition();
                if (AlbumGroupAdapter.this.recyclerView != null && adapterPosition >= 0) {
                    AlbumGroupAdapter.this.recyclerView.postDelayed(() -> this.scrollTo(adapterPosition), 500L);
                }
            }
            return true;
        }
    }

    /**
     * All three selectors start fresh here; the list views and recycler view are supplied later
     * through bind.
     */
    public AlbumGroupAdapter(BaseGalleryActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.photoSelector = new SelectionManager2();
        this.albumSelector = new SelectionManager();
        this.groupSelector = new SelectionManager();
        setHasStableIds(true);
    }

    /**
     * At least one argument must be non-null: without a recycler view, it is looked up by id
     * inside the sliding layout.
     */
    public void bind(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setOnSlideSelectListener(this);
            this.photoSelector.attachLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = (RecyclerView) this.slidingLayout.findViewById(ResourceIds2.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Acts only on the selector in select mode, photos checked first; with none active it just
     * refreshes the checks.
     */
    public void setAllSelected(boolean selected) {
        if (this.photoSelector.isSelectMode()) {
            if (!selected) {
                this.photoSelector.clearSelection();
            } else {
                this.photoSelector.selectAll(this.photos);
            }
        } else if (this.albumSelector.isSelectMode()) {
            if (selected) {
                this.albumSelector.selectAll(this.albums);
            } else {
                this.albumSelector.clearSelected();
            }
        } else if (this.groupSelector.isSelectMode()) {
            if (selected) {
                this.groupSelector.selectAll(this.groups);
            } else {
                this.groupSelector.clearSelected();
            }
        }
        notifyChecks();
    }

    /**
     * Only the photo list is emptied; albums and groups move up to take its place once rebuilt.
     */
    public void clearPhotos() {
        this.photos.clear();
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Leaving select mode is enough for updateCheck and updateSelection to hide the checks and
     * undim the other sections.
     */
    public void clearPhotoSelection() {
        this.photoSelector.setSelectMode(false);
        notifyChecks();
    }

    public void clearAlbumSelection() {
        this.albumSelector.setSelectMode(false);
        notifyChecks();
    }

    public void clearGroupSelection() {
        this.groupSelector.setSelectMode(false);
        notifyChecks();
    }

    public SelectionManager2 getPhotoSelectorPublic() {
        return this.photoSelector;
    }

    public SelectionManager getAlbumSelectorPublic() {
        return this.albumSelector;
    }

    public SelectionManager getGroupSelectorPublic() {
        return this.groupSelector;
    }

    /**
     * Returns group selections in group select mode, otherwise album selections; photo selections
     * come through getPhotoSelectorPublic.
     */
    public List getSelectedItems() {
        return (this.groupSelector.isSelectMode() ? this.groupSelector : this.albumSelector).getSelected();
    }

    public int getPhotoCount() {
        return this.photos.size();
    }

    public List getPhotoList() {
        return this.photos;
    }

    public int getAlbumCount() {
        return this.albums.size();
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    /**
     * Returns the 1-based index in the shown photos, which equals the adapter position since the
     * photo header sits at 0; photos beyond the collapsed slice give -1.
     */
    public int getPhotoPosition(ImageEntity photo) {
        int adapterIndex = 0;
        for (ImageEntity item : (List<ImageEntity>) this.displayItems) {
            adapterIndex++;
            if (item.equals(photo)) {
                return adapterIndex;
            }
        }
        return -1;
    }

    public boolean isHeaderPosition(int position) {
        return position == this.photoHeaderPosition || position == this.albumHeaderPosition || position == this.groupHeaderPosition;
    }

    /**
     * With no group section, every position after the album header is an album; otherwise only
     * those before the group header.
     */
    public boolean isAlbumItem(int position) {
        if (this.groupHeaderPosition < 0 && this.albumHeaderPosition >= 0 && position > this.albumHeaderPosition) {
            return true;
        }
        return this.groupHeaderPosition > 0 && this.albumHeaderPosition >= 0 && position > this.albumHeaderPosition && position < this.groupHeaderPosition;
    }

    public boolean isGroupItem(int position) {
        return this.groupHeaderPosition >= 0 && position > this.groupHeaderPosition;
    }

    /**
     * The full lists are copied, while the selectors are given the lists passed in; the expanded
     * flags are kept, so collapsed sections stay collapsed.
     */
    public void setData(List photos, List albums, List groups) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.albums.clear();
        this.albums.addAll(albums);
        this.groups.clear();
        this.groups.addAll(groups);
        this.photoSelector.updateData(photos);
        this.albumSelector.setData(albums);
        this.groupSelector.setData(groups);
        rebuildItems();
        notifyDataSetChanged();
    }

    public void notifyChecks() {
        // Photo cells treat the "check" payload as a check-only refresh; album, group and header
        // rows ignore payloads and rebind fully.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Must run after any change to the full lists or expanded flags and before the adapter is
     * notified, since counts and view types read its results.
     */
    private void rebuildItems() {
        int maxPhotos;
        List subList;
        List items;
        this.displayItems.clear();
        this.albumDisplayItems.clear();
        this.groupDisplayItems.clear();
        this.photoHeaderPosition = -1;
        this.albumHeaderPosition = -1;
        this.groupHeaderPosition = -1;
        maxPhotos = Config.imageColumns * 3;   //拍照列表最多显示3行
        // Example: 4 image columns give maxPhotos 12, so 20 photos collapsed show photos 0 to 11
        // at positions 1 to 12.
        if (!this.photosExpanded && this.photos.size() > maxPhotos) {
            this.displayItems.addAll(this.photos.subList(0, maxPhotos));
        } else {
            this.displayItems.addAll(this.photos);
        }
        if (!this.displayItems.isEmpty()) {
            this.photoHeaderPosition = 0;
        }
        // Collapsed albums show only one row, Config.albumColumns items.
        if (!this.albumsExpanded && this.albums.size() > Config.albumColumns) {
            items = this.albumDisplayItems;
            subList = this.albums.subList(0, Config.albumColumns);
        } else {
            items = this.albumDisplayItems;
            subList = this.albums;
        }
        items.addAll(subList);
        if (!this.albumDisplayItems.isEmpty()) {
            // A header sits one past the last shown item of the section before it; with 12 photos
            // shown the album header is at 13.
            if (this.photoHeaderPosition == 0) {
                this.albumHeaderPosition = this.displayItems.size() + 1;
            } else {
                this.albumHeaderPosition = 0;
            }
        }
        if (!this.groupsExpanded && this.groups.size() > Config.albumColumns) {
            items = this.groupDisplayItems;
            subList = this.groups.subList(0, Config.albumColumns);
        } else {
            items = this.groupDisplayItems;
            subList = this.groups;
        }
        items.addAll(subList);
        if (!this.groupDisplayItems.isEmpty()) {
            // The group header goes after whichever earlier section exists, or at 0 when it is the
            // only one.
            if (this.albumHeaderPosition >= 0) {
                this.groupHeaderPosition = this.albumHeaderPosition + this.albumDisplayItems.size() + 1;
            } else if (this.photoHeaderPosition >= 0) {
                this.groupHeaderPosition = this.photoHeaderPosition + this.displayItems.size() + 1;
            } else {
                this.groupHeaderPosition = 0;
            }
        }
    }

    @Override
    protected int getDataCount() {
        // The photo header position is only ever 0 or -1, so comparing with 0 here means the same
        // as the >= 0 checks below.
        int headerCount = 0;
        if (this.photoHeaderPosition == 0) {
            headerCount = 0 + 1;
        }
        if (this.albumHeaderPosition >= 0) {
            headerCount++;
        }
        if (this.groupHeaderPosition >= 0) {
            headerCount++;
        }
        return headerCount + this.displayItems.size() + this.albumDisplayItems.size() + this.groupDisplayItems.size();
    }

    @Override
    public void bindDataItem(ContentHolder holder, int position, List payloads) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bindCount();
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            // A payload means a check-only refresh, so the thumbnail is not reloaded; the check is
            // updated in both cases.
            if (payloads == null || payloads.isEmpty()) {
                imageHolder.bind();
            }
            imageHolder.updateCheck();
        } else if (holder instanceof AlbumHolder) {
            ((AlbumHolder) holder).bind();
        } else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind();
        }
    }

    @Override
    public ContentHolder createDataHolder(ViewGroup parent, int viewType) {
        // The three header types share one layout; type 2 and any other value fall through to a
        // photo cell.
        if (viewType == 1 || viewType == 3 || viewType == 5) {
            return new HeaderHolder(this.activity.getLayoutInflater().inflate(LayoutRes.item_section_header, null), viewType);
        }
        if (viewType == 4) {
            return new AlbumHolder(this.activity.getLayoutInflater().inflate(LayoutRes.item_album, parent, false));
        }
        if (viewType == 6) {
            return new GroupHolder(this.activity.getLayoutInflater().inflate(LayoutRes.item_album, null));
        }
        return new ImageHolder(this.activity.getLayoutInflater().inflate(LayoutRes.item_image, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Album items are tested before the group header; isAlbumItem excludes positions at or
        // after the group header, so the order holds.
        if (position == this.photoHeaderPosition) {
            return 1;
        }
        if (position == this.albumHeaderPosition) {
            return 3;
        }
        if (isAlbumItem(position)) {
            return 4;
        }
        if (position == this.groupHeaderPosition) {
            return 5;
        }
        return isGroupItem(position) ? 6 : 2;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal adapter positions, so a row's id follows its slot rather than the entity it
        // shows.
        return position;
    }

    @Override
    public void onSlideStart(int startIndex) {
        // If the start cell is off screen or not a photo, dragSelectValue keeps its value from the
        // previous slide.
        this.slidingActive = false;
        this.pressedPosition = startIndex;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View startView = layoutManager.findViewByPosition(startIndex);
        if (startView == null) {
            return;
        }
        RecyclerView.ViewHolder childHolder = this.recyclerView.getChildViewHolder(startView);
        if (childHolder instanceof ImageHolder) {
            this.dragSelectValue = !((ImageHolder) childHolder).checkView.isSelected();
        }
    }

    @Override
    public void onSlideSelect(int startIndex, int targetIndex) {
        // Drags change nothing unless photos are in select mode, and rows that are not photo cells
        // in the range are skipped.
        if (!this.photoSelector.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstIndex = Math.min(startIndex, targetIndex);
        int lastIndex = Math.max(startIndex, targetIndex);
        // Cells before the pressed one on a forward drag, or after it on a backward drag, get the
        // inverted value. Example: press at 5, start 3, target 8, value true gives 3 and 4 false
        // and 5 to 8 true.
        for (int i = firstIndex; i <= lastIndex; i++) {
            boolean value = this.dragSelectValue;
            if ((i < this.pressedPosition && startIndex < targetIndex) || (i > this.pressedPosition && startIndex > targetIndex)) {
                value = !value;
            }
            if (!this.slidingActive || i != this.pressedPosition) {
                // Only cells laid out on screen are changed; positions without a view are passed
                // over.
                View childView = layoutManager.findViewByPosition(i);
                if (childView != null) {
                    RecyclerView.ViewHolder childHolder = this.recyclerView.getChildViewHolder(childView);
                    if (childHolder instanceof ImageHolder) {
                        ((ImageHolder) childHolder).setChecked(value);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideRelease(int startIndex) {
    }

    /**
     * Returns the height one row of this type takes, for the sliding layout. Headers are measured
     * unconstrained. Photo cells are square, width / imageColumns. Album and group cells are a
     * square thumb, width / albumColumns, plus the measured height of the album item.
     */
    @Override
    public int getSlideSpan(RecyclerView recyclerView, int itemViewType) {
        // Both specs use size 0 and mode 0, which is MeasureSpec.UNSPECIFIED.
        int specW = View.MeasureSpec.makeMeasureSpec(0, 0);
        int specH = View.MeasureSpec.makeMeasureSpec(0, 0);
        if (itemViewType == 1 || itemViewType == 3 || itemViewType == 5) {
            View headerView = this.activity.getLayoutInflater().inflate(LayoutRes.item_section_header, null);
            headerView.measure(specW, specH);
            return headerView.getMeasuredHeight();
        }
        if (itemViewType != 4 && itemViewType != 6) {
            return recyclerView.getWidth() / Config.imageColumns;
        }
        View view = this.activity.getLayoutInflater().inflate(LayoutRes.item_album, null);
        view.measure(specW, specH);
        return recyclerView.getWidth() / Config.albumColumns + view.getMeasuredHeight();
    }
}
