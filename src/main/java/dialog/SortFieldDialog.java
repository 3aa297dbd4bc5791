/*
 * Labels come from SlideController.SORT_FIELD_NAMES string resources in array order. The stored
 * sort field is the row index itself, so the row index and the AppSettings value are the same
 * number.
 */
package dialog;

import android.content.Context;

import app.gallery.util.AppSettings;
import app.resources.R;
import slide.SlideController;

/**
 * The field the slideshow orders pictures by (date, name, size, random). The choice is stored
 * and its name handed to the listener.
 */
public class SortFieldDialog extends SingleChoiceDialog {

    /** Hears the chosen field's name. */
    public interface Listener {
        void onFieldSelected(String name);
    }

    private final Listener listener;

    public SortFieldDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleId() {
        return R.string.dialogs_sort_field_title;
    }

    @Override
    protected CharSequence[] getLabels() {
        CharSequence[] labels = new CharSequence[SlideController.SORT_FIELD_NAMES.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(SlideController.SORT_FIELD_NAMES[i]);
        }
        return labels;
    }

    @Override
    protected int getCheckedIndex() {
        // The stored value is used directly as the row index; a value with no matching row leaves
        // every row unchecked.
        return AppSettings.getInstance().getSortField();
    }

    @Override
    protected void onChosen(int index) {
        // The value is stored before the listener runs, and the listener gets the translated label
        // for the same index.
        AppSettings.getInstance().setSortField(index);
        listener.onFieldSelected(context.getString(SlideController.SORT_FIELD_NAMES[index]));
    }
}
