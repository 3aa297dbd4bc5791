package app.effects.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import listener.SeekBarListener;

/**
 * Panel for adjusting the multi-fit scale via a seekbar.
 */
public class ScalePanel implements SeekBarListener {

    private View rootView;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private CustomSeekBar scaleBar;
    private TextView valueText;

    public ScalePanel(MultiFitActivity activity, MultiFitConfigure configure) {
        this.activity = activity;
        this.configure = configure;

        rootView = activity.getLayoutInflater().inflate(LayoutRes.multifit_panel_scale, null);
        // Consuming every touch keeps taps from reaching the views under this overlay panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        valueText = rootView.findViewById(ResourceIds2.scale_text);
        scaleBar = rootView.findViewById(ResourceIds2.scale_seek_bar);
        scaleBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Adds this panel's root view to the given container.
     *
     * @param parent     the FrameLayout to receive this panel
     */
    public void addTo(FrameLayout parent) {
        parent.addView(rootView);
    }

    /**
     * Brings this panel's root view to the front of the provided container.
     *
     * @param parent the container holding the panel's root view
     */
    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }

    /**
     * Update UI and multi-fit scale when the seekbar progress changes.
     *
     * <p>Updates the value text, applies the mapped scale to the configuration, and notifies the activity.</p>
     *
     * @param progress the seekbar progress (mapped to a 0.2–1.0 scale)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress));
        // This maps progress 0..100 onto a scale of 0.2..1.0. For example, 50 gives 0.5 × 0.8 +
        // 0.2 = 0.6, so the content never shrinks below 20%. The label shows the raw progress, not
        // the scale.
        configure.setScale((progress / 100.0f) * 0.8f + 0.2f);
        activity.onScaleChanged();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
}
