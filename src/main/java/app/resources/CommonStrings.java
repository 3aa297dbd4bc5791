package app.resources;

/**
 * String resource ids, each read from the generated R when the class loads.
 */
public abstract class CommonStrings {

    public static int failed = R.string.failed;
}
