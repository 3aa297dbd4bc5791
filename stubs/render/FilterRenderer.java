// Stand-in for GL rendering: replaces GPUImage's GLSurfaceView renderer and its offscreen
// framebuffer read-back, which Robolectric (no GL) cannot run. It renders on the CPU by handing the
// image's pixels to the filter's own pixel rule (filter.Filter#filterPixels), so the filter's
// maths, parameters, intensity and chain are the project's code and do change the saved bitmap.
package render;

import android.graphics.Bitmap;

import filter.Filter;

public class FilterRenderer {

    private Bitmap image;
    private Filter filter;
    private Bitmap output;

    public synchronized void setImage(Bitmap image) {
        this.image = image;
        output = null;
    }

    public synchronized void setFilter(Filter filter) {
        this.filter = filter;
        output = null;
    }

    public synchronized Filter getFilter() {
        return filter;
    }

    /** Renders the image through the current filter into a new bitmap. */
    public synchronized Bitmap renderBitmap() {
        if (image == null) {
            return null;
        }
        output = render(image, filter);
        return output;
    }

    /** The last rendered output, rendering first when the image or filter changed since. */
    public synchronized Bitmap getBitmap() {
        return output != null ? output : renderBitmap();
    }

    /** Applies filter's pixel rule to src; a null filter copies the image unchanged. */
    public static Bitmap render(Bitmap src, Filter filter) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = filter == null ? pixels : filter.filterPixels(pixels, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
