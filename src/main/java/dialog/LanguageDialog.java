/*
 * Shows two rows, where index 0 is the system language and index 1 is English; the checked row
 * follows AppSettings.isUseEnglish. On a choice the flag is stored and the listener gets the row's
 * label. Only an actual change rebuilds the hosting Activity.
 */
package dialog;

import android.app.Activity;
import android.content.Context;

import app.gallery.util.AppSettings;
import app.resources.R;

/**
 * The app's language: the system language or English. A change is stored, the listener hears
 * the chosen name, and the screen is rebuilt in the new language; other open screens follow
 * when they come back (see {@link locale.LocaleHelper#resume}).
 */
public class LanguageDialog extends SingleChoiceDialog {

    /** Hears the chosen language's name. */
    public interface Listener {
        void onLanguageSelected(String name);
    }

    private static final int[] NAMES = {R.string.dialogs_language_system, R.string.dialogs_language_english};

    private final Listener listener;

    public LanguageDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleId() {
        return R.string.dialogs_language_title;
    }

    @Override
    protected CharSequence[] getLabels() {
        return new CharSequence[]{context.getString(NAMES[0]), context.getString(NAMES[1])};
    }

    @Override
    protected int getCheckedIndex() {
        return AppSettings.getInstance().isUseEnglish() ? 1 : 0;
    }

    @Override
    protected void onChosen(int index) {
        boolean english = index == 1;
        // changed must be computed before setUseEnglish, because afterwards the stored flag
        // already equals the choice.
        boolean changed = english != AppSettings.getInstance().isUseEnglish();
        AppSettings.getInstance().setUseEnglish(english);
        listener.onLanguageSelected(context.getString(NAMES[index]));
        // recreate needs an Activity; with any other Context nothing is rebuilt here, though the
        // choice is still stored and reported.
        if (changed && context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }
}
