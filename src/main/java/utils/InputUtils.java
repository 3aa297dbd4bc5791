/*
 * Small helpers for EditText fields: one adds a length cap to the field's input filters, and the
 * other reads its text as a non-null string.
 */
package utils;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Helpers for text fields.
 */
public final class InputUtils {
    private InputUtils() {
    }

    /** Caps the field at maxLength characters, keeping its other filters. */
    public static void limitLength(EditText editText, int maxLength) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] result = new InputFilter[filters.length + 1];
        // A new array one slot longer keeps every existing filter in its order and puts the cap
        // last. Calling this twice adds two caps, and the smaller one limits.
        System.arraycopy(filters, 0, result, 0, filters.length);
        result[filters.length] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(result);
    }

    /** The field's text, trimmed when trim is set; never null. */
    public static String getText(EditText editText, boolean trim) {
        CharSequence text = editText.getText();
        // A field with no text yields "", so trim and callers never see null.
        String value = text == null ? "" : text.toString();
        return trim ? value.trim() : value;
    }
}
