package z2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import a3.b_2;

/**
 * Short-named Glide bitmap target used by the editor and collage panels: a() gets the loaded
 * bitmap, j() is called when it may no longer be used (also after a failed load).
 */
public abstract class c_2 extends CustomTarget<Bitmap> {

    @Override
    public final void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        a(resource, new b_2(transition));
    }

    @Override
    public final void onLoadCleared(@Nullable Drawable placeholder) {
        j(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        j(errorDrawable);
    }

    public abstract void a(Object resource, b_2 info);

    public abstract void j(Drawable placeholder);
}
