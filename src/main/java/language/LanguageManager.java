/*
 * Static helpers over one preference store created when first needed. getAllLanguages builds
 * Language objects from the fixed codes. getSelectedLanguages parses the stored text, or builds
 * the default choice when nothing is stored. saveSelectedLanguages joins the codes back into that
 * text. An empty stored string stands for no choice yet.
 */
package language;

import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.prefs.PreferenceStore;

/**
 * The subtitle languages: every language subtitles can be searched in, and the ones the user
 * picked, stored as a comma separated list of ISO codes.
 */
public final class LanguageManager {

    /**
     * The file and key under which the choice is kept; renaming either loses choices already
     * saved.
     */
    private static final String PREFS_NAME = "subtitle_language";
    private static final String KEY_SELECTED = "selected_languages";
    /** Languages offered for subtitle search, by ISO 639-1 code. */
    private static final String[] CODES = {
            "en", "ar", "bg", "cs", "da", "de", "el", "es", "fa", "fi", "fr", "he", "hi", "hr", "hu",
            "id", "it", "ja", "ko", "ms", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sr", "sv", "th",
            "tr", "uk", "vi", "zh"
    };
    private static PreferenceStore store;

    private LanguageManager() {
    }

    /**
     * Synchronized so that callers arriving at the same time on first use share a single store.
     */
    private static synchronized PreferenceStore getStore() {
        if (store == null) {
            store = new PreferenceStore(PREFS_NAME);
        }
        return store;
    }

    /**
     * Every language offered, in the order of {@link #CODES}. A new list each call.
     */
    public static List<Language> getAllLanguages() {
        List<Language> list = new ArrayList<>();
        for (String code : CODES) {
            list.add(new Language(code));
        }
        return list;
    }

    /**
     * The languages the user picked; before any choice, the device language (when offered) and
     * English. A new, editable list each call.
     */
    public static List<Language> getSelectedLanguages() {
        List<Language> list = new ArrayList<>();
        String saved = getStore().getString(KEY_SELECTED, "");
        if (!TextUtils.isEmpty(saved)) {
            // "de, fr,,de" gives de and fr: entries are trimmed, blanks are skipped, and
            // duplicates are caught by Language's equals. Stored codes are not checked against
            // CODES, so any saved code comes back.
            for (String code : saved.split(",")) {
                Language language = new Language(code.trim());
                if (!code.trim().isEmpty() && !list.contains(language)) {
                    list.add(language);
                }
            }
            return list;
        }
        // The device language is added only when it is offered: "de" gives de and en, "en" gives
        // only en, and an unoffered code gives only en.
        String deviceCode = Locale.getDefault().getLanguage();
        for (String code : CODES) {
            if (code.equals(deviceCode)) {
                list.add(new Language(code));
            }
        }
        if (!list.contains(new Language("en"))) {
            list.add(new Language("en"));
        }
        return list;
    }

    /**
     * Stores the picked languages in their order; an empty list restores the default choice.
     */
    public static void saveSelectedLanguages(List<Language> languages) {
        // fr and de are stored as "fr,de". A null or empty list stores "", which
        // getSelectedLanguages reads as no choice.
        StringBuilder builder = new StringBuilder();
        if (languages != null) {
            for (Language language : languages) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(language.getCode());
            }
        }
        getStore().putString(KEY_SELECTED, builder.toString());
    }
}
