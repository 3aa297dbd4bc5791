// Stand-in for the maker's com.lb.country.Language (closed library, no registry serves it):
// a small working replacement written from the app's calls.
package com.lb.country;

import java.util.Locale;

/**
 * A language by its ISO code, with its name in the user's language.
 */
public class Language {

    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Name of the language in the default locale, e.g. "French" for "fr".
     */
    public String getDisplayName() {
        return Locale.forLanguageTag(code).getDisplayLanguage(Locale.getDefault());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && code.equals(((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
