/*
 * Holds the item header height dimension id in a plain static field.
 */
package resources;

import app.resources.R;

/**
 * Dimension resource ids, each read from the generated R when the class loads.
 */
public abstract class Dimens {

    public static int item_header_height = R.dimen.item_header_height;
}
