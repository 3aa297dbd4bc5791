/*
 * Provides one null-tolerant emptiness test, letting callers skip a separate null check.
 */
package app.file;

import java.util.Collection;

/**
 * Small checks for sticker lists.
 */
public abstract class StickerUtil {

    /** True for a null or empty list. */
    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }
}
