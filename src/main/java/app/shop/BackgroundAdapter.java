/*
 * Shows the fixed list of background drawables in FilterFactory.backgrounds and marks the one the
 * listener reports as selected. A full bind sets a row's background and then its overlay. A click
 * passes the position and its drawable id to the listener, then sends a "check" payload to every
 * row, so each one redraws only its overlay. The listener owns the selection: the adapter stores
 * none and asks getSelectedIndex on every redraw.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.file.FilterFactory;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private BackgroundSelectionListener listener;

    public BackgroundAdapter(AppCompatActivity activity, BackgroundSelectionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    static BackgroundSelectionListener getListener(BackgroundAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getItemCount() {
        // The row count follows the static array length, so there is one row per background and no
        // data setter is needed.
        return FilterFactory.backgrounds.length;
    }

    public void notifyCheckChanged() {
        // The non-null "check" payload makes RecyclerView call the three-argument onBindViewHolder
        // with a non-empty list. Rows then refresh their overlay without resetting their
        // background.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItem(BackgroundViewHolder backgroundViewHolder, int i) {
        backgroundViewHolder.bind(i);
    }

    public void bindItemWithPayload(BackgroundViewHolder backgroundViewHolder, int i, List<Object> list) {
        // An empty payload list means a full rebind. The base adapter forwards it to the
        // two-argument onBindViewHolder, which reaches bind.
        if (list.isEmpty()) {
            super.onBindViewHolder((RecyclerView.ViewHolder) backgroundViewHolder, i, list);
        } else {
            backgroundViewHolder.updateSelection(i);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BackgroundViewHolder) viewHolder, position);
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BackgroundViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_background, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindItemWithPayload((BackgroundViewHolder) viewHolder, i, list);
    }

    public interface BackgroundSelectionListener {
        int getSelectedIndex();

        void onItemSelected(int position, int backgroundId);
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public BackgroundViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;
            view.setOnClickListener(this);
        }

        public void bind(int i) {
            this.imageView.setBackgroundResource(FilterFactory.backgrounds[i]);
            updateSelection(i);
        }

        public void updateSelection(int i) {
            // Selection is matched by position. If the listener reports 3, only row 3 gets the
            // border as its image. Every other row clears its image but keeps the background set
            // by bind.
            if (BackgroundAdapter.getListener(BackgroundAdapter.this).getSelectedIndex() == i) {
                int res = ResourceIds.selected_border;
                this.imageView.setImageResource(res);
            } else {
                this.imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            BackgroundAdapter.getListener(BackgroundAdapter.this).onItemSelected(position, FilterFactory.backgrounds[position]);
            // This refresh runs after the callback, so the listener must already return the new
            // index from getSelectedIndex.
            BackgroundAdapter.this.notifyCheckChanged();
        }
    }
}
