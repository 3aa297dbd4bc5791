/*
 * Links three 0..100 bars to the collage's padding, cell spacing and corner radius. refresh reads
 * the collage into the bars, and user moves write back into the collage on every step.
 */
package app.collage.panel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.pages.ViewPagerPage;
import app.resources.R;
import listener.SeekBarListener;

/**
 * Border page of the collage layout panel: three bars for the outer padding, the spacing between
 * cells and the corner rounding, each 0..100. Changes show at once and are kept for the next
 * collage.
 */
public class CollageBorderPanel extends ViewPagerPage implements SeekBarListener {
    private CollageActivity activity;
    private CollageView collageView;
    private CustomSeekBar paddingBar;
    private CustomSeekBar spaceBar;
    private CustomSeekBar cornerBar;

    public CollageBorderPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
        // The bars start at the collage's current values.
        refresh();
    }

    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(R.layout.collage_border_page, null);
        paddingBar = pageView.findViewById(R.id.collage_padding_bar);
        spaceBar = pageView.findViewById(R.id.collage_space_bar);
        cornerBar = pageView.findViewById(R.id.collage_corner_bar);
        paddingBar.setOnSeekBarChangeListener(this);
        spaceBar.setOnSeekBarChangeListener(this);
        cornerBar.setOnSeekBarChangeListener(this);
    }

    /** Sets the bars from the collage, for example after the photos or template changed. */
    @Override
    public void refresh() {
        paddingBar.setProgress(collageView.getPadding());
        spaceBar.setProgress(collageView.getSpace());
        cornerBar.setProgress(collageView.getRadius());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves change the collage; progress set by refresh is ignored whenever the bar
        // reports it as not from the user.
        if (!fromUser) {
            return;
        }
        // One listener serves all three bars, so they are told apart by identity.
        if (seekBar == paddingBar) {
            // Written on every progress step, so the collage updates during the drag.
            collageView.setPadding(progress);
        } else if (seekBar == spaceBar) {
            collageView.setSpace(progress);
        } else if (seekBar == cornerBar) {
            collageView.setRadius(progress);
        }
    }

    /**
     * Nothing happens at the start or end of a drag; changes were applied while moving.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
