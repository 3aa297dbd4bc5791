/*
 * Offers a range of column counts as rows and checks the count currently held in Config. A changed
 * choice is written to both the Config field and AppSettings, and a GridColumnsEvent is posted;
 * the listener then always hears the count. The second flag switches the title, the range and the
 * pair of stored values between the picture grid and the second grid.
 */
package dialog;

import android.content.Context;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.resources.R;
import event.EventBus;
import event.GridColumnsEvent;

/**
 * Pictures per row of the picture grid (2 to 5, the most start-up allows), or of the second grid
 * (1 to 4). A changed count is kept in AppSettings and applied at once: the grids that lay out by
 * Config.imageColumns hear {@link GridColumnsEvent} and the listener gets the count.
 */
public class ColumnCountDialog extends SingleChoiceDialog {

    /** Hears the chosen count. */
    public interface Listener {
        void onCountSelected(int count);
    }

    private final boolean second;
    private final Listener listener;

    public ColumnCountDialog(Context context, boolean second, Listener listener) {
        super(context);
        this.second = second;
        this.listener = listener;
    }

    private int min() {
        return second ? 1 : 2;
    }

    private int max() {
        return second ? 4 : 5;
    }

    @Override
    protected int getTitleId() {
        return second ? R.string.dialogs_column_second_title : R.string.dialogs_column_title;
    }

    @Override
    protected CharSequence[] getLabels() {
        // Row i stands for count min() + i, so for the picture grid the rows are 2, 3, 4 and 5.
        CharSequence[] labels = new CharSequence[max() - min() + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(min() + i);
        }
        return labels;
    }

    @Override
    protected int getCheckedIndex() {
        int current = second ? Config.secondColumnCount : Config.imageColumns;
        // A current count outside the range, such as 6 on the picture grid, leaves every row
        // unchecked.
        return current >= min() && current <= max() ? current - min() : -1;
    }

    @Override
    protected void onChosen(int index) {
        int count = min() + index;
        int current = second ? Config.secondColumnCount : Config.imageColumns;
        // An unchanged pick skips storing and the event, so the grids are not relaid; the listener
        // is still called below.
        if (count != current) {
            if (second) {
                Config.secondColumnCount = count;
                AppSettings.getInstance().setSecondColumnCount(count);
            } else {
                Config.imageColumns = count;
                AppSettings.getInstance().setImageColumnCount(count);
            }
            EventBus.getInstance().post(new GridColumnsEvent());
        }
        listener.onCountSelected(count);
    }
}
