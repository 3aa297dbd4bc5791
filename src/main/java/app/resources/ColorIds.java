package app.resources;

/**
 * Colour resource ids, each read from the generated R when the class loads.
 */
public abstract class ColorIds {

    public static int accent = R.color.accent;
    public static int addButtonBackground = R.color.add_button_background;
    public static int addPhotoBackground = R.color.add_photo_background;
    public static int color_selected = R.color.color_selected;
    public static int dialogButtonText = R.color.dialog_button_text;
    public static int dialog_button_color = R.color.dialog_button_color;
    public static int dialog_message_color = R.color.dialog_message_color;
    public static int editor_background = R.color.editor_background;
    public static int fontPreviewTint = R.color.font_preview_tint;
    public static int g = R.color.g;
    public static int highlight_alternate = R.color.highlight_alternate;
    public static int highlight_dark = R.color.highlight_dark;
    public static int highlight_default = R.color.highlight_default;
    public static int highlight_light = R.color.highlight_light;
    public static int itemBackground = R.color.item_background;
    public static int menu_selected = R.color.menu_selected;
    public static int normal = R.color.normal;
    public static int normal_color = R.color.normal_color;
    public static int pattern_bg_0 = R.color.pattern_bg_0;
    public static int pattern_bg_1 = R.color.pattern_bg_1;
    public static int pattern_bg_2 = R.color.pattern_bg_2;
    public static int pattern_bg_3 = R.color.pattern_bg_3;
    public static int placeholder_background = R.color.placeholder_background;
    public static int previewBackground = R.color.preview_background;
    public static int q = R.color.q;
    public static int ratio_selected = R.color.ratio_selected;
    public static int selectedBorder = R.color.selected_border;
    public static int selectedColor = R.color.selected_color;
    public static int selected_color = R.color.selected_color;
    public static int selected_stroke = R.color.selected_stroke;
    public static int selected_tint = R.color.selected_tint;
    public static int selectionStroke = R.color.selection_stroke;
    public static int selection_border = R.color.selection_border;
    public static int textHighlightDark = R.color.text_highlight_dark;
    public static int textHighlightLight = R.color.text_highlight_light;
}
