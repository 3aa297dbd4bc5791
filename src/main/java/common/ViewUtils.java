/*
 * Replaces a view's background while keeping the padding that was set before the call.
 */
package common;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Background swapping that keeps the view's padding.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the background; a drawable with its own padding would replace the view's padding, so
     * the padding in place before is put back.
     */
    public static void setBackground(View view, Drawable background) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(background);
        // The padding is read before setBackground and reapplied after it, because a background
        // with its own padding can overwrite the view's padding.
        view.setPadding(left, top, right, bottom);
    }
}
