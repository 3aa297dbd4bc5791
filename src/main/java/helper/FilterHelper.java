/*
 * Static pass-through to FilterValues: each method forwards its arguments unchanged and returns
 * that class's answer, so slider rules are changed there and not here.
 */
package helper;

import filter.Filter;
import filtertool.FilterValues;

/**
 * Slider values of the adjust lists, as the sticker and multi-fit pages name them; the rules are
 * those of {@link FilterValues}.
 */
public class FilterHelper {

    public static int getProgress(Filter filter) {
        return FilterValues.getProgress(filter);
    }

    public static void setProgress(Filter filter, int progress) {
        FilterValues.setProgress(filter, progress);
    }

    public static int getDefaultProgress(Filter filter) {
        return FilterValues.getDefaultProgress(filter);
    }

    /** True for a two-way filter, whose slider is centred. */
    public static boolean isAdjustable(Filter filter) {
        return FilterValues.isTwoWay(filter);
    }

    /**
     * Gives the same answer as isAdjustable; both ask whether the filter is two-way.
     */
    public static boolean isBidirectional(Filter filter) {
        return FilterValues.isTwoWay(filter);
    }

    public static String formatProgress(int progress, boolean twoWay) {
        return FilterValues.formatProgress(progress, twoWay);
    }
}
