/*
 * Static helpers for backgrounds. gradient, pattern and blur build the background objects, and
 * draw paints whichever object it is given after checking its runtime type. Anything that is not a
 * colour, Drawable, Shader or unrecycled Bitmap, including null, draws nothing.
 */
package com.prisario.photoeditor.entity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.file.BlurUtils;
import gradient.GradientConfig;

/**
 * Makes and draws the background object a BgParams holds, for the collage, freestyle and fit
 * canvases: a colour (Integer), a gradient (Drawable), a tiled pattern (Shader) or a photo
 * (Bitmap, optionally blurred).
 */
public final class BgDrawer {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private BgDrawer() {
    }

    /** Fills width x height with bg; a photo covers the area, centred. paint draws patterns and photos. */
    public static void draw(Canvas canvas, Object bg, int width, int height, Paint paint) {
        if (bg instanceof Integer) {
            // A colour fills the whole canvas clip, not just the width × height area.
            canvas.drawColor((Integer) bg);
        } else if (bg instanceof Drawable) {
            Drawable drawable = (Drawable) bg;
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } else if (bg instanceof Shader) {
            // The shader is removed afterwards, so the caller's paint does not carry it into later
            // drawing.
            paint.setShader((Shader) bg);
            canvas.drawRect(0, 0, width, height, paint);
            paint.setShader(null);
        } else if (bg instanceof Bitmap && !((Bitmap) bg).isRecycled()) {
            Bitmap bitmap = (Bitmap) bg;
            // Scale to cover: the larger ratio fills both sides, and the overflow is split evenly.
            // For example, a 200 × 200 photo in a 100 × 200 area gets scale 1 and is shifted left
            // by 50.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /** The gradient of config; a radial one reaches half the longer side of width x height. */
    public static Drawable gradient(GradientConfig config, int width, int height) {
        int[] colors = config.getColors();
        // GradientDrawable needs at least two colours, so a single colour becomes a flat two-stop
        // gradient.
        if (colors.length == 1) {
            colors = new int[]{colors[0], colors[0]};
        }
        GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();
        GradientDrawable drawable = new GradientDrawable(
                orientations[Math.max(0, Math.min(orientations.length - 1, config.getOrientation()))], colors);
        drawable.setGradientType(config.getGradientType());
        if (config.getGradientType() == GradientDrawable.RADIAL_GRADIENT) {
            // The radius runs from the centre to the middle of the longer edge.
            drawable.setGradientRadius(Math.max(width, height) / 2f);
        }
        return drawable;
    }

    /** The pattern drawable with the given resource id, tiled; null when it cannot be decoded. */
    public static Shader pattern(Resources resources, int resId) {
        Bitmap tile = BitmapFactory.decodeResource(resources, resId);
        // The decoded tile repeats in both directions, starting from the canvas origin.
        return tile == null ? null : new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /** A photo background blurred by level (0..100); 0 keeps the photo itself. */
    public static Bitmap blur(Bitmap source, int level) {
        // A level of 0 or below returns the source bitmap itself, not a copy.
        return level > 0 ? BlurUtils.blur(source, level) : source;
    }
}
