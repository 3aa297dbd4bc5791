/*
 * Exposes three view ids as public, non-final numeric literals.
 */
package app.gallery.res;

public abstract class ViewIds {
    public static int toolbarId = 0x7f0a01a3;

    public static int recyclerId = 0x7f0a01d9;
    public static int titleId = 0x7f0a0683;
}
