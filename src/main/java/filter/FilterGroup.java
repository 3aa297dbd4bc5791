package filter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Several filters applied one after another, in list order. The list is kept, not copied, so
 * panels that change a member in place change the group.
 */
public class FilterGroup extends Filter {

    protected List<Filter> filters;

    public FilterGroup() {
        this(new ArrayList<Filter>());
    }

    public FilterGroup(List filters) {
        this.filters = filters;
    }

    public List getFilters() {
        return filters;
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    /** On GL the members are chained by a GPUImageFilterGroup, built afresh from the list. */
    @Override
    public GPUImageFilter getGlFilter() {
        List<GPUImageFilter> gl = new ArrayList<>();
        for (Filter f : filters) {
            gl.add(f.getGlFilter());
        }
        return new GPUImageFilterGroup(gl);
    }

    /** Each member works on the previous member's output. */
    @Override
    public int[] filterPixels(int[] src, int width, int height) {
        int[] out = src;
        for (Filter f : filters) {
            out = f.filterPixels(out, width, height);
        }
        return out == src ? src.clone() : out;
    }

    @Override
    public void destroy() {
        for (Filter f : filters) {
            f.destroy();
        }
        super.destroy();
    }
}
