/*
 * Combines a photo with up to two template layers by drawing on a mutable ARGB_8888 copy of the
 * photo and returning that copy; the photo itself is never drawn on.
 */
package app.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Lays the two pictures of an effect template over a photo: the light layer is screened onto it
 * (it only brightens), the overlay layer is drawn over it normally. Both are stretched to the
 * photo; a missing layer is skipped.
 */
public abstract class BitmapMerger {

    public static Bitmap merge(Bitmap base, Bitmap lightLayer, Bitmap overlayLayer) {
        return merge(base, lightLayer, overlayLayer, 100);
    }

    /** As merge, with the layers at a strength of 0..100 percent. */
    public static Bitmap merge(Bitmap base, Bitmap lightLayer, Bitmap overlayLayer, int strength) {
        if (base == null) {
            return null;
        }
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Rect target = new Rect(0, 0, result.getWidth(), result.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // One paint alpha serves both layers: strength 50 gives 127 and 100 gives 255, and results
        // outside 0..255 are clamped.
        paint.setAlpha(Math.max(0, Math.min(255, strength * 255 / 100)));
        if (lightLayer != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            // The whole layer is scaled into the photo's bounds, whatever its own size.
            canvas.drawBitmap(lightLayer, new Rect(0, 0, lightLayer.getWidth(), lightLayer.getHeight()), target, paint);
        }
        if (overlayLayer != null) {
            // Clears the SCREEN mode set for the light layer, which would otherwise also apply to
            // the overlay.
            paint.setXfermode(null);
            canvas.drawBitmap(overlayLayer, new Rect(0, 0, overlayLayer.getWidth(), overlayLayer.getHeight()), target, paint);
        }
        return result;
    }
}
