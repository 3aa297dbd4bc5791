/*
 * Shows a black, swipeable pager of full images over part of an activity's content. show copies
 * the list into images, refreshes the adapter and attaches a frame holding a MyViewPager to
 * android.R.id.content, placed over the view_pager view once that view has been laid out. The
 * adapter reads the shared images list directly, so every change to the list is followed by
 * notifyDataSetChanged. dismiss detaches the frame and empties the list; isShowing and
 * getCurrentImage rely on the frame being attached and visible.
 */
package com.prisario.gallery.view.viewpager;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import app.file.ImageLoader;
import app.resources.R;

/**
 * Full-size preview of a list of images, laid over the screen's image grid (the view with id
 * view_pager, or the whole content when there is none) so the toolbar and the selected-image strip
 * stay usable. Pages are zoomable {@link PhotoView}s; swiping moves between the images.
 */
public class ImagePreviewController {

    private final Activity activity;
    /**
     * Copy of the caller's list, shared with the adapter and cleared on dismiss.
     */
    private final List<ImageEntity> images = new ArrayList<>();
    private final FrameLayout container;
    private final MyViewPager pager;
    private final PreviewAdapter adapter = new PreviewAdapter();

    public ImagePreviewController(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        // Swallows taps so they do not reach the grid below.
        container.setClickable(true);
        pager = new MyViewPager(activity);
        pager.setAdapter(adapter);
        // -1 is MATCH_PARENT, so the pager fills the black frame.
        container.addView(pager, new FrameLayout.LayoutParams(-1, -1));
    }

    /** Shows images starting at position; a position out of range is clamped. */
    public void show(List<ImageEntity> list, int position) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // An empty or null list shows nothing, and it also removes a preview that is already
        // showing.
        if (images.isEmpty()) {
            dismiss();
            return;
        }
        attach();
        // Clamping means position 7 in a list of 3 opens the last image (index 2), and -1 opens
        // the first. false skips the scroll animation.
        pager.setCurrentItem(Math.max(0, Math.min(position, images.size() - 1)), false);
        container.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return container.getParent() != null && container.getVisibility() == View.VISIBLE;
    }

    /** Removes the preview and forgets its images. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
        images.clear();
        adapter.notifyDataSetChanged();
    }

    /** The image on the current page, or null when nothing is shown. */
    public ImageEntity getCurrentImage() {
        if (!isShowing() || images.isEmpty()) {
            return null;
        }
        // The index is clamped to the list, so images.get always gets a valid index.
        int index = Math.max(0, Math.min(pager.getCurrentItem(), images.size() - 1));
        return images.get(index);
    }

    /**
     * Adds the preview to the activity's content frame, covering the bounds of the grid pager
     * when the screen has one.
     */
    private void attach() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        View anchor = activity.findViewById(R.id.view_pager);
        // A height of 0 means the grid is not laid out yet. In that case the preview keeps
        // match-parent size over the whole content.
        if (anchor != null && anchor.getHeight() > 0) {
            int[] contentPos = new int[2];
            int[] anchorPos = new int[2];
            content.getLocationInWindow(contentPos);
            anchor.getLocationInWindow(anchorPos);
            // The margins are the grid's offset from the content frame in window coordinates. A
            // grid at window y 300 under content at y 80 gives a topMargin of 220.
            params.leftMargin = anchorPos[0] - contentPos[0];
            params.topMargin = anchorPos[1] - contentPos[1];
            params.width = anchor.getWidth();
            params.height = anchor.getHeight();
        }
        if (container.getParent() == null) {
            content.addView(container, params);
        } else {
            container.setLayoutParams(params);
        }
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup parent, int position) {
            PhotoView photoView = new PhotoView(parent.getContext());
            // Every page is a new PhotoView, and ImageLoader loads the image at that position into
            // it.
            ImageLoader.loadPhotoImage(parent.getContext(), images.get(position), photoView);
            parent.addView(photoView, new ViewGroup.LayoutParams(-1, -1));
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup parent, int position, @NonNull Object object) {
            parent.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt whenever the list changes.
            return POSITION_NONE;
        }
    }
}
