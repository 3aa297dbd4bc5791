/*
 * Keeps the state of one template slot's photo and turns its filter settings into a Glide
 * transformation. The picked ImageEntity never changes. realPath starts at the picture's own path
 * and can be pointed at an edited copy. Filter, adjustments and glitch effect are set separately,
 * and each may be null. getTransformation snapshots those three into a chain and a cache key, and
 * the bitmap for drawing is held through setBitmap.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.prisario.gallery.entity.ImageEntity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import filter.Filter;
import filter.FilterGroup;
import render.FilterRenderer;

/**
 * One photo placed in a template slot: the picked image (or its edited copy after a crop or
 * drawing), its own filter, adjustments and glitch effect, and the bitmap the slot draws.
 */
public class TemplatePhoto {
    private final ImageEntity photo;
    private String realPath;
    private Filter filter;
    /**
     * The index paired with filter. Both are changed together, only through setFilter.
     */
    private int filterSetPosition;
    private FilterGroup adjustFilter;
    private Filter glitchFilter;
    private Bitmap bitmap;

    public TemplatePhoto(Context context, ImageEntity photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    /** The file the photo is loaded from: the picture itself or its edited copy. */
    public String getRealPath() {
        return realPath;
    }

    /** Points the photo at an edited copy (crop, drawing). */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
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

    /** The loaded bitmap with the filters applied, or null while it loads. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Applies filter, adjustments and glitch effect at load time; the cache key holds their
     * state, so any change loads again.
     */
    public BitmapTransformation getTransformation() {
        // The chain is captured now. Setting a new filter later does not change a transformation
        // already handed out, so a fresh one has to be requested.
        final Filter[] chain = {filter, adjustFilter, glitchFilter};
        StringBuilder builder = new StringBuilder("template:");
        for (Filter f : chain) {
            if (f == null) {
                builder.append("-;");
                continue;
            }
            // Each link adds its name, identity hash, intensity and progress, and a missing link
            // adds "-;". Because of the identity hash, two distinct filter objects with the same
            // settings give different keys. A group with children at progress p1 and p2 also
            // appends ",p1,p2" before its ";".
            builder.append(f.getFilterName()).append('@').append(System.identityHashCode(f))
                    .append('/').append(f.getIntensity()).append('/').append(f.getProgress());
            if (f instanceof FilterGroup) {
                // Children are cast to Filter, so a group holding any other type throws
                // ClassCastException here.
                for (Object child : ((FilterGroup) f).getFilters()) {
                    builder.append(',').append(((Filter) child).getProgress());
                }
            }
            builder.append(';');
        }
        final String key = builder.toString();
        return new BitmapTransformation() {
            @Override
            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                Bitmap result = toTransform;
                // Filters run in the order filter, adjustments, glitch, each rendering the
                // previous result. Null links are skipped, and with all three null the input
                // bitmap is returned unchanged.
                for (Filter f : chain) {
                    if (f != null) {
                        result = FilterRenderer.render(result, f);
                    }
                }
                return result;
            }

            @Override
            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                // Feeds the same key into the disk cache key, so a changed setting stores a
                // separate cached result.
                messageDigest.update(key.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public boolean equals(Object o) {
                // Equality goes through hashCode, which is the key's hash, so two transformations
                // built from the same state match as memory-cache keys.
                return o instanceof BitmapTransformation && o.hashCode() == hashCode();
            }

            @Override
            public int hashCode() {
                return key.hashCode();
            }
        };
    }
}
