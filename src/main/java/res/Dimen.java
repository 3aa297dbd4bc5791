/*
 * Holds the section header height dimension id in a plain static field.
 */
package res;

import app.resources.R;

/**
 * Dimension resource ids, each read from the generated R when the class loads.
 */
public abstract class Dimen {

    public static int section_header_height = R.dimen.section_header_height;
}
