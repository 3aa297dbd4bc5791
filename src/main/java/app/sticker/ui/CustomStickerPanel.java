/*
 * Shows the user's own stickers, read from the CustomSticker directory, in a four-column grid. The
 * first cell is always an add cell, and each file gets one cell after it. refreshItem lists the
 * files, sorts them newest first by their numeric names, and passes them to the adapter. The
 * adapter then swaps between the standalone add button and the list, depending on whether any
 * sticker exists. A long press flips the shared deleteMode flag, and a "DELETE_BTN" payload
 * rebinds only the delete buttons. Hiding the panel turns the flag off again. Tapping a sticker
 * posts a StickerClickEvent of type 0, and tapping its delete button removes the file and reloads
 * the list.
 */
package app.sticker.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.VisibleFrameLayout;
import com.prisario.photoeditor.view.recycler.CanScrollGridLayoutManager;

import app.event.StickerClickEvent;
import app.file.EditorPaths;
import app.file.FileUtil;
import app.file.ImageLoader;
import app.pages.ActivityViewHolder;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import common.FileUtils;

import event.EventBus;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomStickerPanel extends ActivityViewHolder {

    private RecyclerView recyclerView;
    private View addButton;
    private CanScrollGridLayoutManager layoutManager;
    private StickerListAdapter adapter;
    /**
     * Shared by every StickerViewHolder: updateDeleteVisibility reads it, and long presses and
     * visibility changes write it.
     */
    private boolean deleteMode;

    public CustomStickerPanel(View view, AppCompatActivity activity) {
        super(view, activity);
        recyclerView = (RecyclerView) view.findViewById(ResourceIds2.customStickerList);
        addButton = view.findViewById(ResourceIds2.customStickerAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo picker limited to one photo, with the same arguments the add
                // cell uses in AddViewHolder.onClick.
                PhotoSelectActivity.openForResult(activity, 81, new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6).setPhotoSelectListener(new PhotoSelectListener()));
            }
        } );
        recyclerView.setHasFixedSize(true);
        layoutManager = new CanScrollGridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerListAdapter();
        recyclerView.setAdapter(adapter);
        ((VisibleFrameLayout) view).setVisibilityListener(new VisibleFrameLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int i) {
                // 8 is View.GONE and 4 is View.INVISIBLE, so hiding the panel leaves delete mode.
                // The range starts at 1 to skip the add cell, and count - 1 covers every sticker:
                // with 3 stickers the count is 4, so positions 1 to 3 are rebound.
                if (i == 8 || i == 4) {
                    deleteMode = false;
                    adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "DELETE_BTN");
                }
            }
        } );
        deleteMode = false;
    }

    @Override
    public void bindItem(int position, Object data) {
        refreshItem(position);
    }

    @Override
    public void refreshItem(int position) {
        // The directory is resolved again on every refresh. A missing directory means no stickers,
        // so only the add cell remains.
        File file = new File(EditorPaths.resolvePath("CustomSticker"));
        if (!file.exists()) {
            adapter.setStickers(null);
        } else {
            List list = FileUtil.listFiles(file, false);
            // newest first: file names are numeric timestamps
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Bigger numbers come first: names "5" and "9" put the file named 9 ahead. Any
                    // name that isn't a number makes Long.parseLong throw NumberFormatException,
                    // which aborts the refresh.
                    return Long.parseLong(lhs.getName()) > Long.parseLong(rhs.getName()) ? -1 : 1;
                }
            } );
            adapter.setStickers(list);
        }
    }

    private class StickerListAdapter extends RecyclerView.Adapter {
        private List stickers;

        private StickerListAdapter() {
        }

        @Override
        public int getItemCount() {
            // One slot more than the sticker count, for the add cell at position 0. A null list
            // still yields that single add cell.
            return this.stickers != null ? this.stickers.size() + 1 : 1;
        }

        @Override
        public int getItemViewType(int i) {
            // Position 0 is the add cell (type 0), and every later position is a sticker (type 1).
            return i != 0 ? 1 : 0;
        }

        public void setStickers(List list) {
            this.stickers = list;
            notifyDataSetChanged();
            // A count above 1 means at least one sticker exists. In that case the list is shown (0
            // is VISIBLE) and the standalone add button is hidden (4 is INVISIBLE); otherwise the
            // reverse.
            if (getItemCount() > 1) {
                addButton.setVisibility(4);
                recyclerView.setVisibility(0);
                return;
            }
            addButton.setVisibility(0);
            recyclerView.setVisibility(4);
        }

        private StickerViewHolder createStickerHolder(ViewGroup viewGroup) {
            return new StickerViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemCustomSticker, viewGroup, false));
        }

        private AddViewHolder createAddHolder(ViewGroup viewGroup) {
            return new AddViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemCustomStickerAdd, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (getItemViewType(i) == 0) {
                ((AddViewHolder) viewHolder).bindItem(i);
            } else {
                ((StickerViewHolder) viewHolder).bindItem(i);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (getItemViewType(i) == 0) {
                return createAddHolder(viewGroup);
            }
            return createStickerHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
            // An empty payload list asks for a full bind, which super routes to the two-argument
            // onBindViewHolder. Any payload, such as "DELETE_BTN", only updates the delete button,
            // so thumbnails aren't reloaded. The add cell ignores payloads.
            if (list.isEmpty()) {
                super.onBindViewHolder(viewHolder, i, list);
            } else if (getItemViewType(i) != 0) {
                ((StickerViewHolder) viewHolder).updateDeleteVisibility();
            }
        }
    }

    private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final View deleteButton;
        private final AppCompatImageView thumbnail;

        public StickerViewHolder(View view) {
            super(view);
            this.deleteButton = view.findViewById(ResourceIds2.stickerDelete);
            this.deleteButton.setOnClickListener(this);
            this.thumbnail = (AppCompatImageView) view.findViewById(ResourceIds2.stickerImage);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void bindItem(int position) {
            updateDeleteVisibility();
            // Subtracts 1 because position 0 holds the add cell, so sticker i sits at adapter
            // position i + 1.
            ImageLoader.loadImage(activity, ((File) adapter.stickers.get(position - 1)).getPath(), thumbnail);
        }

        public void updateDeleteVisibility() {
            // INVISIBLE keeps the button's layout space, so cell sizes don't shift when delete
            // mode toggles.
            deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the holder isn't bound to a current item.
            // The click is dropped then, because position - 1 would be no valid index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            File file = (File) adapter.stickers.get(position - 1);
            if (id == ResourceIds2.stickerDelete) {
                // Deletes the file and then re-reads the whole directory. refreshItem ignores its
                // argument, and deleteMode stays as it was.
                FileUtils.delete(file);
                refreshItem(0);
                return;
            }
            // Type 0 marks a tap from this custom sticker panel.
            EventBus.getInstance().post(new StickerClickEvent(0, file.getPath()));
        }

        @Override
        public boolean onLongClick(View view) {
            deleteMode = !deleteMode;
            adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "DELETE_BTN");
            // Returning true consumes the long press, so the plain click handler doesn't also run.
            return true;
        }
    }

    private class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public void bindItem(int i) {
        }

        @Override
        public void onClick(View view) {
            // Same picker launch as the standalone add button, so both entry points behave alike.
            PhotoSelectActivity.openForResult(activity, 81, new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6).setPhotoSelectListener(new PhotoSelectListener()));
        }
    }
}
