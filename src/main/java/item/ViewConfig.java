/*
 * A plain mutable holder that ImageAction.render reads. A null filter or null adjustments make
 * render use the canvas's instead, each on its own. filterGroup is only stored alongside the
 * filter and handed back.
 */
package item;

import filter.Filter;
import filter.FilterList;

/**
 * What one freestyle photo is made from: the file it is loaded from (the picked photo, or an
 * edited copy after crop or drawing), its own filter with the filter group it was picked in, and
 * its own adjustments. A photo without its own filter or adjustments uses the canvas's.
 */
public class ViewConfig {
    private String photo;
    private Filter filter;
    /**
     * 0 until setFilter is called.
     */
    private int filterGroup;
    private FilterList filters;

    public ViewConfig(String photo) {
        this.photo = photo;
    }

    /** The file the photo is loaded from. */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterGroup() {
        return filterGroup;
    }

    /**
     * The filter and its group are always set together, so a null filter can still carry a group.
     */
    public void setFilter(Filter filter, int group) {
        this.filter = filter;
        this.filterGroup = group;
    }

    /** The photo's own adjustments, or null. */
    public FilterList getFilters() {
        return filters;
    }

    public void setFilters(FilterList filters) {
        this.filters = filters;
    }
}
