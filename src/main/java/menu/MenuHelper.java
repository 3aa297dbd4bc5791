/*
 * Base of the app's popup menus. show asks the subclass for its items, builds one TextView row per
 * item inside a scroll view, and opens a focusable PopupWindow over the anchor. A tap on an
 * enabled row closes the popup and then calls onItemSelected with the item and the anchor. Only
 * one window is held at a time; opening again, or calling onDismiss, closes the previous one.
 */
package menu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Popup menu under an anchor view: one row per {@link MenuItem2}, disabled items greyed out.
 * A tap closes the popup and reports the item with the anchor. Subclasses decide which items
 * show and who hears the click.
 */
public abstract class MenuHelper {

    /** Screen with a selection menu. */
    public interface Listener {
        List getSelectedItems();

        void onMenuItemClick(MenuItem2 item, View view);
    }

    /** Page with its own item lists: selection items, more-menu items and extra items. */
    public interface OnItemClickListener {
        List<MenuItem2> getItems();

        List<MenuItem2> getSubItems();

        List<MenuItem2> getExtraItems();

        void onItemClick(MenuItem2 item, View view);
    }

    /** Preview screen with action items and more-menu items. */
    public interface ActionListener {
        List getSelectedItems();

        List getPlaceholderList();

        void onActionClick(MenuItem2 item, View view);
    }

    /** Hears the click of a menu whose items come from a {@link MenuProvider}. */
    public interface MenuItemClickListener {
        void onMenuItemClick(MenuItem2 item, View view);
    }

    protected final Activity activity;
    private PopupWindow popupWindow;

    protected MenuHelper(Activity activity) {
        this.activity = activity;
    }

    /** The items to show, read each time the popup opens. */
    protected abstract List<MenuItem2> getMenuItems();

    /** Handles a tap on an enabled item. */
    protected abstract void onItemSelected(MenuItem2 item, View anchor);

    /**
     * Opens the popup under anchor; nothing opens when there are no items.
     */
    public void show(View anchor) {
        List<MenuItem2> items = getMenuItems();
        // A null or empty list, or a finishing activity, opens nothing and leaves any popup
        // already showing as it is.
        if (items == null || items.isEmpty() || activity.isFinishing()) {
            return;
        }
        // Closes a popup left from an earlier show so that two windows never stack.
        onDismiss();
        // Sizes are in dp multiplied by density; at density 2.0 the list gets 16 px of vertical
        // padding and the window is 400 px wide.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int vertical = (int) (8 * density);
        list.setPadding(0, vertical, 0, vertical);
        // Theme colours, with fallbacks for themes that lack the attribute.
        int textColor = themeColor(android.R.attr.textColorPrimary, 0xDE000000);
        int accent = themeColor(android.R.attr.colorAccent, 0xFF02865F);
        for (MenuItem2 item : items) {
            list.addView(createRow(item, anchor, density, textColor, accent));
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        GradientDrawable background = new GradientDrawable();
        background.setColor(themeColor(android.R.attr.colorBackground, Color.WHITE));
        background.setCornerRadius(4 * density);
        scroll.setBackground(background);

        // The width is fixed at 200 dp and the height wraps the rows; the window is focusable and
        // also closes on outside touches.
        popupWindow = new PopupWindow(scroll, (int) (200 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setElevation(8 * density);
        popupWindow.setOutsideTouchable(true);
        // The negative y offset of the anchor's height puts the popup's top over the anchor's top
        // instead of below it, aligned to the anchor's end edge.
        popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight(), Gravity.END);
    }

    /**
     * Closes the popup if it is open.
     */
    public void onDismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when the window was already closed, so isShowing reports false and the old
        // window is never reused.
        popupWindow = null;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private View createRow(MenuItem2 item, View anchor, float density, int textColor, int accent) {
        TextView row = new TextView(activity);
        String title = activity.getString(item.getTitleId());
        row.setText(item.opensDialog() ? title + "…" : title);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(item.isTinted() ? accent : textColor);
        row.setSingleLine(true);
        int horizontal = (int) (16 * density);
        row.setPadding(horizontal, 0, horizontal, 0);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight((int) (48 * density));
        row.setEnabled(item.isEnabled());
        // Disabled rows are drawn at 40% opacity and get no click listener, so tapping them does
        // nothing and the popup stays open.
        row.setAlpha(item.isEnabled() ? 1f : 0.4f);
        if (item.isEnabled()) {
            row.setOnClickListener(v -> {
                // The popup must close first: if the handler opens this menu again, dismissing
                // afterwards would close the new window.
                onDismiss();
                onItemSelected(item, anchor);
            });
        }
        return row;
    }

    private int themeColor(int attr, int fallback) {
        TypedArray array = activity.obtainStyledAttributes(new int[]{attr});
        try {
            // Recycled in finally so the TypedArray is released even if reading the colour throws.
            return array.getColor(0, fallback);
        } finally {
            array.recycle();
        }
    }
}
