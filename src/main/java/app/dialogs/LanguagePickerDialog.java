/*
 * Lets the user pick subtitle search languages from a multiple-choice list built in code. List
 * rows follow the order of LanguageRepository.getAllLanguages, taken once when the dialog is
 * constructed, and rows start checked for the languages already selected. OK gathers the checked
 * rows, refuses an empty choice, stores the choice and tells the listener before closing.
 */
package app.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.base.BaseDialog;

import com.lb.country.Language;

import download.LanguageRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice of the subtitle search languages. OK keeps the choice in LanguageRepository and
 * hands it to the listener; at least one language must stay selected.
 */
public class LanguagePickerDialog extends BaseDialog {

    public interface OnLanguagesSelectedListener {
        void onLanguagesSelected(List selectedLanguages);
    }

    private final OnLanguagesSelectedListener listener;
    /**
     * Read once per dialog; list row i always stands for languages.get(i).
     */
    private final List<Language> languages = LanguageRepository.getAllLanguages();

    public LanguagePickerDialog(Context context, OnLanguagesSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View onCreateView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (Language language : languages) {
            names.add(language.getDisplayName());
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, names));
        List<Language> selected = LanguageRepository.getSelectedLanguages();
        for (int i = 0; i < languages.size(); i++) {
            // Matching uses contains, so a row is checked when the stored selection holds an equal
            // Language.
            listView.setItemChecked(i, selected.contains(languages.get(i)));
        }
        // -1 is MATCH_PARENT; a height of 0 with weight 1 gives the list the space left above the
        // button.
        root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1f));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> confirm(listView));
        // -2 is WRAP_CONTENT, and the END gravity places the button at the trailing edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.END;
        root.addView(ok, params);
        return root;
    }

    private void confirm(ListView listView) {
        List<Language> chosen = new ArrayList<>();
        for (int i = 0; i < languages.size(); i++) {
            if (listView.isItemChecked(i)) {
                chosen.add(languages.get(i));
            }
        }
        // With nothing checked, OK does nothing and the dialog stays open.
        if (chosen.isEmpty()) {
            return;
        }
        // The choice is stored before the listener hears of it, so the listener can already read
        // it back from LanguageRepository.
        LanguageRepository.setSelectedLanguages(chosen);
        if (listener != null) {
            listener.onLanguagesSelected(chosen);
        }
        dismiss();
    }
}
