/*
 * Shows a RecyclerView list of brushes, each row a 48dp bitmap on which the brush draws its own
 * preview with one fixed white configuration. Selection lives in the listener, not here: each row
 * compares its brush by reference with getSelectedBrush. A tap on an unselected brush reports it
 * and then redraws only the outlines through a "check" payload. The outline drawable and sample
 * configuration are built once in the constructor and shared by every row.
 */
package app.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources.R;
import brush.BrushItem;
import doodle.DoodleConfig;
import util.DensityUtil;

/**
 * The brush list of the doodle panels: each item shows a sample stroke drawn by the brush
 * itself; the listener's current brush is outlined.
 */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushHolder> {

    public interface BrushAdapterListener {
        void onBrushSelected(BrushItem brush);

        BrushItem getSelectedBrush();
    }

    private final Context context;
    private final List<BrushItem> brushes;
    private final BrushAdapterListener listener;
    private final GradientDrawable selectedDrawable;
    private final DoodleConfig sampleConfig;

    public BrushAdapter(Context context, List<BrushItem> brushes, BrushAdapterListener listener) {
        this.context = context;
        this.brushes = brushes;
        this.listener = listener;
        selectedDrawable = new GradientDrawable();
        selectedDrawable.setStroke(DensityUtil.dp2px(context, 2f), context.getResources().getColor(R.color.filter_item_selected));
        selectedDrawable.setCornerRadius(DensityUtil.dp2px(context, 4f));
        int width = DensityUtil.dp2px(context, 3f);
        // White at full opacity, with equal minimum and maximum pen size and size progress 0, so
        // every brush draws its sample at the same 3dp width and the previews differ only by
        // brush.
        sampleConfig = new DoodleConfig().setColor(0xFFFFFFFF, false).setOpacity(100)
                .setMinPenSize(width).setMaxPenSize(width).setSizeProgress(0);
    }

    /** Redraws only the outline of the current brush. */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return brushes.size();
    }

    @NonNull
    @Override
    public BrushHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BrushHolder(LayoutInflater.from(context).inflate(R.layout.item_doodle_brush, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BrushHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BrushHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind; the super call ends in the two-argument bind,
        // which redraws the preview.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCheck(position);
        }
    }

    class BrushHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;

        BrushHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.brush_item_image);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            int size = DensityUtil.dp2px(context, 48f);
            // A new bitmap is made on every bind, so rebinding a row repaints its preview from
            // scratch.
            Bitmap sample = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            brushes.get(position).drawPreview(new Canvas(sample), size, size, sampleConfig);
            image.setImageBitmap(sample);
            updateCheck(position);
        }

        void updateCheck(int position) {
            // Compares by reference, so only the very object the listener holds is outlined; an
            // equal but different instance is not.
            image.setBackground(brushes.get(position) == listener.getSelectedBrush() ? selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is NO_POSITION while the holder is being removed or before a
            // pending layout places it; the tap is then ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            BrushItem brush = brushes.get(position);
            // A tap on the already selected brush does nothing, so the listener is not told twice.
            if (brush != listener.getSelectedBrush()) {
                listener.onBrushSelected(brush);
                refreshCheckState();
            }
        }
    }
}
