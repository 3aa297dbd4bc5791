/*
 * Shows the editor's current bitmap in a GPU view under one of three blur filters (radial,
 * Gaussian, motion) and lets the user adjust the effect. Touches on the image view go to a scroll
 * detector and a scale detector, which move or resize the filter's focus. After each change the
 * view re-renders and the overlay outlining the blur region is refreshed. The overlay appears on
 * touch down and hides on up, cancel or outside. The tabs switch the active filter and load its
 * stored level into the seek bar, and dragging the bar writes intensity and level back into the
 * filter. Saving reads the filtered output on an IO executor, then applies it to the activity on
 * the UI thread and closes.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.file.TabStyler;
import app.pages.BaseEventFragment;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.thread.ExecutorPools;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.BlurRegionView;
import com.prisario.photoeditor.view.GPUImageView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.ArrayList;

import filter.Filter;
import filter.GaussianBlurFilter;
import filter.MotionBlurFilter;
import filter.RadialBlurFilter;

import gesture.ScaleEvent;

import listener.SeekBarListener;

public class BlurToolFragment extends BaseEventFragment implements View.OnTouchListener, View.OnClickListener, SeekBarListener,
        ScaleEvent.ScaleGestureListener {
    /**
     * Set in onAttach by casting the host, so a host that is not a PhotoEditorActivity fails there
     * with a ClassCastException; initViews relies on it being set.
     */
    private PhotoEditorActivity activity;
    private FrameLayout imageContainer;
    private Bitmap sourceBitmap;
    private GPUImageView gpuImageView;
    private Filter currentFilter;
    /**
     * Index order matters: 0 radial, 1 Gaussian, 2 motion, matching the indices that onClick
     * passes to selectFilter.
     */
    private ArrayList filters;
    private GestureDetector gestureDetector;
    private ScaleEvent scaleDetector;
    private BlurRegionView blurView;

    /**
     * The tab currently highlighted; selectFilter un-highlights it before replacing it.
     */
    private LinearLayout selectedTab;
    private int selectedColor;

    private CustomSeekBar seekBar;
    private TextView valueText;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (PhotoEditorActivity) activity;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_blur;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The root consumes every touch through onTouch, but only touches on the GPU image view
        // reach the gesture detectors.
        rootView.setOnTouchListener(this);

        sourceBitmap = activity.getCurrentBitmap();
        selectedColor = activity.getResources().getColor(ColorIds.color_selected);

        imageContainer = rootView.findViewById(ResourceIds.image_container);
        blurView = rootView.findViewById(ResourceIds.blur_region_view);
        // Posted so it runs after layout, when the container has real sizes. It fits the overlay
        // to the largest rectangle with the bitmap's aspect ratio inside the container. Example: a
        // 1000x1500 container (ratio 0.667) and a 4000x3000 bitmap (ratio 1.333) take the first
        // branch, giving width 1000 and height 1000/1.333+0.5, about 750.
        blurView.post(new Runnable() {
            @Override
            public void run() {
                float containerRatio = (float) imageContainer.getWidth() / imageContainer.getHeight();
                float bitmapRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
                int width, height;
                if (bitmapRatio > containerRatio) {
                    width = imageContainer.getWidth();
                    height = (int) (imageContainer.getWidth() / bitmapRatio + 0.5f);
                } else {
                    height = imageContainer.getHeight();
                    width = (int) (imageContainer.getHeight() * bitmapRatio + 0.5f);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blurView.getLayoutParams();
                params.width = width;
                params.height = height;
                blurView.setLayoutParams(params);
            }
        });
        // Mode 0 goes with the initial radial filter; onClick later sets 1 for Gaussian and 0 for
        // the other two.
        blurView.setMode(0);

        gpuImageView = rootView.findViewById(ResourceIds.gpu_image_view);
        int bgColor = activity.getResources().getColor(ColorIds.editor_background);
        // The GPU view takes colour channels as floats in 0..1, so each 0..255 channel is divided
        // by 255.
        gpuImageView.setBackgroundColor(Color.red(bgColor) / 255.0f, Color.green(bgColor) / 255.0f, Color.blue(bgColor) / 255.0f);
        gpuImageView.setAspectRatio((float) sourceBitmap.getWidth() / sourceBitmap.getHeight());
        gpuImageView.setImage(sourceBitmap);

        filters = new ArrayList();
        filters.add(new RadialBlurFilter(activity));
        filters.add(new GaussianBlurFilter(activity));
        filters.add(new MotionBlurFilter(activity));
        // Radial is the starting filter, which matches tabA being highlighted below.
        currentFilter = (Filter) filters.get(0);
        gpuImageView.setFilter(currentFilter);
        gpuImageView.setOnTouchListener(this);

        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                synchronized (this) {
                    // Only single-finger drags move the filter; multi-finger movement is left to
                    // the scale detector.
                    if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
                        // GestureDetector reports distance as the previous position minus the
                        // current one, so the values run opposite to the finger's motion.
                        currentFilter.scroll(distanceX, distanceY);
                        gpuImageView.requestRender();
                        updateBlur();
                    }
                }
                return true;
            }
        });
        scaleDetector = new ScaleEvent(activity, this);
        scaleDetector.setMinSpan(5);
        scaleDetector.setSpanSlop(5);

        seekBar = rootView.findViewById(ResourceIds.blur_seek_bar);
        // Both the bar and the label start at 50, the value that the reset button compares against
        // and restores.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(this);

        valueText = rootView.findViewById(ResourceIds.blur_value_text);
        valueText.setText("50");

        LinearLayout tabA = rootView.findViewById(ResourceIds.blur_radial);
        TabStyler.setupTab(tabA, ResourceIds2.ic_blur_radial, ResourceIds3.blur_radial, this);
        selectedTab = tabA;
        LinearLayout tabB = rootView.findViewById(ResourceIds.blur_gaussian);
        TabStyler.setupTab(tabB, ResourceIds2.ic_blur_gaussian, ResourceIds3.blur_gaussian, this);
        LinearLayout tabC = rootView.findViewById(ResourceIds.blur_motion);
        TabStyler.setupTab(tabC, ResourceIds2.ic_blur_motion, ResourceIds3.blur_motion, this);
        setTabSelected(selectedTab, true);

        rootView.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        rootView.findViewById(ResourceIds.btn_save).setOnClickListener(this);
        rootView.findViewById(ResourceIds.btn_reset).setOnClickListener(this);
    }

    /**
     * Expects the tab's child 0 to be an AppCompatImageView and child 1 a TextView. The deselected
     * colour -1 is 0xFFFFFFFF, which is opaque white.
     */
    private void setTabSelected(LinearLayout tab, boolean selected) {
        AppCompatImageView img = (AppCompatImageView) tab.getChildAt(0);
        int color = selected ? selectedColor : -1;
        img.setColorFilter(color);
        ((TextView) tab.getChildAt(1)).setTextColor(color);
        tab.setSelected(selected);
    }

    /**
     * When shouldSelect is false (the tapped tab's filter is already active), the filter and seek
     * bar stay as they are and only the highlight moves. Otherwise the bar and label are loaded
     * from the filter's own level, so each filter keeps its level across switches.
     */
    public void selectFilter(boolean shouldSelect, int filterIndex, View tabView) {
        if (shouldSelect) {
            currentFilter = (Filter) filters.get(filterIndex);
            gpuImageView.setFilter(currentFilter);
            seekBar.setProgress(currentFilter.getLevel());
            valueText.setText("" + currentFilter.getLevel());
        }
        setTabSelected(selectedTab, false);
        selectedTab = (LinearLayout) tabView;
        setTabSelected(selectedTab, true);
    }

    public void updateBlur() {
        // Copies the active filter's centre and radius into the overlay. It runs after every
        // scroll or scale step and on touch down.
        blurView.setBlurRegion(currentFilter.getCenterX(), currentFilter.getCenterY(), currentFilter.getRadius());
    }

    public boolean onScale(ScaleEvent event) {
        synchronized (this) {
            // Passes the change relative to no scaling: a factor of 1.05 gives 0.05, 0.95 gives
            // -0.05, and 1.0 gives 0.
            currentFilter.setScale(event.getScaleFactor() - 1.0f);
            gpuImageView.requestRender();
            updateBlur();
            return true;
        }
    }

    public boolean onScaleBegin(ScaleEvent event) {
        return true;
    }

    public void onScaleEnd(ScaleEvent event) {
    }

    public boolean onTouch(View view, MotionEvent event) {
        // The masked actions are the MotionEvent constants: 0 down, 1 up, 3 cancel, 4 outside.
        switch (event.getActionMasked()) {
            case 0:
                updateBlur();
                blurView.show();
                break;
            case 1:
            case 3:
            case 4:
                blurView.hide();
                break;
        }
        if (view.getId() == ResourceIds.gpu_image_view) {
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        }
        // Returning true for every event keeps the full gesture stream flowing to this listener.
        return true;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.blur_radial) {
            // The first argument is true only when the tapped tab's filter is not the active one.
            selectFilter(!(currentFilter instanceof RadialBlurFilter), 0, view);
        } else if (id == ResourceIds.blur_gaussian) {
            selectFilter(!(currentFilter instanceof GaussianBlurFilter), 1, view);
            // The Gaussian branch returns early, so its overlay mode 1 is not overwritten by the
            // setMode(0) at the end, which radial and motion fall through to.
            blurView.setMode(1);
            return;
        } else if (id == ResourceIds.blur_motion) {
            selectFilter(!(currentFilter instanceof MotionBlurFilter), 2, view);
        } else if (id == ResourceIds.btn_close) {
            goBack();
            return;
        } else if (id == ResourceIds.btn_save) {
            activity.showLoading(true);
            gpuImageView.setVisibility(View.GONE);
            ExecutorPools.getIoExecutor().execute(new Runnable() {
                public void run() {
                    // The output is read off the UI thread. The result then goes back to the UI
                    // thread, because Android view and activity work such as applyBitmap and
                    // goBack must happen there.
                    final Bitmap result = gpuImageView.getOutput().getBitmap();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.showLoading(false);
                            activity.applyBitmap(result);
                            goBack();
                        }
                    });
                }
            });
            return;
        } else if (id == ResourceIds.btn_reset) {
            // Compares the label text, not the filter's level, and does nothing when it already
            // reads 50. The intensities match what onProgressChanged gives at 50: motion
            // (50+1)/5000 = 0.0102, and the others 50.
            if (!"50".contentEquals(valueText.getText())) {
                seekBar.setProgress(50);
                valueText.setText("50");
                currentFilter.setLevel(50);
                currentFilter.setIntensity(currentFilter instanceof MotionBlurFilter ? 0.0102f : 50.0f);
                gpuImageView.requestRender();
            }
            return;
        } else {
            return;
        }
        blurView.setMode(0);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so the programmatic setProgress calls in selectFilter and
        // reset do not rewrite the filter.
        if (fromUser) {
            synchronized (this) {
                valueText.setText("" + progress);
                if (currentFilter instanceof MotionBlurFilter) {
                    // Motion blur needs a far smaller intensity: progress 0 gives 0.0002 and 50
                    // gives 0.0102. The +1 keeps it above zero.
                    currentFilter.setIntensity(((float) (progress + 1)) / 5000.0f);
                } else {
                    currentFilter.setIntensity((float) progress);
                }
                currentFilter.setLevel(progress);
                gpuImageView.requestRender();
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
