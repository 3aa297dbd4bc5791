/*
 * Holds the search close icon's drawable id in a plain static field.
 */
package resource;

import app.resources.R;

/**
 * Drawable resource ids, each read from the generated R when the class loads.
 */
public abstract class Drawables {

    public static int ic_search_close = R.drawable.ic_search_close;
}
