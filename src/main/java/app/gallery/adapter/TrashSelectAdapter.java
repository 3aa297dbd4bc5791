/*
 * Shows the images in the trash under a header, with each row showing how many days are left
 * before the image expires. It supports multi-select through a SelectionManager2, which owns the
 * select-mode flag and the chosen set. A long press outside select mode turns the mode on, selects
 * the pressed row and then scrolls to it. In select mode a tap on itemClick toggles the row, and
 * other taps open PhotoPreviewTrashActivity, either with the selection manager or plainly. A drag
 * across the SlidingSelectLayout fixes its start row and the state to apply in onSlideStart, and
 * each onSlideSelect range then sets the rows between. attach must run before any drag callback.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.gallery.album.SelectionManager2;
import app.file.ImageLoader;
import app.gallery.util.Config;
import app.gallery.util.MediaUtils;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import java.util.ArrayList;
import java.util.List;

public class TrashSelectAdapter extends HeaderAdapter implements SlidingSelectLayout.SlideSelectListener {

    private final BaseGalleryActivity activity;
    /**
     * setItems copies elements in, and getItems returns this same live list.
     */
    private final List items = new ArrayList();
    private final SelectionManager2 selectionManager;
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;
    /**
     * Holds the state a drag applies, set in onSlideStart to the opposite of the start row's
     * current check.
     */
    private boolean dragSelectValue = false;
    /**
     * Holds the row where the drag began, which decides on which side of it onSlideSelect flips
     * the state.
     */
    private int pressedPosition;
    /**
     * Set by a long press that turns select mode on and cleared at each onSlideStart. While it is
     * true, the row at pressedPosition is skipped during a drag.
     */
    private boolean longPressActive;

    public TrashSelectAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selectionManager = new SelectionManager2();
    }

    // Days left out of Config.trashDays since the given time stamp
    private String formatDaysAgo(long timestamp) {
        // Whole days since deletion, truncated by integer division. With trashDays 30, a row
        // deleted 10.5 days ago gives days 10 and remaining |30 - 10 - 1| = 19.
        int days = (int) ((System.currentTimeMillis() - timestamp) / 86400000);
        int remaining = Math.abs(Config.trashDays - days - 1);
        // With trashDays 30, both days 29 and days 30 or more give 0 remaining.
        if (days >= Config.trashDays) {
            remaining = 0;
        }
        // Both 0 and 1 use the dayAgo string, and 2 or more use daysAgo.
        return this.activity.getString(remaining < 2 ? ResourceIds3.dayAgo : ResourceIds3.daysAgo, String.valueOf(remaining));
    }

    public List getItems() {
        return this.items;
    }

    public SelectionManager2 getSelectionManager() {
        return this.selectionManager;
    }

    public void refreshChecks() {
        // A non-empty payload makes bindDataItem redraw only the check box.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
        // The selection manager is given the new data only while select mode is on.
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
                // Worked example: with pressedPosition 5, start 3 and end 7, rows 3 and 4 get the
                // flipped value. Going from 7 to 3 flips rows 6 and 7 instead.
                for (int i = minIdx; i <= maxIdx; i++) {
                    // Items on the far side of the pressed position get the opposite state
                    boolean value = this.dragSelectValue;
                    if ((i < this.pressedPosition && start < end) || (i > this.pressedPosition && start > end)) {
                        value = !value;
                    }
                    if (!this.longPressActive || i != this.pressedPosition) {
                        // Rows off screen have no view and keep their previous state.
                        View view = layoutManager.findViewByPosition(i);
                        if (view != null) {
                            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                            if (holder instanceof TrashItemHolder) {
                                ((TrashItemHolder) holder).setChecked(value);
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
        // The argument is stored as the pressed position and used to find the start row.
        this.pressedPosition = slideMode;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(slideMode);
            if (view != null) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if (holder instanceof TrashItemHolder) {
                    // If the start row is not laid out, the value from the previous drag stays.
                    this.dragSelectValue = !((TrashItemHolder) holder).checkBox.isSelected();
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
        ImageEntity item;
        TrashItemHolder h = (TrashItemHolder) holder;
        // The thumbnail, the date text and the icons are set only on a full bind, and a payload
        // bind only refreshes the check.
        if (payloads == null || payloads.isEmpty()) {
            item = (ImageEntity) this.items.get(position);
            ImageLoader.load(this.activity, item, h.thumbnail);
            h.dateText.setText(formatDaysAgo(item.getDeleteTime()));
            // A negative trashDays makes the text invisible, but it still takes up its space in
            // the row.
            h.dateText.setVisibility(Config.trashDays < 0 ? View.INVISIBLE : View.VISIBLE);
            h.badgeIcon.setVisibility(item.hasNoDate() ? View.GONE : View.VISIBLE);
            // entity is assigned only here, and updateCheckVisibility reads it, so a row needs a
            // full bind before a payload bind.
            h.entity = item;
            h.typeIcon.setVisibility(!MediaUtils.isVideo(item) ? View.GONE : View.VISIBLE);
        }
        h.updateCheckVisibility();
    }

    @Override
    public ContentHolder createDataHolder(ViewGroup parent, int viewType) {
        return new TrashItemHolder(this.activity.getLayoutInflater().inflate(LayoutRes.trashItem, parent, false));
    }

    public void attach(SlidingSelectLayout layout, RecyclerView rv) {
        if (layout != null) {
            this.selectLayout = layout;
            layout.setSlideListener(this);
            // The selection manager is given the same layout the drag listener is set on.
            this.selectionManager.attachLayout(this.selectLayout);
        }
        if (rv == null) {
            // With rv null, a layout must have been given now or earlier, since the RecyclerView
            // is found inside it.
            this.recyclerView = (RecyclerView) this.selectLayout.findViewById(ResourceIds2.recyclerView);
        } else {
            this.recyclerView = rv;
        }
    }

    public void setSelectAll(boolean selectAll) {
        // Select mode is turned on first, so select-all or clear leaves the check boxes visible.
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

    class TrashItemHolder extends ContentHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView thumbnail;
        ColorImageView checkBox;
        ImageView typeIcon;
        ImageView badgeIcon;
        TextView dateText;
        ImageEntity entity;

        TrashItemHolder(View view) {
            super(view);
            this.thumbnail = (ClickAnimImageView) view.findViewById(ResourceIds2.thumbnail);
            this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.colorView);
            // The colorCheck view serves as the check box's mask.
            this.checkBox.setMaskView(view.findViewById(ResourceIds2.colorCheck));
            this.typeIcon = (ImageView) view.findViewById(ResourceIds2.typeIcon);
            this.badgeIcon = (ImageView) view.findViewById(ResourceIds2.badgeIcon);
            this.dateText = (TextView) view.findViewById(ResourceIds2.trashDateText);
            view.findViewById(ResourceIds2.itemClick).setOnClickListener(this);
            view.findViewById(ResourceIds2.itemClick).setOnLongClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        private void showCheck(boolean value) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setSelected(value);
        }

        void setChecked(boolean value) {
            TrashSelectAdapter.this.selectionManager.select(
                    (ImageEntity) TrashSelectAdapter.this.items.get(getAdapterPosition()), value);
            this.checkBox.setSelected(value);
            // No notify is sent here, and the row's check is redrawn directly from the selection
            // manager.
            updateCheckVisibility();
        }

        void updateCheckVisibility() {
            if (TrashSelectAdapter.this.selectionManager.isSelectMode()) {
                showCheck(TrashSelectAdapter.this.selectionManager.isSelected(this.entity));
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            this.thumbnail.playClickAnim();
            // In select mode a tap on itemClick toggles the row, and any other tap opens the
            // preview with the selection manager.
            if (TrashSelectAdapter.this.selectionManager.isSelectMode() && view.getId() == ResourceIds2.itemClick) {
                int position = getAdapterPosition();
                if (TrashSelectAdapter.this.recyclerView != null && position >= 0) {
                    TrashSelectAdapter.this.recyclerView.smoothScrollToPosition(position);
                }
                setChecked(!this.checkBox.isSelected());
            } else if (TrashSelectAdapter.this.selectionManager.isSelectMode()) {
                PhotoPreviewTrashActivity.launchWithSelector(
                        TrashSelectAdapter.this.activity, TrashSelectAdapter.this.items, TrashSelectAdapter.this.selectionManager, getAdapterPosition());
            } else {
                PhotoPreviewTrashActivity.launchFromGallery(
                        TrashSelectAdapter.this.activity, TrashSelectAdapter.this.items, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.thumbnail.playClickAnim();
            // In select mode a long press only plays the animation, and returning true still stops
            // a click from following.
            if (!TrashSelectAdapter.this.selectionManager.isSelectMode()) {
                TrashSelectAdapter.this.selectionManager.setSelectMode(true);
                TrashSelectAdapter.this.longPressActive = true;
                TrashSelectAdapter.this.selectionManager.select(
                        (ImageEntity) TrashSelectAdapter.this.items.get(getAdapterPosition()), true);
                TrashSelectAdapter.this.refreshChecks();
                final int position = getAdapterPosition();
                if (TrashSelectAdapter.this.recyclerView != null && position >= 0) {
                    // The scroll is deferred by 500 ms and uses the position read at press time.
                    TrashSelectAdapter.this.recyclerView.postDelayed(new Runnable() {
                        public void run() {
                            TrashItemHolder.this.scrollToPosition(position);
                        }
                    }, 500);
                }
            }
            return true;
        }

        private void scrollToPosition(int position) {
            TrashSelectAdapter.this.recyclerView.smoothScrollToPosition(position);
        }
    }
}
