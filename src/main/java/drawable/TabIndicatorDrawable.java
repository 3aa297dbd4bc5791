/*
 * Draws a pill-shaped bar along the bottom edge of its bounds, no larger than the width and height
 * given, centred horizontally. The colour is colorAccent, resolved from the theme once at
 * construction, with opaque white as the fallback. setTint, setAlpha and setColorFilter all change
 * the same paint.
 */
package drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The editor tabs' selected-tab indicator: a short rounded bar of a fixed width, centred under
 * the selected tab (TabLayout sets the bounds to the tab's indicator area) and drawn in the
 * theme's accent colour.
 */
public class TabIndicatorDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final int width;
    private final int height;

    public TabIndicatorDrawable(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        // Only an attribute that resolves to a colour integer is used; an unresolved attribute or
        // any other value type gives opaque white.
        paint.setColor(found && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT ? value.data : 0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        // Example: bounds 0..200 wide and 48 high with width 40 and height 4 give a bar from x 80
        // to 120 and from y 44 to 48. Narrower bounds shrink the bar to fit.
        float barWidth = Math.min(width, bounds.width());
        float barHeight = Math.min(height, bounds.height());
        float left = bounds.exactCenterX() - barWidth / 2f;
        float bottom = bounds.bottom;
        bar.set(left, bottom - barHeight, left + barWidth, bottom);
        // A corner radius of half the bar's height makes both ends fully round.
        canvas.drawRoundRect(bar, barHeight / 2f, barHeight / 2f, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        // Only the height is intrinsic; the width keeps Drawable's default, so the bar is sized by
        // the bounds it is given.
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void setTint(int tintColor) {
        // Sets the paint colour directly, replacing the accent colour rather than tinting it.
        paint.setColor(tintColor);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
