package filtertool;

import adjust.AdjustableFilter;
import filter.Filter;

/**
 * Slider values of the adjust lists. A filter's slider position is its 0..100 intensity; a
 * two-way filter is shown centred, as -50..+50 round its neutral 50.
 */
public class FilterValues {

    public static int getProgress(Filter filter) {
        return filter.getIntensity();
    }

    public static void setProgress(Filter filter, int progress) {
        filter.setIntensity(progress);
    }

    /** The neutral position the reset button returns to: 50 for two-way filters, else 0 or 100. */
    public static int getDefaultProgress(Filter filter) {
        if (filter instanceof AdjustableFilter) {
            return ((AdjustableFilter) filter).getDefaultIntensity();
        }
        return 100;
    }

    public static boolean isTwoWay(Filter filter) {
        return filter instanceof AdjustableFilter && ((AdjustableFilter) filter).isTwoWay();
    }

    /**
     * True while the filter still sits on its default, so an unselected row has no value worth
     * showing.
     */
    public static boolean hasAdjust(Filter filter) {
        return getProgress(filter) == getDefaultProgress(filter);
    }

    /** "+12" / "-5" / "0" for a two-way slider, the plain number otherwise. */
    public static String formatProgress(int progress, boolean twoWay) {
        if (!twoWay) {
            return String.valueOf(progress);
        }
        int v = progress - 50;
        return v > 0 ? "+" + v : String.valueOf(v);
    }

    public static int getValue(Filter filter) {
        return getProgress(filter);
    }

    public static void setValue(Filter filter, int value) {
        setProgress(filter, value);
    }

    public static int getDefaultValue(Filter filter) {
        return getDefaultProgress(filter);
    }

    public static int getSeekValue(Filter filter) {
        return getDefaultProgress(filter);
    }

    public static boolean isEnabled(Filter filter) {
        return isTwoWay(filter);
    }

    public static boolean isCentered(Filter filter) {
        return isTwoWay(filter);
    }

    public static boolean isNegative(Filter filter) {
        return isTwoWay(filter);
    }

    public static String formatValue(int value, boolean twoWay) {
        return formatProgress(value, twoWay);
    }
}
