/*
 * Shows a horizontal list of square thumbnails from the editor's photo path list, preceded by one
 * add cell. All holders share two pieces of state: the selected path and whether the page is
 * active. Tapping a photo runs setText, which sets the FitView background and marks that photo,
 * and then tells the tab host. Tapping the add cell only opens the picker. Every state change
 * rebinds the whole list, so each cell recomputes its outline.
 */
package app.editor.background;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.util.List;

import app.editor.EditorMainFragment;
import app.file.ImageLoader;
import app.pages.ViewPagerPage;
import app.resources.R;
import decoration.SpaceItemDecoration;
import util.DensityUtil;

/**
 * The first background page: a photo as the background behind the fitted picture. The list is
 * the editor's photo paths after an "add" cell that opens the photo picker (request 51; the
 * editor hands the picked path back through setText). The chosen photo is marked while the page
 * is active.
 */
public class ColorPickerPanel extends ViewPagerPage {
    private final EditorMainFragment editor;
    private final FitView fitView;
    private final EditTabsPanel tabs;
    private final PhotoAdapter adapter = new PhotoAdapter();
    /**
     * The path last passed to setText. It is kept when the page turns inactive, so becoming active
     * again marks the same photo.
     */
    private String selectedPath;
    /**
     * Outlines are drawn only while this is true, so leaving the page hides the mark without
     * clearing selectedPath.
     */
    private boolean active;

    public ColorPickerPanel(PhotoEditorActivity activity, EditorMainFragment editor, FitView fitView, EditTabsPanel tabs) {
        super(activity);
        this.editor = editor;
        this.fitView = fitView;
        this.tabs = tabs;
        pageView = activity.getLayoutInflater().inflate(R.layout.background_photo_page, null);
        RecyclerView list = pageView.findViewById(R.id.bg_photo_list);
        // The gap is 6 dp in pixels on the device's density, for example 12 px at density 2.
        int space = DensityUtil.dp2px(activity, 6f);
        list.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /**
     * Read afresh on every call, so the list follows the editor's current paths. The result may be
     * null, which getItemCount treats as empty.
     */
    private List paths() {
        return editor.getPhotoPathList();
    }

    /** Marks or unmarks the chosen photo; leaving the page makes it inactive. */
    public void setActive(boolean active) {
        this.active = active;
        refresh();
    }

    /** Uses a photo (a newly picked one) as the background and marks it. */
    public void setText(String path) {
        selectedPath = path;
        fitView.setBackgroundPath(path);
        // setActive also refreshes, so this one call both outlines the new path and removes the
        // outline from the previous one.
        setActive(true);
    }

    @Override
    public void refresh() {
        // A full rebind is used because a selection change can move the outline between any two
        // cells.
        adapter.notifyDataSetChanged();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are fixed 56 dp squares, and CENTER_CROP makes the thumbnail fill the square.
            int size = DensityUtil.dp2px(activity, 56f);
            FrameLayout frame = new FrameLayout(activity);
            frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(image, new FrameLayout.LayoutParams(size, size));
            return new PhotoHolder(frame, image);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            // Position 0 is the add cell, bound with a null path; position n shows path n-1. For
            // example, with two paths there are three cells, and position 2 shows the second path.
            holder.bind(position == 0 ? null : (String) paths().get(position - 1));
        }

        @Override
        public int getItemCount() {
            List paths = paths();
            // The +1 counts the add cell, so a null or empty list still shows one cell.
            return (paths == null ? 0 : paths.size()) + 1;
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final GradientDrawable outline = new GradientDrawable();
        /**
         * Null for the add cell; onClick branches on this.
         */
        private String path;

        PhotoHolder(FrameLayout frame, ImageView image) {
            super(frame);
            this.image = image;
            // One white 2 dp stroke per holder, used as the frame's foreground so it draws on top
            // of the thumbnail.
            outline.setStroke(DensityUtil.dp2px(activity, 2f), 0xFFFFFFFF);
            frame.setOnClickListener(this);
        }

        /**
         * The add cell is never outlined: the outline needs an active page and a non-null path
         * equal to selectedPath.
         */
        void bind(String path) {
            this.path = path;
            if (path == null) {
                image.setImageResource(R.drawable.placeholder_icon);
            } else {
                ImageLoader.loadThumbnail(activity, path, image);
            }
            ((FrameLayout) itemView).setForeground(active && path != null && path.equals(selectedPath) ? outline : null);
        }

        @Override
        public void onClick(View v) {
            if (path == null) {
                // Asks for at most one photo. Nothing is selected or refreshed here, so the list
                // stays as it is until a path comes back.
                PhotoSelectActivity.open(activity, 51, new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6)
                        .setPhotoSelectListener(new PhotoSelectListener()));
                return;
            }
            // setText applies and marks the photo; refreshTextPanel then lets the tab host update
            // its other pages.
            setText(path);
            tabs.refreshTextPanel();
        }
    }
}
