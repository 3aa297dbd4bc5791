/*
 * Turns names into lower-case Latin sort keys using one lazily created, shared ICU transliterator.
 * If the transliterator cannot be created, keys fall back to the lower-cased original text.
 */
package pinyin;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Sort keys for names that mix Chinese and Latin text: Chinese characters are spelled out in
 * pinyin without tone marks, so "北京" sorts as "bei jing" among Latin names.
 */
public class PinyinHelper {

    private static Transliterator transliterator;
    private static boolean unavailable;

    private PinyinHelper() {
    }

    /** Lower-case Latin form of the text; null gives "". */
    public static String toSortKey(String text) {
        if (text == null) {
            return "";
        }
        Transliterator t = get();
        // When no transliterator is available, the text is only lower-cased, so Chinese names sort
        // by their own characters.
        String latin = t == null ? text : t.transliterate(text);
        // Locale.ROOT keeps the result the same on every device locale; under the Turkish locale
        // "I" would otherwise lower-case to a dotless i.
        return latin.toLowerCase(Locale.ROOT);
    }

    private static synchronized Transliterator get() {
        // The unavailable flag stops a failed creation from being retried on every call.
        if (transliterator == null && !unavailable) {
            try {
                // A compound ID applied left to right: Han-Latin writes pinyin with tone marks,
                // and Latin-ASCII then strips the marks.
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (RuntimeException e) {
                // No transliteration data on this system: names sort by their own characters.
                unavailable = true;
            }
        }
        return transliterator;
    }
}
