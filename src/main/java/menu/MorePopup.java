/*
 * Turns either listener kind into a provider and a click listener when the popup is built; both
 * are called later, on show and on tap.
 */
package menu;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * The "more" popup of a toolbar: the screen's secondary items (a page's sub items, or a
 * preview's placeholder list).
 */
public class MorePopup extends MenuHelper {

    private final MenuProvider provider;
    private final MenuHelper.MenuItemClickListener clickListener;

    public MorePopup(Activity activity, MenuHelper.OnItemClickListener listener) {
        super(activity);
        // Sub items are used whenever getSubItems returns non-null, even an empty list, in which
        // case nothing opens; only null falls back to the extra items. The getter is called twice
        // per show.
        this.provider = () -> listener.getSubItems() != null ? listener.getSubItems() : listener.getExtraItems();
        this.clickListener = listener::onItemClick;
    }

    @SuppressWarnings("unchecked")
    public MorePopup(Activity activity, MenuHelper.ActionListener listener) {
        super(activity);
        this.provider = () -> (List<MenuItem2>) listener.getPlaceholderList();
        this.clickListener = listener::onActionClick;
    }

    @Override
    protected List<MenuItem2> getMenuItems() {
        return provider.getMenuItems();
    }

    @Override
    protected void onItemSelected(MenuItem2 item, View anchor) {
        clickListener.onMenuItemClick(item, anchor);
    }
}
