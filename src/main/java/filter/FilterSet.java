package filter;

import java.util.ArrayList;

/**
 * The stitch editor's adjust chain: the adjust filters of one photo or of the whole stitch,
 * applied in order.
 */
public class FilterSet extends FilterGroup {

    public FilterSet(ArrayList filters) {
        super(filters);
    }
}
