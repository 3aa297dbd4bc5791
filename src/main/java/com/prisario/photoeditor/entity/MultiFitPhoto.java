/*
 * Pairs a picked image with the shared MultiFitConfigure and caches two bitmaps derived from it.
 * The Glide transformation from getTransformation runs the configure's filters when the image
 * loads, and its key captures the filter state at the moment it is asked for. The loaded result is
 * stored with setPreview, and getBlurBackground derives a blurred copy from it on first use.
 */
package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * One photo of the multi-fit editor: the picked image, the transformation that runs it through
 * the editor's filters when it is loaded, and the preview bitmap the editor view draws.
 */
public class MultiFitPhoto {
    private final ImageEntity photo;
    private final MultiFitConfigure configure;
    private Bitmap preview;
    private Bitmap blurBackground;

    public MultiFitPhoto(ImageEntity photo, MultiFitConfigure configure) {
        this.photo = photo;
        this.configure = configure;
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    /** The file the photo is loaded from. */
    public String getRealPath() {
        return photo.getPath();
    }

    /**
     * Applies the configure's filter, adjustments and glitch effect at load time; the cache key
     * holds the filter state, so a changed filter loads again.
     */
    public BitmapTransformation getTransformation() {
        // The key is fixed when the transformation is created, while transform reads the configure
        // when it runs. Asking again after a filter change gives a new key.
        final String key = "multifit:" + filterKey();
        return new BitmapTransformation() {
            @Override
            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                return configure.applyFilters(toTransform);
            }

            @Override
            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                messageDigest.update(key.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public boolean equals(Object o) {
                // Glide compares transformations for its memory cache; two with equal key hashes
                // count as the same.
                return o instanceof BitmapTransformation && o.hashCode() == hashCode();
            }

            @Override
            public int hashCode() {
                return key.hashCode();
            }
        };
    }

    private String filterKey() {
        StringBuilder builder = new StringBuilder();
        // Each of the three slots adds one segment ended by ';', so with no filters set the key is
        // "multifit:-;-;-;".
        filter.Filter[] chain = {configure.getFilter(), configure.getAdjustFilter(), configure.getGlitchFilter()};
        for (filter.Filter f : chain) {
            // identityHashCode ties the segment to this filter object, so a new instance with the
            // same name and settings still gives a new key.
            builder.append(f == null ? "-" : f.getFilterName() + "@" + System.identityHashCode(f) + "/" + f.getIntensity() + "/" + f.getProgress());
            if (f instanceof filter.FilterGroup) {
                // A group also lists each child's progress, e.g. ",30,50" for two children, so
                // moving one child's slider changes the key.
                for (Object child : ((filter.FilterGroup) f).getFilters()) {
                    builder.append(',').append(((filter.Filter) child).getProgress());
                }
            }
            builder.append(';');
        }
        return builder.toString();
    }

    /** The filtered bitmap shown by the editor view, or null while it loads. */
    public Bitmap getPreview() {
        return preview;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
        // Drops the blurred copy so it is rebuilt from the new preview.
        this.blurBackground = null;
    }

    /** The photo's own blurred copy, used when the photos do not share one background. */
    public Bitmap getBlurBackground() {
        if (blurBackground == null && preview != null) {
            // Built lazily at the configure's current blur progress and kept until setPreview or
            // clearBlurBackground; it stays null while no preview exists.
            blurBackground = MultiFitConfigure.blur(preview, configure.getBlurProgress());
        }
        return blurBackground;
    }

    /** Forgets the blurred copy, after the blur strength changed. */
    public void clearBlurBackground() {
        blurBackground = null;
    }
}
