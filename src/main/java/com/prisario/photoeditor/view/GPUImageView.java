/*
 * Shows a filtered image by asking FilterRenderer for a bitmap and drawing it centred and scaled
 * to fit. Setting an image or filter, or calling requestRender, drops the cached bitmap and
 * schedules a redraw, and onDraw renders again only when the cache is empty. The same renderer is
 * handed out to callers that need the full result.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import filter.Filter;
import render.FilterRenderer;

/**
 * Preview of an image through a filter, fitted into the view at the image's aspect ratio over a
 * clear colour. Rendering goes through {@link FilterRenderer}; the editors read the full-size
 * result from {@link #getImageRenderer()} or {@link #getOutput()} when saving.
 */
public class GPUImageView extends View {

    /**
     * getImageRenderer and getOutput both return this same instance.
     */
    private final FilterRenderer renderer = new FilterRenderer();
    private final Rect dst = new Rect();
    private int clearColor = Color.BLACK;
    private float ratio;
    /**
     * Cached render; null means onDraw must render again.
     */
    private Bitmap preview;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** GL-style clear colour, channels 0..1. */
    public void setClearColor(float red, float green, float blue) {
        // Each 0..1 channel is rounded to 0..255; 0.5 gives 128.
        clearColor = Color.rgb(Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
        invalidate();
    }

    public void setBackgroundColor(float red, float green, float blue) {
        setClearColor(red, green, blue);
    }

    /** Width over height of the image; the view fits the image into itself by this ratio. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setAspectRatio(float ratio) {
        setRatio(ratio);
    }

    public void setImage(Bitmap bitmap) {
        renderer.setImage(bitmap);
        requestRender();
    }

    public void setFilter(Filter filter) {
        renderer.setFilter(filter);
        requestRender();
    }

    public Filter getFilter() {
        return renderer.getFilter();
    }

    /** Re-renders after a filter changed in place. */
    public void requestRender() {
        // postInvalidate rather than invalidate, so this can be called from a thread other than
        // the UI thread.
        preview = null;
        postInvalidate();
    }

    public FilterRenderer getImageRenderer() {
        return renderer;
    }

    public FilterRenderer getOutput() {
        return renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view is cleared first, which leaves bars of this colour around a fitted image.
        canvas.drawColor(clearColor);
        if (preview == null) {
            // The render happens inside onDraw, once per requestRender; if it gives null, only the
            // clear colour is shown and the next draw tries again.
            preview = renderer.renderBitmap();
        }
        if (preview == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Without a set ratio the bitmap's own ratio is used; in a 1000x800 view, ratio 2 gives
        // 1000x500, and ratio 0.5 first gives height 2000, then is limited to 400x800 at left 300.
        float r = ratio > 0 ? ratio : preview.getWidth() / (float) preview.getHeight();
        int w = getWidth();
        int h = Math.round(w / r);
        if (h > getHeight()) {
            h = getHeight();
            w = Math.round(h * r);
        }
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        dst.set(left, top, left + w, top + h);
        // The whole bitmap is scaled into dst, so its ratio is ignored whenever a ratio has been
        // set.
        canvas.drawBitmap(preview, null, dst, null);
    }
}
