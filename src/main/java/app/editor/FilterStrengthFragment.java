/*
 * Lets the user pick one filter from a horizontal list, tune its intensity with a slider, and save
 * the filtered image back to the activity. The chosen filter lives in currentFilter, which the
 * list callback, the slider listener, the compare button and save all read. The list sets it and
 * syncs the slider and label; the slider writes intensity into it and asks for a redraw; the
 * compare button swaps in the first list entry while held. Saving renders the GPU view's output
 * off the UI thread and applies it back on the UI thread.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.GPUImageView;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.List;

import app.pages.BaseEventFragment;
import app.shop.FilterAdapter2;
import app.file.FilterFactory;
import app.thread.ExecutorPools;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import util.DensityUtil;
import app.view.ViewUtil;
import filter.Filter;
import decoration.SpaceItemDecoration;
import adjust.AdjustableFilter;
import listener.SeekBarListener;

public class FilterStrengthFragment extends BaseEventFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Built in initViews. Entry 0 is the starting and comparison filter, and every other entry is
     * cast to AdjustableFilter when selected.
     */
    private List filters;
    /**
     * The list's first entry, shown while the compare button is held.
     */
    private Filter originalFilter;
    /**
     * Starts as the same object as originalFilter and is replaced on each list selection.
     */
    private Filter currentFilter;
    private FilterAdapter2 adapter;
    private Bitmap bitmap;
    private GPUImageView imageView;
    private RecyclerView recyclerView;
    private LinearLayout seekBarPanel;
    private TextView valueText;
    private FilterSeekBar seekBar;
    /**
     * Set in onAttach, which runs before initViews reads the bitmap from it.
     */
    private PhotoEditorActivity activity;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragmentFilterStrength;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Consuming every touch on the root keeps taps from reaching views under this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(ResourceIds2.cancelButton).setOnClickListener(this);

        view.findViewById(ResourceIds2.saveButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.compareButton).setOnTouchListener(this);

        bitmap = activity.getCurrentBitmap();

        imageView = (GPUImageView) view.findViewById(ResourceIds2.gpuImageView);
        ViewUtil.attachToContainer((FrameLayout) view.findViewById(ResourceIds2.gpuImageContainer), imageView, true, true, false);

        int colorIdValue = activity.getResources().getColor(ColorIds.previewBackground);
        imageView.setClearColor(((float) Color.red(colorIdValue)) / 255.0F, ((float) Color.green(colorIdValue)) / 255.0F, ((float) Color.blue(colorIdValue)) / 255.0F);
        // Aspect ratio as width over height; for example, a 4000x3000 bitmap gives about 1.333.
        imageView.setRatio(((float) this.bitmap.getWidth()) * 1.0f / ((float) this.bitmap.getHeight()));
        imageView.setImage(this.bitmap);
        filters = FilterFactory.createFilters(activity);
        // Both fields start at entry 0, so holding compare before any selection shows no
        // difference.
        originalFilter = (Filter) ((List) this.filters).get(0);
        currentFilter = (Filter) ((List) this.filters).get(0);

        int margin = DensityUtil.dp2px(activity, 2.0f);
        recyclerView = (RecyclerView) view.findViewById(ResourceIds2.filterRecyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(margin, true, false, margin, margin));
        // Orientation 0 is horizontal, and the layout is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));

        adapter = new FilterAdapter2(
                activity,
                filters,
                new FilterAdapter2.FilterAdapterListener() {
                    @Override
                    public void onFilterSelected(int position, Filter filter) {

                        // Stored before the casts below, so getSelectedFilter reports the new
                        // choice even for position 0.
                        currentFilter = filter;

                        // Position 0 gets no slider sync. Any other position must hold an
                        // AdjustableFilter, or the cast throws.
                        if (position != 0) {

                            ((AdjustableFilter) currentFilter).setIntensity(
                                    ((AdjustableFilter) currentFilter).getIntensity()
                            );

                            // The slider and label take the intensity stored in the filter object,
                            // so returning to a filter shows its earlier value.
                            seekBar.setProgress(((AdjustableFilter) currentFilter).getIntensity());

                            valueText.setText(
                                    String.valueOf(((AdjustableFilter) currentFilter).getIntensity())
                            );
                        }

                        imageView.setFilter(currentFilter);
                        // Shows the slider panel only when the new filter is adjustable.
                        setPanelVisible(true);
                    }

                    @Override
                    public Filter getSelectedFilter() {
                        return currentFilter;
                    }
                }
        );
        recyclerView.setAdapter(adapter);

        seekBarPanel = (LinearLayout) view.findViewById(ResourceIds2.seekBarLayout);
        // The layout fixes the child order: seek bar at index 0, label at index 1. Both are
        // assigned after the adapter is built but before any selection callback can use them.
        valueText = (TextView) seekBarPanel.getChildAt(1);
        seekBar = (FilterSeekBar) seekBarPanel.getChildAt(0);

        seekBar.setOnSeekBarChangeListener(
                new SeekBarListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {

                        // Slider movement is ignored entirely, label included, while a
                        // non-adjustable filter is selected.
                        if (currentFilter instanceof AdjustableFilter) {

                            ((AdjustableFilter) currentFilter).setIntensity(progress);

                            valueText.setText(String.valueOf(progress));
                            imageView.requestRender();
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                }
        );
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift when it
     * hides. Passing true still hides the panel for a filter that is not adjustable.
     */
    public void setPanelVisible(boolean visible) {

        seekBarPanel.setVisibility(
                visible && (currentFilter instanceof AdjustableFilter) ? View.VISIBLE : View.INVISIBLE
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View clickedView) {
        int id = clickedView.getId();
        if (id == ResourceIds2.cancelButton) {
            this.goBack();
        } else if (id == ResourceIds2.saveButton) {
            activity.showLoading(true);
            imageView.setVisibility(View.GONE);
            // Rendering runs on the IO executor; hiding the loading indicator, applying the result
            // and leaving are then posted back to the UI thread, where view and activity calls
            // belong.
            ExecutorPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = imageView.getImageRenderer().renderBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.applyBitmap(result);
                            FilterStrengthFragment.this.goBack();
                        }
                    });
                }
            });
        }
    }

    // While the compare button is held, the unfiltered image is shown.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on any other view are consumed with no effect.
        if (view.getId() != ResourceIds2.compareButton) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Release, cancel or outside restores whatever currentFilter holds at that moment,
                // including a selection made before the press.
                this.imageView.setFilter(this.originalFilter);
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                this.imageView.setFilter(this.currentFilter);
                view.setPressed(false);
                return true;
            // Other actions, such as moves, are reported as unhandled.
            default:
                return false;
        }
    }
}
