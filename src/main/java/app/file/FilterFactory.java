/*
 * Central table of the editors' lists. It supplies fresh filter instances at their defaults, the
 * icon and label resource ids that must line up with those filters by position, and drawable and
 * string ids for backgrounds, doodle brushes, text patterns, ratios and language names. The list
 * methods share private arrays, and several public names are aliases of one method or one array.
 * Changing an order in one place therefore changes every list built from it, and writing into
 * backgrounds also changes shaderIds, types and patterns.
 */
package app.file;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adjust.BrightnessFilter;
import adjust.ContrastFilter;
import adjust.CurveFilter;
import adjust.ExposureFilter;
import adjust.HueFilter;
import adjust.SaturationFilter;
import adjust.TemperatureFilter;
import adjust.TintFilter;
import app.resources.R;
import filter.Filter;
import glitch.RgbShiftFilter;
import glitch.ScanlineFilter;

/**
 * Builds the filter lists of the photo editors, with the icons and labels the lists show. Each
 * call returns fresh filters at their defaults, so every editor adjusts its own copies. Icons and
 * labels are in the same order as the filters; "with curve" lists start with the curve editor.
 */
public class FilterFactory {

    /** Tileable pattern backgrounds (drawable ids), in the order the background lists show them. */
    public static final int[] backgrounds = {R.drawable.editor_pattern_1, R.drawable.editor_pattern_2,
            R.drawable.editor_pattern_3, R.drawable.editor_pattern_4, R.drawable.editor_pattern_5,
            R.drawable.editor_pattern_6};

    /** The pattern backgrounds drawn as a repeating shader; a shader background is keyed by its id. */
    public static final int[] shaderIds = backgrounds;

    /** Shader types a fit view stores for its shader background, by list position. */
    public static final int[] types = backgrounds;

    /** Pattern backgrounds of the freestyle editor, by list position. */
    public static final int[] patterns = backgrounds;

    /** App language names, by the stored language index: 0 follows the system. */
    public static final int[] NAMES = {R.string.dialogs_language_system, R.string.dialogs_language_english};

    /**
     * Private so that getColorResIds can hand out copies; getColorValues copies it as well.
     */
    private static final int[] TEXTURES = {R.drawable.doodle_texture_1, R.drawable.doodle_texture_2,
            R.drawable.doodle_texture_3, R.drawable.doodle_texture_4, R.drawable.doodle_texture_5,
            R.drawable.doodle_texture_6};

    /**
     * The aspect ratios of the crop and layout lists. Position 0 is the free (custom) entry with
     * no ratio; the others are fixed width:height pairs.
     */
    public static List<com.prisario.photoeditor.entity.RatioEntity> getRatios(Context context) {
        // The size at position i pairs with names[i], so both arrays must stay the same length;
        // {0, 0} marks the free ratio.
        float[][] sizes = {{0, 0}, {1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16}, {4, 5}, {5, 4}, {3, 2}, {2, 3}, {2, 1}, {1, 2}};
        int[] names = {R.string.ratio_free, R.string.ratio_1_1, R.string.ratio_4_3, R.string.ratio_3_4,
                R.string.ratio_16_9, R.string.ratio_9_16, R.string.ratio_4_5, R.string.ratio_5_4,
                R.string.ratio_3_2, R.string.ratio_2_3, R.string.ratio_2_1, R.string.ratio_1_2};
        List<com.prisario.photoeditor.entity.RatioEntity> list = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            // List position i doubles as the entry's id, and only entry 0 gets the free-ratio
            // icon.
            list.add(new com.prisario.photoeditor.entity.RatioEntity(i, sizes[i][0], sizes[i][1],
                    context.getString(names[i]), i == 0 ? R.drawable.ic_ratio_free : R.drawable.ic_ratio));
        }
        return list;
    }

    /**
     * Swatches of the doodle brush list: the picture brush, the texture pen, then one per
     * texture of {@link #getColorResIds()}.
     */
    public static int[] getColorValues() {
        // Two fixed brushes come first, so texture n sits at index n + 2; the first two are colour
        // ids and the rest are drawable ids.
        int[] values = new int[TEXTURES.length + 2];
        values[0] = R.color.doodle_color_7;
        values[1] = R.color.doodle_color_8;
        System.arraycopy(TEXTURES, 0, values, 2, TEXTURES.length);
        return values;
    }

    /** Bitmap textures the doodle brushes paint with. */
    public static int[] getColorResIds() {
        // Returns a copy, so callers cannot reorder the shared table.
        return TEXTURES.clone();
    }

    /** Text pattern types; 0 is no pattern, n is the n-th pattern image. */
    public static int[] getPatternTypes() {
        // One more than the pattern count, for the 0 "none" entry: six backgrounds give the types
        // 0..6.
        int[] types = new int[backgrounds.length + 1];
        for (int i = 0; i < types.length; i++) {
            types[i] = i;
        }
        return types;
    }

    /** Images of {@link #getPatternTypes()}, in the same order. */
    public static int[] getPatternImages() {
        int[] images = new int[backgrounds.length + 1];
        // The free-ratio icon stands for "none" at index 0, so image n matches type n.
        images[0] = R.drawable.ic_ratio_free;
        System.arraycopy(backgrounds, 0, images, 1, backgrounds.length);
        return images;
    }

    /**
     * Icons and names follow the order of createFilters; reordering one of them without the others
     * mislabels the filters.
     */
    private static final int[] ADJUST_ICONS = {R.drawable.ic_adjust_brightness, R.drawable.ic_adjust_contrast,
            R.drawable.ic_adjust_saturation, R.drawable.ic_adjust_exposure, R.drawable.ic_adjust_temperature,
            R.drawable.ic_adjust_tint, R.drawable.ic_adjust_hue};

    private static final int[] ADJUST_NAMES = {R.string.adjust_brightness, R.string.adjust_contrast,
            R.string.adjust_saturation, R.string.adjust_exposure, R.string.adjust_temperature,
            R.string.adjust_tint, R.string.adjust_hue};

    /** The adjust filters, neutral, in the order of {@link #getIconIds(boolean)} without curve. */
    public static List<Filter> createFilters(Context context) {
        // New instances on each call, so one editor's settings never reach another editor's list.
        List<Filter> list = new ArrayList<>();
        list.add(new BrightnessFilter());
        list.add(new ContrastFilter());
        list.add(new SaturationFilter());
        list.add(new ExposureFilter());
        list.add(new TemperatureFilter());
        list.add(new TintFilter());
        list.add(new HueFilter());
        return list;
    }

    public static List<Filter> createAdjustFilters(Context context) {
        // Another name for createFilters that returns the same fresh adjust list.
        return createFilters(context);
    }

    public static List<Filter> create(Context context) {
        return createFilters(context);
    }

    /** The curve editor's filter followed by the adjust filters. */
    public static List<Filter> createFiltersWithCurve(Context context) {
        List<Filter> list = new ArrayList<>();
        // The curve filter comes first to match getIconIds(true) and getLabelIds(true).
        list.add(new CurveFilter());
        list.addAll(createFilters(context));
        return list;
    }

    /** Entry 0 is the plain filter ("none"); the others are adjustable glitch effects. */
    public static List<Filter> getGlitchFilters(Context context) {
        List<Filter> list = new ArrayList<>();
        list.add(new Filter());
        list.add(new RgbShiftFilter());
        list.add(new ScanlineFilter());
        return list;
    }

    public static List<Filter> createGlitchFilters(Context context) {
        return getGlitchFilters(context);
    }

    public static List<Filter> getFilters(Context context) {
        // getFilters returns the glitch list, not the adjust filters.
        return getGlitchFilters(context);
    }

    public static List<Integer> getIconIds(boolean withCurve) {
        // Passing 0 means no curve entry, and ids skips it.
        return ids(withCurve ? R.drawable.ic_adjust_curve : 0, ADJUST_ICONS);
    }

    public static List<Integer> getLabelIds(boolean withCurve) {
        return ids(withCurve ? R.string.adjust_curve : 0, ADJUST_NAMES);
    }

    public static List<Integer> getAdjustIcons(boolean withCurve) {
        // Aliases of getIconIds and getLabelIds with the same withCurve rule.
        return getIconIds(withCurve);
    }

    public static List<Integer> getAdjustNames(boolean withCurve) {
        return getLabelIds(withCurve);
    }

    /** first (when not 0) followed by the rest. */
    private static List<Integer> ids(int first, int[] rest) {
        List<Integer> list = new ArrayList<>();
        // 0 works as "no entry" because Android never assigns resource id 0.
        if (first != 0) {
            list.add(first);
        }
        for (int id : rest) {
            list.add(id);
        }
        return list;
    }
}
