package filterutil;

import filter.Filter;
import filtertool.FilterValues;

/**
 * Slider values of the collage adjust list; the rules are those of {@link FilterValues}.
 */
public class FilterUtil {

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
    public static boolean isDoubleSided(Filter filter) {
        return FilterValues.isTwoWay(filter);
    }

    public static String formatProgress(int progress, boolean twoWay) {
        return FilterValues.formatProgress(progress, twoWay);
    }
}
