/*
 * Builds the border tab's view from its layout and wires two sliders straight into the FitView.
 * Each slider starts at the view's current value, and every progress change is both shown as a
 * number and written back at once. The panel owns its root view. addToLayout must run once before
 * bringToFront, which only reorders a child that is already in the layout.
 */
package app.editor.background;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.resources.R;
import listener.SeekBarListener;

/**
 * The border tab of the fit editor: one slider for the space between the photo and the canvas
 * edge and one for the rounding of the photo's corners. Both are written into the FitView as the
 * slider moves.
 */
public class BorderPanel {
    private final View rootView;
    private final FitView fitView;

    public BorderPanel(PhotoEditorActivity activity, FitView fitView) {
        this.fitView = fitView;
        // Inflated with a null parent, so the layout's root layout attributes are not applied
        // until addToLayout adds the view to a frame.
        rootView = activity.getLayoutInflater().inflate(R.layout.fit_border_panel, null);
        // Consumes every touch so taps on the panel do not reach the views beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Border size and corner radius share one binder; the last flag picks which FitView setter
        // the slider drives.
        bindSlider(R.id.fit_border_size_bar, R.id.fit_border_size_value, fitView.getBorderSize(), false);
        bindSlider(R.id.fit_border_corner_bar, R.id.fit_border_corner_value, fitView.getCornerRadius(), true);
    }

    /** Starts the slider at the view's value and writes each change back as border or corner. */
    private void bindSlider(int barId, int valueId, int value, final boolean corner) {
        CustomSeekBar bar = rootView.findViewById(barId);
        final TextView valueText = rootView.findViewById(valueId);
        // The starting value is set before the listener is attached, so this first progress is not
        // written back to the FitView.
        bar.setProgress(value);
        valueText.setText(String.valueOf(value));
        bar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The number follows every change, not only those made by the user.
                valueText.setText(String.valueOf(progress));
                if (corner) {
                    fitView.setCornerRadius(progress);
                } else {
                    fitView.setBorderSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void addToLayout(FrameLayout layout) {
        layout.addView(rootView);
    }

    /**
     * Only reorders the frame's children; the root view must already have been added through
     * addToLayout.
     */
    public void bringToFront(FrameLayout layout) {
        layout.bringChildToFront(rootView);
    }
}
