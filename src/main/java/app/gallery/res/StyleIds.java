/*
 * Exposes three style ids as public, non-final numeric literals.
 */
package app.gallery.res;

public abstract class StyleIds {

    public static int themeDialogStyle = 0x7f1200f2;

    public static int themeButtonStyle = 0x7f1200f8;

    public static int themeTitleStyle = 0x7f1200f9;
}
