/*
 * Shows two lists for the text sticker currently selected in the StickerView: a horizontal row of
 * text style presets and a three-column grid of fonts. Tapping an entry applies it to that
 * sticker, optionally as an undoable step. Both lists are filled by doInBackground into the
 * volatile fields and then copied by onPostExecute into fonts and textConfigs, which the adapters
 * read. The load runs again on font events while the page is attached. Selection highlights are
 * refreshed through a "check" payload so that only the selection state is rebound, and the font
 * grid can be reordered by dragging, with the new order saved as sort indices.
 */
package photoeditor.sticker.panel;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eventbus.Subscribe;

import bus.EventBusHelper;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.view.sticker.StickerItem2;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextStickerHelper;

import app.config.sync.OnlineConfigs;

import decoration.SpaceDecoration;

import drag.ItemDragCallback;
import drag.ItemDragListener;
import drag.ItemDragViewHolder;

import event.FontLoadedEvent;
import event.FontUpdateEvent;

import fonts.FontManager;

import history.EditHistory;
import history.StickerEditRecord;

import app.file.ImageLoader;

import app.pages.ViewPagerPage;

import photoeditor.panel.ToolPanel;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import util.DensityUtil;

import java.util.Collections;
import java.util.List;

public class FontPanel extends ViewPagerPage implements View.OnClickListener {
    private RecyclerView textConfigList;
    private RecyclerView fontList;
    private TextConfigAdapter textConfigAdapter;
    private FontAdapter fontAdapter;
    private ToolPanel callback;
    private StickerView stickerView;
    /**
     * When false, runWithUndo just runs the change and adds nothing to EditHistory.
     */
    private boolean useHistory;

    /**
     * Read directly by the adapters and the drag callback. They stay null until the first
     * onPostExecute, so both adapters report zero items until then.
     */
    private List fonts;
    private List textConfigs;

    /**
     * Written by doInBackground and read by onPostExecute, which copies them into the plain fields
     * above.
     */
    private volatile List loadedFonts;
    private volatile List loadedTextConfigs;

    public FontPanel(AppCompatActivity activity, ToolPanel callback, StickerView stickerView, boolean useHistory) {
        super(activity);
        this.callback = callback;
        this.stickerView = stickerView;
        this.useHistory = useHistory;
        // initViews ends by calling load(), so the adapters must already exist when onPostExecute
        // calls notifyDataSetChanged on them.
        initViews();
        refreshAdapters();
    }

    private void refreshAdapters() {
        TextConfigAdapter.refresh(textConfigAdapter);
        FontAdapter.refresh(fontAdapter);
    }

    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.fontPanel, null);
        pageView.findViewById(ResourceIds2.shopButton).setOnClickListener(this);
        textConfigList = (RecyclerView) pageView.findViewById(ResourceIds2.textConfigRecyclerView);
        fontList = (RecyclerView) pageView.findViewById(ResourceIds2.fontRecyclerView);

        textConfigList.addItemDecoration(new SpaceDecoration(DensityUtil.dp2px(activity, 4.0F)));
        textConfigList.setHasFixedSize(true);
        textConfigList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        textConfigList.setAdapter(textConfigAdapter = new TextConfigAdapter());

        fontList.setHasFixedSize(true);
        fontList.setLayoutManager(new GridLayoutManager(activity, 3));
        fontList.setAdapter(fontAdapter = new FontAdapter());

        // Lets the user reorder fonts by dragging them in the grid
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemDragCallback(new ItemDragListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(fonts, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(fonts, i, i - 1);
                    }
                }
                return true;
            }

            @Override
            public boolean canDragItem(int position) {
                return true;
            }
        }));
        itemTouchHelper.attachToRecyclerView(fontList);
        load();
    }

    /**
     * Does nothing when no text sticker is selected. Otherwise it sets the font, relays out the
     * sticker, redraws it and refreshes only the font highlights.
     */
    private void applyFont(FontEntity font) {
        StickerItem2 item = stickerView.getCurrentTextSticker();
        if (item != null) {
            item.setFontEntity(font).updateLayout();
            stickerView.invalidate();
            FontAdapter.refresh(fontAdapter);
        }
    }

    // Runs the change and, when history is enabled, records it as an undoable step
    public void runWithUndo(StickerItem2 item, Runnable r) {
        if (!useHistory) {
            r.run();
            stickerView.invalidate();
            return;
        }
        // The record takes its before state before the change and its after state once the change
        // has run, so both snapshots bracket exactly the one edit before it is pushed to
        // EditHistory.
        StickerEditRecord record = new StickerEditRecord(item);
        record.recordBefore();
        r.run();
        stickerView.invalidate();
        record.recordAfter();
        EditHistory.getInstance().addRecord(record);
    }

    /**
     * Public entry point for choosing a font from outside the grid. It returns without recording
     * anything if either the sticker or the font is null, and it scrolls the grid so the chosen
     * font is in view.
     */
    public void selectFont(final FontEntity font) {
        StickerItem2 item = stickerView.getCurrentTextSticker();
        if (item == null || font == null) return;
        runWithUndo(item, new Runnable() {
            @Override
            public void run() {
                applyFont(font);
                fontList.scrollToPosition(fonts.indexOf(font));
            }
        });
    }

    @Override
    protected Object doInBackground(Object o) {
        loadedTextConfigs = TextStickerHelper.getTextConfigs(activity);
        loadedFonts = FontManager.getInstance().getFonts();
        return null;
    }

    @Override
    protected void onPostExecute(Object o, Object o1) {
        textConfigs = loadedTextConfigs;
        fonts = loadedFonts;
        textConfigAdapter.notifyDataSetChanged();
        fontAdapter.notifyDataSetChanged();
    }

    @Override
    public void attach(ViewGroup overlay) {
        super.attach(overlay);
        EventBusHelper.getInstance().register(this);
        OnlineConfigs.loadFontConfig();
    }

    @Override
    public void detach() {
        EventBusHelper.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public void refresh() {
        refreshAdapters();
    }

    @Override
    public void onClick(View v) {
        // The first argument to ShopActivity.open depends on the hosting activity type (0, 1, 2 or
        // 5). Any other activity makes the shop button do nothing.
        AppCompatActivity activity1 = activity;
        if (activity1 instanceof PhotoEditorActivity) {
            ShopActivity.open(activity1, 0, 3, false, 35);
        } else if (activity1 instanceof CollageActivity) {
            ShopActivity.open(activity1, 1, 3, false, 35);
        } else if (activity1 instanceof FreestyleActivity) {
            ShopActivity.open(activity1, 2, 3, false, 35);
        } else if (activity1 instanceof TemplateActivity) {
            ShopActivity.open(activity1, 5, 3, false, 35);
        } else {
            return;
        }
    }

    private class TextConfigAdapter extends RecyclerView.Adapter {

        /**
         * Static helper so that callers outside the adapter can trigger a selection-only refresh.
         */
        static void refresh(TextConfigAdapter adapter) {
            adapter.refreshChecks();
        }

        private void refreshChecks() {
            // The "check" payload routes every visible row through the payload overload of
            // onBindViewHolder, which only updates the highlight and does not reload the preview
            // image.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return textConfigs == null ? 0 : textConfigs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextConfigViewHolder) holder).bindConfig(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // A full bind (empty payloads) goes through super, which calls the two-argument
            // onBindViewHolder and runs bindConfig.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                ((TextConfigViewHolder) holder).updateSelection(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TextConfigViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemTextConfig, parent, false));
        }
    }

    private class TextConfigViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumb;
        private TextConfig config;

        public TextConfigViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ResourceIds2.textConfigPreview);
            itemView.setOnClickListener(this);
        }

        public void bindConfig(int position) {
            // Caches the config in the holder, because both updateSelection and onClick compare
            // against or apply this field.
            this.config = (TextConfig) textConfigs.get(position);
            ImageLoader.load(activity, config.getPreviewIcon(), thumb);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            StickerItem2 item = stickerView.getCurrentTextSticker();
            // A row is highlighted only when the selected sticker has a non-null config equal to
            // this row's config. The cast below requires the item layout's root view to be a
            // FrameLayout.
            boolean selected = item != null
                    && item.getTextConfig() != null && config.equals(item.getTextConfig());
            ((FrameLayout) itemView).setForeground(selected ? ContextCompat.getDrawable(activity, ResourceIds.textConfigSelectedForeground) : null);
        }

        @Override
        public void onClick(View v) {
            StickerItem2 item = stickerView.getCurrentTextSticker();
            if (item == null) return;
            // The local variable item is captured by the Runnable and used again after it runs.
            runWithUndo(item, new Runnable() {
                @Override
                public void run() {
                    item.setTextConfig(config);
                    stickerView.invalidate();
                }
            });

            // After the config is applied, both lists are refreshed and the font grid scrolls to
            // whatever font the sticker holds now. Then the tool panel is told to refresh all its
            // pages.
            TextConfigAdapter.refresh(textConfigAdapter);
            FontAdapter.refresh(fontAdapter);
            fontList.scrollToPosition(fonts.indexOf(item.getFontEntity()));
            callback.refreshAllPages();
        }
    }

    private class FontAdapter extends RecyclerView.Adapter {

        static void refresh(FontAdapter adapter) {
            adapter.refreshChecks();
        }

        /**
         * Loaded once per adapter and shared by every selected font cell.
         */
        private Drawable selectedForeground;

        public FontAdapter() {
            this.selectedForeground = ContextCompat.getDrawable(activity, ResourceIds.fontSelectedForeground);
        }

        private void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Reports zero items while fonts is still null, so binding never touches a null list.
            return fonts == null ? 0 : fonts.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemFont, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((FontViewHolder) holder).bindFont(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                ((FontViewHolder) holder).updateSelection(position);
            }
        }
    }

    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemDragViewHolder {
        private ImageView preview;
        private FrameLayout frame;
        private FontEntity font;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView.findViewById(ResourceIds2.fontFrame);
            preview = itemView.findViewById(ResourceIds2.fontPreview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDragStart() {
            // Scales the cell to 110% around its centre and fades it to 80% opacity over 200 ms.
            // Because of fillAfter, the cell stays in that state until clearAnimation in
            // onDragEnd.
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);
        }

        @Override
        public void onDragEnd() {
            itemView.clearAnimation();
            // Persist the new order after dragging
            for(int i = 0; i < fonts.size() ; i ++) {
                FontEntity font = (FontEntity) fonts.get(i);
                font.setSort(i);
            }
            FontManager.getInstance().saveFonts(fonts);
        }

        public void bindFont(int position) {
            this.font = (FontEntity) fonts.get(position);
            // Fonts whose language is "Local" use their thumb path. All others load the "preview"
            // file inside their unzip directory.
            if (font.getLanguage().equals("Local")) {
                ImageLoader.load(activity, font.getThumbPath(), preview);
            } else {
                ImageLoader.load(activity, font.getUnzipPath().concat("/preview"), preview);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            StickerItem2 item = stickerView.getCurrentTextSticker();
            // A cell counts as selected only when a text sticker is selected and its font equals
            // this cell's font.
            boolean selected = item == null ? false : font.equals(item.getFontEntity());
            frame.setForeground(selected ? fontAdapter.selectedForeground : null);
            // SRC_IN keeps the preview's alpha shape but replaces its colour: white when selected,
            // the fontPreviewTint colour otherwise.
            preview.setColorFilter(selected ? 0xffffffff : ContextCompat.getColor(activity, ColorIds.fontPreviewTint), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onClick(View v) {
            StickerItem2 item = stickerView.getCurrentTextSticker();
            if (item == null) return;
            // Tapping the font the sticker already uses returns early, so no undo record is
            // created for an edit that changes nothing.
            if (font.equals(item.getFontEntity())) return;
            runWithUndo(item, new Runnable() {
                @Override
                public void run() {
                    applyFont(font);
                }
            });
        }
    }

    /**
     * Reloads both lists when fonts finish loading. The event bus delivers this only between
     * attach and detach.
     */
    @Subscribe
    public void onFontLoaded(FontLoadedEvent event) {
        load();
    }

    /**
     * A font update triggers the same full reload, replacing both lists and notifying both
     * adapters.
     */
    @Subscribe
    public void onFontUpdate(FontUpdateEvent event) {
        load();
    }
}
