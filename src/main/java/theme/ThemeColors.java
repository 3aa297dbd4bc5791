package theme;

/**
 * The colours a themed dialog or list needs: text, accent, dialog surface, title and content.
 */
public interface ThemeColors {

    /** Main text colour. */
    int getTextColor();

    /** Accent colour of buttons, links and checked states. */
    int getAccentColor();

    /** Background colour of dialogs. */
    int getDialogBackgroundColor();

    /** Colour of dialog and page titles. */
    int getTitleColor();

    /** Colour of body text below a title. */
    int getContentColor();
}
