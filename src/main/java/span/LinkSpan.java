/*
 * Styles a run of text as an underlined link in one fixed colour and passes its clicks to a
 * listener that may be set after construction; with no listener set, clicks are ignored.
 */
package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * An underlined span in the given colour whose clicks go to a View.OnClickListener, with the
 * TextView as the clicked view.
 */
public class LinkSpan extends ClickableSpan {
    private final int color;
    private View.OnClickListener listener;

    public LinkSpan(int color) {
        this.color = color;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // This replaces ClickableSpan's default styling, so the theme's link colour is not used.
        paint.setColor(color);
        paint.setUnderlineText(true);
    }
}
