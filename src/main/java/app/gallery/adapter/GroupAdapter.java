/*
 * Feeds a RecyclerView with album groups, binding each GroupEntity to a card with cover, name,
 * count, pin and video markers and a selection checkbox. setGroups passes the same list reference
 * to the SelectionManager. A long press on a card starts a drag through the ItemTouchHelper and
 * switches the manager into select mode, after which clicks toggle selection. Drags reorder the
 * list in onItemMove and save the new order, and selection redraws use a "check" payload that
 * reruns only updateState, leaving covers untouched.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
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

import common.FileUtils;
import app.file.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupAdapter extends HeaderAdapter implements ItemDragListener {
	private final BaseActivity activity;
	private final SelectionManager listener;
	/**
	 * Passed unchanged to MediaDatabase.saveAlbumSort when the order is saved and to
	 * AlbumImageActivity.startWithType when an album opens.
	 */
	private final int sortType;
	/**
	 * List of GroupEntity that is null until setGroups runs; this same reference is what the
	 * SelectionManager receives through setDataList.
	 */
	private List groups;
	private final LayoutInflater inflater;
	private RecyclerView recyclerView;
	private ItemTouchHelper touchHelper;

	public GroupAdapter(BaseActivity activity, SelectionManager listener, int sortType) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.listener = listener;
		this.sortType = sortType;
	}

	private boolean isValidPosition(int position) {
		return position < getItemCount() && position > -1;
	}

	/**
	 * Only id 10 counts as fixed here. Such a group is dimmed in select mode, cannot be selected
	 * by click or long press, and is subtracted in countNonFixed.
	 */
	public boolean isFixedId(int id) {
		return id == 10;
	}

	/**
	 * An index outside the list reports true, the same answer as for a pinned group.
	 */
	public boolean isPinned(int index) {
		if (index < groups.size() && index >= 0) {
			GroupEntity item = (GroupEntity) groups.get(index);
			return item.isPin();
		}
		return true;
	}

	/**
	 * Rebinds every position with the "check" payload, which bindDataItem routes to updateState,
	 * so only the pin, video, checkbox and alpha state is redrawn.
	 */
	public void refreshChecks() {
		notifyItemRangeChanged(0, getItemCount(), "check");
	}

	public void setGroups(List groups) {
		this.groups = groups;
		SelectionManager selectionManager = this.listener;
		if (selectionManager != null) {
			selectionManager.setDataList(groups);
		}
		notifyDataSetChanged();
	}

	public void setRecyclerView(RecyclerView recyclerView, ItemTouchHelper touchHelper) {
		this.recyclerView = recyclerView;
		this.touchHelper = touchHelper;
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// Adjacent swaps carry one item to its new slot and shift the items in between by one.
		// Moving 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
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
			// Every accepted move stores the order for this sortType and sets the all-album sort
			// type to 4 before the views are notified.
			MediaDatabase.getInstance().saveAlbumSort(this.groups, this.sortType);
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
		if (((GroupEntity) this.groups.get(position)).isPin()) {
			return 3;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getDataCount() {
		if (this.groups != null) {
			return this.groups.size();
		}
		return 0;
	}

	/**
	 * A full bind loads the cover and text. Any payload, such as the "check" one from
	 * refreshChecks, only reruns updateState on the holder's current entity.
	 */
	@Override
	public void bindDataItem(ContentHolder holder, int position, List payloads) {
		GroupHolder groupHolder = (GroupHolder) holder;
		if (payloads == null || payloads.isEmpty()) {
			groupHolder.bind((GroupEntity) this.groups.get(position));
		} else {
			groupHolder.updateState();
		}
	}

	@Override
	public ContentHolder createDataHolder(ViewGroup viewGroup, int viewType) {
		return new GroupHolder(this.inflater.inflate(LayoutRes.item_album, null));
	}

	public void refresh() {
		refreshChecks();
	}

	public List getGroups() {
		return groups == null ? new ArrayList() : groups;
	}

	/**
	 * Counts fixed-id groups on a copy of the list and subtracts that from the size, so 5 groups
	 * with one id 10 give 4.
	 */
	public int countNonFixed() {
		ArrayList list = new ArrayList(groups);
		int fixedCount = 0;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			if (isFixedId(((GroupEntity) it.next()).getId())) {
				fixedCount++;
			}
		}
		return groups.size() - fixedCount;
	}

	private class GroupHolder extends ContentHolder implements View.OnClickListener, View.OnLongClickListener {
		ClickAnimImageView cover;
		ColorImageView checkBox;
		ImageView pinIcon;
		ColorImageView pinBadge;
		ImageView videoIcon;
		TextView nameText;
		TextView countText;
		GroupEntity entity;

		GroupHolder(View view) {
			super(view);
			this.cover = (ClickAnimImageView) view.findViewById(ResourceIds2.album_cover);
			this.pinIcon = (ImageView) view.findViewById(ResourceIds2.album_pin);
			this.pinBadge = (ColorImageView) view.findViewById(ResourceIds2.album_pin_badge);
			this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.album_check);
			this.checkBox.setLinkedView(view.findViewById(ResourceIds2.album_check_background));
			this.videoIcon = (ImageView) view.findViewById(ResourceIds2.album_video_icon);
			this.nameText = (TextView) view.findViewById(ResourceIds2.album_name);
			this.countText = (TextView) view.findViewById(ResourceIds2.album_count);
			this.itemView.setOnClickListener(this);
			this.itemView.setOnLongClickListener(this);
		}

		public void bind(GroupEntity entity) {
			ImageLoader.loadCover(GroupAdapter.this.activity, entity, this.cover);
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
			// The video marker needs the global setting on, a non-default album, a non-empty path
			// and a path that FileUtils takes for a video; any failed check hides it.
			if (!Config.showVideoIcon || AlbumHelper.isDefaultAlbum(this.entity) || TextUtils.isEmpty(this.entity.getPath())) {
				showIcon = false;
			} else if (!FileUtils.isVideoFile(this.entity.getPath())) {
				showIcon = false;
			}
			imageView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
			// In select mode the checkbox mirrors the manager's selection, fixed groups are drawn
			// at 40% opacity and the others at full.
			if (GroupAdapter.this.listener.isSelectMode()) {
				boolean selected = GroupAdapter.this.listener.isSelected(this.entity);
				this.checkBox.setVisibility(View.VISIBLE);
				this.checkBox.setSelected(selected);

				if (GroupAdapter.this.isFixedId(this.entity.getId())) {
					this.itemView.setAlpha(0.4f);
					return;
				} else {
					this.itemView.setAlpha(1f);
					this.checkBox.setSelected(selected);
					return;
				}

			} else {
				this.checkBox.setVisibility(View.GONE);
				this.itemView.setAlpha(1f);

			}
		}

		@Override
		public void onClick(View v) {
			this.cover.startClickAnim();
			if (!GroupAdapter.this.listener.isSelectMode()) {
				AlbumImageActivity.startWithType(GroupAdapter.this.activity, this.entity, GroupAdapter.this.sortType);
			} else if (!GroupAdapter.this.isFixedId(this.entity.getId())) {
				int position = getAdapterPosition();
				if (GroupAdapter.this.recyclerView != null && position >= 0) {
					GroupAdapter.this.recyclerView.smoothScrollToPosition(position);
				}
				// The new state is the inverse of what the checkbox shows now, and all rows are
				// then redrawn with the check payload.
				GroupAdapter.this.listener.setSelected(this.entity, !this.checkBox.isSelected());
				GroupAdapter.this.refreshChecks();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			this.cover.startClickAnim();
			// A drag starts only when no item animation is running. recyclerView and touchHelper
			// are used without null checks, so setRecyclerView must have been called before any
			// long press.
			if (!GroupAdapter.this.recyclerView.getItemAnimator().isRunning()) {
				GroupAdapter.this.touchHelper.startDrag(this);
			}
			// Only the first long press enters select mode and selects the pressed group; later
			// long presses just start a drag. A fixed group enters select mode without being
			// selected.
			if (!GroupAdapter.this.listener.isSelectMode()) {
				GroupAdapter.this.listener.setSelectMode(true);
				if (GroupAdapter.this.isFixedId(this.entity.getId())) {
					GroupAdapter.this.refreshChecks();
				} else {
					GroupAdapter.this.listener.setSelected(this.entity, true);
					GroupAdapter.this.refreshChecks();
					// The position is captured now and the scroll is posted 500 ms later; a
					// position of -1 means the holder has no adapter position, and then no scroll
					// is scheduled.
					final int position = getAdapterPosition();
					if (position >= 0) {
						GroupAdapter.this.recyclerView.postDelayed(() -> scrollToPosition(position), 500);
					}
				}
			}
			return true;
		}

		private void scrollToPosition(int position) {
			GroupAdapter.this.recyclerView.smoothScrollToPosition(position);
		}
	}
}
