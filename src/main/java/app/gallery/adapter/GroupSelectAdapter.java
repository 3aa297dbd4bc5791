/*
 * Shows the images of one group in a grid under a header and supports multi-select through a
 * SelectionManager2, which owns the select-mode flag and the chosen set. A long press outside
 * select mode turns the mode on, selects the pressed image and then scrolls to it. In select mode
 * a tap on the itemClick view toggles that image, and any other tap opens a preview that carries
 * the selection manager. When a drag runs across a SlidingSelectLayout, onSlideStart records the
 * start row and the state to apply, and each onSlideSelect range then sets the rows between.
 * attach must run before any slide callback, since those callbacks use recyclerView.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.gallery.album.SelectionManager2;
import event.EventBus;
import event.SaveSearchTextEvent;
import app.file.ImageLoader;
import app.gallery.util.MediaUtils;
import app.gallery.util.SizeFormatter;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectAdapter extends HeaderAdapter implements SlidingSelectLayout.SlideSelectListener {

    private final BaseActivity activity;
    /**
     * setItems copies elements into this list, and getItems hands out this same list rather than a
     * copy.
     */
    private final List items = new ArrayList();
    private final GroupEntity group;
    private final SelectionManager2 selectionManager;
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;
    /**
     * Holds the state a drag writes to rows, set in onSlideStart to the opposite of the start
     * row's current check.
     */
    private boolean dragSelectValue = false;
    /**
     * Holds the row where the drag began. onSlideSelect flips the state for rows on the side of it
     * away from the drag direction.
     */
    private int pressedPosition;
    /**
     * Set when a long press turns select mode on and cleared at each onSlideStart. While it is
     * true, onSlideSelect leaves the row at pressedPosition untouched.
     */
    private boolean longPressActive;

    public GroupSelectAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selectionManager = new SelectionManager2();
    }

    /**
     * Compares with equals and returns the index of the first match, or -1 when the image is
     * absent or the list is empty.
     */
    public int indexOf(ImageEntity target) {
        int index = -1;
        for (ImageEntity item : (List<ImageEntity>) this.items) {
            index++;
            if (item.equals(target)) {
                return index;
            }
        }
        return -1;
    }

    public List getItems() {
        return this.items;
    }

    public SelectionManager2 getSelectionManager() {
        return this.selectionManager;
    }

    public void refreshChecks() {
        // A non-empty payload makes bindDataItem skip the full bind, so only the check boxes are
        // redrawn.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
        // The selection manager is given the new data only in select mode, and outside it the
        // selection is left alone.
        if (this.selectionManager.isSelectMode()) {
            this.selectionManager.updateData(list);
        }
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        this.selectionManager.setSelectMode(true);
        refreshChecks();
    }

    public void exitSelectMode() {
        this.selectionManager.setSelectMode(false);
        refreshChecks();
    }

    @Override
    public void onSlideSelect(int start, int end) {
        // Drags are ignored outside select mode.
        if (this.selectionManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int minIdx = Math.min(start, end);
                int maxIdx = Math.max(start, end);
                // Worked example: with pressedPosition 5, start 3 and end 7, rows 3 and 4 get
                // !dragSelectValue and rows 5 to 7 get dragSelectValue. With start 7 and end 3,
                // rows 6 and 7 are the ones flipped.
                for (int i = minIdx; i <= maxIdx; i++) {
                    // Items on the far side of the pressed position get the opposite state
                    boolean value = this.dragSelectValue;
                    if ((i < this.pressedPosition && start < end) || (i > this.pressedPosition && start > end)) {
                        value = !value;
                    }
                    if (!this.longPressActive || i != this.pressedPosition) {
                        // Only rows that are laid out have a view, so rows scrolled off screen
                        // keep their previous selection.
                        View view = layoutManager.findViewByPosition(i);
                        if (view != null) {
                            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                            if (holder instanceof GroupItemHolder) {
                                ((GroupItemHolder) holder).toggleSelect(value);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int slideMode) {
        this.longPressActive = false;
        // The argument is stored as pressedPosition and used to find the start row.
        this.pressedPosition = slideMode;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(slideMode);
            if (view != null) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if (holder instanceof GroupItemHolder) {
                    // If the start row has no view, dragSelectValue keeps the value from the
                    // previous drag.
                    this.dragSelectValue = !((GroupItemHolder) holder).checkBox.isSelected();
                }
            }
        }
    }

    @Override
    public void onSlideIdle(int slideMode) {
    }

    @Override
    protected int getDataCount() {
        return this.items.size();
    }

    @Override
    public void bindDataItem(ContentHolder holder, int position, List payloads) {
        GroupItemHolder h = (GroupItemHolder) holder;
        // A null or empty payload means a full bind, and any payload skips straight to the check
        // update.
        if (payloads == null || payloads.isEmpty()) {
            h.bind((ImageEntity) this.items.get(position));
        }
        h.updateCheckVisibility();
    }

    @Override
    public ContentHolder createDataHolder(ViewGroup parent, int viewType) {
        return new GroupItemHolder(this.activity.getLayoutInflater().inflate(LayoutRes.groupItem, parent, false));
    }

    /**
     * When rv is null, the RecyclerView is looked up inside selectLayout, so a layout must have
     * been given in this call or in an earlier one.
     */
    public void attach(SlidingSelectLayout layout, RecyclerView rv) {
        if (layout != null) {
            this.selectLayout = layout;
            layout.setSlideListener(this);
            this.selectionManager.attachLayout(this.selectLayout);
        }
        if (rv == null) {
            this.recyclerView = (RecyclerView) this.selectLayout.findViewById(ResourceIds2.recyclerView);
        } else {
            this.recyclerView = rv;
        }
    }

    /**
     * Select mode is turned on first, so select-all or clear always ends with the check boxes
     * showing.
     */
    public void setSelectAll(boolean selectAll) {
        if (!this.selectionManager.isSelectMode()) {
            this.selectionManager.setSelectMode(true);
        }
        if (!selectAll) {
            this.selectionManager.clearSelection();
        } else {
            this.selectionManager.selectAll(this.items);
        }
        refreshChecks();
    }

    private class GroupItemHolder extends ContentHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView thumbnail;
        ColorImageView checkBox;
        LinearLayout videoContainer;
        TextView dateText;
        ImageEntity entity;

        GroupItemHolder(View view) {
            super(view);
            this.thumbnail = (ClickAnimImageView) view.findViewById(ResourceIds2.thumbnail);
            this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.colorView);
            // The colorCheck view is handed to the check box as its mask.
            this.checkBox.setMaskView(this.itemView.findViewById(ResourceIds2.colorCheck));
            this.videoContainer = (LinearLayout) view.findViewById(ResourceIds2.typeIcon);
            this.dateText = (TextView) view.findViewById(ResourceIds2.groupDateText);
            view.findViewById(ResourceIds2.itemClick).setOnClickListener(this);
            view.findViewById(ResourceIds2.itemClick).setOnLongClickListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        private void showCheck(boolean value) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setSelected(value);
        }

        void bind(ImageEntity item) {
            this.entity = item;
            ImageLoader.load(GroupSelectAdapter.this.activity, item, this.thumbnail);
            // The text shows the formatted file size and is hidden when hasNoDate is true.
            if (!item.hasNoDate()) {
                this.dateText.setVisibility(View.VISIBLE);
                this.dateText.setText(SizeFormatter.format(item.getSize()));
            } else {
                this.dateText.setVisibility(View.GONE);
            }
            this.videoContainer.setVisibility(!MediaUtils.isVideo(item) ? View.GONE : View.VISIBLE);
            updateCheckVisibility();
        }

        void toggleSelect(boolean value) {
            GroupSelectAdapter.this.selectionManager.select(this.entity, value);
            // The box is updated at once, and the "check" notify then redraws the row from the
            // selection manager without reloading the thumbnail.
            this.checkBox.setSelected(value);
            GroupSelectAdapter.this.notifyItemChanged(getAdapterPosition(), "check");
            // showCheck forces the box visible, even if the row's rebind has not happened yet.
            showCheck(value);
        }

        void updateCheckVisibility() {
            if (GroupSelectAdapter.this.selectionManager.isSelectMode()) {
                showCheck(GroupSelectAdapter.this.selectionManager.isSelected(this.entity));
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.thumbnail.playClickAnim();
            // In select mode a long press only plays the animation, and returning true still
            // consumes it, so no click follows.
            if (!GroupSelectAdapter.this.selectionManager.isSelectMode()) {
                GroupSelectAdapter.this.selectionManager.setSelectMode(true);
                GroupSelectAdapter.this.longPressActive = true;
                GroupSelectAdapter.this.selectionManager.select(this.entity, true);
                GroupSelectAdapter.this.refreshChecks();
                final int position = getAdapterPosition();
                if (GroupSelectAdapter.this.recyclerView != null && position >= 0) {
                    // The scroll is deferred by 500 ms and uses the position read at press time.
                    GroupSelectAdapter.this.recyclerView.postDelayed(new Runnable() {
                        public void run() {
                            GroupItemHolder.this.scrollToPosition(position);
                        }
                    }, 500);
                }
            }
            return true;
        }

        @Override
        public void onClick(View view) {
            this.thumbnail.playClickAnim();
            // In select mode a tap on the itemClick view toggles the image, and a tap on the rest
            // of the row opens the preview.
            if (GroupSelectAdapter.this.selectionManager.isSelectMode() && view.getId() == ResourceIds2.itemClick) {
                int position = getAdapterPosition();
                if (GroupSelectAdapter.this.recyclerView != null && position >= 0) {
                    GroupSelectAdapter.this.recyclerView.smoothScrollToPosition(position);
                }
                toggleSelect(!this.checkBox.isSelected());
            } else if (GroupSelectAdapter.this.selectionManager.isSelectMode()) {
                ((BasePreviewActivity) GroupSelectAdapter.this.activity).showPreviewWithCallback(
                        GroupSelectAdapter.this.items, getAdapterPosition(), GroupSelectAdapter.this.selectionManager);
            } else {
                if (GroupSelectAdapter.this.activity instanceof SearchActivity) {
                    // From a SearchActivity, a SaveSearchTextEvent is posted before the preview
                    // opens.
                    EventBus.getDefault().post(SaveSearchTextEvent.create());
                }
                ((BasePreviewActivity) GroupSelectAdapter.this.activity).showPreview(
                        GroupSelectAdapter.this.items, getAdapterPosition(), GroupSelectAdapter.this.group);
            }
        }

        private void scrollToPosition(int position) {
            GroupSelectAdapter.this.recyclerView.smoothScrollToPosition(position);
        }
    }
}
