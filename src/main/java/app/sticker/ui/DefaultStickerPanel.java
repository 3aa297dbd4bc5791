/*
 * Shows the built-in stickers from StickerViewHelper.getDefaultStickers in a seven-column grid.
 * Each list entry of type 0 is a section title that spans a whole row, and every other entry is an
 * image cell. refreshItem reloads the full list on each bind, and the adapter picks a title or
 * image holder per entry. Tapping an image posts a StickerClickEvent of type 1 carrying that
 * image's path.
 */
package app.sticker.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.view.sticker.StickerViewHelper;

import app.event.StickerClickEvent;
import app.file.FrameTypeNames;
import app.file.ImageLoader;
import app.pages.ActivityViewHolder;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import event.EventBus;

import java.util.List;

public class DefaultStickerPanel extends ActivityViewHolder {

    private RecyclerView recyclerView;
    private DefaultStickerAdapter adapter;

    public DefaultStickerPanel(View view, AppCompatActivity appCompatActivity) {
        super(view, appCompatActivity);
        recyclerView = (RecyclerView) view.findViewById(ResourceIds2.defaultStickerList);
        // Declared final so the anonymous SpanSizeLookup can read its span count.
        final GridLayoutManager layoutManager = new GridLayoutManager(appCompatActivity, 7);
        // title rows span the whole grid
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return adapter.getItemViewType(i) == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DefaultStickerAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindItem(int position, Object data) {
        // The position argument plays no part in the result, because refreshItem rebuilds the
        // whole list.
        refreshItem(position);
    }

    @Override
    public void refreshItem(int position) {
        adapter.setItems(StickerViewHelper.getDefaultStickers(activity));
    }

    private class DefaultStickerAdapter extends RecyclerView.Adapter {
        List items;

        private DefaultStickerAdapter() {
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                // Before the first setItems the list is null, and returning 0 keeps layout from
                // calling getItemViewType on it.
                return 0;
            }
            return items.size();
        }

        @Override
        public int getItemViewType(int i) {
            // Only type 0 becomes a title; any other type value is drawn as an image.
            return ((DefaultSticker) items.get(i)).getType() == 0 ? 0 : 1;
        }

        public void setItems(List list) {
            items = list;
            notifyDataSetChanged();
        }

        private TitleViewHolder createTitleHolder(ViewGroup viewGroup) {
            return new TitleViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemStickerTitle, viewGroup, false));
        }

        private ImageViewHolder createImageHolder(ViewGroup viewGroup) {
            return new ImageViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemSticker, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (getItemViewType(i) == 0) {
                ((TitleViewHolder) viewHolder).bindTitle(((DefaultSticker) items.get(i)).getTitle());
            } else {
                ((ImageViewHolder) viewHolder).bind(((DefaultSticker) items.get(i)).getPath());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Here i is the view type from getItemViewType, so 0 builds a title holder and
            // anything else an image holder.
            if (i == 0) {
                return createTitleHolder(viewGroup);
            }
            return createImageHolder(viewGroup);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Remembers the bound path so a later tap can post the path of the sticker currently
         * shown.
         */
        private String path;
        private AppCompatImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(ResourceIds2.stickerImage);
            view.setOnClickListener(this);
        }

        public void bind(String path) {
            this.path = path;
            ImageLoader.loadImage(activity, path, imageView);
        }

        @Override
        public void onClick(View view) {
            // Type 1 marks a tap on a built-in sticker.
            EventBus.getInstance().post(new StickerClickEvent(1, path));
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View view) {
            super(view);
        }

        /**
         * The layout root itself is cast to TextView. The key is turned into display text by
         * FrameTypeNames.
         */
        public void bindTitle(String key) {
            ((TextView) itemView).setText(FrameTypeNames.getName(activity, key));
        }
    }
}
