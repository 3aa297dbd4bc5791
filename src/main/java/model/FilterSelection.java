/*
 * An immutable pair that a filter page reads back; the group value is stored as given, with no
 * check against the number of groups.
 */
package model;

import filter.Filter;

/**
 * The filter applied to a picture together with its filter set position (0 for the original,
 * group g as g + 1; see app.shop.FilterAdapter), so a filter page can show it again.
 */
public class FilterSelection {
    private final Filter filter;
    private final int group;

    public FilterSelection(Filter filter, int group) {
        this.filter = filter;
        this.group = group;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getGroup() {
        return group;
    }
}
