/*
 * Uses SlideController.SORT_ORDER_NAMES for the rows, and each row's index is the value passed to
 * AppSettings.setSortOrder. The checked row is the stored order, so the row index and the stored
 * value are the same number.
 */
package dialog;

import android.content.Context;

import app.gallery.util.AppSettings;
import app.resources.R;
import slide.SlideController;

/**
 * The direction of the slideshow order (descending or ascending). The choice is stored and its
 * name handed to the listener.
 */
public class SortOrderDialog extends SingleChoiceDialog {

    /** Hears the chosen direction's name. */
    public interface Listener {
        void onOrderSelected(String name);
    }

    private final Listener listener;

    public SortOrderDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleId() {
        return R.string.dialogs_sort_order_title;
    }

    @Override
    protected CharSequence[] getLabels() {
        CharSequence[] labels = new CharSequence[SlideController.SORT_ORDER_NAMES.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(SlideController.SORT_ORDER_NAMES[i]);
        }
        return labels;
    }

    @Override
    protected int getCheckedIndex() {
        // There is no range check: a stored order with no matching row leaves every row unchecked.
        return AppSettings.getInstance().getSortOrder();
    }

    @Override
    protected void onChosen(int index) {
        // The choice is saved even when it equals the current order, and the listener always gets
        // the chosen label.
        AppSettings.getInstance().setSortOrder(index);
        listener.onOrderSelected(context.getString(SlideController.SORT_ORDER_NAMES[index]));
    }
}
