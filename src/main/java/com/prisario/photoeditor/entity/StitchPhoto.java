/*
 * Keeps every edit of one stitched photo and supplies the bitmaps the stitch view draws. Rotation
 * and flips feed two paths. rotate, hFlip and vFlip change the bitmap already shown at once.
 * getTransformation hands Glide a transformation that rebuilds the bitmap from the file: rotation
 * first, then mirroring, then filter, adjustments and glitch in that order. Replacing the picture
 * or its file resets rotation and flips, while filters and background are kept.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.prisario.gallery.entity.ImageEntity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import filter.Filter;
import filter.FilterSet;
import render.FilterRenderer;

/**
 * One photo of the stitch editor: the picked image (or the file that replaced it after a crop or
 * mosaic), its rotation and flips, its own filter, adjustments and glitch effect, the cell
 * background and the bitmap the stitch view draws.
 */
public class StitchPhoto {
    private ImageEntity photo;
    private String realPath;
    private int rotation;
    private boolean flippedHorizontal;
    private boolean flippedVertical;
    private Filter filter;
    private int filterSetPosition;
    private FilterSet adjustFilter;
    private Filter glitchFilter;
    /**
     * Cells start opaque white (ARGB) with no background image.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private Bitmap backgroundImage;
    private Bitmap bitmap;

    public StitchPhoto(ImageEntity photo) {
        // Goes through setPhoto so a new photo starts in the same reset state; photo must not be
        // null, since its path is read at once.
        setPhoto(photo);
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    /** Replaces the picture; rotation and flips start over, filters stay. */
    public void setPhoto(ImageEntity photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
        this.rotation = 0;
        this.flippedHorizontal = false;
        this.flippedVertical = false;
        // Only a new picture drops the shown bitmap; setRealPath keeps it until the reload
        // replaces it.
        this.bitmap = null;
    }

    /** The file the photo is loaded from: the picture itself or its edited copy. */
    public String getRealPath() {
        return realPath;
    }

    /** Points the photo at an edited copy (crop, mosaic); rotation and flips start over. */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
        this.rotation = 0;
        this.flippedHorizontal = false;
        this.flippedVertical = false;
    }

    /** Turns the photo a quarter clockwise; the stitch view loads it again. */
    public void rotate(Context context) {
        // Stays within 0, 90, 180 and 270: from 270 the next turn gives 0.
        rotation = (rotation + 90) % 360;
        // The shown bitmap is already mirrored, and a quarter turn under one mirror runs the other
        // way. With only a horizontal flip, the reload gives mirror(rotate(r + 90)), which equals
        // the shown mirror(rotate(r)) turned -90. With both flips or none the mirrors cancel and
        // the turn is +90.
        bitmap = transformLoaded(context, flippedHorizontal != flippedVertical ? -90 : 90, false, false);
    }

    /** Mirrors the photo top to bottom. */
    public void vFlip(Context context) {
        flippedVertical = !flippedVertical;
        // Mirroring is applied after rotation both here and at load time, and flips commute with
        // each other, so flipping the shown bitmap matches the reload.
        bitmap = transformLoaded(context, 0, false, true);
    }

    /** Mirrors the photo left to right. */
    public void hFlip(Context context) {
        flippedHorizontal = !flippedHorizontal;
        bitmap = transformLoaded(context, 0, true, false);
    }

    /**
     * Applies one step to the bitmap already shown, so the view changes at once while the photo
     * loads again.
     */
    private Bitmap transformLoaded(Context context, int degrees, boolean horizontal, boolean vertical) {
        // Without a shown bitmap or a context there is nothing to update, and the current value,
        // possibly null, is kept.
        if (bitmap == null || context == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setFilter(Filter filter, int filterSetPosition) {
        this.filter = filter;
        // The filter and its set position are stored together, so the position always goes with
        // the filter now held.
        this.filterSetPosition = filterSetPosition;
    }

    public FilterSet getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(FilterSet adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    /** Colour of the cell around and behind the photo. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Choosing a colour drops the background image, while setting an image leaves the colour
        // in place for when the image is cleared.
        this.backgroundImage = null;
    }

    /** Image filling the cell around and behind the photo, or null for the colour. */
    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Bitmap backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /** The loaded bitmap with all edits applied, or null while it loads. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Applies rotation, flips, filter, adjustments and glitch effect at load time; the cache key
     * holds all of them, so any change loads again.
     */
    public BitmapTransformation getTransformation() {
        // For example, rotation 90 with a horizontal flip and no filters gives
        // "stitch:90:true:false:-;-;-;".
        final String key = "stitch:" + rotation + ":" + flippedHorizontal + ":" + flippedVertical + ":"
                + filterKey(filter) + filterKey(adjustFilter) + filterKey(glitchFilter);
        // Copies the edit state into finals, so a transformation already handed out keeps the
        // rotation and flips it was keyed with, even after later edits.
        final int degrees = rotation;
        final boolean horizontal = flippedHorizontal;
        final boolean vertical = flippedVertical;
        // Holds the filter objects themselves, in the order they are rendered.
        final Filter[] chain = {filter, adjustFilter, glitchFilter};
        return new BitmapTransformation() {
            @Override
            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                Bitmap result = toTransform;
                // A photo with no rotation or flip skips the matrix copy.
                if (degrees != 0 || horizontal || vertical) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1);
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                }
                for (Filter f : chain) {
                    if (f != null) {
                        // Each filter renders onto the previous result, so the glitch always runs
                        // on the filtered, adjusted picture.
                        result = FilterRenderer.render(result, f);
                    }
                }
                return result;
            }

            @Override
            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                messageDigest.update(key.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public boolean equals(Object o) {
                // Glide compares transformations for its memory cache; ones with equal key hashes
                // count as the same.
                return o instanceof BitmapTransformation && o.hashCode() == hashCode();
            }

            @Override
            public int hashCode() {
                return key.hashCode();
            }
        };
    }

    private static String filterKey(Filter f) {
        if (f == null) {
            // An unset slot still adds a segment, which keeps the three slots in place within the
            // key.
            return "-;";
        }
        // identityHashCode ties the key to this filter object, so swapping in a new instance with
        // the same settings loads again. Intensity and progress catch slider changes on the same
        // object.
        StringBuilder builder = new StringBuilder(f.getFilterName()).append('@').append(System.identityHashCode(f))
                .append('/').append(f.getIntensity()).append('/').append(f.getProgress());
        if (f instanceof filter.FilterGroup) {
            for (Object child : ((filter.FilterGroup) f).getFilters()) {
                // Each child's progress is appended, e.g. ",30,50" for two children, so a change
                // inside a group changes the key.
                builder.append(',').append(((Filter) child).getProgress());
            }
        }
        return builder.append(';').toString();
    }
}
