package app.gallery.res;

/**
 * String resource ids; each must match its generated resource entry.
 */
public abstract class StringIds {

    public static int appNameString = 0x7f110131;

    public static int cancelString = 0x7f110499;
    public static int okString = 0x7f11049d;

    public static int deleteString = 0x7f110501;
}
