/*
 * Builds the colour presets once per manager: four groups of four ColorMatrixFilter presets, added
 * in the same order as GROUP_NAMES so that one group index picks both the list and its name. The
 * plain default filter is kept outside the groups, so getFilters(0) returns the Warm presets. All
 * the alias getters return the same list instance the manager holds.
 */
package manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import filter.ColorMatrixFilter;
import filter.Filter;

/**
 * The colour presets of the filter pages, in groups. Entry 0 of the group list is "original"
 * (the plain filter, see {@link #getDefaultFilter()}); each group holds presets built from colour
 * matrices, made once per manager so a page keeps the same instances while it is open.
 */
public class FilterManager {

    private static final String[] GROUP_NAMES = {"Warm", "Cool", "Mono", "Vintage"};

    private final Filter defaultFilter = new Filter();
    private final List<List<Filter>> groups = new ArrayList<>();

    public FilterManager(Context context) {
        groups.add(presets("Warm", new float[][]{tone(1.10f, 1.00f, 0.90f), tone(1.20f, 1.05f, 0.85f), tone(1.15f, 0.95f, 0.80f), tone(1.05f, 1.05f, 0.90f)}));
        groups.add(presets("Cool", new float[][]{tone(0.90f, 1.00f, 1.10f), tone(0.85f, 1.00f, 1.20f), tone(0.90f, 1.05f, 1.15f), tone(0.95f, 0.95f, 1.10f)}));
        groups.add(presets("Mono", new float[][]{grey(1.00f, 1.00f, 1.00f), grey(1.10f, 1.00f, 0.90f), grey(0.90f, 1.00f, 1.10f), grey(1.20f, 1.20f, 1.20f)}));
        groups.add(presets("Vintage", new float[][]{sepia(1.00f), sepia(0.90f), sepia(1.10f), sepia(0.80f)}));
    }

    private static List<Filter> presets(String group, float[][] matrices) {
        List<Filter> list = new ArrayList<>();
        for (int i = 0; i < matrices.length; i++) {
            // Presets are named by group and 1-based position; the third Vintage matrix becomes
            // "Vintage 3".
            list.add(new ColorMatrixFilter(group + " " + (i + 1), matrices[i]));
        }
        return list;
    }

    /** Scales the red, green and blue channels. */
    private static float[] tone(float r, float g, float b) {
        // Only the diagonal is set, so each channel is scaled by its own gain and alpha stays at
        // 1; tone(1.10, 1.00, 0.90) raises red by 10% and lowers blue by 10%.
        return new float[]{r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, 0, 1};
    }

    /** Luminance into every channel, each channel then scaled. */
    private static float[] grey(float r, float g, float b) {
        // Each channel's four values hold the luminance weights 0.299, 0.587 and 0.114, which sum
        // to 1, scaled by that channel's factor; grey(1.10, 1.00, 0.90) gives red 1.1 times and
        // blue 0.9 times the grey level, a warm grey.
        return new float[]{0.299f * r, 0.587f * r, 0.114f * r, 0, 0.299f * g, 0.587f * g, 0.114f * g, 0,
                0.299f * b, 0.587f * b, 0.114f * b, 0, 0, 0, 0, 1};
    }

    /** The sepia matrix, brightened or darkened by k. */
    private static float[] sepia(float k) {
        return new float[]{0.393f * k, 0.769f * k, 0.189f * k, 0, 0.349f * k, 0.686f * k, 0.168f * k, 0,
                0.272f * k, 0.534f * k, 0.131f * k, 0, 0, 0, 0, 1};
    }

    /** The plain filter that shows the photo unchanged; pages compare against it with equals. */
    public Filter getDefaultFilter() {
        return defaultFilter;
    }

    public Filter getOriginalFilter() {
        return getDefaultFilter();
    }

    public int getGroupCount() {
        return groups.size();
    }

    public String getGroupName(int group) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return GROUP_NAMES[group];
    }

    /** The presets of one group. */
    public List<Filter> getFilters(int group) {
        return groups.get(group);
    }

    public List<Filter> getFilterGroup(int group) {
        return getFilters(group);
    }

    public List<Filter> getFilterSet(int group) {
        return getFilters(group);
    }

    public List<Filter> getGroupFilters(int group) {
        return getFilters(group);
    }

    public List<Filter> getStyleFilters(int group) {
        return getFilters(group);
    }
}
