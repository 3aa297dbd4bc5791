/*
 * Called by the popups on every show, so the items can change between openings.
 */
package menu;

import java.util.List;

/**
 * Supplies the items of a popup menu when it opens.
 */
public interface MenuProvider {

    List<MenuItem2> getMenuItems();
}
