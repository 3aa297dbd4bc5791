/*
 * Holds one collage photo's source file and per-photo filter settings, and turns them into a
 * bitmap the view can draw. render decodes the file once into source, then rebuilds bitmap from
 * source on every call through the filter, the adjustments and the glitch effect, in that order.
 * Because each call starts from source, calling render again after a setting changes never stacks
 * effects. setRealPath drops both bitmaps, so the next render reads the new file.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.prisario.gallery.entity.ImageEntity;

import filter.Filter;
import filter.FilterGroup;
import render.FilterRenderer;

/**
 * One photo of the collage: the picked image (or the file that replaced it after a crop or
 * mosaic), its own filter, adjustments and glitch effect, and the decoded bitmaps the collage
 * view draws. A photo without its own filter uses the collage's.
 */
public class CollagePhoto {
    /**
     * The picked gallery entry never changes; only realPath moves to edited copies.
     */
    private final ImageEntity image;
    private String realPath;
    private Filter filter;
    /**
     * setFilter always sets this together with the filter.
     */
    private int filterSetPosition;
    private FilterGroup adjustFilter;
    private Filter glitchFilter;
    /**
     * source is the decoded, upright file content that every render reuses; bitmap is the latest
     * filtered result.
     */
    private Bitmap source;
    private Bitmap bitmap;

    /** The context is the screen the photo was picked on; the photo keeps no reference to it. */
    public CollagePhoto(Context context, ImageEntity image) {
        this.image = image;
        this.realPath = image.getPath();
    }

    public ImageEntity getImage() {
        return image;
    }

    /** The file the photo is loaded from. */
    public String getRealPath() {
        return realPath;
    }

    /** Points the photo at an edited copy (crop, mosaic); the bitmaps are decoded again. */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
        // Clearing source makes the next render decode the new file. Clearing bitmap makes
        // getBitmap return null until that render has run.
        this.source = null;
        this.bitmap = null;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setFilter(Filter filter, int filterSetPosition) {
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(FilterGroup adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    /** The filtered bitmap the view draws, or null until {@link #render} ran. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Decodes the file (once, with its longest side near maxSize and turned upright) and runs it
     * through the filter, adjustments and glitch effect; each one missing on the photo comes from
     * the given collage-wide one. Runs on a worker thread. Returns the new bitmap, or null when
     * the file cannot be read.
     */
    public synchronized Bitmap render(int maxSize, Filter collageFilter, FilterGroup collageAdjust, Filter collageGlitch) {
        // The method is synchronized, so concurrent renders of one photo decode the file once and
        // do not interleave their writes to source and bitmap.
        if (source == null) {
            source = decode(realPath, maxSize);
            // After a failed decode source stays null, so the next render tries the file again,
            // and bitmap keeps its old value.
            if (source == null) {
                return null;
            }
        }
        // Filtering starts from the kept source each time. If every stage is null, the result is
        // source itself.
        Bitmap result = source;
        // Each stage uses the photo's own setting if it has one. For example, with only a photo
        // filter set, the chain is that filter, then the collage adjustments (possibly null), then
        // the collage glitch.
        Filter[] chain = {filter != null ? filter : collageFilter,
                adjustFilter != null ? adjustFilter : collageAdjust,
                glitchFilter != null ? glitchFilter : collageGlitch};
        for (Filter f : chain) {
            if (f != null) {
                result = FilterRenderer.render(result, f);
            }
        }
        bitmap = result;
        return result;
    }

    private static Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A file that cannot be read as an image reports no size and yields null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while half the sampled longest side is still at least maxSize.
        // For example, a 4000 × 3000 file with maxSize 1000 ends at 4 and decodes to about 1000 ×
        // 750. maxSize must be above zero for the loop to end.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int degrees = 0;
        try {
            // The three plain rotations turn the bitmap upright; any other orientation value
            // leaves it as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 degrees swaps width and height; the true flag smooths the
        // resampled pixels.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }
}
