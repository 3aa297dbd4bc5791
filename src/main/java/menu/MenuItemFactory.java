/*
 * Returns fresh cover menu items on every call, so enabling or disabling the items of one list
 * never affects another list.
 */
package menu;

import java.util.ArrayList;
import java.util.List;

import app.resources.R;

/**
 * Builds the "more" sub menu of an album selection: item 0 picks a new cover, item 1 goes back
 * to the default cover (the newest photo). Their ids are the positions the pages test for, so
 * their titles come from separate string resources.
 */
public final class MenuItemFactory {

    /** Id of the item that opens the cover picker. */
    public static final int SET_COVER = 0;
    /** Id of the item that clears the chosen cover. */
    public static final int RESET_COVER = 1;

    private MenuItemFactory() {
    }

    /**
     * A new list with the set-cover and reset-cover items.
     */
    public static List<MenuItem2> create() {
        List<MenuItem2> items = new ArrayList<>();
        // The ids 0 and 1 remain the values the pages check, while TitledItem supplies the real
        // string resources; because equality goes by id, these items equal any MenuItem2 with id 0
        // or 1.
        items.add(new TitledItem(SET_COVER, R.string.set_cover));
        items.add(new TitledItem(RESET_COVER, R.string.dialogs_reset_cover));
        return items;
    }

    /**
     * A plain item whose id is not its title's string resource.
     */
    private static final class TitledItem extends MenuItem2 {
        /**
         * Overrides only the title; getId still returns the small position id.
         */
        private final int titleId;

        TitledItem(int id, int titleId) {
            super(id, false, false);
            this.titleId = titleId;
        }

        @Override
        public int getTitleId() {
            return titleId;
        }
    }
}
