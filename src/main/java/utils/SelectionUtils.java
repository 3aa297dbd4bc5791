/*
 * Compares a list's selected value with an item, where null matches only null.
 */
package utils;

/**
 * Helpers for single-choice lists.
 */
public final class SelectionUtils {
    private SelectionUtils() {
    }

    /** Whether the selected item is item; two nulls count as equal. */
    public static boolean isEqual(Object selected, Object item) {
        return selected == null ? item == null : selected.equals(item);
    }
}
