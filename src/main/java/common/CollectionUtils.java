/*
 * Static helpers that accept null lists or tests and return 0, false or null instead of throwing.
 * The remove calls all end in removeIf, which changes the given list through its iterator, so that
 * list must support removal; findFirst only reads.
 */
package common;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers that work in place on the caller's list.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    /** Test used by {@link #findFirst(List, Predicate)} and the remove helpers. */
    public interface Predicate<T> {
        boolean matches(T item);
    }

    /** Same test as {@link Predicate}, kept for callers that name it a condition. */
    public interface Condition<T> {
        boolean matches(T item);
    }

    /** Size of the collection, 0 for null. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** Removes every item that matches; true when something was removed. */
    public static <T> boolean removeIf(List<T> list, Predicate<? super T> predicate) {
        if (list == null || predicate == null) {
            return false;
        }
        boolean removed = false;
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Iterator.remove drops the item just returned by next, the one way to remove while
            // iterating without a ConcurrentModificationException.
            if (predicate.matches(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Filters the list in place, dropping every item that matches. */
    public static <T> boolean filter(List<T> list, Predicate<? super T> predicate) {
        // Matching items are removed, not kept: for [1, 2, 3] and a test for even numbers, the
        // list becomes [1, 3] and true is returned.
        return removeIf(list, predicate);
    }

    /** Removes every item that meets the condition; true when something was removed. */
    public static <T> boolean removeMatching(List<T> list, Condition<? super T> condition) {
        if (condition == null) {
            return false;
        }
        // The method reference adapts the Condition to a Predicate, so both kinds share one
        // removal loop and its null handling.
        return removeIf(list, condition::matches);
    }

    /** The first item that matches, or null. */
    public static <T> T findFirst(List<T> list, Predicate<? super T> predicate) {
        if (list == null || predicate == null) {
            return null;
        }
        for (T item : list) {
            if (predicate.matches(item)) {
                // Returns at the first match, so a matching null item and no match at all both
                // give null.
                return item;
            }
        }
        return null;
    }
}
