// Stand-in for GL rendering of the auto-fix tool: replaces the media-effects AUTOFIX effect that
// AutoFixFragment applies between GL textures (android.media.effect) and its framebuffer read-back,
// which Robolectric (no GL) cannot run. It renders on the CPU: at scale 1 it stretches the
// picture's levels, so that its darkest channel value becomes 0 and its brightest 255, the same
// mapping for red, green and blue; a smaller scale blends that with the picture. Alpha is kept.
package render;

import android.graphics.Bitmap;
import android.graphics.Color;

public class AutoFixRenderer {

    private Bitmap image;
    private float scale;
    private Bitmap output;

    public synchronized void setImage(Bitmap image) {
        this.image = image;
        output = null;
    }

    /** The effect's "scale" parameter, 0 (no change) to 1 (full stretch). */
    public synchronized void setScale(float scale) {
        this.scale = scale;
        output = null;
    }

    /** The image through the effect at the current scale, rendered when it changed since. */
    public synchronized Bitmap getBitmap() {
        if (output == null && image != null) {
            output = render(image, scale);
        }
        return output;
    }

    public static Bitmap render(Bitmap src, float scale) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int low = 255;
        int high = 0;
        for (int p : pixels) {
            low = Math.min(low, Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p))));
            high = Math.max(high, Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p))));
        }
        if (high > low) {
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                pixels[i] = Color.argb(Color.alpha(p), level(Color.red(p), low, high, scale),
                        level(Color.green(p), low, high, scale), level(Color.blue(p), low, high, scale));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int level(int value, int low, int high, float scale) {
        float stretched = (value - low) * 255f / (high - low);
        return Math.round(value + (stretched - value) * scale);
    }
}
