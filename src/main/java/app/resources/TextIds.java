/*
 * Holds string resource ids for four tabs as static ints, copied from R when the class is
 * initialised.
 */
package app.resources;

/**
 * String resource ids, each read from the generated R when the class loads.
 */
public abstract class TextIds {

    public static int tab_first = R.string.tab_first;
    public static int tab_fourth = R.string.tab_fourth;
    public static int tab_second = R.string.tab_second;
    public static int tab_third = R.string.tab_third;
}
