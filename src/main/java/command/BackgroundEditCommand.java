package command;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

/**
 * Loads a picture as the background of a FitView: when the bitmap arrives it becomes the
 * view's background object, keeping the rest of the background settings.
 */
public class BackgroundEditCommand extends CustomTarget<Bitmap> {
    private final FitView fitView;

    public BackgroundEditCommand(FitView fitView) {
        this.fitView = fitView;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        BgParams params = fitView.getBgParams();
        params.setBgObject(resource);
        fitView.setBgParams(params);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // The bitmap stays in use as the background; nothing held here needs releasing.
    }
}
