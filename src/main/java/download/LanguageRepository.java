/*
 * Gives static access to a named PreferenceStore holding one comma-joined string of language
 * codes. getAllLanguages wraps a fixed code table. getSelectedLanguages splits the saved string or
 * falls back to defaults, and setSelectedLanguages joins the codes back.
 */
package download;

import android.text.TextUtils;

import app.prefs.PreferenceStore;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages offered for subtitle searches and the ones the user picked, kept as a comma
 * separated list of ISO codes. Without a choice the device language and English are used.
 */
public final class LanguageRepository {
    private static final String SELECTED = "subtitle_languages";
    private static final PreferenceStore STORE = new PreferenceStore("subtitle_download");
    private static final String[] CODES = {"en", "zh", "es", "fr", "de", "it", "pt", "ru", "ja", "ko",
            "ar", "hi", "id", "tr", "vi", "th", "pl", "nl", "sv", "fa"};

    private LanguageRepository() {
    }

    /** Every language a search can ask for. */
    public static List<Language> getAllLanguages() {
        List<Language> list = new ArrayList<>();
        for (String code : CODES) {
            list.add(new Language(code));
        }
        return list;
    }

    public static List<Language> getSelectedLanguages() {
        String saved = STORE.getString(SELECTED, null);
        List<Language> list = new ArrayList<>();
        // A missing or empty saved value means no choice has been made. On a German device the
        // defaults are de then en; on an English device only en is returned, with no duplicate.
        if (TextUtils.isEmpty(saved)) {
            String device = Locale.getDefault().getLanguage();
            list.add(new Language(device));
            if (!"en".equals(device)) {
                list.add(new Language("en"));
            }
            return list;
        }
        // The split does no trimming, so codes must be saved without spaces, as
        // setSelectedLanguages does.
        for (String code : saved.split(",")) {
            list.add(new Language(code));
        }
        return list;
    }

    /** Keeps the choice; an empty list goes back to the default. */
    public static void setSelectedLanguages(List<Language> languages) {
        List<String> codes = new ArrayList<>();
        for (Language language : languages) {
            codes.add(language.getCode());
        }
        // An empty list joins to an empty string, which getSelectedLanguages treats as no choice.
        STORE.putString(SELECTED, TextUtils.join(",", codes));
    }
}
