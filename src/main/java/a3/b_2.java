package a3;

import android.graphics.Bitmap;

import com.bumptech.glide.request.transition.Transition;

/**
 * Short-named twin of transition.LoadInfo for the editor's c_2 targets: the Glide transition
 * that came with a loaded bitmap, or null.
 */
public class b_2 {
    private final Transition<? super Bitmap> transition;

    public b_2(Transition<? super Bitmap> transition) {
        this.transition = transition;
    }

    public Transition<? super Bitmap> getTransition() {
        return transition;
    }
}
