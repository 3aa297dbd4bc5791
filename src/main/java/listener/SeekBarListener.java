/*
 * Callbacks the editors' seek bar sends as a touch starts, the progress changes and the touch
 * ends.
 */
package listener;

import com.prisario.photoeditor.view.seekbar.SeekBar;

/**
 * Progress and touch callbacks of the editors' {@link SeekBar}.
 */
public interface SeekBarListener {

    void onStartTrackingTouch(SeekBar seekBar);

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStopTrackingTouch(SeekBar seekBar);
}
