/*
 * Runs a timed slide show on a main-looper Handler. setImages filters and orders the list, and
 * start shows the current picture and schedules showNext; each show call schedules the next one,
 * wrapping at the end of the list. playing, index and the single pending runnable are shared
 * state. end removes the runnable, clears the flag, hides the layout and reports the picture on
 * screen once. setImages must come before start, since start does nothing on an empty list.
 */
package slide;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.resources.R;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Slide show over the preview: shows the images one by one in the given layout, in the order
 * and with the pause and background colour chosen in settings. Pausing or stopping hides the
 * layout and reports the picture on screen, so the pager can jump to it.
 */
public class SlideController {
    /**
     * Receives the picture shown when the slide show pauses or stops.
     */
    public interface OnSlideListener {
        void onSlideEnd(ImageEntity current);
    }

    /** Names of the background colours, indexed by AppSettings colour index. */
    public static final int[] titleIds = {R.string.slide_color_black, R.string.slide_color_white,
            R.string.slide_color_gray, R.string.slide_color_blue, R.string.slide_color_green,
            R.string.slide_color_brown};
    /** Background colours matching titleIds. */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, 0xFF808080, 0xFF1A237E,
            0xFF1B5E20, 0xFF4E342E};
    /** Names of the order fields, indexed by AppSettings sort field. */
    public static final int[] SORT_FIELD_NAMES = {R.string.slide_sort_date, R.string.slide_sort_name,
            R.string.slide_sort_size, R.string.slide_sort_random};
    /** Names of the order directions, indexed by AppSettings sort order. */
    public static final int[] SORT_ORDER_NAMES = {R.string.slide_order_descending,
            R.string.slide_order_ascending};

    private final Activity activity;
    private final ViewGroup layout;
    private final OnSlideListener listener;
    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One runnable instance, so removeCallbacks cancels exactly the pending advance.
     */
    private final Runnable nextRunnable = this::showNext;
    private final List<ImageEntity> images = new ArrayList<>();
    private int index;
    private boolean playing;

    public SlideController(Activity activity, ViewGroup layout, OnSlideListener listener) {
        this.activity = activity;
        this.layout = layout;
        this.listener = listener;
        this.imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden; only start makes it visible.
        layout.setVisibility(View.GONE);
    }

    /**
     * Takes the pictures of list (videos are skipped) in the order chosen in settings and
     * starts from current, or from the first picture when current is not among them.
     */
    public void setImages(List list, ImageEntity current) {
        images.clear();
        if (list != null) {
            for (Object item : list) {
                ImageEntity entity = (ImageEntity) item;
                // Videos fail isImage and are dropped, so the show can hold fewer items than list.
                if (entity.isImage()) {
                    images.add(entity);
                }
            }
        }
        sort(images);
        // indexOf gives -1 when current is absent or null, and the clamp turns that into the first
        // picture of the sorted (or shuffled) list.
        index = Math.max(0, images.indexOf(current));
    }

    public void start() {
        if (images.isEmpty()) {
            return;
        }
        playing = true;
        int colorIndex = AppSettings.getInstance().getColorIndex();
        // A stored index outside 0 to 5 falls back to black at index 0.
        layout.setBackgroundColor(COLORS[colorIndex >= 0 && colorIndex < COLORS.length ? colorIndex : 0]);
        layout.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Stops on the current picture; start() continues from it.
     */
    public void pause() {
        // Keeps the pictures and the index, so a later start resumes on the same picture.
        end();
    }

    /**
     * Stops and forgets the pictures.
     */
    public void stop() {
        // end runs before the list is cleared, so the listener still receives the picture that was
        // on screen.
        end();
        images.clear();
        // After stop, start does nothing until setImages supplies pictures again.
        index = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Reloads the current picture after a rotation or size change.
     */
    public void onScreenChanged() {
        if (playing) {
            // Removing the pending advance first keeps a single timer and gives the reloaded
            // picture its full pause.
            handler.removeCallbacks(nextRunnable);
            show();
        }
    }

    private void end() {
        boolean wasPlaying = playing;
        playing = false;
        handler.removeCallbacks(nextRunnable);
        layout.setVisibility(View.GONE);
        // Reports only when a show was running and the index is valid, so repeated pause or stop
        // calls notify once.
        if (wasPlaying && listener != null && index < images.size()) {
            listener.onSlideEnd(images.get(index));
        }
    }

    private void show() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            playing = false;
            return;
        }
        Glide.with(activity).load(new File(images.get(index).getPath())).into(imageView);
        // Seconds per picture from settings, at least one.
        long delay = Math.max(1, Config.slideTime) * 1000L;
        handler.postDelayed(nextRunnable, delay);
    }

    private void showNext() {
        // Ignores an advance that still fires after pause, stop or a finished activity.
        if (!playing || images.isEmpty()) {
            return;
        }
        // Wraps around to the first picture after the last one.
        index = (index + 1) % images.size();
        show();
    }

    private static void sort(List<ImageEntity> list) {
        int field = AppSettings.getInstance().getSortField();
        // Sort order 1 is ascending; every other value means descending.
        boolean ascending = AppSettings.getInstance().getSortOrder() == 1;
        // Field 3 shuffles and ignores the direction; field 1 sorts by name, 2 by size, and any
        // other value by date.
        if (field == 3) {
            Collections.shuffle(list, new Random());
            return;
        }
        Comparator<ImageEntity> comparator;
        if (field == 1) {
            // String.valueOf turns a null name into the text "null", so it sorts as that text
            // instead of throwing.
            comparator = (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        } else if (field == 2) {
            comparator = (a, b) -> Long.compare(a.getSize(), b.getSize());
        } else {
            comparator = (a, b) -> Long.compare(a.getDate(), b.getDate());
        }
        // reverseOrder gives the descending case, for example newest first when sorting by date.
        Collections.sort(list, ascending ? comparator : Collections.reverseOrder(comparator));
    }
}
