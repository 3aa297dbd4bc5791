package filter;

import filtertool.FilterValues;

/**
 * Value badge of the icon strip (IconTextAdapter): the badge shows the filter's slider value.
 */
public class FilterUtils {

    /** True while the filter sits on its default, so an unselected row hides its badge. */
    public static boolean hasBadge(Filter filter) {
        return FilterValues.hasAdjust(filter);
    }

    /** The value the badge shows. */
    public static int getTextResId(Filter filter) {
        return FilterValues.getProgress(filter);
    }

    /** True when the badge shows a signed value round the centre. */
    public static boolean isPremium(Filter filter) {
        return FilterValues.isTwoWay(filter);
    }

    public static String getLabel(int value, boolean twoWay) {
        return FilterValues.formatProgress(value, twoWay);
    }
}
