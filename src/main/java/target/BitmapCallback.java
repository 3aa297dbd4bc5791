/*
 * Bridges Glide's typed callbacks to two pairs of hooks that subclasses can override. The final
 * Bitmap callback wraps the transition in a LoadInfo and forwards to onResourceReady(Object,
 * LoadInfo), which falls through to onLoaded. Clears and failures reach onLoadCleared, which falls
 * through to onCleared. A subclass that overrides neither method of a pair gets an
 * UnsupportedOperationException the first time that event occurs.
 */
package target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import transition.LoadInfo;

/**
 * Glide target that hands a loaded bitmap to the panels. Subclasses override
 * onResourceReady (or its older name onLoaded) to use the bitmap and onLoadCleared (or
 * onCleared) to drop it; a failed load is handled like a clear by default.
 */
public abstract class BitmapCallback extends CustomTarget<Bitmap> {

    @Override
    public final void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // The cast makes the call pick the Object overload. The method is final so this forwarding
        // cannot be skipped.
        onResourceReady((Object) resource, new LoadInfo(transition));
    }

    /**
     * Called with the loaded bitmap; by default forwards to {@link #onLoaded}.
     */
    public void onResourceReady(Object resource, LoadInfo loadInfo) {
        onLoaded(resource, loadInfo);
    }

    /**
     * Older name of {@link #onResourceReady(Object, LoadInfo)}; one of the two must be overridden.
     */
    public void onLoaded(Object resource, LoadInfo loadInfo) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither onResourceReady nor onLoaded");
    }

    /**
     * Called when the bitmap may no longer be used; by default forwards to {@link #onCleared}.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        onCleared(placeholder);
    }

    /**
     * Older name of {@link #onLoadCleared}; one of the two must be overridden.
     */
    public void onCleared(@Nullable Drawable placeholder) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither onLoadCleared nor onCleared");
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // The error drawable arrives as the placeholder, so onLoadCleared cannot tell a failure
        // from a clear.
        onLoadCleared(errorDrawable);
    }
}
