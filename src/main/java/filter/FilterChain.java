package filter;

import java.util.List;

/**
 * A fixed chain of filters whose slots can be swapped one at a time, as the effect editor does
 * with its last slot.
 */
public class FilterChain extends FilterGroup {

    public FilterChain(List filters) {
        super(filters);
    }

    /** Puts filter into slot index of the chain, in the list the chain was built from. */
    public void replaceFilter(int index, Filter filter) {
        filters.set(index, filter);
    }
}
