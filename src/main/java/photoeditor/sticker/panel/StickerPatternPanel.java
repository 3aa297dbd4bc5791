/*
 * Shows the available patterns in a five-column grid and applies the tapped one to the current
 * text sticker. selectedIndex holds a pattern value, not a list position. syncSelection copies
 * that value from the sticker, and each holder compares its own value against it to draw the
 * selection border. A tap that changes the pattern goes through runWithHistory, which snapshots
 * the sticker around the change when recordHistory is set. The outlines are then refreshed with a
 * payload instead of a full rebind.
 */
package photoeditor.sticker.panel;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.FilterFactory;
import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import history.EditHistory;
import history.StickerEditRecord;

import com.prisario.photoeditor.view.sticker.StickerItem2;
import com.prisario.photoeditor.view.sticker.StickerView;

import util.DensityUtil;

import java.util.List;

import photoeditor.panel.ToolPanel;

import decoration.SpaceItemDecoration;

public class StickerPatternPanel extends ViewPagerPage {
    private PatternAdapter patternAdapter;
    /**
     * Pattern value of the highlighted cell, compared to each holder's value and not to its
     * position.
     */
    private int selectedIndex;

    private ToolPanel stickerData;
    private StickerView stickerView;
    private boolean recordHistory;

    public StickerPatternPanel(AppCompatActivity activity, ToolPanel stickerData, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerData = stickerData;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        initViews();
        syncSelection();
    }

    /**
     * Without a current sticker the previous highlight is left as it is.
     */
    private void syncSelection() {
        if (stickerView.getCurrentTextSticker() != null) {
            selectedIndex = stickerView.getCurrentTextSticker().getPattern();
            patternAdapter.refreshItems();
        }
    }

    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.sticker_pattern_panel, null);
        RecyclerView mRecyclerView = pageView.findViewById(ResourceIds2.pattern_recycler_view);
        int space = DensityUtil.dp2px(activity, 4);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(space, true, true));
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        mRecyclerView.setAdapter(patternAdapter = new PatternAdapter());
    }

    private class PatternAdapter extends RecyclerView.Adapter<PatternHolder> {
        /**
         * Read in parallel by position: values gives each cell its pattern value and
         * imageResources gives its preview, so imageResources must be at least as long as values,
         * which sets the item count.
         */
        private final int[] values;
        private final int[] imageResources;

        public PatternAdapter() {
            values = FilterFactory.getPatternTypes();
            imageResources = FilterFactory.getPatternImages();
        }

        @NonNull
        @Override
        public PatternHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PatternHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_sticker_pattern, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PatternHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public void onBindViewHolder(@NonNull PatternHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }

        @Override
        public int getItemCount() {
            return values.length;
        }

        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class PatternHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Each holder owns its drawable because the fill colour differs per cell; a shared one
         * would recolour every cell together.
         */
        private final GradientDrawable background;
        private int value;
        private ImageView imageView;

        public PatternHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(ResourceIds2.pattern_image);
            itemView.setOnClickListener(this);
            background = new GradientDrawable();
            int radius = DensityUtil.dp2px(activity, 4);
            background.setCornerRadius(radius);
        }

        public void bindItem(int position) {
            int color;
            // Cell backgrounds cycle through four colours by position, for example position 6
            // gives 6 % 4 = 2.
            switch (position % 4) {
                case 0:
                    color = activity.getResources().getColor(ColorIds.pattern_bg_0);
                    break;
                case 1:
                    color = activity.getResources().getColor(ColorIds.pattern_bg_1);
                    break;
                case 2:
                    color = activity.getResources().getColor(ColorIds.pattern_bg_2);
                    break;
                case 3:
                    color = activity.getResources().getColor(ColorIds.pattern_bg_3);
                    break;
                default:
                    color = Color.WHITE;
                    break;
            }
            background.setColor(color);
            itemView.setBackground(background);
            value = patternAdapter.values[position];
            imageView.setImageResource(patternAdapter.imageResources[position]);
            // The selection border is drawn last, after value is set, because the comparison uses
            // that value.
            updateSelection();
        }

        public void updateSelection() {
            FrameLayout layout = (FrameLayout) itemView;
            if (value == selectedIndex) {
                layout.setForeground(ContextCompat.getDrawable(activity, ResourceIds.pattern_selected_border));
            } else {
                layout.setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Nothing happens without a current sticker or when the tapped pattern is already
            // applied.
            if (stickerView.getCurrentTextSticker() != null) {
                StickerItem2 item = stickerView.getCurrentTextSticker();
                if (value != item.getPattern()) {

                    runWithHistory(item, new Runnable() {
                        @Override
                        public void run() {
                            item.setPattern(value).update();
                        }
                    });
                    // After the change the tool panel is asked to refresh its third page, and the
                    // local highlight moves to the new value.
                    stickerData.refreshThirdPage();
                    selectedIndex = value;
                    patternAdapter.refreshItems();
                }
            }
        }
    }

    /**
     * Runs the change and redraws the sticker view. When recording, the before snapshot comes
     * first and the after snapshot comes after the redraw, and the record is then added to
     * EditHistory as one step.
     */
    public void runWithHistory(StickerItem2 target, Runnable runnable) {
        if (!recordHistory) {
            runnable.run();
            stickerView.invalidate();
        } else {
            StickerEditRecord record = new StickerEditRecord(target);
            record.recordBefore();
            runnable.run();
            stickerView.invalidate();
            record.recordAfter();
            EditHistory.getInstance().addRecord(record);
        }
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void refresh() {
        syncSelection();
    }

}
