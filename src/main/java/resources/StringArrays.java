/*
 * Holds the id of the security_questions string array in a static field.
 */
package resources;

import app.resources.R;

/**
 * Array resource ids, each read from the generated R when the class loads.
 */
public abstract class StringArrays {

    public static int security_questions = R.array.security_questions;
}
