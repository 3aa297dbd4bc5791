/*
 * Shows a sticker list whose first two rows are special panels and whose remaining rows are
 * sticker-pack detail panels. getItemViewType turns a position into a code 0, 1 or 2, and
 * getLayoutId and createHolder map that same code to a layout and a panel class. The list starts
 * null, so nothing shows until setItems is called.
 */
package app.ui.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.pages.ActivityRecyclerAdapter;
import app.pages.ActivityViewHolder;

import app.resources.LayoutRes;

import app.sticker.ui.CustomStickerPanel;
import app.sticker.ui.DefaultStickerPanel;
import app.sticker.ui.StickerPackDetailPanel;

import java.util.List;

public class MultiTypeAdapter extends ActivityRecyclerAdapter {

    private List itemList;

    public MultiTypeAdapter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    @Override
    public int getItemCount() {
        return this.itemList == null ? 0 : this.itemList.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Position 0 gives code 0, position 1 gives code 1, and every later position gives code 2.
        return i == 0 ? 0 : i == 1 ? 1 : 2;
    }

    @Override
    public int getLayoutId(int i) {
        return i == 0 ? LayoutRes.item_sticker_gif_group : i == 1 ? LayoutRes.item_sticker_default_group : LayoutRes.item_sticker_group;
    }

    @Override
    public ActivityViewHolder createHolder(View view, int i) {
        // Code 0 builds CustomStickerPanel, code 1 builds DefaultStickerPanel, and any other code
        // builds StickerPackDetailPanel, matching the layouts chosen in getLayoutId.
        return i == 0 ? new CustomStickerPanel(view, this.activity) : i == 1 ? new DefaultStickerPanel(view, this.activity) : new StickerPackDetailPanel(view, this.activity);
    }

    public void bindItem(ActivityViewHolder activityViewHolder, int i) {
        activityViewHolder.bindItem(i, this.itemList.get(i));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ActivityViewHolder) viewHolder, i);
    }

    /**
     * The list is replaced rather than copied, and every row is rebound afterward.
     */
    public void setItems(List list) {
        this.itemList = list;
        notifyDataSetChanged();
    }
}
