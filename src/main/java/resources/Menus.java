/*
 * Holds four menu ids under their resource names: recent image, search, security setting and
 * security skip.
 */
package resources;

import app.resources.R;

/**
 * Menu resource ids, each read from the generated R when the class loads.
 */
public abstract class Menus {

    public static int recent_image = R.menu.recent_image;
    public static int search_menu = R.menu.search_menu;
    public static int security_setting = R.menu.security_setting;
    public static int security_skip = R.menu.security_skip;
}
