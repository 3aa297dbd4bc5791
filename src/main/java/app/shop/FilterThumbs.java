/*
 * Builds and caches a 48-pixel square thumbnail per filter by passing a copy of one lazily built
 * colour chart through the filter's filterPixels. Entries stay in a static map keyed by the filter
 * and are rebuilt only when missing or recycled.
 */
package app.shop;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import filter.Filter;

/**
 * Small preview pictures for the filter lists: a fixed colour chart run through a filter's own
 * pixel rule, made once per filter and kept while the lists live.
 */
class FilterThumbs {
    private static final int SIZE = 48;
    private static int[] samplePixels;
    private static final Map<Filter, Bitmap> cache = new HashMap<>();

    /** Hue across, light to dark down: shows how a filter moves every colour. */
    private static int[] sample() {
        if (samplePixels == null) {
            samplePixels = new int[SIZE * SIZE];
            float[] hsv = new float[3];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    hsv[0] = 360f * x / SIZE;
                    // Over the 48 rows, saturation rises from 0.25 to about 0.84 and value falls
                    // from 1 to about 0.51; across the columns, hue runs from 0 to 352.5.
                    hsv[1] = 0.25f + 0.6f * y / SIZE;
                    hsv[2] = 1f - 0.5f * y / SIZE;
                    samplePixels[y * SIZE + x] = Color.HSVToColor(hsv);
                }
            }
        }
        return samplePixels;
    }

    static synchronized Bitmap get(Filter filter) {
        Bitmap bitmap = cache.get(filter);
        if (bitmap == null || bitmap.isRecycled()) {
            // The chart is cloned because filterPixels receives the array and may write into it,
            // and the shared chart must stay unchanged for the next filter.
            int[] pixels = filter.filterPixels(sample().clone(), SIZE, SIZE);
            bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
            cache.put(filter, bitmap);
        }
        return bitmap;
    }
}
