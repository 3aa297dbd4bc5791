/*
 * Maps the move_to_album_menu and settings menu ids to static fields, the first under a camel-case
 * name.
 */
package resources;

import app.resources.R;

/**
 * Menu resource ids, each read from the generated R when the class loads.
 */
public abstract class MenuRes {

    public static int moveToAlbumMenu = R.menu.move_to_album_menu;
    public static int settings = R.menu.settings;
}
