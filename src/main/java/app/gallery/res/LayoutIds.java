/*
 * Exposes one layout id as a public, non-final numeric literal.
 */
package app.gallery.res;

public abstract class LayoutIds {

    public static int galleryLayout = 0x7f0d0060;
}
