/*
 * Colours tabs and tool items with ColorIds' normal and selected colours. Tool item parts are
 * found by searching the item for the first ImageView and TextView, so one helper serves any
 * layout shape. setupTab fills an item and resets it, setSelected recolours it, and
 * setLayoutEnabled dims it. setupTab always leaves an item unselected, so setSelected must follow
 * it for the item chosen at the start.
 */
package app.file;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;

import app.resources.ColorIds;

/**
 * Shared look of the editors' tabs and tool items. A tool item is a small layout holding an
 * ImageView (the icon) and a TextView (the label); selected items use the accent colour, others
 * the normal grey.
 */
public final class TabStyler {

    private TabStyler() {
    }

    /** Gives a TabLayout the editors' label colours, a scrollable-safe gravity and no ripple. */
    public static void applyStyle(TabLayout tabLayout) {
        Context context = tabLayout.getContext();
        int normal = ContextCompat.getColor(context, ColorIds.normal_color);
        int selected = ContextCompat.getColor(context, ColorIds.selected_color);
        tabLayout.setTabTextColors(normal, selected);
        // A null ripple colour removes the touch ripple.
        tabLayout.setTabRippleColor(null);
        // Scrollable tab layouts keep their current gravity.
        if (tabLayout.getTabMode() == TabLayout.MODE_FIXED) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }

    /**
     * Fills a tool item with its icon and label and sets its click listener (when not null).
     */
    public static void setupTab(View item, int iconRes, int textRes, View.OnClickListener listener) {
        ImageView icon = findChild(item, ImageView.class);
        // The search is depth-first and the first match wins, so a Button, being a TextView, is
        // taken as the label if it comes earlier.
        TextView label = findChild(item, TextView.class);
        if (icon != null) {
            icon.setImageResource(iconRes);
        }
        if (label != null) {
            label.setText(textRes);
        }
        if (listener != null) {
            item.setOnClickListener(listener);
        }
        setSelected(item.getContext(), item, false);
    }

    /** Colours a tool item's icon and label as selected or not. */
    public static void setSelected(Context context, View item, boolean selected) {
        int color = ContextCompat.getColor(context, selected ? ColorIds.selected_color : ColorIds.normal_color);
        // A ViewGroup passes the selected state on to its children, so state-list drawables inside
        // follow too.
        item.setSelected(selected);
        ImageView icon = findChild(item, ImageView.class);
        TextView label = findChild(item, TextView.class);
        if (icon != null) {
            // The tint recolours the whole icon with one colour, replacing its own colours.
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
        }
        if (label != null) {
            label.setTextColor(color);
            label.setTypeface(label.getTypeface(), selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Enables or disables a tool item and its children; disabled items are dimmed. */
    public static void setLayoutEnabled(View item, boolean enabled) {
        item.setEnabled(enabled);
        // Alpha applies to the whole subtree, but enabled below reaches only direct children;
        // deeper views keep their state.
        item.setAlpha(enabled ? 1f : 0.4f);
        if (item instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) item;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    private static <T extends View> T findChild(View view, Class<T> type) {
        // The view itself is tested before its children; the result is null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findChild(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
