package app.resources;

/**
 * Array resource ids, each read from the generated R when the class loads.
 */
public abstract class ArrayRes {

    public static int a = R.array.a;
    public static int backgroundColors = R.array.background_colors;
    public static int background_colors = R.array.background_colors;
    public static int bgColors = R.array.bg_colors;
    public static int borderColors = R.array.border_colors;
    public static int border_colors = R.array.border_colors;
    public static int collage_colors = R.array.collage_colors;
    public static int doodleColors = R.array.doodle_colors;
    public static int doodle_colors = R.array.doodle_colors;
    public static int presetColors = R.array.preset_colors;
    public static int shadow_color = R.array.shadow_color;
}
