/*
 * Adapts five listener kinds to the two hooks of MenuHelper. Each public constructor turns its
 * listener into a MenuProvider for the items and a ClickHandler for taps. These are called only
 * when the popup opens or a row is tapped, so the items reflect the selection at that moment.
 */
package menu;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Popup with the actions for the current selection (copy, move, favorite, rename, ...). The
 * items and the click go to whichever listener kind the screen implements.
 */
public class ActionPopup extends MenuHelper {

    /** Screen that supplies the selection actions and handles them. */
    public interface OnMenuClickListener {
        List<MenuItem2> getSelectedItems();

        void onMenuClick(MenuItem2 item, View anchorView);
    }

    private final MenuProvider provider;
    private final ClickHandler clickHandler;

    private interface ClickHandler {
        void onClick(MenuItem2 item, View view);
    }

    @SuppressWarnings("unchecked")
    public ActionPopup(Activity activity, MenuHelper.Listener listener) {
        // The raw list is cast without a check; an element that is not a MenuItem2 only fails with
        // ClassCastException when show walks the list.
        this(activity, () -> (List<MenuItem2>) listener.getSelectedItems(), (ClickHandler) listener::onMenuItemClick);
    }

    public ActionPopup(Activity activity, MenuHelper.OnItemClickListener listener) {
        // The casts select the private constructor, since the method references could also fit the
        // public one that takes a MenuItemClickListener; only getItems is used here, not the sub
        // or extra lists.
        this(activity, (MenuProvider) listener::getItems, (ClickHandler) listener::onItemClick);
    }

    @SuppressWarnings("unchecked")
    public ActionPopup(Activity activity, MenuHelper.ActionListener listener) {
        this(activity, () -> (List<MenuItem2>) listener.getSelectedItems(), (ClickHandler) listener::onActionClick);
    }

    public ActionPopup(Activity activity, OnMenuClickListener listener) {
        this(activity, (MenuProvider) listener::getSelectedItems, (ClickHandler) listener::onMenuClick);
    }

    public ActionPopup(Activity activity, MenuProvider provider, MenuHelper.MenuItemClickListener listener) {
        this(activity, provider, (ClickHandler) listener::onMenuItemClick);
    }

    private ActionPopup(Activity activity, MenuProvider provider, ClickHandler clickHandler) {
        super(activity);
        this.provider = provider;
        this.clickHandler = clickHandler;
    }

    @Override
    protected List<MenuItem2> getMenuItems() {
        return provider.getMenuItems();
    }

    @Override
    protected void onItemSelected(MenuItem2 item, View anchor) {
        clickHandler.onClick(item, anchor);
    }
}
