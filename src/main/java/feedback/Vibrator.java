package feedback;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Short haptic feedback for long presses, through the view so the user's system setting for
 * touch feedback is respected.
 */
public class Vibrator {

    private static final Vibrator instance = new Vibrator();

    private Vibrator() {
    }

    public static Vibrator getInstance() {
        return instance;
    }

    /** Plays the long-press feedback on the view; false when the system did not play it. */
    public boolean vibrate(View view) {
        return view != null && view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
