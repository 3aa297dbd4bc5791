/*
 * Three public non-final static int fields holding fixed resource identifier values.
 */
package app.download.listener;

public abstract class ResourceIds {

    public static int themeDialog = 2131822102;
    public static int themeAlert = 2131822103;
    public static int themeSheet = 2131822109;

}
