/*
 * Vignette effect: scales each pixel's colour by a factor that falls with its distance from the
 * image centre, keeping alpha.
 */
package app.effect;

import android.graphics.Color;

/**
 * Darkens the corners: from 30% of the half diagonal outwards the pixels fade towards black.
 */
public class VignetteFilter extends EffectFilter {

    public VignetteFilter() {
        super();
    }

    @Override
    protected int[] applyEffect(int[] src, int width, int height) {
        int[] out = new int[src.length];
        float cx = (width - 1) / 2f, cy = (height - 1) / 2f;
        float maxDist = (float) Math.sqrt(cx * cx + cy * cy);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = src[y * width + x];
                // Distance as a fraction of the half diagonal, 1 at the corners; the floor of 1
                // avoids dividing by 0 for a 1x1 image.
                float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / Math.max(maxDist, 1f);
                float t = Math.max(0f, Math.min(1f, (d - 0.3f) / 0.7f));
                // At a corner t = 1 and k = 0.2; halfway into the fade, t = 0.5 gives k = 0.8.
                float k = 1f - 0.8f * t * t;
                out[y * width + x] = Color.argb(Color.alpha(c), clamp(Color.red(c) * k), clamp(Color.green(c) * k), clamp(Color.blue(c) * k));
            }
        }
        return out;
    }
}
