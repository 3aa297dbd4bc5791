/*
 * Overrides two hooks of BaseDialogFragment. The background is white with 8 dp corners. The height
 * wraps the content until the content would exceed 90% of the screen height, and is then capped
 * there.
 */
package com.prisario.base.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Plain centred dialog fragment with a rounded white card as window background and a dimmed
 * screen behind it. Subclasses supply the content in onCreateView.
 *
 * @param <T> type of the activity that shows the dialog
 */
public abstract class BaseDialog<T extends BActivity> extends BaseDialogFragment<T> {

    @Override
    protected Drawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // The radius is in pixels, so 8 dp at density 2.75 becomes 22 pixels.
        drawable.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        return drawable;
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        if (isFullScreen()) {
            return super.getDialogHeight(configuration);
        }
        // Never taller than 90% of the screen, so the dim around the card stays visible.
        int maxHeight = (int) (configuration.screenHeightDp * getResources().getDisplayMetrics().density * 0.9f);
        View view = getView();
        int height = view != null ? view.getHeight() : 0;
        // Before the first layout the height is 0, so the view is measured at the dialog width
        // with unbounded height to learn its natural size.
        if (view != null && height == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(getDialogWidth(configuration), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        // On an 800 dp tall screen at density 2 the cap is 1440 pixels. Content 1600 pixels tall
        // gets 1440; shorter content keeps WRAP_CONTENT.
        return height > maxHeight ? maxHeight : super.getDialogHeight(configuration);
    }
}
