/*
 * Shows a list of images loaded from path strings and puts a check mark on the one at the
 * listener's selected index. A full bind loads the image and sets the mark. A click on an
 * unselected row reports its position and path to the listener, then sends a "check" payload so
 * every row updates only its mark. Clicking the row that is already selected does nothing.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import java.util.List;

public class PathAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private List items;
    private PathSelectionListener listener;

    public PathAdapter(AppCompatActivity activity, List itemList, PathSelectionListener callback) {
        this.activity = activity;
        this.items = itemList;
        this.listener = callback;
    }

    static AppCompatActivity getActivity(PathAdapter adapter) {
        return adapter.activity;
    }

    static List getItems(PathAdapter adapter) {
        return adapter.items;
    }

    static PathSelectionListener getListener(PathAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getItemCount() {
        // The constructor's list is read directly and must be non-null. Its items are cast to
        // String when bound or clicked.
        return this.items.size();
    }

    public void notifyCheckChanged() {
        // The "check" payload keeps the loaded images and redraws only the check marks, through
        // updateSelection.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItem(PathViewHolder pathViewHolder, int i) {
        pathViewHolder.bind(i);
    }

    public void bindItemWithPayload(PathViewHolder pathViewHolder, int i, List<Object> list) {
        // Empty payloads go through the base adapter to the two-argument onBindViewHolder and a
        // full bind, which loads the image.
        if (list.isEmpty()) {
            super.onBindViewHolder((RecyclerView.ViewHolder) pathViewHolder, i, list);
        } else {
            pathViewHolder.updateSelection(i);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PathViewHolder) viewHolder, position);
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PathViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_path, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindItemWithPayload((PathViewHolder) viewHolder, i, list);
    }

    public interface PathSelectionListener {
        int getSelectedIndex();

        void onItemSelected(int position, String path);
    }

    class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView checkMark;
        private ImageView imageView;

        public PathViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(ResourceIds2.image);
            this.checkMark = (ImageView) view.findViewById(ResourceIds2.check);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            ImageLoader.loadPath(PathAdapter.getActivity(PathAdapter.this), (String) PathAdapter.getItems(PathAdapter.this).get(position), this.imageView);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // 0 and 8 are View.VISIBLE and View.GONE. With selected index 1, row 1 shows the mark
            // and every other row removes it from the layout.
            int visibility = 0;
            if (PathAdapter.getListener(PathAdapter.this).getSelectedIndex() != position) {
                visibility = 8;
            }
            this.checkMark.setVisibility(visibility);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The callback and refresh are skipped when the row is already selected, so repeated
            // taps cause no redraw.
            if (PathAdapter.getListener(PathAdapter.this).getSelectedIndex() != position) {
                PathAdapter.getListener(PathAdapter.this).onItemSelected(position, (String) PathAdapter.getItems(PathAdapter.this).get(position));
                // This runs after the listener, so the rows read the new selected index.
                PathAdapter.this.notifyCheckChanged();
            }
        }
    }
}
