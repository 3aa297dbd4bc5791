/*
 * Maps the bottom_in and bottom_out animation ids to camel-case static fields, assigned at class
 * load.
 */
package resources;

import app.resources.R;

/**
 * Animation resource ids, each read from the generated R when the class loads.
 */
public abstract class AnimResources {

    public static int bottomIn = R.anim.bottom_in;
    public static int bottomOut = R.anim.bottom_out;
}
