/*
 * Immutable wrapper that carries a Glide transition alongside a loaded bitmap, so the caller can
 * run the transition or skip it when it is null.
 */
package transition;

import android.graphics.Bitmap;

import com.bumptech.glide.request.transition.Transition;

/**
 * What came with a loaded bitmap: the Glide transition for the request (null when the load
 * has none, e.g. a bitmap served from memory).
 */
public class LoadInfo {
    private final Transition<? super Bitmap> transition;

    public LoadInfo(Transition<? super Bitmap> transition) {
        this.transition = transition;
    }

    public Transition<? super Bitmap> getTransition() {
        return transition;
    }
}
