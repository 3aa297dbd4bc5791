/*
 * Lists fixed day counts as rows and checks the one equal to Config.trashDays. The chosen count
 * goes to the listener, and nothing is stored here. Labels give -1 and 0 their own strings and
 * turn other counts into a day or days phrase.
 */
package dialog;

import android.content.Context;

import app.gallery.util.Config;
import app.resources.R;

/**
 * How long deleted items stay in the recycle bin: not at all (0), a number of days, or forever
 * (-1). The choice goes to the listener, which stores it.
 */
public class LockDelayDialog extends SingleChoiceDialog {

    /** Hears the chosen delay in days: 0 off, -1 forever. */
    public interface Listener {
        void onDelaySelected(int delay);
    }

    /**
     * Row order equals label order; a Config.trashDays value not in this table leaves every row
     * unchecked.
     */
    private static final int[] DELAYS = {0, 7, 15, 30, 60, -1};

    private final Listener listener;

    public LockDelayDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleId() {
        return R.string.dialogs_delete_delay_title;
    }

    @Override
    protected CharSequence[] getLabels() {
        CharSequence[] labels = new CharSequence[DELAYS.length];
        for (int i = 0; i < DELAYS.length; i++) {
            int delay = DELAYS[i];
            if (delay == -1) {
                labels[i] = context.getString(R.string.delay_forever);
            } else if (delay == 0) {
                labels[i] = context.getString(R.string.delay_off);
            } else {
                // Counts below 2 take the singular string. Every numeric entry in this table is 7
                // or more, so the plural is used.
                labels[i] = context.getString(delay < 2 ? R.string.delay_day : R.string.delay_days, String.valueOf(delay));
            }
        }
        return labels;
    }

    @Override
    protected int getCheckedIndex() {
        for (int i = 0; i < DELAYS.length; i++) {
            if (DELAYS[i] == Config.trashDays) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onChosen(int index) {
        listener.onDelaySelected(DELAYS[index]);
    }
}
