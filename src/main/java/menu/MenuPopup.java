/*
 * Shows the screen's placeholder list as a popup and forwards taps to the given listener. The
 * BaseActivity is kept in its own field because getPlaceholderList is not a method of Activity.
 * The list is cast without a check and read again on every show.
 */
package menu;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

/**
 * The toolbar "more" popup of a screen: the screen's placeholder list (select, columns, slideshow,
 * ...), with the click handed to the screen's menu listener.
 */
public class MenuPopup extends MenuHelper {

    private final BaseActivity screen;
    private final MenuHelper.Listener listener;

    public MenuPopup(BaseActivity activity, MenuHelper.Listener listener) {
        super(activity);
        this.screen = activity;
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<MenuItem2> getMenuItems() {
        return (List<MenuItem2>) screen.getPlaceholderList();
    }

    @Override
    protected void onItemSelected(MenuItem2 item, View anchor) {
        listener.onMenuItemClick(item, anchor);
    }
}
