/*
 * Feeds a RecyclerView with album groups followed by a trash entry. Albums are bound to cards with
 * cover, name, count and markers, and the trash entry to a title-and-count row. setGroups copies
 * the albums into an owned list, appends the trash entry with id 13 and shares that list with the
 * SelectionManager. Long presses start a drag and select mode, and in select mode the trash row is
 * dimmed and ignores taps. Drags save the order under Config.allAlbumsType, and selection redraws
 * use a "check" payload that reruns only updateState.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.ItemDragListener;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.StringUtils;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import common.FileUtils;
import app.file.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TrashGroupAdapter extends HeaderAdapter implements ItemDragListener {
	/**
	 * Owned list that setGroups refills in place, so the reference given to the SelectionManager
	 * and returned by getGroups stays the same object.
	 */
	private final List groups = new ArrayList();
	private final BaseActivity activity;
	private final SelectionManager listener;
	private RecyclerView recyclerView;
	private ItemTouchHelper touchHelper;

	public TrashGroupAdapter(BaseActivity activity, SelectionManager selectionManager) {
		this.activity = activity;
		this.listener = selectionManager;
	}

	private boolean isValidPosition(int position) {
		return position < getItemCount() && position > -1;
	}

	/**
	 * Takes a list position, not an id. It returns true for an index outside the list, for a
	 * pinned group, and for a group with id 13 or 10; for example, index 5 in a 5-item list
	 * returns true.
	 */
	public boolean isFixedId(int index) {
		if (index >= this.groups.size() || index < 0) {
			return true;
		}
		GroupEntity group = (GroupEntity) groups.get(index);
		if (group.isPin()) {
			return true;
		}
		return group.getId() == 13 || group.getId() == 10;
	}

	public void refreshChecks() {
		notifyItemRangeChanged(0, getItemCount(), "check");
	}

	/**
	 * The caller's list is copied first. The trash entry is appended only when that list is
	 * non-empty and Config.hideTrash is off, and it takes count as its count. With 4 albums and
	 * the trash shown, getDataCount becomes 5.
	 */
	public void setGroups(List groups, int count) {
		this.groups.clear();
		this.groups.addAll(groups);
		// Appends the trash entry after the albums
		if (!groups.isEmpty() && !Config.hideTrash) {
			GroupEntity entity = new GroupEntity(13, this.activity.getString(ResourceIds3.trash));
			entity.setCount(count);
			this.groups.add(entity);
		}
		SelectionManager selectionManager = this.listener;
		if (selectionManager != null) {
			selectionManager.setDataList(this.groups);
		}
		notifyDataSetChanged();
	}

	public void setRecyclerView(RecyclerView recyclerView, ItemTouchHelper touchHelper) {
		this.recyclerView = recyclerView;
		this.touchHelper = touchHelper;
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// Adjacent swaps carry the item to its new slot and shift the items in between by one, so
		// moving 3 to 0 in [A,B,C,D] gives [D,A,B,C]. The trash entry is part of the same list and
		// is swapped like any other item.
		if (isValidPosition(fromPosition) && isValidPosition(toPosition)) {
			if (fromPosition < toPosition) {
				for (int k = fromPosition; k < toPosition; k++) {
					Collections.swap(this.groups, k, k + 1);
				}
			} else if (fromPosition > toPosition) {
				for (int k2 = fromPosition; k2 > toPosition; k2--) {
					Collections.swap(this.groups, k2, k2 - 1);
				}
			}
			// The order, trash entry included, is saved under Config.allAlbumsType, and the
			// all-album sort type is set to 4 on each accepted move.
			MediaDatabase.getInstance().saveAlbumSort(this.groups, Config.allAlbumsType);
			AppSettings.getInstance().setAllAlbumSortType(4);

			notifyItemMoved(fromPosition, toPosition);
			refreshChecks();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The trash entry (id 13) gets view type 4, and this is checked before the pin test.
		// Pinned albums get 3, and the rest fall back to HeaderAdapter.
		GroupEntity item = (GroupEntity) this.groups.get(position);
		if (item.getId() == 13) {
			return 4;
		}
		if (item.isPin()) {
			return 3;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getDataCount() {
		return this.groups.size();
	}

	@Override
	public void bindDataItem(ContentHolder holder, int position, List payloads) {
		// Trash rows always rebind fully and ignore payloads, so a check refresh also updates
		// their select-mode alpha. Album rows rerun only updateState when a payload is present.
		if (holder instanceof TrashHolder) {
			((TrashHolder) holder).bind((GroupEntity) this.groups.get(position));
		} else if (holder instanceof AlbumGroupHolder) {
			AlbumGroupHolder groupHolder = (AlbumGroupHolder) holder;
			if (payloads == null || payloads.isEmpty()) {
				groupHolder.bind((GroupEntity) this.groups.get(position));
			} else {
				groupHolder.updateState();
			}
		}
	}

	@Override
	public ContentHolder createDataHolder(ViewGroup viewGroup, int viewType) {
		if (viewType == 4) {
			return new TrashHolder(this.activity.getLayoutInflater().inflate(LayoutRes.item_album_trash, viewGroup, false));
		}
		return new AlbumGroupHolder(this.activity.getLayoutInflater().inflate(LayoutRes.item_album, viewGroup, false));
	}

	public void refresh() {
		refreshChecks();
	}

	public List getGroups() {
		return this.groups;
	}

	/**
	 * Uses isFixedId2, so only ids 14 and 13 are subtracted; 4 albums plus the trash entry give 4.
	 */
	public int countNonFixed() {
		ArrayList list = new ArrayList(this.groups);
		int fixedCount = 0;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			if (isFixedId2(((GroupEntity) it.next()).getId())) {
				fixedCount++;
			}
		}
		return this.groups.size() - fixedCount;
	}

	/**
	 * Id-based check used for selection, clicks and long presses; unlike isFixedId, it ignores
	 * pins and id 10.
	 */
	public boolean isFixedId2(int id) {
		return id == 14 || id == 13;
	}

	private class TrashHolder extends ContentHolder implements View.OnClickListener {
		TextView titleText;
		TextView countText;

		TrashHolder(View view) {
			super(view);
			this.titleText = (TextView) view.findViewById(ResourceIds2.album_name);
			this.countText = (TextView) view.findViewById(ResourceIds2.album_count);
			view.setOnClickListener(this);
		}

		/**
		 * The title always comes from the trash string, the count is shown unformatted, and the
		 * row is dimmed to 40% in select mode.
		 */
		void bind(GroupEntity entity) {
			this.titleText.setText(TrashGroupAdapter.this.activity.getString(ResourceIds3.trash));
			this.countText.setText(String.valueOf(entity.getCount()));
			this.itemView.setAlpha(TrashGroupAdapter.this.listener.isSelectMode() ? 0.4f : 1f);
		}

		@Override
		public void onClick(View v) {
			if (!TrashGroupAdapter.this.listener.isSelectMode()) {
				TrashActivity.start(TrashGroupAdapter.this.activity);
			}
		}
	}

	private class AlbumGroupHolder extends ContentHolder implements View.OnClickListener, View.OnLongClickListener {
		ClickAnimImageView cover;
		ColorImageView checkBox;
		ImageView pinIcon;
		ColorImageView pinBadge;
		ImageView videoIcon;
		ImageView dateIcon;
		TextView nameText;
		TextView countText;
		GroupEntity entity;

		AlbumGroupHolder(View view) {
			super(view);
			this.pinIcon = (ImageView) view.findViewById(ResourceIds2.album_pin);
			this.pinBadge = (ColorImageView) view.findViewById(ResourceIds2.album_pin_badge);
			this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.album_check);
			this.checkBox.setLinkedView(view.findViewById(ResourceIds2.album_check_background));
			this.dateIcon = (ImageView) view.findViewById(ResourceIds2.album_date_icon);
			this.videoIcon = (ImageView) view.findViewById(ResourceIds2.album_video_icon);
			this.cover = (ClickAnimImageView) view.findViewById(ResourceIds2.album_cover);
			this.nameText = (TextView) view.findViewById(ResourceIds2.album_name);
			this.countText = (TextView) view.findViewById(ResourceIds2.album_count);
			this.itemView.setOnClickListener(this);
			this.itemView.setOnLongClickListener(this);
		}

		public void bind(GroupEntity entity) {
			ImageLoader.loadCover(TrashGroupAdapter.this.activity, entity, this.cover);
			this.dateIcon.setVisibility(entity.getId() == 3 ? View.VISIBLE : View.GONE);
			this.countText.setText(StringUtils.formatCount(entity.getCount()));
			this.nameText.setText(entity.getBucketName());
			this.entity = entity;
			updateState();
		}

		void updateState() {
			boolean showIcon = true;
			this.pinIcon.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
			this.pinBadge.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
			ImageView imageView = this.videoIcon;
			// The video marker needs the global setting on, a non-default album and a path that
			// FileUtils takes for a video. Unlike GroupAdapter, there is no separate empty-path
			// check.
			if (!Config.showVideoIcon || AlbumHelper.isDefaultAlbum(this.entity) || !FileUtils.isVideoFile(this.entity.getPath())) {
				showIcon = false;
			}
			imageView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
			// In select mode, ids 14 and 13 are dimmed to 40% with the checkbox hidden. Other
			// albums show the checkbox with the manager's selection at full opacity.
			if (TrashGroupAdapter.this.listener.isSelectMode()) {
				boolean selected = TrashGroupAdapter.this.listener.isSelected(this.entity);
				this.checkBox.setSelected(selected);
				if (TrashGroupAdapter.this.isFixedId2(this.entity.getId())) {
					this.itemView.setAlpha(0.4f);
					this.checkBox.setVisibility(View.GONE);
					return;
				}
				this.itemView.setAlpha(1f);
				this.checkBox.setVisibility(View.VISIBLE);
				this.checkBox.setSelected(selected);
				return;
			}
			this.checkBox.setVisibility(View.GONE);
			this.itemView.setAlpha(1f);
		}

		@Override
		public void onClick(View v) {
			this.cover.startClickAnim();
			// Outside select mode the album opens without a sort type. In select mode a click
			// scrolls to the card and flips its selection, except for ids 14 and 13.
			if (!TrashGroupAdapter.this.listener.isSelectMode()) {
				AlbumImageActivity.start(TrashGroupAdapter.this.activity, this.entity);
			} else if (!TrashGroupAdapter.this.isFixedId2(this.entity.getId())) {
				int position = getAdapterPosition();
				if (TrashGroupAdapter.this.recyclerView != null && position >= 0) {
					TrashGroupAdapter.this.recyclerView.smoothScrollToPosition(position);
				}
				TrashGroupAdapter.this.listener.setSelected(this.entity, !this.checkBox.isSelected());
				TrashGroupAdapter.this.refreshChecks();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			this.cover.startClickAnim();
			// A drag starts only when no item animation runs. recyclerView and touchHelper are
			// dereferenced directly, so setRecyclerView must come first.
			if (!TrashGroupAdapter.this.recyclerView.getItemAnimator().isRunning()) {
				TrashGroupAdapter.this.touchHelper.startDrag(this);
			}
			// Only the first long press enters select mode. An album with id 14 or 13 enters it
			// without being selected; others are selected and scrolled to 500 ms later if they
			// still have a position.
			if (!TrashGroupAdapter.this.listener.isSelectMode()) {
				TrashGroupAdapter.this.listener.setSelectMode(true);
				if (TrashGroupAdapter.this.isFixedId2(this.entity.getId())) {
					TrashGroupAdapter.this.refreshChecks();
				} else {
					TrashGroupAdapter.this.listener.setSelected(this.entity, true);
					TrashGroupAdapter.this.refreshChecks();
					final int position = getAdapterPosition();
					if (position >= 0) {
						TrashGroupAdapter.this.recyclerView.postDelayed(() -> scrollToPosition(position), 500);
					}
				}
			}
			return true;
		}

		private void scrollToPosition(int position) {
			TrashGroupAdapter.this.recyclerView.smoothScrollToPosition(position);
		}
	}
}
