package filter;

import java.util.ArrayList;

/**
 * The freestyle editor's adjust chain: the adjust filters of one project, applied in order.
 */
public class FilterList extends FilterGroup {

    public FilterList(ArrayList filters) {
        super(filters);
    }
}
