package app.settings;

/**
 * Options that a host app may hand to the photo editors through EditorLauncher.init; the gallery
 * starts them with none.
 */
public class EditorConfig {
}
