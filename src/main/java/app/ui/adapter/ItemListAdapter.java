/*
 * Lists sticker groups with a single row layout. Each row is a StickerPackPanel that gets the
 * activity and the StickerFragment, and binding passes the row's position and list element to it.
 */
package app.ui.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.pages.ActivityRecyclerAdapter;
import app.pages.ActivityViewHolder;

import app.editor.StickerFragment;

import app.resources.LayoutRes;

import app.sticker.ui.StickerPackPanel;

import java.util.List;

public class ItemListAdapter extends ActivityRecyclerAdapter {

    private StickerFragment callback;
    private List itemList;

    public ItemListAdapter(AppCompatActivity appCompatActivity, StickerFragment stickerFragment, List itemList) {
        super(appCompatActivity);
        this.callback = stickerFragment;
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int getLayoutId(int i) {
        return LayoutRes.item_sticker_group;
    }

    @Override
    public ActivityViewHolder createHolder(View view, int i) {
        // Each panel receives the same StickerFragment, so all rows report back to one fragment.
        return new StickerPackPanel(view, this.activity, this.callback);
    }

    public void bindItem(ActivityViewHolder activityViewHolder, int i) {
        // The holder receives both its position and the raw list element, and the element is not
        // type-checked here.
        activityViewHolder.bindItem(i, this.itemList.get(i));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ActivityViewHolder) viewHolder, i);
    }
}
