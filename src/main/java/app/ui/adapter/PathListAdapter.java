/*
 * Shows a grid of images given as file paths, each in a square view, and reports taps through
 * OnPathClickListener. setPaths sets the list and a thumbnail flag together and refreshes all
 * rows. Each holder is an inner class that reads the adapter's activity, flag and listener when it
 * binds or is clicked.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.square.SquareImageView;

import java.util.List;

import app.file.ImageLoader;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class PathListAdapter extends RecyclerView.Adapter {

    public interface OnPathClickListener {
        void onPathClick(String path);
    }

    private AppCompatActivity activity;
    private OnPathClickListener clickListener;
    private List<String> paths;
    private boolean thumbnailMode;

    /**
     * The holder is non-static so it can reach the adapter's activity, thumbnailMode and
     * clickListener.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SquareImageView imageView;
        private String path;

        public ImageViewHolder(View view) {
            super(view);
            this.imageView =  view.findViewById(ViewIds.image_view);
            view.setOnClickListener(this);
        }

        /**
         * The path is stored so a later click reports the image currently shown in this recycled
         * view.
         */
        public void bind(String path) {
            this.path = path;
            // thumbnailMode is read at bind time, so after setPaths changes it every rebound row
            // uses the new loader.
            if (thumbnailMode) {
                ImageLoader.loadThumbnail(activity, path, imageView);
            } else {
                ImageLoader.loadImage(activity, path, imageView);
            }
        }

        @Override
        public void onClick(View view) {
            // The listener receives the path from the last bind, not a position.
            clickListener.onPathClick(this.path);
        }
    }

    public PathListAdapter(AppCompatActivity appCompatActivity, OnPathClickListener onPathClickListener) {
        this.activity = appCompatActivity;
        this.clickListener = onPathClickListener;
    }

    @Override
    public int getItemCount() {
        return this.paths == null ? 0 : this.paths.size();
    }

    public void bindPath(ImageViewHolder imageViewHolder, int i) {
        imageViewHolder.bind(this.paths.get(i));
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same square image layout, so the view type is ignored.
        return new ImageViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_square_image, viewGroup, false));
    }

    /**
     * The list and the mode are swapped together before one full refresh, so no row is bound with
     * a mismatched mode.
     */
    public void setPaths(List<String> list, boolean thumbnailMode) {
        this.paths = list;
        this.thumbnailMode = thumbnailMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPath((ImageViewHolder) viewHolder, i);
    }
}
