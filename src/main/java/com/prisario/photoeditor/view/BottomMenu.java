/*
 * Builds a vertical, centred, clickable item with a fixed-size icon above a small label, and fills
 * both from the standard android:src and android:text attributes of the layout tag.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom-bar menu item: an icon over a label. In XML the icon is android:src and the label
 * android:text; TabStyler colours both when the item is selected.
 */
public class BottomMenu extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final ImageView iconView;
    private final TextView labelView;

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // The icon box is 24dp square, converted to pixels; at density 2 it is 48 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // The raw attribute is read in the android namespace, not through a styleable, so only
            // a resource reference gives an icon; 0 means the attribute is absent or not a
            // reference.
            int icon = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
            int text = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (text != 0) {
                labelView.setText(text);
            } else {
                // A literal android:text is used as written; if the attribute is absent,
                // getAttributeValue returns null and the label shows no text.
                labelView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
    }
}
