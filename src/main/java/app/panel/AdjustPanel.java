/*
 * Connects three centred seek bars and their value labels to the first sticker of a StickerView.
 * Showing the panel saves that sticker's state and copies its current values into the bars and
 * labels. Each bar change then sets its label, writes the value to the sticker and invalidates the
 * view so it repaints. The target is looked up again on every change, so it is whichever sticker
 * sits at index 0 at that moment.
 */
package app.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.resources.R;
import listener.SeekBarListener;

/**
 * Brightness, contrast and saturation of the first sticker, each -100..100 on a centred bar.
 * Opening the panel saves the sticker's state, so the whole adjustment is one undo step.
 */
public class AdjustPanel implements SeekBarListener {
    private final StickerView stickerView;
    private final ViewGroup container;
    private final CustomSeekBar brightnessBar;
    private final CustomSeekBar contrastBar;
    private final CustomSeekBar saturationBar;
    private final TextView brightnessText;
    private final TextView contrastText;
    private final TextView saturationText;

    public AdjustPanel(AppCompatActivity activity, View rootView, StickerView stickerView) {
        this.stickerView = stickerView;
        container = rootView.findViewById(R.id.sticker_adjust_panel);
        // The panel takes every touch so taps do not reach the sticker under it.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        brightnessBar = container.findViewById(R.id.adjust_brightness_bar);
        contrastBar = container.findViewById(R.id.adjust_contrast_bar);
        saturationBar = container.findViewById(R.id.adjust_saturation_bar);
        brightnessText = container.findViewById(R.id.adjust_brightness_value);
        contrastText = container.findViewById(R.id.adjust_contrast_value);
        saturationText = container.findViewById(R.id.adjust_saturation_value);
        for (CustomSeekBar bar : new CustomSeekBar[]{brightnessBar, contrastBar, saturationBar}) {
            bar.setCentered(true);
            bar.setOnSeekBarChangeListener(this);
        }
    }

    private StickerItem target() {
        // Null when the view has no stickers, which every caller checks; the cast assumes index 0
        // holds a StickerItem.
        return stickerView.getStickers().isEmpty() ? null : (StickerItem) stickerView.getStickers().get(0);
    }

    public boolean isContainerShown() {
        // isShown is false while any parent is hidden or the view is detached, not only when the
        // panel itself is gone.
        return container != null && container.isShown();
    }

    public void setPanelVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        StickerItem item = target();
        // With no sticker the panel still opens, and the bars keep whatever values they last had.
        if (visible && item != null) {
            // The state is saved before the bars move, so anything written afterwards comes after
            // the saved point and undoes as one step.
            item.saveState();
            brightnessBar.setProgress(item.getBrightness());
            contrastBar.setProgress(item.getContrast());
            saturationBar.setProgress(item.getSaturation());
            brightnessText.setText(String.valueOf(item.getBrightness()));
            contrastText.setText(String.valueOf(item.getContrast()));
            saturationText.setText(String.valueOf(item.getSaturation()));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: dragging the contrast bar to -30 shows "-30" and sets the sticker's contrast to
        // -30; with no sticker, only the label changes.
        StickerItem item = target();
        if (seekBar == brightnessBar) {
            brightnessText.setText(String.valueOf(progress));
            if (item != null) item.setBrightness(progress);
        } else if (seekBar == contrastBar) {
            contrastText.setText(String.valueOf(progress));
            if (item != null) item.setContrast(progress);
        } else if (seekBar == saturationBar) {
            saturationText.setText(String.valueOf(progress));
            if (item != null) item.setSaturation(progress);
        }
        // Runs for every change, including when there is no sticker to update.
        stickerView.invalidate();
    }

    /**
     * Nothing to do at drag start or end; the state was saved when the panel opened.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
