/*
 * Holds one null-safe equality check, where a == b also short-circuits for the same instance.
 */
package common;

/**
 * Null-safe comparison.
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    /** True when both are null or a.equals(b). */
    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
